/*
 * Robolectric tests that start the smart control service through ServiceSmartControlTest, take its
 * first window and find the SlideUpPanel or MusicPlayerView inside it. Each test then drives that
 * view with clicks and seek-bar changes and checks device settings, stored preferences, started
 * activities and services, toasts and drawables. setUp counts local "closePanel" broadcasts into
 * closes, so tests can check how many actions closed the panel. It also installs a launcher
 * activity for NOTES so the app picker has a known entry to choose. Every click idles the main
 * looper, so work the click posts has run before the asserts.
 */
package com.minonex.notiforiphone.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minonex.notiforiphone.OneHolderCamera;
import com.minonex.notiforiphone.R;
import com.minonex.notiforiphone.models.AppInfo;
import com.minonex.notiforiphone.service.ServiceNightService;
import com.minonex.notiforiphone.service.ServiceSmartControlTest;
import com.minonex.notiforiphone.view.ShortcutPanelHelper;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The smart control panel's pages as the running service shows them: the device controls and
 * app shortcuts of SlideUpPanel, and the music page's volume bar.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideUpPanelTest {
    /**
     * Package of the fake app that setUp installs; the shortcut tests pick it, launch it and store
     * it.
     */
    private static final String NOTES = "com.example.notes";
    private Application app;
    /**
     * Preferences where the panel keeps shortcut packages under keys PACKAGE_APP_1 and up, which
     * the shortcut tests read back and preset.
     */
    private SharedPreferences iControl;
    /**
     * Number of "closePanel" broadcasts since setUp; for example it is 1 after one shortcut launch
     * and 4 after the four launcher buttons.
     */
    private int closes;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        iControl = app.getSharedPreferences("iControl", Context.MODE_PRIVATE);
        // The flag is static and the shortcut test asserts on it, so it is reset to false before
        // each test.
        ShortcutPanelHelper.isAnimating = false;
        // Registered with LocalBroadcastManager, so only local broadcasts named closePanel are
        // counted.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closes++;
            }
        }, new IntentFilter("closePanel"));
        ComponentName notes = new ComponentName(NOTES, NOTES + ".Main");
        // The activity needs both an entry and a MAIN/LAUNCHER filter to be found by launcher
        // queries; without the filter NOTES would not be offered in the picker grid.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
    }

    /**
     * Starts the service, idles so its window is added and inflated, then searches the first
     * window's view tree for a view of the given type; this needs at least one window.
     */
    private <T extends View> T page(Class<T> type) {
        ServiceSmartControlTest.start();
        shadowOf(Looper.getMainLooper()).idle();
        return ServiceSmartControlTest.find((ViewGroup) ServiceSmartControlTest.windows().get(0), type);
    }

    /**
     * Clicks the view with that id and then runs queued main-looper work, so listeners that post
     * their work have finished.
     */
    private void click(View panel, int id) {
        panel.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets Wi-Fi and Bluetooth on, the ringer to silent and auto-rotation to 1, so all four
     * toggles should start checked. Each click must then flip the device state; for the mute
     * toggle a silent ringer shows as checked and the click restores RINGER_MODE_NORMAL.
     */
    @Test
    public void controlsFollowAndSetTheDevice() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        SlideUpPanel panel = page(SlideUpPanel.class);
        for (int id : new int[] {R.id.ckb_layout_slideup_wifi, R.id.ckb_layout_slideup_bluetooth,
                R.id.ckb_layout_slideup_mute, R.id.ckb_layout_slideup_orientation}) {
            assertTrue(((CheckBox) panel.findViewById(id)).isChecked());
            click(panel, id);
        }
        assertFalse(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));

        // The first click starts ServiceNightService and sets the label to " ON", and the second
        // stops it and sets " OFF"; the leading space is part of the expected text.
        click(panel, R.id.ll_night_shift);
        assertEquals(ServiceNightService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(" ON", ((TextView) panel.findViewById(R.id.txt_night_shift)).getText().toString());
        click(panel, R.id.ll_night_shift);
        assertEquals(ServiceNightService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(" OFF", ((TextView) panel.findViewById(R.id.txt_night_shift)).getText().toString());

        // The flash feature is not declared here, so the flash button only shows the "no flash!"
        // toast.
        click(panel, R.id.imv_layout_slideup_flash);
        assertEquals("no flash!", ShadowToast.getTextOfLatestToast());

        // opened[i] is the action the click on ids[i] must start, and each of these clicks sends
        // one closePanel, so after the i-th click closes equals i + 1.
        String[] opened = {Settings.ACTION_WIRELESS_SETTINGS, AlarmClock.ACTION_SET_ALARM, Intent.ACTION_MAIN,
                MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA};
        int[] ids = {R.id.ckb_layout_slideup_data_connect, R.id.imv_layout_slideup_timmer,
                R.id.imv_layout_slideup_calculator, R.id.imv_layout_slideup_camera};
        for (int i = 0; i < ids.length; i++) {
            click(panel, ids[i]);
            assertEquals(opened[i], shadowOf(app).getNextStartedActivity().getAction());
            assertEquals(i + 1, closes);
        }
    }

    @Test
    @Config(shadows = OneHolderCamera.class)
    public void brightnessAboveTenOnlyAndTorchWhereThereIsAFlash() {
        SlideUpPanel panel = page(SlideUpPanel.class);
        SeekBar brightness = (SeekBar) panel.findViewById(R.id.skb_layout_slideup_brightness);
        // 11 is written to screen_brightness, but 10 is not, so the stored value stays 11: the
        // panel writes brightness only above ten.
        brightness.setProgress(11);
        brightness.setProgress(10);
        assertEquals(11, Settings.System.getInt(app.getContentResolver(), "screen_brightness", -1));

        // Once FEATURE_CAMERA_FLASH is declared, each flash click switches the image between
        // flash_on and flash_off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        click(panel, R.id.imv_layout_slideup_flash);
        assertEquals(R.drawable.flash_on, shadowOf(panel.flashImage.getDrawable()).getCreatedFromResId());
        click(panel, R.id.imv_layout_slideup_flash);
        assertEquals(R.drawable.flash_off, shadowOf(panel.flashImage.getDrawable()).getCreatedFromResId());

        // The camera button hands the torch's camera over to the camera app
        click(panel, R.id.imv_layout_slideup_flash);
        click(panel, R.id.imv_layout_slideup_camera);
        assertEquals(R.drawable.flash_off, shadowOf(panel.flashImage.getDrawable()).getCreatedFromResId());
        // This open succeeds because the camera button freed the torch's camera, and holding it
        // here plays the part of another app.
        Camera cameraApp = Camera.open();
        // While another app holds the camera, the flash button says so and the torch stays off
        click(panel, R.id.imv_layout_slideup_flash);
        assertEquals("no flash!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.flash_off, shadowOf(panel.flashImage.getDrawable()).getCreatedFromResId());
        cameraApp.release();
    }

    /**
     * Clicking the empty slot 1 shows the app grid and sets isAnimating. Picking NOTES puts its
     * icon in the slot, stores the package, hides the grid and clears the flag. A click on the
     * filled slot then launches NOTES, and a long press opens delete mode.
     */
    @Test
    public void shortcutIsPickedLaunchedAndDeleted() {
        SlideUpPanel panel = page(SlideUpPanel.class);
        ImageView slot1 = (ImageView) panel.findViewById(R.id.img_app1);
        GridView grid = (GridView) panel.findViewById(R.id.gr_showApp);
        click(panel, R.id.img_app1);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertTrue(ShortcutPanelHelper.isAnimating);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (NOTES.equals(((AppInfo) grid.getAdapter().getItem(i)).getPackageName())) {
                // getView builds a fresh item view whose click listener does the picking; only the
                // NOTES entry is clicked.
                grid.getAdapter().getView(i, null, grid).performClick();
                assertSame(((AppInfo) grid.getAdapter().getItem(i)).getIcon(), slot1.getDrawable());
            }
        }
        assertEquals(NOTES, iControl.getString("PACKAGE_APP_1", ""));
        assertEquals(View.GONE, grid.getVisibility());
        assertFalse(ShortcutPanelHelper.isAnimating);

        click(panel, R.id.img_app1);
        assertEquals(NOTES, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(1, closes);

        // A long press shows all five delete marks, not only the mark of the pressed slot.
        slot1.performLongClick();
        assertTrue(ShortcutPanelHelper.isAnimating);
        int[] marks = {R.id.img_deleteApp1, R.id.img_deleteApp2, R.id.img_deleteApp3, R.id.img_deleteApp4,
                R.id.img_deleteApp5};
        for (int mark : marks) {
            assertEquals(View.VISIBLE, panel.findViewById(mark).getVisibility());
        }
        click(panel, R.id.img_deleteApp1);
        // The key is kept with an empty value rather than removed, since a removed key would
        // return the null default here.
        assertEquals("", iControl.getString("PACKAGE_APP_1", null));
        assertEquals(R.drawable.ic_add, shadowOf(slot1.getDrawable()).getCreatedFromResId());
        for (int mark : marks) {
            assertEquals(View.INVISIBLE, panel.findViewById(mark).getVisibility());
        }
        assertFalse(ShortcutPanelHelper.isAnimating);
    }

    /**
     * Slot 3 is preset with NOTES, which has a known icon, and slot 1 with a package that was
     * never installed. The icon comes from the package manager when the panel is built. A filled
     * slot 3 makes slot 4's container visible while slot 5 stays invisible.
     */
    @Test
    public void storedSlotsReloadAndSlotThreeRevealsTheNext() {
        iControl.edit().putString("PACKAGE_APP_3", NOTES).putString("PACKAGE_APP_1", "com.example.removed").commit();
        ColorDrawable icon = new ColorDrawable(Color.RED);
        shadowOf(app.getPackageManager()).setApplicationIcon(NOTES, icon);
        SlideUpPanel panel = page(SlideUpPanel.class);
        assertSame(icon, ((ImageView) panel.findViewById(R.id.img_app3)).getDrawable());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.rlt_app4).getVisibility());
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.rlt_app5).getVisibility());
        // A slot whose app has since been uninstalled opens nothing
        click(panel, R.id.img_app1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void musicPageVolumeAndPlayer() {
        // The ACCESS flag in the SAVE preferences is set before the page is built.
        app.getSharedPreferences("SAVE", Context.MODE_PRIVATE).edit().putBoolean("ACCESS", true).commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        MusicPlayerView music = page(MusicPlayerView.class);
        DiscreteSeekBar volume = (DiscreteSeekBar) music.findViewById(R.id.dsb_volume_mode);
        // The bar's range is the music stream's own maximum, its starting progress is the preset
        // volume 4, and moving it to 2 sets the stream to 2.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        assertEquals(4, volume.getProgress());
        volume.setProgress(2);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        click(music, R.id.album_art);
        assertEquals(MediaStore.INTENT_ACTION_MUSIC_PLAYER, shadowOf(app).getNextStartedActivity().getAction());
        // With no player service bound, the play/pause click leaves no bound service connections.
        click(music, R.id.play_pause_button);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        music.releaseService();
    }
}
