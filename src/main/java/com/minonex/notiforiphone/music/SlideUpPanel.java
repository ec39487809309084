/*
 * A bottom control panel that inflates its layout, wires quick toggles for Wi‑Fi, Bluetooth, mute,
 * auto‑rotate, brightness and night shift, and launches the wireless settings, alarm, calculator
 * and camera screens. It also holds five quick‑launch slots whose package names are stored under
 * PACKAGE_APP_1..5 in the "iControl" preferences. Tapping an empty slot, or long‑pressing any
 * slot, records a target in selectedSlot and shows the app grid; the grid's appSelectListener then
 * writes the picked package into that slot. The torch state lives in a static Camera shared by
 * every panel: the flash button opens it and the camera button releases it. Actions that leave the
 * panel send a local "closePanel" broadcast.
 */
package com.minonex.notiforiphone.music;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Handler;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.minonex.notiforiphone.R;
import com.minonex.notiforiphone.pager.AppInstallAdapter;
import com.minonex.notiforiphone.callback.AppIconListener;
import com.minonex.notiforiphone.models.AppInfo;
import com.minonex.notiforiphone.service.ServiceNightService;
import com.minonex.notiforiphone.ultils.AppPreferences;
import com.minonex.notiforiphone.ultils.DeviceToggles;
import com.minonex.notiforiphone.ultils.AppUtils;
import com.minonex.notiforiphone.view.ShortcutPanelHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * SlideUpPanel -- A compositional container displayed at the bottom of the screen. It provides quick access to certain functions and the quicklaunch
 *                 app shortcuts
 */
public class SlideUpPanel extends RelativeLayout implements View.OnClickListener,
        View.OnLongClickListener, CompoundButton.OnCheckedChangeListener{
    // global variables
    private static Camera camera;
    /**
     * Container this panel is attached to, shared by every instance; removeFromParent needs it
     * assigned first, because it calls removeView on it directly.
     */
    public static ViewGroup parentContainer;
    static Camera.Parameters cameraParameters;

    public ImageView arrowImage;
    public ImageView flashImage;
    public ImageView timerImage;
    public ImageView calculatorImage;
    public ImageView cameraImage;

    // device controls
    private CheckBox wifiCheckBox;
    private CheckBox bluetoothCheckBox;
    private CheckBox muteCheckBox;
    private CheckBox orientationCheckBox;
    private SeekBar brightnessSeekBar;
    private LinearLayout nightShiftLayout;
    private TextView nightShiftText;
    /**
     * Last torch state set through this panel's flash button, flipped on each tap and reset to
     * false when the camera button releases the shared camera, so the next flash tap turns the
     * torch on again.
     */
    private boolean torchOn;
    private DeviceToggles settingsManager;
    private AppPreferences nightShiftManager;

    // app shortcuts
    private CircularImageView app1Icon;
    private CircularImageView app2Icon;
    private CircularImageView app3Icon;
    private CircularImageView app4Icon;
    private CircularImageView app5Icon;
    private ImageView deleteButton1;
    private ImageView deleteButton2;
    private ImageView deleteButton3;
    private ImageView deleteButton4;
    private ImageView deleteButton5;
    private RelativeLayout app1Layout;
    private RelativeLayout app2Layout;
    private RelativeLayout app3Layout;
    private RelativeLayout app4Layout;
    private RelativeLayout app5Layout;
    private GridView appGrid;
    private AppInstallAdapter appAdapter;
    private List<AppInfo> installedApps;
    /**
     * Target for the next app picked from the grid: 1..5 names a slot to overwrite, while 0 means
     * "first free slot" in the order 1, 2, 4, 5, 3. Click and long‑click handlers set it, and
     * appSelectListener reads it without ever resetting it.
     */
    private int selectedSlot = 0;
    private List<String> appNames= new ArrayList<>();
    /**
     * Store for the five shortcut slots, keyed PACKAGE_APP_1..5; a slot whose stored package is
     * blank (the default, and what a delete writes) counts as free.
     */
    private SharedPreferences prefs;
    /**
     * Filled once by collectAppIcons in slot order 1..5, so the start and stop animation loops
     * cover the same five views.
     */
    private List<View> appIconViews = new ArrayList<>();

    // constructors
    public SlideUpPanel(Context mContext) {
        // Each constructor inflates the layout into this view and wires every child, so all view
        // fields are set by the time construction returns.
        super(mContext);
        getUIFromXML();
    }
    public SlideUpPanel(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        getUIFromXML();
    }
    public SlideUpPanel(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        getUIFromXML();
    }

    /**
     * Loads the installed package's icon; when the package is not found the icon stays null, the
     * ImageView is cleared and the slot is still made visible. Icons wider than 144 pixels at
     * their minimum width go through AppUtils.resizeIcon first.
     */
    private void showApp(String appName, ImageView imageIcon, RelativeLayout iconLayout){
        Drawable icon = null;
        try {
            icon = getContext().getPackageManager().getApplicationIcon(appName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // if app icon size too large
        if (icon != null && icon.getMinimumWidth() > 144){
            imageIcon.setImageDrawable(AppUtils.resizeIcon(icon, getContext()));
        }else{
            imageIcon.setImageDrawable(icon);
        }
        iconLayout.setVisibility(View.VISIBLE);
    }

    private void sendClosePanelBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers inside this app process registered
        // for the "closePanel" action get it.
        Intent intent = new Intent("closePanel");
        // You can also include some extra data.
        intent.putExtra("closePanel", "This is my message!");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Delete badges are shown together on any long press and hidden together after a pick, a
     * delete or a launch.
     */
    private void showDeleteButtons(){
        deleteButton1.setVisibility(VISIBLE);
        deleteButton2.setVisibility(VISIBLE);
        deleteButton3.setVisibility(VISIBLE);
        deleteButton4.setVisibility(VISIBLE);
        deleteButton5.setVisibility(VISIBLE);
    }
    private void hideDeleteButtons(){
        deleteButton1.setVisibility(INVISIBLE);
        deleteButton2.setVisibility(INVISIBLE);
        deleteButton3.setVisibility(INVISIBLE);
        deleteButton4.setVisibility(INVISIBLE);
        deleteButton5.setVisibility(INVISIBLE);
    }

    private void collectAppIcons(){
        appIconViews.add(app1Icon);
        appIconViews.add(app2Icon);
        appIconViews.add(app3Icon);
        appIconViews.add(app4Icon);
        appIconViews.add(app5Icon);
    }

    /**
     * Starts the ShortcutPanelHelper animation on all five icons; callers check
     * ShortcutPanelHelper.isAnimating first so it is not started twice.
     */
    private void refreshAppIcons(){
        for (int i=0; i<appIconViews.size(); i++){
            ShortcutPanelHelper.startAnimation(getContext(), appIconViews.get(i));
        }
    }

    /**
     * Opens the device camera unless it is already held (the camera button releases it), and every
     * panel shares it through the static field. If Camera.open throws, the error is dropped and
     * camera stays null, so the next call tries again.
     */
    public static void getCamera() {
        // open the camera only while none is held
        if (camera == null) {
            try {
                camera = Camera.open();
                cameraParameters = camera.getParameters();
            } catch (RuntimeException e) {
            }
        }
    }

    // stop the animation on every app icon
    private void updateAppIconState(){
        for (int i=0; i< appIconViews.size(); i++){
            ShortcutPanelHelper.stopAnimation(appIconViews.get(i));
        }
    }

    /**
     * Asks the application's PackageManager for FEATURE_CAMERA_FLASH, so the result reflects the
     * device hardware, not whether the camera is free.
     */
    public Boolean hasFlash(Context mContext){
        return getContext().getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void initViews(){
        // Looks up and wires every child, sets up the brightness bar, syncs the toggles with the
        // device, fills the app grid and restores the saved shortcut slots, in that order.
        arrowImage = (ImageView)findViewById(R.id.img_layout_slideup_arrow);
        // ids for buttons
        wifiCheckBox = (CheckBox)findViewById(R.id.ckb_layout_slideup_wifi);
        bluetoothCheckBox = (CheckBox)findViewById(R.id.ckb_layout_slideup_bluetooth);
        muteCheckBox = (CheckBox)findViewById(R.id.ckb_layout_slideup_mute);
        orientationCheckBox = (CheckBox)findViewById(R.id.ckb_layout_slideup_orientation);
        flashImage = (ImageView)findViewById(R.id.imv_layout_slideup_flash);
        timerImage = (ImageView)findViewById(R.id.imv_layout_slideup_timmer);
        calculatorImage = (ImageView)findViewById(R.id.imv_layout_slideup_calculator);
        cameraImage = (ImageView)findViewById(R.id.imv_layout_slideup_camera);
        brightnessSeekBar = (SeekBar)findViewById(R.id.skb_layout_slideup_brightness);

        // ids for app shortcuts
        app1Icon = (CircularImageView) findViewById(R.id.img_app1);
        app2Icon = (CircularImageView) findViewById(R.id.img_app2);
        app3Icon = (CircularImageView) findViewById(R.id.img_app3);
        app4Icon = (CircularImageView) findViewById(R.id.img_app4);
        app5Icon = (CircularImageView) findViewById(R.id.img_app5);

        app1Layout = (RelativeLayout) findViewById(R.id.rlt_app1);
        app2Layout = (RelativeLayout) findViewById(R.id.rlt_app2);
        app3Layout = (RelativeLayout) findViewById(R.id.rlt_app3);
        app4Layout = (RelativeLayout) findViewById(R.id.rlt_app4);
        app5Layout = (RelativeLayout) findViewById(R.id.rlt_app5);

        deleteButton1 = (ImageView) findViewById(R.id.img_deleteApp1);
        deleteButton2 = (ImageView) findViewById(R.id.img_deleteApp2);
        deleteButton3 = (ImageView) findViewById(R.id.img_deleteApp3);
        deleteButton4 = (ImageView) findViewById(R.id.img_deleteApp4);
        deleteButton5 = (ImageView) findViewById(R.id.img_deleteApp5);

        appGrid = (GridView)findViewById(R.id.gr_showApp);
        // Private preferences file "iControl" holds the five slot packages; every read and write
        // in this class goes through this one instance.
        prefs = getContext().getSharedPreferences("iControl", Context.MODE_PRIVATE);
        settingsManager = new DeviceToggles(getContext());
        nightShiftManager = new AppPreferences(getContext());

        // listeners
        arrowImage.setOnClickListener(this);
        // The checked listeners are set before the device state is read below, so each
        // setChecked(true) there also calls onCheckedChanged and re‑applies the matching setting
        // with true.
        wifiCheckBox.setOnCheckedChangeListener(this);
        bluetoothCheckBox.setOnCheckedChangeListener(this);
        muteCheckBox.setOnCheckedChangeListener(this);
        orientationCheckBox.setOnCheckedChangeListener(this);
        flashImage.setOnClickListener(this);
        timerImage.setOnClickListener(this);
        calculatorImage.setOnClickListener(this);
        cameraImage.setOnClickListener(this);
        app1Icon.setOnClickListener(this); app2Icon.setOnClickListener(this); app3Icon.setOnClickListener(this); app4Icon.setOnClickListener(this); app5Icon.setOnClickListener(this);
        app1Icon.setOnLongClickListener(this); app2Icon.setOnLongClickListener(this); app3Icon.setOnLongClickListener(this); app4Icon.setOnLongClickListener(this); app5Icon.setOnLongClickListener(this);
        deleteButton1.setOnClickListener(this); deleteButton2.setOnClickListener(this); deleteButton3.setOnClickListener(this); deleteButton4.setOnClickListener(this); deleteButton5.setOnClickListener(this);

        // default values and needed adapters
        brightnessSeekBar.setMax(255);
        collectAppIcons();
        findViewById(R.id.ckb_layout_slideup_data_connect).setOnClickListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Values 10 and below are ignored, so the screen never gets that dark from this
                // bar; dragging to 5 leaves the brightness where it was, while 11 is applied.
                if (progress > 10)
                    settingsManager.setScreenBrightness(progress);
            }
        });
        nightShiftLayout = (LinearLayout) findViewById(R.id.ll_night_shift);
        nightShiftText = (TextView)findViewById(R.id.txt_night_shift);
        nightShiftLayout.setOnClickListener(this);

        // check the checkboxes according to the current device status
        if (settingsManager.isWifiOn(getContext()))
            wifiCheckBox.setChecked(true);
        if (settingsManager.isBluetoothOn())
            bluetoothCheckBox.setChecked(true);
        if (settingsManager.isAutoRotateOnFor(getContext()))
            orientationCheckBox.setChecked(true);
        // Only the checked state is pushed to the boxes; an off setting leaves the box at its
        // layout default.
        if (settingsManager.isSilentMode(getContext()))
            muteCheckBox.setChecked(true);

        // adapters
        installedApps = new ArrayList<>();
        installedApps = AppUtils.getInstalledApps(getContext());
        // The grid lists the installed apps and reports a tap through appSelectListener, which
        // fills a shortcut slot.
        appAdapter = new AppInstallAdapter(installedApps, getContext(), appSelectListener);
        appGrid.setAdapter(appAdapter);

        // show the stored apps
        if (!prefs.getString("PACKAGE_APP_1", "").equalsIgnoreCase(""))
            showApp(""+prefs.getString("PACKAGE_APP_1", ""), app1Icon, app1Layout);
        if (!prefs.getString("PACKAGE_APP_2", "").equalsIgnoreCase(""))
            showApp(""+prefs.getString("PACKAGE_APP_2", ""), app2Icon, app2Layout);
        if (!prefs.getString("PACKAGE_APP_5","").equalsIgnoreCase(""))
            showApp(""+prefs.getString("PACKAGE_APP_5", ""), app5Icon, app5Layout);
        if (!prefs.getString("PACKAGE_APP_4","").equalsIgnoreCase(""))
            showApp(""+prefs.getString("PACKAGE_APP_4", ""), app4Icon, app4Layout);
        // A filled slot 3 also reveals the next hidden slot: slot 4 if it is INVISIBLE, otherwise
        // slot 5 if that is INVISIBLE. With slots 3 and 4 filled, slot 4 is already visible, so
        // slot 5 is revealed.
        if (!prefs.getString("PACKAGE_APP_3","").equalsIgnoreCase("")){
            showApp(""+prefs.getString("PACKAGE_APP_3", ""), app3Icon, app3Layout);
            if (app4Layout.getVisibility() == INVISIBLE){
                app4Layout.setVisibility(VISIBLE);
            }else if (app5Layout.getVisibility() == INVISIBLE)
                app5Layout.setVisibility(VISIBLE);
        }

    }

    /**
     * Opens the shared camera itself if getCamera has not, then sets the flash mode. Turning on
     * starts a preview on a throwaway SurfaceTexture, since the torch is driven through a running
     * preview; turning off stops the preview but keeps the camera held until the camera button
     * releases it.
     */
    public void setTorch(boolean on){
        // get the camera
        if (camera == null) {
            camera = Camera.open();
        }
        // set the torch
        Camera.Parameters p = camera.getParameters();
        if (on) {
            Log.i("info", "torch is turn on!");
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(p);
            SurfaceTexture mPreviewTexture = new SurfaceTexture(0);
            try {
                // A failure to attach the preview texture is dropped and the preview is started
                // anyway.
                camera.setPreviewTexture(mPreviewTexture);
            } catch (IOException ioe) {}
            camera.startPreview();
        } else {
            Log.i("info", "torch is turn off!");
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(p);
            camera.stopPreview();
        }
    }
    public void removeFromParent() {
        parentContainer.removeView(this);
    }
    public void getUIFromXML(){
        // Attaching to this view means the layout's children become children of the panel, which
        // is why initViews can find them with findViewById right after.
        LayoutInflater.from(getContext()).inflate(R.layout.control_page0_layout, this, true);
        initViews();
    }
    // check listener
    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        // Each box maps straight to one DeviceToggles setter with the new state; any other button
        // is ignored.
        if (btn == wifiCheckBox){
            settingsManager.setWifi(getContext(), isChecked);
        }else if (btn == bluetoothCheckBox){
            settingsManager.setBluetooth(isChecked);
        }else if(btn == orientationCheckBox){
            settingsManager.setAutoRotate(getContext(), isChecked);
        }else if(btn == muteCheckBox){
            settingsManager.setSilentMode(getContext(), isChecked);
        }

    }
    // click listener
    @Override
    public void onClick(View view) {
        // Every action that leaves for another app or screen ends by sending the close broadcast,
        // while slot picking and night shift keep the panel open.
        switch(view.getId()){
            // launch wireless settings
            case R.id.ckb_layout_slideup_data_connect:
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when getContext() is not an
                // Activity; the same flag is used for the alarm, calculator and camera intents.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                sendClosePanelBroadcast();
                break;
            // app 1 clicked - either to display app picker or send intent to app
            case R.id.img_app1:
                // A filled slot launches its app and tidies the panel; a free slot instead records
                // this slot and opens the picker grid.
                if (!prefs.getString("PACKAGE_APP_1", "").equalsIgnoreCase("")){
                    // open the app
                    String packageName = ""+prefs.getString("PACKAGE_APP_1", "");
                    Intent iLaunch = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
                    // null once the app has been uninstalled
                    if (iLaunch != null)
                        getContext().startActivity(iLaunch);
                    sendClosePanelBroadcast();
                    appGrid.setVisibility(GONE);
                    hideDeleteButtons();
                }
                else{
                    selectedSlot = 1;
                    appGrid.setVisibility(View.VISIBLE);
                    if(!ShortcutPanelHelper.isAnimating) {
                        refreshAppIcons();
                    }
                }
                break;

            case R.id.img_deleteApp1:
                // remove app from first slot
                final SharedPreferences.Editor editor = prefs.edit();
                // commit writes synchronously, so the slot reads as free at once; the layout stays
                // visible with the add icon so the slot can be tapped to pick again.
                editor.putString("PACKAGE_APP_1", "");
                editor.commit();
                app1Layout.setVisibility(VISIBLE);
                app1Icon.setImageResource(R.drawable.ic_add);
                hideDeleteButtons();
                appGrid.setVisibility(GONE);
                // stop the icon animation after delete
                if(ShortcutPanelHelper.isAnimating) {
                    updateAppIconState();
                }
                break;

            // app 2 - either open app picker or toggle app
            case R.id.img_app2:
                if(!prefs.getString("PACKAGE_APP_2", "").equalsIgnoreCase("")){
                    // open the app
                    String packageName = ""+prefs.getString("PACKAGE_APP_2", "");
                    Intent iLaunch = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
                    if (iLaunch != null)
                        getContext().startActivity(iLaunch);
                    sendClosePanelBroadcast();
                    appGrid.setVisibility(GONE);
                    hideDeleteButtons();
                }
                else{
                    selectedSlot = 2;
                    appGrid.setVisibility(View.VISIBLE);
                    if(!ShortcutPanelHelper.isAnimating) {
                        refreshAppIcons();
                    }
                }
                break;

            case R.id.img_deleteApp2:
                // delete app
                final SharedPreferences.Editor editor2 = prefs.edit();
                editor2.putString("PACKAGE_APP_2", "");
                editor2.commit();
                app2Layout.setVisibility(VISIBLE);
                app2Icon.setImageResource(R.drawable.ic_add);
                hideDeleteButtons();
                appGrid.setVisibility(GONE);
                if(ShortcutPanelHelper.isAnimating) {
                    updateAppIconState();
                }
                break;

            // app 3 - either open app picker or toggle app
            case R.id.img_app3:
                if(!prefs.getString("PACKAGE_APP_3", "").equalsIgnoreCase("")){
                    // open the app
                    String packageName = ""+prefs.getString("PACKAGE_APP_3", "");
                    Intent iLaunch = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
                    if (iLaunch != null)
                        getContext().startActivity(iLaunch);
                    sendClosePanelBroadcast();
                    appGrid.setVisibility(GONE);
                    hideDeleteButtons();
                }
                else{
                    // An empty slot 3 sets 0 rather than 3, so the picked app goes to the first
                    // free slot in the order 1, 2, 4, 5, 3. With slots 1 and 2 filled and slot 4
                    // free, a tap here puts the app in slot 4.
                    selectedSlot = 0;
                    appGrid.setVisibility(View.VISIBLE);
                    if(!ShortcutPanelHelper.isAnimating) {
                        refreshAppIcons();
                    }
                }
                break;

            case R.id.img_deleteApp3:
                // delete app
                final SharedPreferences.Editor editor3 = prefs.edit();
                editor3.putString("PACKAGE_APP_3", "");
                editor3.commit();
                // Unlike the other delete cases this one does not touch the slot layout's
                // visibility; it only clears the key, resets the icon and hides the grid and
                // badges.
                hideDeleteButtons();
                app3Icon.setImageResource(R.drawable.ic_add);
                appGrid.setVisibility(GONE);
                if(ShortcutPanelHelper.isAnimating) {
                    updateAppIconState();
                }
                break;

            // app 4 - either open app picker or toggle app
            case R.id.img_app4:
                if(!prefs.getString("PACKAGE_APP_4", "").equalsIgnoreCase("")){
                    // open the app
                    String packageName = ""+prefs.getString("PACKAGE_APP_4", "");
                    Intent iLaunch = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
                    if (iLaunch != null)
                        getContext().startActivity(iLaunch);
                    sendClosePanelBroadcast();
                    appGrid.setVisibility(GONE);
                    hideDeleteButtons();
                }
                else{
                    selectedSlot = 4;
                    appGrid.setVisibility(View.VISIBLE);
                    if(!ShortcutPanelHelper.isAnimating) {
                        refreshAppIcons();
                    }
                }
                break;

            case R.id.img_deleteApp4:
                // delete app
                final SharedPreferences.Editor editor4 = prefs.edit();
                editor4.putString("PACKAGE_APP_4", "");
                editor4.commit();
                app4Layout.setVisibility(VISIBLE);
                app4Icon.setImageResource(R.drawable.ic_add);
                hideDeleteButtons();
                appGrid.setVisibility(GONE);
                if(ShortcutPanelHelper.isAnimating) {
                    updateAppIconState();
                }
                break;

            // app 5 - either open app picker or toggle app
            case R.id.img_app5:
                if(!prefs.getString("PACKAGE_APP_5", "").equalsIgnoreCase("")){
                    // open the app
                    String packageName = ""+prefs.getString("PACKAGE_APP_5", "");
                    Intent iLaunch = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
                    if (iLaunch != null)
                        getContext().startActivity(iLaunch);
                    sendClosePanelBroadcast();
                    appGrid.setVisibility(GONE);
                    hideDeleteButtons();
                }
                else{
                    selectedSlot = 5;
                    appGrid.setVisibility(View.VISIBLE);
                    if(!ShortcutPanelHelper.isAnimating) {
                        refreshAppIcons();
                    }
                }
                break;

            case R.id.img_deleteApp5:
                // delete app
                final SharedPreferences.Editor editor5 = prefs.edit();
                editor5.putString("PACKAGE_APP_5", "");
                editor5.commit();
                app5Layout.setVisibility(VISIBLE);
                app5Icon.setImageResource(R.drawable.ic_add);
                hideDeleteButtons();
                appGrid.setVisibility(GONE);
                if(ShortcutPanelHelper.isAnimating) {
                    updateAppIconState();
                }
                break;

            // night shift layout
            case R.id.ll_night_shift:
                // Toggles the night service and the brightness mode together: off stops the
                // service and sets manual brightness, on starts it and sets automatic. The stored
                // flag in AppPreferences decides which branch runs and is flipped to match.
                if (nightShiftManager.isNightServiceOn()) {
                    getContext().stopService(new Intent(getContext(),
                            ServiceNightService.class));
                    Settings.System.putInt(getContext().getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    nightShiftManager.setNightServiceOn(false);
                    nightShiftText.setText(" OFF");


                } else {
                    getContext().startService(new Intent(getContext(),
                            ServiceNightService.class));
                    Settings.System.putInt(getContext().getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    nightShiftManager.setNightServiceOn(true);
                    nightShiftText.setText(" ON");

                }

                break;

            // flash
            case R.id.imv_layout_slideup_flash:
                getContext().getPackageManager();
                // Opens the shared camera if none is held; hasFlash and the null check below then
                // decide between toggling the torch and the "no flash!" toast.
                getCamera();
                    // camera stays null while another app holds it
                    if(hasFlash(getContext()) && camera != null){
                        if (torchOn){
                            // The icon change is posted to the Handler of the calling thread;
                            // calling run() on the Thread object executes it right there in the
                            // posted Runnable, so no new thread is started.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            flashImage.setImageResource(R.drawable.flash_off);
                                        }
                                    });
                                    thread.run();
                                }
                            });
                            // The torch and torchOn are updated right away, before the posted icon
                            // change runs.
                            setTorch(false);
                            torchOn = false;
                        }
                        else {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            flashImage.setImageResource(R.drawable.flash_on);
                                        }
                                    });
                                    thread.run();
                                }
                            });
                            setTorch(true);
                            torchOn = true;
                        }
                    }else{
                        Toast.makeText(getContext(), "no flash!", Toast.LENGTH_SHORT).show();
                    }
                break;

            // timer button
            case R.id.imv_layout_slideup_timmer:
                intent = new Intent(AlarmClock.ACTION_SET_ALARM);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                sendClosePanelBroadcast();
                break;

            // calculator button
            case R.id.imv_layout_slideup_calculator:
                // The calculator category is tried first; any exception, such as no activity
                // handling it, falls back to scanning installed packages.
                try{
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
                    getContext().startActivity(intent);
                } catch(Exception ex){
                    List<HashMap<String, Object>> installed = new ArrayList<HashMap<String, Object>>();
                    PackageManager pm = getContext().getPackageManager();
                    List<PackageInfo> packs = pm.getInstalledPackages(0);
                    for (PackageInfo pi : packs) {
                        // Matches any package whose lower‑cased name contains "calcul"; only the
                        // first match in the PackageManager's order is launched, and nothing
                        // happens when there is no match or no launch intent.
                        if (pi.packageName.toString().toLowerCase().contains("calcul"))
                        {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("appName", pi.applicationInfo.loadLabel(pm));
                            map.put("packageName", pi.packageName);
                            installed.add(map);
                        }
                    }
                    if(installed.size()>=1){
                        HashMap<String, Object> map = installed.get(0);
                        Intent i = pm.getLaunchIntentForPackage((String)map.get("packageName"));
                        if (i != null)
                        {
                            getContext().startActivity(i);
                        }
                    }
                }
                // The close broadcast is sent whether or not a calculator was found.
                sendClosePanelBroadcast();
                break;

            // camera button
            case R.id.imv_layout_slideup_camera:
                // Released before the camera app is started, so the camera is free when that app
                // opens it.
                settingsManager.releaseCamera();
                // The torch's camera is released too, so the camera app can open it.
                if (camera != null) {
                    camera.release();
                    camera = null;
                    torchOn = false;
                    flashImage.setImageResource(R.drawable.flash_off);
                }
                intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                sendClosePanelBroadcast();
                break;
        }
    }
    // once inflated
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    // long click listener
    @Override
    public boolean onLongClick(View view) {
        // Any long press on a slot, filled or free, targets that slot for replacement, opens the
        // grid and shows every delete badge. Returning true consumes the event, so the normal
        // click does not also fire.
        switch (view.getId()){
            case R.id.img_app1:
                selectedSlot = 1;
                appGrid.setVisibility(View.VISIBLE);
                showDeleteButtons();
                if(!ShortcutPanelHelper.isAnimating) {
                    refreshAppIcons();
                }
                break;
            case R.id.img_app2:
                selectedSlot = 2;
                appGrid.setVisibility(View.VISIBLE);
                showDeleteButtons();
                if(!ShortcutPanelHelper.isAnimating) {
                    refreshAppIcons();
                }
                break;
            case R.id.img_app3:
                appGrid.setVisibility(View.VISIBLE);
                selectedSlot = 3;
                showDeleteButtons();
                if(!ShortcutPanelHelper.isAnimating) {
                    refreshAppIcons();
                }
                break;
            case R.id.img_app4:
                selectedSlot = 4;
                appGrid.setVisibility(View.VISIBLE);
                showDeleteButtons();
                if(!ShortcutPanelHelper.isAnimating) {
                    refreshAppIcons();
                }
                break;
            case R.id.img_app5:
                selectedSlot = 5;
                appGrid.setVisibility(View.VISIBLE);
                showDeleteButtons();
                if(!ShortcutPanelHelper.isAnimating) {
                    refreshAppIcons();
                }
                break;
        }
        return true;
    }

    // callback from the app grid when an app is picked
    AppIconListener appSelectListener = new AppIconListener() {
        @Override
        public void onAppSelected(String package_name, Drawable icon) {
            // a new app icon has been clicked from the app grid - add to the corresponding slot
            if (selectedSlot == 0){
                appGrid.setVisibility(GONE);
                if (prefs.getString("PACKAGE_APP_1", "").equalsIgnoreCase("")){
                    app1Icon.setImageDrawable(icon);
                    app1Layout.setVisibility(View.VISIBLE);
                    hideDeleteButtons();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("PACKAGE_APP_1", package_name);
                    // apply writes asynchronously, but the in‑memory value is updated at once, so
                    // the next getString already sees this slot as filled.
                    editor.apply();
                    if(ShortcutPanelHelper.isAnimating) {
                        updateAppIconState();
                    }
                }else if (prefs.getString("PACKAGE_APP_2", "").equalsIgnoreCase("")){
                    app2Icon.setImageDrawable(icon);
                    app2Layout.setVisibility(View.VISIBLE);
                    hideDeleteButtons();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("PACKAGE_APP_2", package_name);
                    editor.apply();
                    if(ShortcutPanelHelper.isAnimating) {
                        updateAppIconState();
                    }
                }else if (prefs.getString("PACKAGE_APP_4", "").equalsIgnoreCase("")){
                    app4Icon.setImageDrawable(icon);
                    app4Layout.setVisibility(View.VISIBLE);
                    hideDeleteButtons();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("PACKAGE_APP_4", package_name);
                    editor.apply();
                    if(ShortcutPanelHelper.isAnimating) {
                        updateAppIconState();
                    }
                }else if (prefs.getString("PACKAGE_APP_5", "").equalsIgnoreCase("")){
                    app5Icon.setImageDrawable(icon);
                    app5Layout.setVisibility(View.VISIBLE);
                    hideDeleteButtons();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("PACKAGE_APP_5", package_name);
                    editor.apply();
                    if(ShortcutPanelHelper.isAnimating) {
                        updateAppIconState();
                    }
                }else if (prefs.getString("PACKAGE_APP_3", "").equalsIgnoreCase("")){
                    app3Icon.setImageDrawable(icon);
                    app3Layout.setVisibility(View.VISIBLE);
                    hideDeleteButtons();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("PACKAGE_APP_3", package_name);
                    editor.apply();
                    if(ShortcutPanelHelper.isAnimating) {
                        updateAppIconState();
                    }
                }
            }else{
                appGrid.setVisibility(GONE);
                // An explicit slot is overwritten even if it already holds an app; the layout
                // visibility is not changed, because that slot was tapped and so is already
                // visible.
                if (selectedSlot == 1){
                    app1Icon.setImageDrawable(icon);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("PACKAGE_APP_1", package_name);
                    editor.apply();
                    if(ShortcutPanelHelper.isAnimating) {
                        updateAppIconState();
                    }
                    hideDeleteButtons();

                }else if (selectedSlot == 2){
                    app2Icon.setImageDrawable(icon);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("PACKAGE_APP_2", package_name);
                    editor.apply();
                    if(ShortcutPanelHelper.isAnimating) {
                        updateAppIconState();
                    }
                    hideDeleteButtons();

                }else if (selectedSlot == 3){
                    app3Icon.setImageDrawable(icon);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("PACKAGE_APP_3", package_name);
                    editor.apply();
                    if(ShortcutPanelHelper.isAnimating) {
                        updateAppIconState();
                    }
                    hideDeleteButtons();

                }else if (selectedSlot == 4){
                    app4Icon.setImageDrawable(icon);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("PACKAGE_APP_4", package_name);
                    editor.apply();
                    if(ShortcutPanelHelper.isAnimating) {
                        updateAppIconState();
                    }
                    hideDeleteButtons();
                    // Filling slot 4 also reveals slot 5 when it is still INVISIBLE, so a further
                    // slot is offered.
                    if (app5Layout.getVisibility() == INVISIBLE){
                        app5Layout.setVisibility(View.VISIBLE);
                    }
                }else if (selectedSlot == 5){
                    app5Icon.setImageDrawable(icon);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("PACKAGE_APP_5", package_name);
                    editor.apply();
                    if(ShortcutPanelHelper.isAnimating) {
                        updateAppIconState();
                    }
                    hideDeleteButtons();
                }
            }

        }
    };
}
