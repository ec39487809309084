/*
 * Drives the smart control service under Robolectric through its two overlay windows, and checks
 * where touches, flings and local broadcasts leave them. start() seeds the SAVE preferences and
 * then runs create and startCommand. windows() reads the views that the shadow window manager
 * holds, and the @Before step takes the first as the panel and the second as the handle. Positions
 * are checked through each window's LayoutParams.y against values derived from the display size,
 * so the touch helpers are only valid after setup has run. Each broadcast idles the main looper so
 * that receivers have run before an assertion.
 */
package com.minonex.notiforiphone.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.minonex.notiforiphone.R;
import com.minonex.notiforiphone.libs.verticalviewpager.VerticalViewPager;
import com.minonex.notiforiphone.music.MusicPlayerView;
import com.minonex.notiforiphone.music.SlideUpPanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGestureDetector;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The smart control service started as the app starts it: its handle and panel windows, their
 * gestures and broadcasts, and the vertical pager of the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceSmartControlTest {
    private ServiceController<ServiceSmartControl> controller;
    private View panel;
    private View handle;
    private int width;
    private int height;
    private int slideRange;
    private int parked;

    /** Starts the service as MainActivity does for the bottom position. */
    public static ServiceController<ServiceSmartControl> start() {
        // commit writes synchronously, so both keys are stored before create() runs below.
        RuntimeEnvironment.getApplication().getSharedPreferences("SAVE", Context.MODE_PRIVATE).edit()
                .putBoolean("CONTROL_NOW", true).putString("position_smartcontrol", "bottom").commit();
        // startCommand with flags 0 and start id 1 delivers onStartCommand after onCreate, as a
        // real start does.
        return Robolectric.buildService(ServiceSmartControl.class).create().startCommand(0, 1);
    }

    /** The service's windows in the order added: the panel, then the handle. */
    public static List<View> windows() {
        Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists views in the order they were added, so the indexes taken in setup
        // depend on the order in which the service adds its windows.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    @Before
    public void startAsTheAppDoes() {
        controller = start();
        panel = windows().get(0);
        handle = windows().get(1);
        DisplayMetrics m = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        width = m.widthPixels;
        height = m.heightPixels;
        // The panel's travel is two thirds of the display height: with a height of 1000, 1000 -
        // 333 = 667.
        slideRange = height - height / 3;
        // The closed panel sits above the screen by the slide range plus a quarter of the width:
        // with 1000 by 480, -(667 + 120) = -787.
        parked = -(slideRange + width / 4);
    }

    private static int y(View window) {
        return ((WindowManager.LayoutParams) window.getLayoutParams()).y;
    }

    private void assertOpen(boolean open) {
        // Open means the panel is at y 0 and the handle is lowered by the full slide range; closed
        // means the panel is parked and the handle is at 0.
        assertEquals(open ? 0 : parked, y(panel));
        assertEquals(open ? slideRange : 0, y(handle));
    }

    private void touch(View target, int action, float y, long time) {
        // Times count from the current uptime, so each later event is stamped the given number of
        // milliseconds after the down.
        long t0 = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + time, action, 100, y, 0));
    }

    private void drag(float from, float to) {
        touch(handle, MotionEvent.ACTION_DOWN, from, 0);
        touch(handle, MotionEvent.ACTION_MOVE, to, 1000);
        touch(handle, MotionEvent.ACTION_UP, to, 2000);
    }

    /** Robolectric's GestureDetector detects nothing: its listener hears the fling as on a device. */
    private void fling(float from, float to) {
        touch(handle, MotionEvent.ACTION_DOWN, from, 0);
        // One up event serves as both fling events; the velocity is positive when the finger moves
        // down the screen.
        MotionEvent up = MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, to, 0);
        // This must follow the down on the handle, because the detector fetched is the last one
        // that received an event.
        shadowOf(ShadowGestureDetector.getLastActiveDetector()).getListener().onFling(up, up, 0, from < to ? 3000 : -3000);
        touch(handle, MotionEvent.ACTION_UP, to, 20);
    }

    private void broadcast(String action) {
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent(action));
        // Local broadcasts are delivered through the main looper, so idling runs the receivers
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void handleFlingDragBroadcastsAndStopMoveTheWindows() {
        // The handle's first child shows the slide-up icon, identified by the resource it was
        // created from.
        assertEquals(R.drawable.ic_slideup_new2, shadowOf(((ImageView) ((ViewGroup) handle).getChildAt(0))
                .getDrawable()).getCreatedFromResId());
        assertOpen(false);
        // A short upward fling near the bottom opens the panel, and a downward fling from
        // mid-screen closes it.
        fling(height - 10, height - 40);
        assertOpen(true);
        fling(height / 2, height - 10);
        assertOpen(false);
        drag(height - 10, 50);
        assertOpen(true);
        drag(50, height - 10);
        assertOpen(false);

        // hide_smartcontrol sets both windows to GONE and show_smartcontrol sets them back to
        // VISIBLE.
        broadcast("hide_smartcontrol");
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, handle.getVisibility());
        broadcast("show_smartcontrol");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, handle.getVisibility());

        drag(height - 10, 50);
        // closePanel closes a panel that a drag had opened, and a later fling still opens it.
        broadcast("closePanel");
        assertOpen(false);
        fling(height - 10, height - 40);
        assertOpen(true);

        controller.destroy();
        assertTrue(windows().isEmpty());
        broadcast("closePanel"); // no longer heard: it would move removed windows
    }

    @Test
    public void releaseThresholdsAndFingerFollowing() {
        // A down alone hides the handle while the panel follows the finger.
        touch(handle, MotionEvent.ACTION_DOWN, height - 10, 0);
        assertEquals(View.GONE, handle.getVisibility());
        touch(handle, MotionEvent.ACTION_MOVE, height / 3 + 1, 1000);
        // While following, panel y is width / 1.8 minus the finger y: with a width of 480 and the
        // finger at 334, 266 - 334 = -68.
        assertEquals((int) (width / 1.8f) - (height / 3 + 1), y(panel));
        // With the finger at exactly height / 3, y keeps its last value: the panel does not follow
        // into the top third.
        touch(handle, MotionEvent.ACTION_MOVE, height / 3, 1500);
        assertEquals((int) (width / 1.8f) - (height / 3 + 1), y(panel));
        // A release one pixel below the slide range closes the panel and shows the handle again;
        // the drag that follows, ending exactly at the slide range, opens it.
        touch(handle, MotionEvent.ACTION_UP, slideRange + 1, 3000);
        assertEquals(View.VISIBLE, handle.getVisibility());
        assertOpen(false);

        drag(height - 10, slideRange);
        assertOpen(true);
        // Starting from the top, a release just above half the height keeps the panel open, and a
        // release at exactly half closes it.
        drag(50, height / 2 - 1);
        assertOpen(true);
        drag(50, height / 2);
        assertOpen(false);
    }

    @Test
    public void openPanelWithNoWallpaperShowsControlsThenMusicOnAVerticalSwipe() {
        fling(height - 10, height - 40);
        // Idling runs whatever the opened panel posted before the pager is searched.
        shadowOf(Looper.getMainLooper()).idle();
        VerticalViewPager pager = find((ViewGroup) panel, VerticalViewPager.class);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pager.getChildAt(0) instanceof SlideUpPanel);
        assertTrue(pager.getChildAt(1) instanceof MusicPlayerView);
        assertEquals(0, pager.getCurrentItem());
        int h = pager.getHeight();
        // The container is shorter than the panel by a fiftieth of the width: with a width of 480,
        // that is 9 px.
        assertEquals(panel.getHeight() - width / 50, ((View) pager.getParent()).getHeight()); // the pages' container

        View timer = pager.findViewById(R.id.imv_layout_slideup_timmer);
        int[] at = new int[2];
        timer.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the timer's centre, in window coordinates, make a tap routed
            // through the panel's own dispatch.
            panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + timer.getWidth() / 2f, at[1] + timer.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmClock.ACTION_SET_ALARM, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // Swipes up from 90% to 10% of the pager's height in steps of a tenth, 10 ms apart, which
        // must turn to the second page.
        touch(pager, MotionEvent.ACTION_DOWN, h * 0.9f, 0);
        for (int i = 1; i <= 8; i++) {
            touch(pager, MotionEvent.ACTION_MOVE, h * (0.9f - i * 0.1f), i * 10);
        }
        touch(pager, MotionEvent.ACTION_UP, h * 0.1f, 90);
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Depth-first search that tests each child before its subtree and returns the first view of
     * the type, or null when there is none. A match inside a subtree is searched for twice: once
     * to test and once to return.
     */
    public static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup && find((ViewGroup) child, type) != null) {
                return find((ViewGroup) child, type);
            }
        }
        return null;
    }
}
