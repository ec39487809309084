/*
 * Starts the status bar notification service under Robolectric and checks the window that holds
 * rltStatus as system broadcasts, local broadcasts, SAVE preferences and shadowed system services
 * change. start() runs async tasks inline and idles the main looper so the window is built before
 * it is searched. The controller field keeps the service so a test can destroy it. The local and
 * system helpers idle after each broadcast so receivers have run before assertions. Tests that
 * move the default time zone rely on the @After step to restore the zone captured when the class
 * loaded, because TimeZone.setDefault affects the whole process.
 */
package com.minonex.notiforiphone.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonex.notiforiphone.OneHolderCamera;
import com.minonex.notiforiphone.R;
import com.minonex.notiforiphone.ultils.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The status bar overlay: its status row, the settings it applies and its toggles row. */
@RunWith(RobolectricTestRunner.class)
public class StatusBarServiceTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences save() {
        // The preferences file whose keys the tests set to drive the service.
        return app().getSharedPreferences("SAVE", Context.MODE_PRIVATE);
    }

    static void idle() {
        // Runs everything queued on the main looper, including broadcast deliveries and async task
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Static so that a test can destroy the service that start() created; each call to start()
     * replaces it.
     */
    static ServiceController<StatusBarNotificationService> controller;

    /** Starts the service as NotificationService does and returns its status bar window. */
    static View start() {
        // Async tasks then run on the calling thread, so their results are queued before idle()
        // below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildService(StatusBarNotificationService.class).create();
        idle();
        for (View v : windows()) {
            // The service can hold more than one window; the status bar is the first whose tree
            // contains rltStatus, and finding none fails the test.
            if (v.findViewById(R.id.rltStatus) != null) {
                return v;
            }
        }
        throw new AssertionError("no status bar window");
    }

    static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    static String text(View w, int id) {
        return ((TextView) w.findViewById(id)).getText().toString();
    }

    static int vis(View w, int id) {
        return w.findViewById(id).getVisibility();
    }

    static int icon(View image) {
        // Identifies a drawable by the resource id it was created from, read through its shadow.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    static void local(Intent intent) {
        LocalBroadcastManager.getInstance(app()).sendBroadcast(intent);
        idle();
    }

    static void system(Intent intent) {
        app().sendBroadcast(intent);
        // Unlike local(), this goes through the application context, so it reaches receivers that
        // are registered there for system actions.
        idle();
    }

    /**
     * Captured when the class loads, before any test changes the default.
     */
    public static final TimeZone ZONE = TimeZone.getDefault();

    /** Makes the default time zone one in which it is now a quarter past midnight. */
    public static void quarterPastMidnight() {
        // The raw offset is 15 minutes minus the milliseconds since UTC midnight, so local time
        // reads 00:15. At 10:00 UTC, 900000 - 36000000 = -35100000, which is UTC-9:45.
        TimeZone.setDefault(new SimpleTimeZone((int) (15 * 60000 - System.currentTimeMillis() % 86400000L), "00:15"));
    }

    @After
    public void restoreZone() {
        // Restores the zone even when the test failed, because later tests format times in the
        // default zone.
        TimeZone.setDefault(ZONE);
    }

    static String hour(String pattern) {
        String h = new SimpleDateFormat(pattern).format(new Date());
        // Pads a one-digit hour to two digits, as the status row shows it: 7 becomes 07.
        return h.length() < 2 ? "0" + h : h;
    }

    @Test
    public void statusRowFollowsClockBatteryPowerRadios() {
        // A Wi-Fi-only device away from Wi-Fi, whose Wi-Fi state the system hands over at once
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
        // Sent sticky before start, so a receiver registered while the service starts gets it
        // immediately.
        app().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        View w = start();
        assertEquals(hour("H"), text(w, R.id.txv_layout_timeHour));
        // With no FORMATTIME saved, the marker text is empty and the left marker is hidden.
        assertEquals("", text(w, R.id.txv_layout_unlock_am));
        assertEquals(View.GONE, vis(w, R.id.txv_layout_unlock_amleft));
        save().edit().putString("FORMATTIME", "AMTime_12").commit();
        // A time tick makes the service pick up the new FORMATTIME, and AMTime_12 shows the marker
        // on the left.
        system(new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(View.VISIBLE, vis(w, R.id.txv_layout_unlock_amleft));

        // Each pair is a level and the icon expected for it; 3, 47 and 100 probe the low, middle
        // and full icons.
        int[][] levels = {{3, R.drawable.pin_5percent}, {47, R.drawable.pin_50percent}, {100, R.drawable.battery_fill}};
        for (int[] level : levels) {
            system(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level[0]));
            assertEquals(level[0] + "%", text(w, R.id.tv_batter));
            assertEquals(level[1], icon(w.findViewById(R.id.img_batter)));
        }
        system(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(View.VISIBLE, vis(w, R.id.img_charging));
        system(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // Disconnecting makes the charging icon INVISIBLE rather than GONE, so it keeps its space
        // in the row.
        assertEquals(View.INVISIBLE, vis(w, R.id.img_charging));

        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        int[] bars = {R.id.img_batt1, R.id.img_batt2, R.id.img_batt3, R.id.img_batt4};
        int[][] rssiBars = {{-113, 0}, {-105, 1}, {-95, 2}, {-85, 3}, {-51, 4}}; // asu 0, 4, 9, 14, 31
        for (int[] rb : rssiBars) {
            // Each RSSI is set as a single GSM strength. The first rb[1] of the four bars must be
            // VISIBLE and the rest GONE: -95 dBm lights two.
            CellSignalStrength gsm = CellSignalStrengthGsmBuilder.newBuilder().setRssi(rb[0]).build();
            shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder()
                    .setCellSignalStrengths(Collections.singletonList(gsm)).build());
            for (int i = 0; i < 4; i++) {
                // The message pairs the RSSI with the bar index, so a failure names its case.
                assertEquals(rb[0] + " " + i, i < rb[1] ? View.VISIBLE : View.GONE, vis(w, bars[i]));
            }
        }

        wifi.setWifiEnabled(true);
        // After Wi-Fi is enabled, the state broadcast shows the Wi-Fi icon and hides the 3G label.
        system(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertEquals(View.VISIBLE, vis(w, R.id.img_wifi));
        assertEquals(View.GONE, vis(w, R.id.tv3G));
        system(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals(View.VISIBLE, vis(w, R.id.img_bluetooth));
        // Airplane mode is read from the global setting, so the setting is written before the
        // broadcast; the carrier text then hides.
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        system(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        assertEquals(View.VISIBLE, vis(w, R.id.img_plane));
        assertEquals(View.GONE, vis(w, R.id.tv_mobi));
    }

    @Test
    public void timeFormats() {
        // Set before start(), so the first clock the service draws already reads 00:15.
        quarterPastMidnight();
        View w = start();
        assertEquals("00", text(w, R.id.txv_layout_timeHour)); // Time_24 by default
        // FORMATTIME, hour pattern, marker pattern, marker on the left
        String[][] formats = {{"Time_24", "H", "", "no"}, {"Time_12", "h", "", "no"}, {"Time_12AM", "h", "a", "no"},
                {"AMTime_12", "h", "a", "yes"}, {"other", "h", "a", "no"}};
        // At 00:15, pattern h gives 12 and H gives 00; "other" expects the 12-hour form with the
        // marker on the right.
        for (String[] f : formats) {
            save().edit().putString("FORMATTIME", f[0]).commit();
            // setFormatTime makes the service redraw in the format just saved.
            local(new Intent("setFormatTime"));
            // Formats without a marker pattern expect empty marker text: Time_12 shows 12 with no
            // AM.
            String marker = f[2].isEmpty() ? "" : new SimpleDateFormat("a").format(new Date());
            boolean left = f[3].equals("yes");
            assertEquals(f[0], hour(f[1]), text(w, R.id.txv_layout_timeHour));
            assertEquals(f[0], left ? View.VISIBLE : View.GONE, vis(w, R.id.txv_layout_unlock_amleft));
            assertEquals(f[0], left ? View.GONE : View.VISIBLE, vis(w, R.id.txv_layout_unlock_am));
            assertEquals(f[0], marker, text(w, left ? R.id.txv_layout_unlock_amleft : R.id.txv_layout_unlock_am));
        }
    }

    @Test
    public void carrierTextRules() {
        View w = start();
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // sim state, operator, MOBINAME (null: unset), shown
        Object[][] cases = {{TelephonyManager.SIM_STATE_READY, "Viettel", null, "Viettel"},
                {TelephonyManager.SIM_STATE_READY, "Viettel", "Home", "Home"},
                {TelephonyManager.SIM_STATE_READY, "Viettel", "", "Viettel"},
                {TelephonyManager.SIM_STATE_READY, "", "", "No SIM"},
                {TelephonyManager.SIM_STATE_READY, "", null, "No SIM"},
                {TelephonyManager.SIM_STATE_ABSENT, "", "Home", "No SIM"},
                {TelephonyManager.SIM_STATE_ABSENT, "", "", "No SIM"}};
        // putString with null removes the key, so null cases test an unset MOBINAME; custom_name
        // then makes the service redraw the carrier text.
        for (Object[] c : cases) {
            shadowOf(tm).setSimState((Integer) c[0]);
            shadowOf(tm).setNetworkOperatorName((String) c[1]);
            save().edit().putString("MOBINAME", (String) c[2]).commit();
            local(new Intent("custom_name"));
            // With a ready SIM, a non-empty MOBINAME overrides the operator, and an empty one
            // falls back to the operator. An empty operator or an absent SIM shows No SIM,
            // whatever MOBINAME is.
            assertEquals(c[3], text(w, R.id.tv_mobi));
        }
    }

    @Test
    public void settingsFromSaveAndFromBroadcasts() {
        // Saved before start, so the first draw applies them: blurred background, signal and
        // battery off, blue bar, red text and font size 20.
        save().edit().putBoolean("setbackground", true).putBoolean("SIGNAL", false).putBoolean("BATTERY", false).putInt("SETSTATUSBAR", Color.BLUE)
                .putInt("SET_COLOR_TEXT_STATUSBAR", Color.RED).putInt("font_size", 20).commit();
        View w = start();
        TextView hour = (TextView) w.findViewById(R.id.txv_layout_timeHour);
        // SIGNAL false hides ln_battery and BATTERY false hides the percentage text.
        assertEquals(View.GONE, vis(w, R.id.ln_battery));
        assertEquals(View.GONE, vis(w, R.id.tv_batter));
        assertEquals(Color.BLUE, ((ColorDrawable) w.findViewById(R.id.rltContent).getBackground()).getColor());
        assertEquals(Color.RED, hour.getCurrentTextColor());
        // The saved size is in sp, so the text size in pixels is 20 times scaledDensity.
        assertEquals(20 * app().getResources().getDisplayMetrics().scaledDensity, hour.getTextSize(), 0.01);
        assertTrue(((ImageView) w.findViewById(R.id.img_blur)).getDrawable() instanceof BitmapDrawable);

        save().edit().putBoolean("SIGNAL", true).commit();
        // custom-event-name makes the service read SIGNAL again; BATTERY is still false, so
        // tv_batter stays hidden.
        local(new Intent("custom-event-name"));
        assertEquals(View.VISIBLE, vis(w, R.id.ln_battery));
        assertEquals(View.GONE, vis(w, R.id.tv_batter));
        local(new Intent("setColorStatusBar").putExtra("color", Color.GREEN));
        assertEquals(Color.GREEN, ((ColorDrawable) w.findViewById(R.id.rltContent).getBackground()).getColor());
        local(new Intent("setColorTextStatusBar").putExtra("colorText", Color.YELLOW));
        assertEquals(Color.YELLOW, hour.getCurrentTextColor());
        Typeface before = hour.getTypeface();
        local(new Intent("setFontTextStatusBar").putExtra("nameFont", "dejavuserif.ttf"));
        // assertNotSame compares identity, so any new Typeface object counts as a change.
        assertNotSame(before, hour.getTypeface());
        local(new Intent("setFontSize").putExtra("fontSize", 30));
        assertEquals(30 * app().getResources().getDisplayMetrics().scaledDensity, hour.getTextSize(), 0.01);
        // The extra and the visibility are opposite in name: false hides lvControl and true shows
        // it.
        local(new Intent("hideListControl").putExtra("hideListControl", false));
        assertEquals(View.GONE, vis(w, R.id.lvControl));
        local(new Intent("hideListControl").putExtra("hideListControl", true));
        assertEquals(View.VISIBLE, vis(w, R.id.lvControl));
        ImageView blur = (ImageView) w.findViewById(R.id.img_blur);
        Object image = blur.getDrawable();
        save().edit().putInt("BACKGROUND", 2).commit();
        // changeBackground reads BACKGROUND again and replaces the blur drawable with a new
        // object.
        local(new Intent("changeBackground"));
        assertNotSame(image, blur.getDrawable());
    }

    @Test
    @Config(shadows = OneHolderCamera.class)
    public void togglesRow() {
        View w = start();
        local(new Intent("hideListControl").putExtra("hideListControl", true)); // smart control at Top
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        // The toggles are the children of lvControl's first child: 0 opens wireless settings, 1 is
        // Wi-Fi, 5 is the torch and 6 is night mode.
        ViewGroup row = (ViewGroup) ((ViewGroup) w.findViewById(R.id.lvControl)).getChildAt(0);
        assertEquals(8, row.getChildCount());
        assertEquals("Torch", text(row.getChildAt(5), R.id.tv_control));
        row.getChildAt(0).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowApp.getNextStartedActivity().getAction());

        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // The toggle flips Wi-Fi relative to its state at start, whichever that was.
        boolean wasOn = wifi.isWifiEnabled();
        row.getChildAt(1).performClick();
        assertEquals(!wasOn, wifi.isWifiEnabled());
        system(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)); // the system then reports the new state
        assertEquals(wasOn ? R.drawable.wifi_off : R.drawable.wifi_on, icon(row.getChildAt(1).findViewById(R.id.iv_control)));

        // The flash feature is not yet declared, so the torch only shows a toast; idling lets the
        // toast post.
        row.getChildAt(5).performClick();
        idle();
        assertEquals("no flash!", ShadowToast.getTextOfLatestToast());

        // Night mode starts ServiceNightService, sets the AppPreferences flag and changes the
        // icon; a second click stops the service and restores the icon.
        row.getChildAt(6).performClick();
        assertEquals(ServiceNightService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals(true, new AppPreferences(app()).isNightServiceOn());
        assertEquals(R.drawable.nightmode_on, icon(row.getChildAt(6).findViewById(R.id.iv_control)));
        row.getChildAt(6).performClick();
        assertEquals(ServiceNightService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.nightmode_off, icon(row.getChildAt(6).findViewById(R.id.iv_control)));

        // With a flash: the torch goes on and off, and off leaves the camera to other apps
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        row.getChildAt(5).performClick();
        idle();
        assertEquals(R.drawable.flast_on, icon(row.getChildAt(5).findViewById(R.id.iv_control)));
        row.getChildAt(5).performClick();
        idle();
        assertEquals(R.drawable.flast_off, icon(row.getChildAt(5).findViewById(R.id.iv_control)));
        // The test holds the camera itself from here, as another app would, until the release
        // below.
        Camera cameraApp = Camera.open();
        // While another app holds the camera, the toggle says so and stays off
        int toasts = ShadowToast.shownToastCount();
        row.getChildAt(5).performClick();
        idle();
        // A click while the camera is taken must show exactly one more toast and leave the icon
        // off.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(R.drawable.flast_off, icon(row.getChildAt(5).findViewById(R.id.iv_control)));
        cameraApp.release();
        // A stopped service leaves the camera too
        row.getChildAt(5).performClick();
        controller.destroy();
        // No assertion follows: the test relies on this open succeeding after destroy, with the
        // torch switched on just before.
        Camera.open().release();
    }
}
