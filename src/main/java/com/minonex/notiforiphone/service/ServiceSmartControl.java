/*
 * Shows a pull-up panel at the bottom edge as two overlay windows: a thin transparent strip
 * holding an arrow image, and a taller panel with a blurred wallpaper behind a vertical pager.
 * Touches on the strip go first to a gesture detector and then to onTouch. A fling opens or closes
 * the panel at once. A plain drag moves the panel's y offset with the finger and, on release,
 * snaps it open or shut depending on where the finger lifted. The open state (panelCollapsed) and
 * the fling flag (dragging) are shared by the gesture path and the touch path. Local broadcasts
 * hide, show or reset the windows, and onDestroy removes both windows and all three receivers.
 */
package com.minonex.notiforiphone.service;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minonex.notiforiphone.R;
import com.minonex.notiforiphone.pager.MainPagerAdapter;
import com.minonex.notiforiphone.libs.verticalviewpager.VerticalViewPager;
import com.minonex.notiforiphone.ultils.AppUtils;
import com.minonex.notiforiphone.ultils.Constants;
import com.minonex.notiforiphone.view.BlurBackground;

public class ServiceSmartControl extends Service implements GestureDetector.OnGestureListener, View.OnTouchListener {

    private WindowManager windowManager;
    private WindowManager.LayoutParams handleParams;
    private Context context;
    private RelativeLayout handleView;
    private WindowManager.LayoutParams panelParams;
    private RelativeLayout panelView;
    /**
     * True while the panel sits at its hidden offset below the screen. onTouch and onFling read it
     * to choose a direction, and the close broadcast sets it back to true.
     */
    private boolean panelCollapsed;
    private GestureDetectorCompat gestureDetector;
    /**
     * Screen size in pixels, assigned only in initViews; every window size and offset in this
     * class is derived from these two values.
     */
    private int screenWidth=0,screenHeight=0;
    /**
     * Two thirds of the screen height, for example 1920 - 1920/3 = 1280. It is the panel's height
     * and the y the handle is raised to when the panel is open.
     */
    private int slideRange=0;
    /**
     * Set by onFling. The detector calls onFling while handling the ACTION_UP that onTouch passes
     * it before its own switch, so the ACTION_UP branch sees the flag and skips its snap logic for
     * a gesture a fling has already handled.
     */
    private boolean dragging;
    private VerticalViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private RelativeLayout blurContainer;
    ImageView slideHandle;
    /**
     * Only changes visibility; both windows stay attached, so showReceiver can bring them back.
     */
    private BroadcastReceiver hideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hidePanel();
        }
    };
    private BroadcastReceiver showReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showPanel();
        }
    };

    /**
     * Rebuilds both windows' layout params from scratch, which puts the handle back at y 0 and the
     * panel at its hidden offset. It then marks the panel collapsed to match.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateLayoutParams();
            panelCollapsed = true;
        }
    };

    /**
     * Must run after context is set in onCreate. The panel window is added inside setupPanel and
     * the handle window is added last.
     */
    private void initViews() {
        gestureDetector = new GestureDetectorCompat(this, this);

        //Length of sliding slider
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        slideRange = screenHeight - (screenHeight / 3);

        //slider
        handleView = new RelativeLayout(context);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The strip is screenWidth/20 tall when a navigation bar is reported and screenWidth/25
        // otherwise; on a 1080-wide screen that is 54 or 43 px, using integer division.
        if (AppUtils.hasNavigationBar(this, windowManager)) {
            handleParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    screenWidth / 20,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            handleParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    screenWidth / 25,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        // With bottom gravity, y counts upward from the bottom edge, so a handle y of slideRange
        // lifts the strip to the top of the open panel.
        handleParams.gravity = Gravity.BOTTOM;
        // A transparent strip, so only the arrow image is visible on it.
        handleView.setBackgroundColor(Color.TRANSPARENT);
        slideHandle = new ImageView(context);
        slideHandle.setImageResource(R.drawable.ic_slideup_new2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        slideHandle.setLayoutParams(params);
        handleView.addView(slideHandle);
        // The strip is the only view wired to onTouch, so every drag or fling on the panel starts
        // here.
        handleView.setOnTouchListener(this);
        // Starts collapsed, matching the hidden y offset setupPanel gives the panel.
        panelCollapsed = true;

        // set panel
        setupPanel();

        //show slider
        windowManager.addView(handleView, handleParams);

    }

    private void showPanel() {
        handleView.setVisibility(View.VISIBLE);
        panelView.setVisibility(View.VISIBLE);
    }

    private void hidePanel() {
        handleView.setVisibility(View.GONE);
        panelView.setVisibility(View.GONE);
    }

    private void setupPanel() {

        // The same values are rebuilt in updateLayoutParams, so a change here must be made there
        // too.
        panelParams = new WindowManager.LayoutParams();
        panelParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        panelParams.height = slideRange;

        panelParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        panelParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        panelParams.format = PixelFormat.TRANSLUCENT;
        panelParams.gravity = Gravity.BOTTOM;
        // The hidden offset pushes the panel below the bottom edge by its full height plus a
        // quarter of the screen width. For 1920x1080 that is -(1280 + 270) = -1550.
        // FLAG_LAYOUT_NO_LIMITS lets the window sit off-screen this way.
        panelParams.y = -(slideRange + (screenWidth / 4));

        panelView = new RelativeLayout(context);
        // Children are stacked in the order added: wallpaper image at the bottom, then the blur
        // view, then the pager container on top.
        windowManager.addView(panelView, panelParams);
        ImageView blurImageView = new ImageView(context);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        panelView.addView(blurImageView, imageParams);
        // The same imageParams object is shared by all three layers, so these margins also apply
        // to the blur layer and the pager container, and all three fill the panel whatever the
        // wallpaper's size (getDrawable may give none).
        imageParams.rightMargin = screenWidth / 50;
        imageParams.leftMargin = screenWidth / 50;
        imageParams.bottomMargin = screenWidth / 50;
        Drawable wallpaperDrawable;
        WallpaperManager wpManager = WallpaperManager.getInstance(this);
        try {
            wallpaperDrawable = wpManager.getDrawable();

        } catch (NullPointerException e) {
            // The bundled background resource is used only when getDrawable throws
            // NullPointerException.
            wallpaperDrawable = context.getResources().getDrawable(R.drawable.bg_blur_12);
            e.printStackTrace();
        }
        // FIT_XY stretches the wallpaper to the panel's size and ignores its aspect ratio.
        blurImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        blurImageView.setImageDrawable(wallpaperDrawable);

        BlurBackground bbg = new BlurBackground(context);
        panelView.addView(bbg, imageParams);
        // The wallpaper image view added just before is passed to the blur view as its source,
        // with radius 11.
        bbg.setBlurRadius(11);
        bbg.setBlurredView(blurImageView);

        blurContainer = new RelativeLayout(context);
        panelView.addView(blurContainer, imageParams);
        viewPager = new VerticalViewPager(context);
        pagerAdapter = new MainPagerAdapter(context);
        // The pager gets its own MATCH_PARENT params, not the shared margined imageParams, so it
        // fills blurContainer.
        RelativeLayout.LayoutParams vpParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        viewPager.setLayoutParams(vpParams);
        viewPager.setAdapter(pagerAdapter);
        blurContainer.addView(viewPager);
    }

    /**
     * Replaces both param objects, so any y set earlier by onTouch or onFling is discarded. Later
     * gestures then change these new objects.
     */
    private void updateLayoutParams() {
        if (AppUtils.hasNavigationBar(this, windowManager)) {
            handleParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    screenWidth / 20,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            handleParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    screenWidth / 25,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        handleParams.gravity = Gravity.BOTTOM;
        windowManager.updateViewLayout(handleView, handleParams);
        panelParams = new WindowManager.LayoutParams();
        panelParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        panelParams.height = slideRange;

        panelParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        panelParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        panelParams.format = PixelFormat.TRANSLUCENT;
        panelParams.gravity = Gravity.BOTTOM;
        panelParams.y = -(slideRange + (screenWidth / 4));
        windowManager.updateViewLayout(panelView, panelParams);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // The service is started, not bound; binding returns null.
        return null;
    }

    @Override
    public void onCreate() {
        context = this;
        // "closePanel" is a literal here, unlike the other two actions taken from Constants, so
        // senders must use the same string.
        LocalBroadcastManager.getInstance(context).registerReceiver(closeReceiver, new IntentFilter("closePanel"));
        LocalBroadcastManager.getInstance(context).registerReceiver(hideReceiver, new IntentFilter(Constants.HIDE_SMARTCONTROL_ACTION));
        LocalBroadcastManager.getInstance(context).registerReceiver(showReceiver, new IntentFilter(Constants.SHOW_SMARTCONTROL_ACTION));
        initViews();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Both overlay windows are removed first, because they are attached to the window manager
        // rather than to an activity.
        windowManager.removeView(handleView);
        windowManager.removeView(panelView);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(closeReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(hideReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(showReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Ignores direction and speed: any fling opens a collapsed panel or closes an open one.
        dragging = true;
        if (panelCollapsed) {
            //show panel
            handleParams.y = slideRange;
            windowManager.updateViewLayout(handleView, handleParams);
            // A panel y of 0 sits the panel flush on the bottom edge, fully shown.
            panelParams.y = 0;
            windowManager.updateViewLayout(panelView, panelParams);
            panelCollapsed = false;
        } else {
            //hide panel
            panelCollapsed = true;
            panelParams.y = -(slideRange + (screenWidth / 4));
            windowManager.updateViewLayout(panelView, panelParams);
            handleParams.y = 0;
            windowManager.updateViewLayout(handleView, handleParams);
        }
        // onTouch discards the detector's result, so the values returned by these callbacks have
        // no effect here.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the base class's restart behaviour and ignores the intent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //making the gesture detection
        gestureDetector.onTouchEvent(event);

        //check which action was done (Down,up,move..)
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //hide slider handle
                handleView.setVisibility(View.GONE);
                break;
            // Both branches compute the same value: panel y = screenWidth/1.8 - rawY. On a
            // 1080-wide screen that is 600 - rawY, so rawY 1500 gives -900 and rawY 700 gives
            // -100. Above the top third of the screen (rawY ≤ 640 of 1920) the panel stays where
            // it is. The handle window is not moved during a drag.
            case MotionEvent.ACTION_MOVE:
                if (panelCollapsed) {
                    if (event.getRawY() > screenHeight / 3) {
                        panelParams.y = (int) ((screenWidth / 1.8f)) - ((int) event.getRawY());
                        windowManager.updateViewLayout(panelView, panelParams);
                    }
                } else {
                    if (event.getRawY() > screenHeight / 3) {
                        panelParams.y = (int) (screenWidth / 1.8f) - ((int) event.getRawY());
                        windowManager.updateViewLayout(panelView, panelParams);
                    }
                }
                break;
            // The handle is shown again. Without a fling, a collapsed panel opens when lifted at
            // rawY ≤ slideRange (≤ 1280 of 1920) and otherwise returns to its hidden offset. An
            // open panel closes when lifted at rawY ≥ screenHeight/2 (960); otherwise it is pinned
            // open again, undoing the drag offset.
            case MotionEvent.ACTION_UP:
                handleView.setVisibility(View.VISIBLE);
                if (!dragging) {
                    if (panelCollapsed) {
                        if (event.getRawY() <= slideRange) {
                            //show panel
                            handleParams.y = slideRange;
                            windowManager.updateViewLayout(handleView, handleParams);
                            panelParams.y = 0;
                            windowManager.updateViewLayout(panelView, panelParams);
                            panelCollapsed = false;
                        } else {
                            //panel is down,so we leave it
                            handleParams.y = 0;
                            windowManager.updateViewLayout(handleView, handleParams);
                            panelParams.y = -(slideRange + (screenWidth / 4));
                            windowManager.updateViewLayout(panelView, panelParams);
                        }
                    } else {
                        if (event.getRawY() >= (screenHeight / 2)) {
                            //hide the panel
                            panelCollapsed = true;
                            panelParams.y = -(slideRange + (screenWidth / 4));
                            windowManager.updateViewLayout(panelView, panelParams);
                            handleParams.y = 0;
                            windowManager.updateViewLayout(handleView, handleParams);
                        } else {
                            handleParams.y = slideRange;
                            windowManager.updateViewLayout(handleView, handleParams);
                            panelParams.y = 0;
                            windowManager.updateViewLayout(panelView, panelParams);
                        }
                    }
                }
                // Cleared on every ACTION_UP so the next gesture starts without the fling flag.
                dragging = false;
                break;

            default:
                break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the MOVE and UP events of the same
        // gesture coming to this strip.
        return true;
    }
}
