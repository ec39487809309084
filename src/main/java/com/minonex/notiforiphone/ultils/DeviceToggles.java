/*
 * Reads and flips device settings (Wi-Fi, Bluetooth, auto-rotate, ringer mode, screen brightness)
 * and shows the matching on/off icon on a CheckBox or ImageButton. Toggle methods read the current
 * state, change it, and set the icon for the new state. Update methods only mirror the current
 * state onto a button. System services are fetched once in the constructor, though several methods
 * take a Context and fetch their own. The static camera field is shared by all instances.
 */
package com.minonex.notiforiphone.ultils;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import com.minonex.notiforiphone.R;

public class DeviceToggles {
    private Context context;
    private WifiManager wifiManager;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    AudioManager audioManager = null;
    NotificationManager notificationManager;

    boolean airplaneModeOn;
    /**
     * Static, so all instances share it; in this class only releaseCamera touches it.
     */
    private static Camera camera;

    public DeviceToggles(Context context){
        this.context = context;

        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getDefaultAdapter returns null on hardware without Bluetooth.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Read once at construction and never refreshed.
        airplaneModeOn = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    }
    /**
     * Releases the shared camera, if one is held.
     */
    public static void releaseCamera() {
        // Any error from release is swallowed. The field is cleared only when release returns
        // normally.
        try {
            if(camera != null) {
                camera.release();
                camera = null;
            }
        } catch(Exception exc) {}
    }


    /**
     * Bluetooth
     */
    private Boolean isBluetoothEnabledSafe(){
        // Any exception, such as a null adapter, reads as off, so toggleBluetooth then tries to
        // enable.
        try{
            return bluetoothAdapter.isEnabled();
        }catch (Exception ex) {
            // Exception while trying to read the bluetooth status
            return false;
        }
    }

    /**
     * Auto Rotate
     */
    private Boolean isAutoRotateOn(){
        // A missing setting defaults to 0, which reads as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,0) ==1;
    }
    private void enableAutoRotate(){
        // Writing Settings.System needs the WRITE_SETTINGS permission. toggleAutoRotate catches a
        // failure here and shows a toast.
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
    }
    private void disableAutoRotate(){
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    /**
     * Wifi
     */

    public Boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }
    /**
     * Writes the raw value without clamping; the platform setting expects 0 to 255.
     */
    public void setScreenBrightness(int brightness){
        Settings.System.putInt(context.getContentResolver(), "screen_brightness",brightness);
    }
    /**
     * Uses a manager from the given context and calls setWifiEnabled only when the state would
     * change.
     */
    public void setWifi(Context c, boolean enable) {
        WifiManager wfm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        if (enable) {
            if (!wfm.isWifiEnabled()) {
                wfm.setWifiEnabled(true); //turn on wifi
            }
        } else if (wfm.isWifiEnabled()) {
            wfm.setWifiEnabled(false); //turn off wifi
        }
    }
    /**
     * The icon reflects the requested state, not a fresh read, since the Wi-Fi change is not
     * confirmed here.
     */
    public void toggleWifi(CheckBox checkBox) {
        if (isWifiEnabled())
        {
            setWifiState(false);
            checkBox.setButtonDrawable(R.drawable.wifi_off);
        }
        else
        {
            setWifiState(true);
            checkBox.setButtonDrawable(R.drawable.wifi_on);
        }
    }
    public void updateWifiButton(ImageButton iButton){
        if (!isWifiEnabled())
            iButton.setImageResource(R.drawable.wifi_off);
        else
            iButton.setImageResource(R.drawable.wifi_on);
    }

    /**
     * Uses the manager fetched in the constructor and calls it even when the state already
     * matches.
     */
    public void setWifiState(Boolean wifiState) {
        wifiManager.setWifiEnabled(wifiState);
    }


    public boolean isWifiOn(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }



    /**
     * Turns Bluetooth on or off; returns true when nothing needed changing.
     */
    public boolean setBluetooth(boolean bluetoothState) {
        // Otherwise it returns the result of enable() or disable(), which reports only that the
        // change was started, not that it finished.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isEnabled = bluetoothAdapter.isEnabled();
        if (bluetoothState && !isEnabled) {
            return bluetoothAdapter.enable();
        } else if (!bluetoothState && isEnabled) {
            return bluetoothAdapter.disable();
        }
        return true;
    }

    public  void setAutoRotate(final Context context, final boolean enable) {
        // Writes 1 or 0 without checking the current value.
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
                enable ? 1 : 0);
    }

    public void toggleBluetooth(CheckBox checkBox){
        if (!isBluetoothEnabledSafe()){
            enableBluetooth();
            checkBox.setButtonDrawable(R.drawable.bluetooth_on);
        }
        else
        {
            disableBluetooth();
            checkBox.setButtonDrawable(R.drawable.bluetooth_off);
        }
    }
    public void updateBluetoothButton(ImageButton imageButton){

        if (isBluetoothEnabledSafe())
            imageButton.setImageResource(R.drawable.bluetooth_on);
        else
            imageButton.setImageResource(R.drawable.bluetooth_off);
    }

    public boolean isBluetoothOn() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Whether the ringer is in silent mode.
     */
    public boolean isSilentMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    /**
     * Uses the adapter captured in the constructor, not a fresh default adapter.
     */
    public void enableBluetooth(){
        bluetoothAdapter.enable();
    }

    /**
     * set Silent Mode
     */
    public void setSilentMode(Context context, final boolean enable) {
        // Turning silent mode off always restores normal mode, never vibrate.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (enable) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    public void toggleAutoRotate(CheckBox checkBox){
        try
        {
            // Icons are set only when the write succeeds; on an exception the icon keeps its old
            // state.
            if (!isAutoRotateOn()){
                enableAutoRotate();
                checkBox.setButtonDrawable(R.drawable.orientation_on);
            }
            else
            {
                disableAutoRotate();
                checkBox.setButtonDrawable(R.drawable.orientation_off);
            }
        }
        catch (Exception ex)
        {
            Toast.makeText(context,"Try failed!",Toast.LENGTH_SHORT).show();
        }

    }
    public void updateAutoRotateButton(ImageButton iButton){

        if (isAutoRotateOn())
            iButton.setImageResource(R.drawable.orientation_on);
        else
            iButton.setImageResource(R.drawable.orientation_off);



    }

    /**
     * Same check as isAutoRotateOn, but through the caller's context.
     */
    public boolean isAutoRotateOnFor(final Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }


    public void disableBluetooth(){
        bluetoothAdapter.disable();

    }
    public void toggleSilentMode(CheckBox checkBox) {

        // Silent goes to normal with the off icon; vibrate or normal goes to silent with the on
        // icon. Any other mode changes nothing.
        switch (audioManager.getRingerMode())
        {
            case AudioManager.RINGER_MODE_SILENT:
                checkBox.setButtonDrawable(R.drawable.nightmode_off);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                checkBox.setButtonDrawable(R.drawable.nightmode_on);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                checkBox.setButtonDrawable(R.drawable.nightmode_on);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                break;
            default:
                break;
        }

    }
    public void updateSilentButton(ImageButton iButton){

        // Only silent shows the on icon; vibrate counts as off.
        switch (audioManager.getRingerMode())
        {
            case AudioManager.RINGER_MODE_SILENT:
                iButton.setImageResource(R.drawable.nightmode_on);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                iButton.setImageResource(R.drawable.nightmode_off);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                iButton.setImageResource(R.drawable.nightmode_off);
                break;
            default:
                break;
        }
    }
}
