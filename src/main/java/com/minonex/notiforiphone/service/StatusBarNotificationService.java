/*
 * Draws a replacement status bar and a pull-down panel as overlay windows, keeps its clock,
 * signal, battery, Wi-Fi, Bluetooth and airplane indicators in step with system broadcasts, and
 * shows notifications supplied by a separate notification listener. onCreate loads the "SAVE"
 * preferences, then setupOverlay inflates the layout, adds the bar window, binds and styles the
 * views and adds a thin probe window, and after that the system receivers are registered.
 * onStartCommand asks the listener for its notification list, which returns through
 * NotificationListReceiver into the pager. Local broadcasts from the app's other screens restyle
 * the bar, and taps on the toggle row change device settings and redraw entries by their fixed
 * index. Touching the bar grows the window to full screen and opens the panel; the panel's scroll
 * callback shrinks it back once it is fully closed, and onDestroy undoes the registrations and
 * removes both windows.
 */
package com.minonex.notiforiphone.service;

import android.app.Service;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.minonex.notiforiphone.R;
import com.minonex.notiforiphone.callback.IndexCallback;
import com.minonex.notiforiphone.callback.NotificationActionListener;
import com.minonex.notiforiphone.pager.AppSearchAdapter;
import com.minonex.notiforiphone.pager.ControlAdapter;
import com.minonex.notiforiphone.pager.MainPagerAdapter2;
import com.minonex.notiforiphone.libs.PageTransitionListener;
import com.minonex.notiforiphone.libs.ToolbarPanelLayout;
import com.minonex.notiforiphone.models.AppInfo;
import com.minonex.notiforiphone.models.ControlModel;
import com.minonex.notiforiphone.models.NotifiModel;
import com.minonex.notiforiphone.ultils.AppPreferences;
import com.minonex.notiforiphone.ultils.AppUtils;
import com.minonex.notiforiphone.ultils.DeviceToggles;
import com.minonex.notiforiphone.ultils.FontsanTextViewCustom;
import com.minonex.notiforiphone.view.BlurBackground;
import com.viewpagerindicator.CirclePageIndicator;

import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Runs as a started service and is its own gesture listener and the touch listener for the status
 * strip, so taps and flings on the bar arrive in onTouch and onFling below.
 */
public class StatusBarNotificationService extends Service implements GestureDetector.OnGestureListener,
        View.OnTouchListener {
    /**
     * Both are kept in fields so onDestroy can hand the same listener back with LISTEN_NONE to
     * stop signal updates.
     */
    private TelephonyManager telephonyManager;
    private SignalStateListener signalListener;
    private LinearLayout batteryLayout;
    /**
     * Private preferences file "SAVE", opened in onCreate before setupOverlay, because bindViews
     * and each apply method read it straight away.
     */
    private SharedPreferences prefs;
    private ImageView bluetoothIcon, airplaneIcon;
    private TextView networkTypeText, hourText, minuteText, colonText, amPmText, amPmLeftText;

    // time text
    private String dayString, hourString, pendingText;
    private String amPmString;

    private String timeString, monthString;
    private String weekdayString;
    /**
     * Set by notificationCallback when a card asks to be cleared and reset by
     * sendClearNotifications, which sends the clears only while this is true.
     */
    private boolean hasPendingClear;

    /**
     * Names of the asset files under large_bg; the saved BACKGROUND preference is an index into
     * this list.
     */
    private List<String> backgroundNames;
    private ImageView blurImage;
    private BlurBackground blurBackground;
    /**
     * Height of the bar in pixels, 25 dp rounded up; the bar window, the status strips and the
     * panel's top padding all use it.
     */
    int statusBarHeight;
    private SearchView searchView;
    private GridView appGrid;
    /**
     * filteredApps is the list the grid adapter shows and that the search listeners clear and
     * refill in place; allApps is the list they filter from, so the two must never be the same
     * list object.
     */
    private ArrayList<AppInfo> filteredApps, allApps;
    private AppSearchAdapter appGridAdapter;
    private ArrayList<NotifiModel> notifications;
    private NotificationListReceiver notificationReceiver;
    private ViewPager viewPager;
    private MainPagerAdapter2 notificationPagerAdapter;
    private RelativeLayout panel;
    private GestureDetectorCompat gestureDetector;
    /**
     * Set to true once the panel is more than 80 percent open and back to false when it closes
     * fully.
     */
    private boolean searchActive;
    private ControlAdapter controlAdapter;
    private HListView controlList;
    /**
     * Eight entries in the order built by LoadToggleItemsTask; the Wi-Fi and Bluetooth receivers
     * and toggleListener replace entries by position, so that order must not change.
     */
    private List<ControlModel> toggleItems;
    private DeviceToggles systemToggles;
    private AppPreferences nightMode;
    private CirclePageIndicator pageIndicator;
    /**
     * torchOn records what the last flash tap did; hasFlash caches the result of hasFlashFeature.
     */
    private boolean torchOn, hasFlash;
    /**
     * barLayoutParams is changed in place and passed back to updateViewLayout whenever the bar
     * window must grow to full screen or shrink to the bar height.
     */
    private WindowManager.LayoutParams barLayoutParams, panelLayoutParams;
    private RelativeLayout rootLayout;
    private ToolbarPanelLayout toolbarPanel;
    private RelativeLayout statusLayout;
    private RelativeLayout innerLayout;
    private ImageView slideHandle;
    private RelativeLayout contentLayout;
    private ImageView signalBar1, signalBar2, signalBar3, signalBar4;
    private ImageView wifiIcon, batteryIcon, chargingIcon;
    private TextView carrierText, cancelText;
    /**
     * Copy of the FORMATTIME preference taken by TimeUpdateTask, kept so the post-execute step can
     * pick the view for the AM/PM marker.
     */
    private String timeFormat="";
    private String clearCommand = "";
    /**
     * Ids of single notifications queued for clearing; each is sent as one broadcast when the
     * panel closes through sendClearNotifications.
     */
    private ArrayList<String> pendingNotificationIds = new ArrayList<String>();
    /**
     * The camera and its parameters are static, so a second instance of this service would share
     * the same open camera.
     */
    static Camera.Parameters cameraParameters;
    private static Camera flashCamera;

    /**
     * Does its work only while this package is listed among the enabled notification listeners;
     * otherwise no receiver is registered and the pager stays empty. Each start sends a fresh list
     * request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The secure setting holds the enabled listener components as one string, so a plain
        // substring test on the package name is enough here.
        String notificationPackage = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (notificationPackage != null && notificationPackage.contains(getPackageName())) {
            // A later start replaces the receiver of an earlier one.
            if (notificationReceiver != null) {
                unregisterReceiver(notificationReceiver);
            }
            notificationReceiver = new NotificationListReceiver();

            // The receiver and the outgoing request share one action, so the receiver also sees
            // the request itself; it reads only the seri_notyfull extra, which the request does
            // not carry.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.noti.NOTIFICATION_LISTENER_SERVICE");
            registerReceiver(notificationReceiver,filter);

            Intent listNotifIntent = new Intent("com.noti.NOTIFICATION_LISTENER_SERVICE");
            // Restricting the broadcast to this package keeps the request from reaching receivers
            // in other apps.
            listNotifIntent.setPackage(getPackageName());
            listNotifIntent.putExtra("command_notifull","list_noty");

            sendBroadcast(listNotifIntent);		// send broadcast
        }

        // START_STICKY asks the system to recreate the service after it is killed, which re-adds
        // the overlay through onCreate.
        return START_STICKY;
    }

    private WindowManager windowManager;
    int screenHeight;
    private WindowManager.LayoutParams overlayParams = null;
    private View overlayView;

    /**
     * Must run after prefs is set, since bindViews reads preferences. The order inside matters:
     * the window manager is fetched before watchStatusBarPosition adds its probe window, and
     * bindViews assigns toolbarPanel before the panel listener is attached to it.
     */
    private void setupOverlay() {
        // 25 dp converted to pixels and rounded up, for example a density of 1.5 gives 37.5,
        // stored as 38, and a density of 2.0 gives 50.
        statusBarHeight = (int) Math.ceil(25.0F * getResources().getDisplayMetrics().density);
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // DISPLAY CUSTOM XML OVERLAY
        rootLayout = (RelativeLayout) ((LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_noty_main, null);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        barLayoutParams = new WindowManager.LayoutParams();
        barLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        barLayoutParams.height = statusBarHeight;
        // A system-level overlay type drawn above ordinary app windows; adding it needs the
        // draw-over-other-apps permission, and addView throws when that is not granted.
        barLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        // NOT_FOCUSABLE leaves key input with the app underneath and NOT_TOUCH_MODAL passes
        // touches outside this window to the windows behind, while the in-screen and no-limits
        // flags let the window sit at the very top edge.
        barLayoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        barLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;

        barLayoutParams.gravity = Gravity.TOP;

        // add transparency to overlay
        barLayoutParams.format = PixelFormat.TRANSLUCENT;
        // At this point the window is only as tall as the bar; onTouch and the search focus
        // listener enlarge it later by changing barLayoutParams.
        windowManager.addView(rootLayout, barLayoutParams);


        // Binding also registers the local receivers and applies the saved colours, font, size and
        // background, so the bar is styled before the probe window is added.
        bindViews();

        // setup listener to watch StatusBar position
        watchStatusBarPosition();
        // The panel reports its open fraction here; the window size is driven by these callbacks,
        // so dropping them would leave the window at full screen after the panel closes and block
        // touches to the app below.
        toolbarPanel.setToolbarPanelListener(new PageTransitionListener() {

            @Override
            public void onPageStart(RelativeLayout toolbarLayout, View bg) {
                slideHandle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScroll(RelativeLayout toolbarLayout, View bg,
                                     float fraction) {
                // panel fully closed: shrink the window back to the status bar height
                if (fraction == 0) {
                    toolbarLayout.setBackgroundColor(Color.TRANSPARENT);
                    barLayoutParams.height = statusBarHeight;
                    windowManager.updateViewLayout(rootLayout,
                            barLayoutParams);
                    // hide slider
                    slideHandle.setVisibility(View.GONE);
                    searchActive = false;
                    viewPager.setVisibility(View.VISIBLE);
                    searchView.clearFocus();
                    appGrid.setVisibility(View.GONE);
                    cancelText.setVisibility(View.GONE);
                } else if (fraction > 0.8F) {
                    slideHandle.setVisibility(View.VISIBLE);
                    searchActive = true;
                }
            }

            @Override
            public void onPageEnd(RelativeLayout toolbarLayout, View bg) {
                slideHandle.setVisibility(View.GONE);
            }
        });
    }

    //Check co charging khong?
    private boolean isCharging(Context context) {
        boolean result = false;
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isStatusCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean isCharging = plugged == BatteryManager.BATTERY_PLUGGED_AC;
        if (!isCharging) {
            boolean isUSBCharging = plugged == BatteryManager.BATTERY_PLUGGED_USB;
            if (isUSBCharging) {
                result = true;
            } else {
                result = isStatusCharging;
            }
        } else {
            result = true;
        }
        return result;
    }
    // lấy trạng thái mang 3g or 4g or 2g
    private String getNetworkGeneration(Context context) {
        String networkType = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkType = "4G";
                break;
            default:
                networkType = "";
        }
        return networkType;
    }

    /**
     * lang nghe vi tri status bar de xac dinh bung hay thu hoi panel controll
     */
    private void watchStatusBarPosition() {
        // create overlay view that is as high as the StatusBar
        overlayParams = new WindowManager.LayoutParams(1, // width
                WindowManager.LayoutParams.MATCH_PARENT, // height
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, // type
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, // flag
                PixelFormat.TRANSLUCENT // format
        );
        // A plain View with nothing to draw; it exists only so its position can be measured.
        overlayView = new View(this);

        // set gravity to top-left corner
        overlayParams.gravity = Gravity.START | Gravity.TOP;

        overlayView.setLayoutParams(overlayParams);


        // watch for view layout changes
        // this will notify to sync the status bar position
        overlayView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    // callback when any view changes
                    @Override
                    public void onGlobalLayout() {
                        // A nonzero Y shows the bar content and a Y of 0 hides it; when
                        // CONTROL_NOW is saved as true the matching show or hide local broadcast
                        // is also sent, once per layout pass, so repeats can occur.
                        if (getViewScreenY(overlayView) != 0) {
                            if(prefs.getBoolean("CONTROL_NOW",false)){
                                sendShowSmartControl();
                            }
                            contentLayout.setVisibility(View.VISIBLE);

                        } else {
                            if(prefs.getBoolean("CONTROL_NOW",false)){
                                sendHideSmartControl();
                            }
                            contentLayout.setVisibility(View.GONE);
                        }

                    }
                });
        // Layout callbacks only begin once the view is attached to a window, which is why the
        // listener is set up before this call.
        windowManager.addView(overlayView, overlayParams);
    }

    /**
     * Sends the local hide_smartcontrol event; the message extra is a fixed text and receivers act
     * on the action alone.
     */
    private void sendHideSmartControl() {
        // Intent khi bien mat
        Intent intent = new Intent("hide_smartcontrol");
        intent.putExtra("message", "This is my message!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sends the local show_smartcontrol event with the same fixed message extra.
     */
    private void sendShowSmartControl() {
        // Intent xuat hien
        Intent intent = new Intent("show_smartcontrol");
        intent.putExtra("message", "This is my message!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * getLocationOnScreen fills the array as x then y in screen pixels, so element 1 is the top of
     * the view on screen.
     */
    public int getViewScreenY(View view) {
        int[] coord = new int[2];
        view.getLocationOnScreen(coord);
        return coord[1];
    }

    /**
     * Turns the GSM signal reading (an ASU value) into zero to four visible bars: 0 hides all, 1
     * to 5 shows one, 6 to 10 two, 11 to 15 three, and anything higher four, for example 12 gives
     * three bars and 20 gives four.
     */
    private class SignalStateListener extends PhoneStateListener {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // With no SIM inserted all four bars are hidden whatever strength is reported.
            if(manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                if (signalStrength.getGsmSignalStrength() == 0) {

                    signalBar1.setVisibility(View.GONE);
                    signalBar2.setVisibility(View.GONE);
                    signalBar3.setVisibility(View.GONE);
                    signalBar4.setVisibility(View.GONE);

                }else if (signalStrength.getGsmSignalStrength() > 0 && signalStrength.getGsmSignalStrength() <= 5) {

                    signalBar1.setVisibility(View.VISIBLE);
                    signalBar2.setVisibility(View.GONE);
                    signalBar3.setVisibility(View.GONE);
                    signalBar4.setVisibility(View.GONE);

                } else if (signalStrength.getGsmSignalStrength() > 5 && signalStrength.getGsmSignalStrength() <= 10) {

                    signalBar1.setVisibility(View.VISIBLE);
                    signalBar2.setVisibility(View.VISIBLE);
                    signalBar3.setVisibility(View.GONE);
                    signalBar4.setVisibility(View.GONE);

                } else if (signalStrength.getGsmSignalStrength() > 10 && signalStrength.getGsmSignalStrength() <= 15) {

                    signalBar1.setVisibility(View.VISIBLE);
                    signalBar2.setVisibility(View.VISIBLE);
                    signalBar3.setVisibility(View.VISIBLE);
                    signalBar4.setVisibility(View.GONE);

                } else {
                    signalBar1.setVisibility(View.VISIBLE);
                    signalBar2.setVisibility(View.VISIBLE);
                    signalBar3.setVisibility(View.VISIBLE);
                    signalBar4.setVisibility(View.VISIBLE);
                }
            }else{
                signalBar1.setVisibility(View.GONE);
                signalBar2.setVisibility(View.GONE);
                signalBar3.setVisibility(View.GONE);
                signalBar4.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registers for signal strength changes only; the listener is stored so onDestroy can stop it.
     */
    private void startPhoneStateListening() {
        signalListener = new SignalStateListener();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }
    // update trang thai ket noi wifi
    private void updateNetworkIndicator() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // When Wi-Fi is available the generation text is hidden. Otherwise it shows the mobile
        // generation, but only if mobile data is available (a Wi-Fi-only device has no mobile info).
        if (wifiInfo.isAvailable()) {
            networkTypeText.setVisibility(View.GONE);
        } else if (mobileInfo != null && mobileInfo.isAvailable()) {
            networkTypeText.setVisibility(View.VISIBLE);
            networkTypeText.setText(""+getNetworkGeneration(StatusBarNotificationService.this));
        } else {
            networkTypeText.setVisibility(View.GONE);
        }
    }
        // ap dung chuc nang thoi gian
    private void refreshTime() {
        new TimeUpdateTask().execute();
    }

    /**
     * Finds every view in the inflated layout, loads the app lists, starts building the toggle
     * row, registers the local settings receivers and applies the saved styling and background. It
     * needs rootLayout inflated and prefs loaded first.
     */
    private void bindViews() {
        signalBar1 = (ImageView) rootLayout.findViewById(R.id.img_batt1);
        signalBar2 = (ImageView) rootLayout.findViewById(R.id.img_batt2);
        signalBar3 = (ImageView) rootLayout.findViewById(R.id.img_batt3);
        signalBar4 = (ImageView) rootLayout.findViewById(R.id.img_batt4);
        wifiIcon = (ImageView) rootLayout.findViewById(R.id.img_wifi);
        networkTypeText = (TextView) rootLayout.findViewById(R.id.tv3G);
        hourText = (FontsanTextViewCustom) rootLayout.findViewById(R.id.txv_layout_timeHour);
        minuteText = (FontsanTextViewCustom) rootLayout.findViewById(R.id.txv_layout_timeMinuts);
        colonText = (FontsanTextViewCustom) rootLayout.findViewById(R.id.txv_layout_timeSpace);
        amPmText = (FontsanTextViewCustom) rootLayout.findViewById(R.id.txv_layout_unlock_am);
        pageIndicator = (CirclePageIndicator) rootLayout.findViewById(R.id.circle_indicator);
        amPmLeftText = (FontsanTextViewCustom) rootLayout.findViewById(R.id.txv_layout_unlock_amleft);
        batteryIcon = (ImageView) rootLayout.findViewById(R.id.img_batter);
        bluetoothIcon = (ImageView) rootLayout.findViewById(R.id.img_bluetooth);
        toolbarPanel = (ToolbarPanelLayout) rootLayout.findViewById(R.id.sliding_down_toolbar_layout);
        airplaneIcon = (ImageView) rootLayout.findViewById(R.id.img_plane);
        chargingIcon = (ImageView) rootLayout.findViewById(R.id.img_charging);
        carrierText = (TextView) rootLayout.findViewById(R.id.tv_mobi);
        batteryText = (TextView) rootLayout.findViewById(R.id.tv_batter);
        batteryLayout = (LinearLayout) rootLayout.findViewById(R.id.ln_battery);
        viewPager = (ViewPager) rootLayout.findViewById(R.id.viewPager);
        searchView = (SearchView) rootLayout.findViewById(R.id.searchView_apps);
        appGrid = (GridView) rootLayout.findViewById(R.id.gr_search_app);
        blurImage = (ImageView) rootLayout.findViewById(R.id.img_blur);
        contentLayout = (RelativeLayout) rootLayout.findViewById(R.id.rltContent);
        slideHandle = (ImageView) rootLayout.findViewById(R.id.imgSlide);
        cancelText = (TextView) rootLayout.findViewById(R.id.tv_cancel);
        panel = (RelativeLayout) rootLayout.findViewById(R.id.panel);
        statusLayout = (RelativeLayout) rootLayout.findViewById(R.id.rltStatus);
        blurBackground = (BlurBackground) rootLayout.findViewById(R.id.blurring_view);
        controlList = (HListView) rootLayout.findViewById(R.id.lvControl);
        backgroundNames = new ArrayList<>();
        // Asset names under large_bg; the saved BACKGROUND index must stay inside this list or the
        // lookup below throws.
        backgroundNames = AppUtils.listAssetFiles(this,"large_bg");
        filteredApps = new ArrayList<AppInfo>();
        allApps = new ArrayList<AppInfo>();

        // Both lists are filled from the installed apps: the grid adapter receives filteredApps,
        // and allApps is kept as the source that searches filter from.
        filteredApps = AppUtils.getInstalledApps(this);
        allApps = AppUtils.getInstalledApps(this);

        appGridAdapter = new AppSearchAdapter(filteredApps, this);
        appGrid.setAdapter(appGridAdapter);
        notifications = new ArrayList<>();
        // Until this task's post-execute step runs, controlAdapter is null and toggleItems may not
        // yet exist, so receivers that touch the row can fire before it is ready.
        new LoadToggleItemsTask().execute();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Each local action is sent by other parts of the app after a setting is changed;
        // onDestroy unregisters these same ten receivers.
        LocalBroadcastManager.getInstance(this).registerReceiver(signalVisibilityReceiver, new IntentFilter("custom-event-name"));
        LocalBroadcastManager.getInstance(this).registerReceiver(carrierReceiver, new IntentFilter("custom_name"));
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("closeNotification"));
        LocalBroadcastManager.getInstance(this).registerReceiver(backgroundReceiver, new IntentFilter("changeBackground"));
        LocalBroadcastManager.getInstance(this).registerReceiver(statusColorReceiver, new IntentFilter("setColorStatusBar"));
        LocalBroadcastManager.getInstance(this).registerReceiver(timeFormatReceiver, new IntentFilter("setFormatTime"));
        LocalBroadcastManager.getInstance(this).registerReceiver(textColorReceiver, new IntentFilter("setColorTextStatusBar"));
        LocalBroadcastManager.getInstance(this).registerReceiver(fontReceiver, new IntentFilter("setFontTextStatusBar"));
        LocalBroadcastManager.getInstance(this).registerReceiver(fontSizeReceiver, new IntentFilter("setFontSize"));
        LocalBroadcastManager.getInstance(this).registerReceiver(controlVisibilityReceiver, new IntentFilter("hideListControl"));
        // Applies the saved visibility, carrier name, clock, colours, font and size in turn; each
        // reads its own preference key.
        applyStatusItemVisibility();
        updateCarrierName();
        refreshTime();
         applyTextColors();
        applyFont();
        applyTextSize();
        startPhoneStateListening();
        updateNetworkIndicator();
        // Set what view is going to be blurred
        blurBackground.setBlurredView(blurImage);
        // A saved asset background takes precedence, then a gallery image, then the system
        // wallpaper. For example, with BACKGROUND 3 the fourth asset name is loaded, with the
        // saved blur radius or 1 if none.
        if (prefs.getBoolean("setbackground", false) == true) {
            int position = prefs.getInt("BACKGROUND", 0);
            int blurRadius = prefs.getInt("blur_radius", 1);
            Bitmap icon = AppUtils.getBitmapFromAsset(this, backgroundNames.get(position));
            blurImage.setImageBitmap(icon);
            blurBackground.setBlurRadius(blurRadius);
        } else if (prefs.getBoolean("set_background_gallery", false) == true) {
            blurImage.setImageURI(Uri.parse(prefs.getString("link_background", "")));
            blurBackground.setBlurRadius(2);
        } else {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            try {
                Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                blurImage.setBackground(wallpaperDrawable);
            } catch (NullPointerException e) {
                Drawable wallpaperDrawable =getResources().getDrawable(R.drawable.bg_blur_12);
                blurImage.setBackground(wallpaperDrawable);
                e.printStackTrace();
            }
        }
        // Bar colour comes from SETSTATUSBAR and defaults to black.
        int statusBarColor = prefs.getInt("SETSTATUSBAR",
                Color.BLACK) ;
        contentLayout.setBackgroundColor(statusBarColor);
        // Touches on the status strip are routed to onTouch, which opens the panel.
        statusLayout.setOnTouchListener(this);
        // The content strip and the status strip are forced to the computed bar height, and the
        // panel is padded by the same amount so its contents start below the bar.
        contentLayout.getLayoutParams().height = statusBarHeight;
        statusLayout.getLayoutParams().height = statusBarHeight;
        panel.setPadding(0, statusBarHeight, 0, 0);
        appGrid.setVisibility(View.GONE);
        // On focus the bar window is made full height, the pager is swapped for the app grid and
        // the keyboard is shown; on losing focus the pager returns and the grid and cancel text
        // are hidden. Both branches replace the window flags with the literal value shown, in
        // place of the set chosen in setupOverlay.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    barLayoutParams.flags = 1000;
                    barLayoutParams.gravity = Gravity.TOP;
                    barLayoutParams.format = PixelFormat.TRANSLUCENT;
                    barLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    viewPager.setVisibility(View.GONE);
                    appGrid.setVisibility(View.VISIBLE);
                    windowManager.updateViewLayout(rootLayout, barLayoutParams);
                    AppUtils.showKeyboard(StatusBarNotificationService.this,searchView);

                } else {
                    barLayoutParams.flags = 1000;
                    barLayoutParams.gravity = Gravity.TOP;
                    barLayoutParams.format = PixelFormat.TRANSLUCENT;
                    viewPager.setVisibility(View.VISIBLE);
                    windowManager.updateViewLayout(rootLayout, barLayoutParams);
                    appGrid.setVisibility(View.GONE);

                    cancelText.setAnimation(AnimationUtils.loadAnimation(
                            StatusBarNotificationService.this, R.anim.abc_fade_out));
                    cancelText.setVisibility(View.GONE);
                }
            }
        });
        // Clearing focus here triggers the focus-lost branch above, which hides the grid and
        // brings back the pager.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.clearFocus();
            }
        });
        // Filters by case-insensitive substring of the app name, for example "Ma" keeps "Maps" and
        // "Gmail". An empty submitted query leaves filteredApps empty and switches back to the
        // pager if the grid was showing. Returning false leaves the default submit handling in
        // place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                String text = query;
                text = text.toLowerCase(Locale.getDefault());
                ArrayList<AppInfo> mArrayList = new ArrayList<AppInfo>();
                mArrayList.addAll(allApps);
                filteredApps.clear();
                if (query.equalsIgnoreCase("")) {
                    if (viewPager.getVisibility() == View.GONE) {
                        viewPager.setVisibility(View.VISIBLE);
                        appGrid.setVisibility(View.GONE);
                    }
                } else {
                    for (AppInfo item : mArrayList) {
                        String itemText = item.getName().toLowerCase(Locale.getDefault());
                        if (itemText.contains(text)) {
                            filteredApps.add(item);
                        }
                    }
                }
                appGridAdapter.notifyDataSetChanged();

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                cancelText.setAnimation(AnimationUtils.loadAnimation(
                        StatusBarNotificationService.this, R.anim.abc_fade_in));
                cancelText.setVisibility(View.VISIBLE);
                String text = newText;
                text = text.toLowerCase(Locale.getDefault());
                // The loop reads a copy of allApps while filteredApps is cleared and refilled, so
                // the source list is not touched by the filter.
                ArrayList<AppInfo> mArrayList = new ArrayList<AppInfo>();
                mArrayList.addAll(allApps);
                filteredApps.clear();
                if (newText.equalsIgnoreCase("")) {
                    filteredApps.addAll(allApps);
                } else {
                    for (AppInfo item : mArrayList) {
                        String itemText = item.getName().toLowerCase(Locale.getDefault());
                        if (itemText.contains(text)) {
                            filteredApps.add(item);
                        }
                    }
                }
                appGridAdapter.notifyDataSetChanged();
                return false;
            }
        });
        // Any touch expands the search view and the event is consumed, so the search view's own
        // touch handling does not run.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchView.onActionViewExpanded();
                return true;
            }
        });

    }
    /**
     * Loads the typeface from assets/fonts using the saved file name, defaulting to fontsan.otf,
     * and applies it to every text view on the bar.
     */
    private void applyFont() {
        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/" + prefs.getString("SET_FONT_TEXT_STATUSBAR", "fontsan.otf"));

        carrierText.setTypeface(mTypeface);
        batteryText.setTypeface(mTypeface);
        networkTypeText.setTypeface(mTypeface);
        hourText.setTypeface(mTypeface);
        minuteText.setTypeface(mTypeface);
        colonText.setTypeface(mTypeface);
        amPmLeftText.setTypeface(mTypeface);
        amPmText.setTypeface(mTypeface);
    }
    /**
     * One saved colour, white by default, is used as the text colour for the labels and as a
     * colour filter tint for the icons, so icons and text always match.
     */
    private void applyTextColors() {
        int color = prefs.getInt("SET_COLOR_TEXT_STATUSBAR", Color.WHITE);
        carrierText.setTextColor(color);
        hourText.setTextColor(prefs.getInt("SET_COLOR_TEXT_STATUSBAR", Color.WHITE));
        minuteText.setTextColor(prefs.getInt("SET_COLOR_TEXT_STATUSBAR", Color.WHITE));
        colonText.setTextColor(prefs.getInt("SET_COLOR_TEXT_STATUSBAR", Color.WHITE));
        amPmLeftText.setTextColor(prefs.getInt("SET_COLOR_TEXT_STATUSBAR", Color.WHITE));
        amPmText.setTextColor(prefs.getInt("SET_COLOR_TEXT_STATUSBAR", Color.WHITE));
        batteryText.setTextColor(color);
        wifiIcon.setColorFilter(color);
        batteryIcon.setColorFilter(color);
        chargingIcon.setColorFilter(color);
        bluetoothIcon.setColorFilter(color);
        networkTypeText.setTextColor(color);
        signalBar1.setColorFilter(color);
        signalBar2.setColorFilter(color);
        signalBar3.setColorFilter(color);
        signalBar4.setColorFilter(color);
        airplaneIcon.setColorFilter(color);
    }
    /**
     * Applies the saved size in sp, default 13, to each text view on the bar.
     */
    private void applyTextSize() {
        int size = prefs.getInt("font_size", 13);
        carrierText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        hourText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        minuteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        colonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        amPmLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        amPmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        batteryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        networkTypeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
    /**
     * Same choice as in bindViews but without the wallpaper fallback, so when neither background
     * preference is set the current image is left as it is.
     */
    private void applyBackground() {
        if (prefs.getBoolean("setbackground", false) == true) {
            int position = prefs.getInt("BACKGROUND", 0);
            int blurRadius = prefs.getInt("blur_radius", 1);
            Bitmap icon = AppUtils.getBitmapFromAsset(this, backgroundNames.get(position));
            blurImage.setImageBitmap(icon);
            blurBackground.setBlurRadius(blurRadius);
        }else if(prefs.getBoolean("set_background_gallery", false)==true){
            blurImage.setImageURI(Uri.parse(prefs.getString("link_background", "")));
            blurBackground.setBlurRadius(2);
        }
    }
    /**
     * A non-empty saved name is shown as is. An empty saved name shows the carrier name from
     * AppUtils when that has non-blank text, and otherwise the no_sim string; a carrier name of a
     * single space also gives no_sim.
     */
    private void updateCarrierName() {
        String mobiName = prefs.getString("MOBINAME", AppUtils.getCarrierName(this));
        if (mobiName.equalsIgnoreCase("") && !AppUtils.getCarrierName(this).trim().equalsIgnoreCase(""))
            carrierText.setText("" + AppUtils.getCarrierName(this));
        else if (AppUtils.getCarrierName(this).equalsIgnoreCase(" ") || mobiName.equalsIgnoreCase(""))
            carrierText.setText(getResources().getString(R.string.no_sim));
        else
            carrierText.setText("" + mobiName);
    }

    /**
     * Send a broadcast with command type, so that the notification listener
     * will receive and will clear either all/single notification.
     */
    private void sendClearNotifications() {
        toolbarPanel.closePanel();
        if (hasPendingClear) {
            hasPendingClear = false;
            if (clearCommand.equalsIgnoreCase("clear_all_notifull")) {
                clearCommand = "";
                Intent clear = new Intent(
                        "com.noti.NOTIFICATION_LISTENER_SERVICE");
                clear.setPackage(getPackageName());
                clear.putExtra("command_notifull", "clear_all_notifull");
                sendBroadcast(clear);
            } else {
                // For example, two cards cleared one by one queue two ids and lead to two
                // broadcasts, each carrying the same id in its package, tag and id extras.
                if (pendingNotificationIds.size() != 0) {
                    for (int i = 0; i < pendingNotificationIds.size(); i++) {
                        Intent clear = new Intent(
                                "com.noti.NOTIFICATION_LISTENER_SERVICE");
                        clear.setPackage(getPackageName());
                        clear.putExtra("command_notifull", "clear_notifull");
                        clear.putExtra("packager_notifull", ""
                                + pendingNotificationIds.get(i));
                        clear.putExtra("tagNotifull", ""
                                + pendingNotificationIds.get(i));
                        if (android.os.Build.VERSION.SDK_INT < 21) {
                            clear.putExtra("idNotyRemove",
                                    pendingNotificationIds.get(i));
                        } else {
                            clear.putExtra("idNotyRemove",
                                    pendingNotificationIds.get(i));
                        }
                        sendBroadcast(clear);
                    }
                }
            }
            // Whichever clear went out, the queued ids are spent: each goes out once.
            pendingNotificationIds.clear();
        }
    }

    // show or hide the signal and battery items
    private void applyStatusItemVisibility() {
        boolean showSignal = prefs.getBoolean("SIGNAL", true);
        boolean showBattery = prefs.getBoolean("BATTERY", true);
        if (showSignal) {
            batteryLayout.setVisibility(View.VISIBLE);
        } else {
            batteryLayout.setVisibility(View.GONE);
        }
        if (showBattery) {
            batteryText.setVisibility(View.VISIBLE);
        } else {
            batteryText.setVisibility(View.GONE);
        }
    }

    //xoa bo thong bao khi touch
    NotificationActionListener notificationCallback = new NotificationActionListener() {

        @Override
        public void onAction(boolean wantToClearAll, String id) {
            if (id.equalsIgnoreCase("clear_all_notifull")) {
                clearCommand = "clear_all_notifull";
                hasPendingClear = true;
            } else {
                hasPendingClear = true;
                pendingNotificationIds.add(id);
            }

        }
    };

    /**
     * battery percentage text
     */
    private TextView batteryText;
    // do pin batt
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final int level = intent.getIntExtra("level", 0);
            batteryText.setText(level + "%");
            if(level>=0 && level <5){
                batteryIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.pin_5percent));
            }else if(level >=5 && level<10){
                batteryIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.pin_10percent));
            }else if(level >=10 && level<20){
                batteryIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.pin_20percent));
            }else if (level >=20 && level<30){
                batteryIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.pin_30percent));
            }else if(level >=30 && level<40){
                batteryIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.pin_40percent));
            }else if(level>=40 && level<50){
                batteryIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.pin_50percent));
            }else if(level >=50 && level<60){
                batteryIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.pin_60percent));
            }else if(level >=60 && level<70){
                batteryIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.pin_70percent));
            }else if(level >=70 && level<80){
                batteryIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.pin_70percent));
            }else if(level >=80 && level<90){
                batteryIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.pin_80percent));
            }else if(level >=90 && level<100){
                batteryIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.pin_90percent));
            }else if(level ==100){
                batteryIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.battery_fill));
            }

        }
    };
    // do pin sac
    private BroadcastReceiver chargingOnReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            chargingIcon.setVisibility(View.VISIBLE);
        }
    };
    // k do pin sac
    private BroadcastReceiver chargingOffReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            chargingIcon.setVisibility(View.INVISIBLE);
        }
    };

    // ap dung mau nen
    private BroadcastReceiver statusColorReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            contentLayout.setBackgroundColor(intent.getIntExtra("color", 0));
        }
    };
    // ap dung dinh dang thoi gian
    private BroadcastReceiver timeFormatReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            refreshTime();
        }
    };
    // apply mau chu
    private BroadcastReceiver textColorReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            carrierText.setTextColor(intent.getIntExtra("colorText", Color.WHITE));
            batteryText.setTextColor(intent.getIntExtra("colorText", Color.WHITE));
            wifiIcon.setColorFilter(intent.getIntExtra("colorText", Color.WHITE));
            batteryIcon.setColorFilter(intent.getIntExtra("colorText", Color.WHITE));
            chargingIcon.setColorFilter(intent.getIntExtra("colorText", Color.WHITE));
            bluetoothIcon.setColorFilter(intent.getIntExtra("colorText", Color.WHITE));
            signalBar1.setColorFilter(intent.getIntExtra("colorText", Color.WHITE));
            signalBar2.setColorFilter(intent.getIntExtra("colorText", Color.WHITE));
            signalBar3.setColorFilter(intent.getIntExtra("colorText", Color.WHITE));
            signalBar4.setColorFilter(intent.getIntExtra("colorText", Color.WHITE));
            airplaneIcon.setColorFilter(intent.getIntExtra("colorText", Color.WHITE));
            networkTypeText.setTextColor(intent.getIntExtra("colorText", Color.WHITE));
            hourText.setTextColor(intent.getIntExtra("colorText", Color.WHITE));
            amPmLeftText.setTextColor(intent.getIntExtra("colorText", Color.WHITE));
            minuteText.setTextColor(intent.getIntExtra("colorText", Color.WHITE));
            colonText.setTextColor(intent.getIntExtra("colorText", Color.WHITE));
            amPmText.setTextColor(intent.getIntExtra("colorText", Color.WHITE));

        }
    };
     //apply font chu
    private BroadcastReceiver fontReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/" + intent.getStringExtra("nameFont"));
            carrierText.setTypeface(mTypeface);
            hourText.setTypeface(mTypeface);
            minuteText.setTypeface(mTypeface);
            colonText.setTypeface(mTypeface);
            amPmLeftText.setTypeface(mTypeface);
            amPmText.setTypeface(mTypeface);
            batteryText.setTypeface(mTypeface);
            networkTypeText.setTypeface(mTypeface);
        }
    };
    //   Kich co chu
    private BroadcastReceiver fontSizeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            int size = intent.getIntExtra("fontSize", 10);
            carrierText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            hourText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            minuteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            colonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            amPmLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            amPmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            batteryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            networkTypeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    };
    // set imageview wifi icon
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
            if (wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                wifiIcon.setVisibility(View.VISIBLE);
                networkTypeText.setVisibility(View.GONE);
                List<ScanResult> results = wifi.getScanResults();
                // Scan results are walked to find the access point whose BSSID matches the current
                // connection; only that entry updates the icon.
                for (ScanResult result : results) {
                    String bssid = result.BSSID;
                    String connectedBssid = wifi.getConnectionInfo().getBSSID();
                    if (bssid.equals(connectedBssid)) {
                        // Five levels, 0 to 4, give 0, 25, 50, 75 and 100 percent.
                        int x = WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
                        try {
                            // For example, level 3 gives 75 and wifi_black_2, level 4 gives 100
                            // and wifi_black_3, and level 0 gives 0, which matches no branch and
                            // keeps the previous image.
                            int newPercent = x * 100 / 4;
                            if (newPercent >= 100) {
                                wifiIcon.setImageResource(R.drawable.wifi_black_3);
                            } else if (newPercent >= 75) {
                                wifiIcon.setImageResource(R.drawable.wifi_black_2);
                            } else if (newPercent >= 50) {
                                wifiIcon.setImageResource(R.drawable.wifi_black_1);
                            } else if (newPercent >= 25) {
                                wifiIcon.setImageResource(R.drawable.wifi_black_0);
                            }
                        } catch (ArithmeticException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Index 1 is the Wi-Fi entry in the order built by LoadToggleItemsTask. The sticky
                // state arrives at registration, before that task has made the entries.
                if (controlAdapter != null) {
                    toggleItems.set(1,
                            new ControlModel(true, R.drawable.wifi_off,
                                    R.drawable.wifi_on, 2));
                    controlAdapter.setControls(toggleItems);
                }
            } else {
                wifiIcon.setVisibility(View.GONE);
                networkTypeText.setVisibility(View.VISIBLE);
                networkTypeText.setText(getNetworkGeneration(StatusBarNotificationService.this));
                if (controlAdapter != null) {
                    toggleItems.set(1,
                            new ControlModel(false, R.drawable.wifi_off,
                                    R.drawable.wifi_on, 2));
                    controlAdapter.setControls(toggleItems);
                }
            }
        }
    };
    //Gan image view air plane
    private BroadcastReceiver airplaneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (android.os.Build.VERSION.SDK_INT < 17) {
                if (Settings.System.getInt(context.getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, 0) != 0) {
                    airplaneIcon.setVisibility(View.VISIBLE);
                    carrierText.setVisibility(View.GONE);
                } else {
                    airplaneIcon.setVisibility(View.GONE);
                    carrierText.setVisibility(View.VISIBLE);
                }
            } else {
                if (Settings.Global.getInt(context.getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
                    // when the airplane mode is turned on.
                    airplaneIcon.setVisibility(View.VISIBLE);
                    carrierText.setVisibility(View.GONE);
                } else {
                    // when the airplane mode is turned off.
                    airplaneIcon.setVisibility(View.GONE);
                    carrierText.setVisibility(View.VISIBLE);
                }
            }

        }
    };
    // set imageview bluetooth
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        // not connected to bluetooth
                        bluetoothIcon.setVisibility(View.GONE);
                        toggleItems.set(2,
                                new ControlModel(false, R.drawable.bluetooth_off,
                                        R.drawable.bluetooth_on, 2));
                        controlAdapter.setControls(toggleItems);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // connected to bluetooth
                        bluetoothIcon.setVisibility(View.VISIBLE);
                        toggleItems.set(2,
                                new ControlModel(true, R.drawable.bluetooth_off,
                                        R.drawable.bluetooth_on, 2));
                        controlAdapter.setControls(toggleItems);
                        break;
                }
            }
        }
    };
    // hien thi trang thai nguon dien mang
    private BroadcastReceiver signalVisibilityReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            applyStatusItemVisibility();
        }
    };
    //   dich vu mang
    private BroadcastReceiver carrierReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            updateCarrierName();
        }
    };
    // dong status bar
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            sendClearNotifications();
        }
    };
    // ap dung hinh nen
    private BroadcastReceiver backgroundReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            applyBackground();
        }
    };

    //  ham update thoi gian
    private class TimeUpdateTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Format preference defaults to Time_24; an unrecognised value keeps the 12-hour text
            // and marker formatted just below.
            timeFormat = prefs.getString("FORMATTIME","Time_24");
            Calendar c = Calendar.getInstance();
            int weekInMonth = c.get(Calendar.DAY_OF_WEEK_IN_MONTH);
            int time = c.get(Calendar.HOUR);
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
            String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
            dayString = day;
            hourString = String.valueOf(time);
            if (day.length() < 2) {
                day = "0" + day;
            }

            Date date = new Date();
            // These default values stay in effect only when FORMATTIME matches none of the
            // branches that follow.
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm");
            timeString = sdf.format(date);
            SimpleDateFormat sdf1 = new SimpleDateFormat("a");
            amPmString = sdf1.format(date);

            if(timeFormat.equalsIgnoreCase("Time_24")){
                Date mdate = new Date();
                // In pattern H the hour runs from 0 to 23. No marker is shown in 24-hour mode.
                SimpleDateFormat mdf = new SimpleDateFormat("H:mm");
                timeString = mdf.format(mdate);
                amPmString ="";
            }else if(timeFormat.equalsIgnoreCase("Time_12a") || timeFormat.equalsIgnoreCase("AMTime_12") || timeFormat.equalsIgnoreCase("Time_12AM")){
                Date mdate = new Date();
                SimpleDateFormat mdf = new SimpleDateFormat("h:mm");
                timeString = mdf.format(mdate);
                SimpleDateFormat sdff = new SimpleDateFormat("a");
                amPmString =sdff.format(mdate);
            }else if(timeFormat.equalsIgnoreCase("Time_12")){
                Date mdate = new Date();
                SimpleDateFormat mdf = new SimpleDateFormat("h:mm");
                timeString = mdf.format(mdate);
                amPmString ="";
            }

            SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMM"); // the month abbreviated
            monthString = simpleDateformat.format(c.getTime());

            SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE");
            Date d = new Date();
            weekdayString = sdf2.format(d);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The post-execute step already runs on the main thread; the posted runnable calls
            // run() on the Thread object directly, which executes it on that same thread, so the
            // view updates stay on the main thread.
            new Handler().post(new Runnable() {
                public void run() {
                    new Thread(new Runnable() {
                        public void run() {
                            // Both patterns contain one colon, so the split always yields an hour
                            // and a minute part; the minute is already two digits, and a one-digit
                            // hour is padded, so "9:05" shows as "09" and "05".
                            String[] mTime = timeString.split(":");
                            String thieTimeH = mTime[0];
                            String thieTimeM = mTime[1];
                            if(thieTimeH.length() < 2){
                                thieTimeH ="0"+ thieTimeH;
                            }
                            if(thieTimeM.length() < 2){
                                thieTimeM ="0"+ thieTimeM;
                            }

                            hourText.setText(thieTimeH);
                            colonText.setText(":");
                            minuteText.setText(thieTimeM);
                            amPmText.setText(""+amPmString);
                            // Only AMTime_12 puts the marker in the left view; every other format
                            // uses the right view, which shows empty text in 24-hour and plain
                            // 12-hour modes.
                            if(timeFormat.equalsIgnoreCase("AMTime_12")){
                                amPmLeftText.setVisibility(View.VISIBLE);
                                amPmLeftText.setText(""+amPmString);
                                amPmText.setVisibility(View.GONE);
                            }else{
                                amPmLeftText.setVisibility(View.GONE);
                                amPmText.setVisibility(View.VISIBLE);
                            }

                        }
                    }).run();

                }
            });

        }
    }


    /**
     * receives the notification list sent by the notification listener
     * and shows it in the pager
     */
    class NotificationListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is absent on the list request this service sends itself, which shares the
            // action, so the field is then null and the pager keeps its current adapter.
            notifications = intent.getParcelableArrayListExtra("seri_notyfull");
            if (notifications != null) {
                notificationPagerAdapter = new MainPagerAdapter2(StatusBarNotificationService.this, notifications, notificationCallback);
                viewPager.setAdapter(notificationPagerAdapter);
                viewPager.setCurrentItem(0);
                pageIndicator.setViewPager(viewPager);
                pageIndicator.setFillColor(Color.WHITE);

            }
        }
    }
    /**
     * The hideListControl extra set to true shows the toggle row; false or a missing extra hides
     * it.
     */
    private BroadcastReceiver controlVisibilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean visibility = intent.getBooleanExtra("hideListControl", false);
            if (visibility) {
                controlList.setVisibility(View.VISIBLE);
            } else {
                controlList.setVisibility(View.GONE);
            }
        }
    };

    // ham kiem tra ho tro flash
    public Boolean hasFlashFeature(Context ctx) {
        PackageManager pm = getApplicationContext().getPackageManager();
        hasFlash = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        return hasFlash;
    }
    // ham mo camera
    public void openCamera() {
        // The camera is static and opened only while none is held. Camera.open throws a
        // RuntimeException when the camera is in use or unavailable; it is dropped here and
        // flashCamera stays null.
        if (flashCamera == null) {
            try {
                flashCamera =  Camera.open();
                cameraParameters = flashCamera.getParameters();
            }catch (RuntimeException e){
            }
        }
    }
    // ham bat flash
    public void setTorch(boolean on){
        if (flashCamera == null) {
            flashCamera =  Camera.open();
        }
        Camera.Parameters local_parameters = flashCamera.getParameters();

        if (on) {
            Log.i("info", "torch is turn on!");
            local_parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            flashCamera.setParameters(local_parameters);
            SurfaceTexture mPreviewTexture = new SurfaceTexture(0);
            try {
                flashCamera.setPreviewTexture(mPreviewTexture);
            } catch (IOException ex) {
            }
            flashCamera.startPreview();
        } else {
            Log.i("info", "torch is turn off!");
            local_parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            flashCamera.setParameters(local_parameters);
            // Turning the torch off stops the preview and releases the camera, so other apps can
            // open it; the next toggle opens it again.
            flashCamera.stopPreview();
            flashCamera.release();
            flashCamera = null;
        }
    }
    /**
     * update control toggle items
     */
    private class LoadToggleItemsTask extends
            AsyncTask<Void, Void, List<ControlModel>> {
        @Override
        protected List<ControlModel> doInBackground(Void... params) {
            toggleItems = new ArrayList<ControlModel>();
            toggleItems
                    .add(new ControlModel(false, R.drawable.icon_data_connect_off,
                            R.drawable.icon_data_connect_off, 1));
            toggleItems
                    .add(new ControlModel(false, R.drawable.wifi_off,
                            R.drawable.wifi_on, 2));
            toggleItems.add(new ControlModel(false, R.drawable.bluetooth_off,
                    R.drawable.bluetooth_on, 3));
            toggleItems
                    .add(new ControlModel(false,R.drawable.sound_off, R.drawable.sound_on, 4));
            toggleItems.add(new ControlModel(false, R.drawable.orientation_off,
                    R.drawable.orientation_on, 5));
            toggleItems
                    .add(new ControlModel(false, R.drawable.flast_off,R.drawable.flast_on, 6));
            toggleItems
                    .add(new ControlModel(false, R.drawable.nightmode_off,R.drawable.nightmode_on, 7));
            toggleItems.add(new ControlModel(false, R.drawable.icon_setting,
                    R.drawable.icon_setting, 8));
            return toggleItems;
        }

        @Override
        protected void onPostExecute(List<ControlModel> result) {
            // The adapter is created on the main thread once the list exists; until then taps and
            // receivers cannot reach controlAdapter.
            controlAdapter = new ControlAdapter(toggleItems,
                    StatusBarNotificationService.this, toggleListener);
            controlList.setAdapter(controlAdapter);
            super.onPostExecute(result);
        }

    }

    /**
     * Called by the toggle row with the tapped position, which follows the order built in
     * LoadToggleItemsTask. Each toggle flips the device state through DeviceToggles, replaces its
     * entry from the new state and hands the list back to the adapter.
     */
    IndexCallback toggleListener = new IndexCallback() {

        @Override
        public void onIndex(int index) {
            // A service has no activity stack, so the settings screen needs the new-task flag; the
            // panel is then closed so the screen is visible.
            if (index == 0) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                toolbarPanel.closePanel();
            } else if (index == 1) {
                systemToggles.setWifi(StatusBarNotificationService.this,
                        !systemToggles.isWifiOn(StatusBarNotificationService.this));
                toggleItems.set(1,
                        new ControlModel(!systemToggles
                                .isWifiOn(StatusBarNotificationService.this), R.drawable.wifi_off,
                                R.drawable.wifi_on, 2));
                controlAdapter.setControls(toggleItems);
            } else if (index == 2) {
                systemToggles.setBluetooth(!systemToggles.isBluetoothOn());
                toggleItems.set(2,
                        new ControlModel(systemToggles.isBluetoothOn() ? false : true,
                                R.drawable.bluetooth_off, R.drawable.bluetooth_on, 2));
                controlAdapter.setControls(toggleItems);
            } else if (index == 3) {
                systemToggles.setSilentMode(StatusBarNotificationService.this,
                        !systemToggles.isSilentMode(StatusBarNotificationService.this));
                toggleItems.set(3,
                        new ControlModel(systemToggles.isSilentMode(StatusBarNotificationService.this) ? false : true,
                                R.drawable.sound_off, R.drawable.sound_on, 2));
                controlAdapter.setControls(toggleItems);
            } else if (index == 4) {
                systemToggles.setAutoRotate(StatusBarNotificationService.this,
                        !systemToggles.isAutoRotateOnFor(StatusBarNotificationService.this));
                toggleItems.set(4,
                        new ControlModel(systemToggles.isAutoRotateOnFor(StatusBarNotificationService.this) ? false : true,
                                R.drawable.orientation_off, R.drawable.orientation_on, 2));
                controlAdapter.setControls(toggleItems);
            } else if (index == 5) {

                // openCamera runs before the checks, so the camera is claimed whenever this
                // position is tapped, even when the flash check below then fails.
                PackageManager pm = getPackageManager();
                openCamera();
                // flashCamera stays null while another app holds the camera.
                if(hasFlashFeature(StatusBarNotificationService.this) && flashCamera != null){
                    // The entry update is posted and runs after setTorch has returned, and torchOn
                    // flips only after setTorch finishes, so an exception there leaves torchOn as
                    // it was.
                    if (torchOn) {

                        new android.os.Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toggleItems.set(5,
                                                new ControlModel(false,
                                                        R.drawable.flast_off, R.drawable.flast_on, 6));
                                        controlAdapter.setControls(toggleItems);
                                    }
                                }).run();
                            }
                        });

                        setTorch(false);
                        torchOn = false;
                    } else {
                        new android.os.Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toggleItems.set(5,
                                                new ControlModel(true,
                                                        R.drawable.flast_off, R.drawable.flast_on, 6));
                                        controlAdapter.setControls(toggleItems);
                                    }
                                }).run();
                            }
                        });

                        setTorch(true);

                        torchOn = true;
                    }
                }else{
                    Toast.makeText(StatusBarNotificationService.this, "no flash!", Toast.LENGTH_SHORT).show();
                }
            } else if (index == 6) {

                // The night flag stored in AppPreferences decides the direction. Turning on starts
                // ServiceNightService and sets automatic brightness; turning off stops it and sets
                // manual brightness. Writing system settings needs the write-settings permission.
                if (nightMode.isNightServiceOn()) {
                    stopService(new Intent(StatusBarNotificationService.this, ServiceNightService.class));
                    Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                    );
                    nightMode.setNightServiceOn(false);
                    toggleItems.set(6,
                            new ControlModel(false,
                                    R.drawable.nightmode_off, R.drawable.nightmode_on, 7));
                    controlAdapter.setControls(toggleItems);

                } else {
                    startService(new Intent(StatusBarNotificationService.this, ServiceNightService.class));
                    Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                    );
                    nightMode.setNightServiceOn(true);
                    toggleItems.set(6,
                            new ControlModel(true,
                                    R.drawable.nightmode_off, R.drawable.nightmode_on, 7));
                    controlAdapter.setControls(toggleItems);
                }
            }else if (index == 7) {
                // Opens the main system settings in a new task and closes the panel.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                toolbarPanel.closePanel();
            }
        }

    };

    /**
     * Only started, never bound, so no binder is returned.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * prefs must exist before setupOverlay, and the gesture detector before the bar can be
     * touched. DeviceToggles and AppPreferences are created afterwards because only toggle taps
     * use them. Registration sits in one try block, so an exception skips every registration after
     * the one that threw.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("SAVE", MODE_PRIVATE);
        gestureDetector = new GestureDetectorCompat(this, this);
        setupOverlay();
        systemToggles = new DeviceToggles(this);
        nightMode = new AppPreferences(this);
        try {
            // The battery broadcast is sticky, so batteryReceiver runs right after registering and
            // fills in the percent and icon without waiting for a change.
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(chargingOnReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        registerReceiver(chargingOffReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        registerReceiver(wifiReceiver, new IntentFilter(filter));
        registerReceiver(airplaneReceiver,
                new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        this.registerReceiver(this.bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(Intent.ACTION_TIME_TICK);
        filter2.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter2.addAction(Intent.ACTION_TIME_CHANGED);
        // The time tick arrives once a minute and only reaches receivers registered at runtime
        // like this one; time zone and clock changes refresh the display as well.
        registerReceiver(timeTickReceiver, new IntentFilter(filter2));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Each tick, time change or zone change starts a new formatting task.
     */
    BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            new TimeUpdateTask().execute();
        }
    };

    /**
     * Unregisters the system and local receivers, stops the signal listener, releases a held
     * camera and removes both overlay windows so nothing is left drawn over other apps once the
     * service ends.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(chargingOffReceiver);
        unregisterReceiver(chargingOnReceiver);
        unregisterReceiver(bluetoothReceiver);
        unregisterReceiver(airplaneReceiver);
        unregisterReceiver(wifiReceiver);
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
        unregisterReceiver(timeTickReceiver);
        LocalBroadcastManager localBroadcasts = LocalBroadcastManager.getInstance(this);
        for (BroadcastReceiver receiver : new BroadcastReceiver[] {signalVisibilityReceiver, carrierReceiver,
                closeReceiver, backgroundReceiver, statusColorReceiver, timeFormatReceiver, textColorReceiver,
                fontReceiver, fontSizeReceiver, controlVisibilityReceiver}) {
            localBroadcasts.unregisterReceiver(receiver);
        }
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        if (flashCamera != null) {
            flashCamera.release();
            flashCamera = null;
        }
        windowManager.removeView(overlayView);
        windowManager.removeView(rootLayout);
        super.onDestroy();
    }

    /**
     * Y position of the most recent touch-down on the status strip.
     */
    private float touchStartY=0;
    /**
     * Every event is first passed to the gesture detector so flings are seen. On touch-down the
     * window grows to full screen before openPanel, because the panel can only draw inside the
     * window; returning true keeps the rest of the gesture coming here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // remember original Y position
                touchStartY = event.getY();
                statusLayout.setBackgroundColor(Color.parseColor("#cccccc"));
                barLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                windowManager.updateViewLayout(rootLayout,
                        barLayoutParams);
                slideHandle.setVisibility(View.VISIBLE);
                toolbarPanel.openPanel();

                break;
        }
        return true;
    }

    /**
     * A fling anywhere the detector sees also opens the panel; the distances and speeds are not
     * checked.
     */
    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                           float arg3) {
        toolbarPanel.openPanel();
        return true;
    }

    /**
     * The remaining gesture callbacks return false or do nothing, so only onFling acts on what the
     * detector recognises.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {

    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

}
