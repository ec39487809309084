/*
 * Robolectric tests of the status bar window's pull-down panel, using StatusBarServiceTest's
 * start, idle, vis, app, local and controller helpers to run the service and reach its window. A
 * touch on rltStatus grows the window from height 25, the bar, to MATCH_PARENT and slides the
 * panel down; closing returns the window to 25. FakeCalendar backs the calendar page, and
 * installApp adds launcher apps for the search grid to filter. settle advances the main looper by
 * one second, so animations and delayed posts finish before a window height or translation is
 * checked.
 */
package com.minonex.notiforiphone.service;

import static com.minonex.notiforiphone.service.StatusBarServiceTest.app;
import static com.minonex.notiforiphone.service.StatusBarServiceTest.idle;
import static com.minonex.notiforiphone.service.StatusBarServiceTest.start;
import static com.minonex.notiforiphone.service.StatusBarServiceTest.vis;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.minonex.notiforiphone.R;
import com.minonex.notiforiphone.models.AppInfo;
import com.minonex.notiforiphone.models.NotifiModel;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The status bar's pull-down panel: opening, dragging, its calendar page and the app search. */
@RunWith(RobolectricTestRunner.class)
public class PullDownPanelTest {

    /** A calendar provider with one event, today, id 7. */
    public static class FakeCalendar extends ContentProvider {
        /**
         * Only query does anything; the other provider methods return empty defaults.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        /**
         * Expects a path of instances/when/begin/end: segment 2 is the range start and segment 3
         * its end, both in milliseconds. A row appears only when begin <= now < end, so today's
         * range gets the event and tomorrow's range, which starts after now, gets none. A shorter
         * path or a non-numeric segment throws.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"event_id", "title", "begin", "end"});
            long now = System.currentTimeMillis();
            List<String> when = uri.getPathSegments(); // instances/when/begin/end
            if (Long.parseLong(when.get(2)) <= now && now < Long.parseLong(when.get(3))) {
                cursor.addRow(new Object[] {7L, "Dentist", now, now + 3600000L});
            }
            return cursor;
        }
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Only works on a window root added through WindowManager, since its layout params are cast to
     * WindowManager.LayoutParams.
     */
    static int windowHeight(View w) {
        return ((WindowManager.LayoutParams) w.getLayoutParams()).height;
    }

    /**
     * The event's down time is 0 and its event time is the given time, so the drag test's times
     * decide how fast the movement looks; x is always 100.
     */
    static void touch(View v, int action, float y, long time) {
        MotionEvent ev = MotionEvent.obtain(0, time, action, 100, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    static ShadowApplication shadowApp() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Same setup as in SlideUpPanelTest, plus a label, which is the name the search grid shows and
     * filters on.
     */
    static void installApp(String pkg, String label) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * The listener setting names this app's NotificationService, and an empty notification list is
     * broadcast before the panel is opened.
     */
    @Test
    public void touchOpensPanelWithCalendarPageAndCloseShrinksIt() {
        Robolectric.setupContentProvider(FakeCalendar.class, "com.android.calendar");
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                app().getPackageName() + "/.NotificationService");
        View w = start();
        StatusBarServiceTest.controller.startCommand(0, 1);
        app().sendBroadcast(new Intent("com.noti.NOTIFICATION_LISTENER_SERVICE")
                .putParcelableArrayListExtra("seri_notyfull", new ArrayList<NotifiModel>()));
        idle();

        // A down at y 5 on the bar makes the window full height at once, and the panel's
        // translation reaches 0 once settled.
        touch(w.findViewById(R.id.rltStatus), MotionEvent.ACTION_DOWN, 5, 0);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, windowHeight(w));
        settle();
        assertEquals(0f, w.findViewById(R.id.panel).getTranslationY(), 0f);

        ViewPager pager = (ViewPager) w.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // Of the pager's two pages, the calendar page is the one holding lv_event_today.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.lv_event_today) != null) {
                page = pager.getChildAt(i);
            }
        }
        // The date label uses the default locale's month abbreviation and two-digit day.
        assertEquals(new SimpleDateFormat("MMM dd").format(new Date()), ((TextView) page.findViewById(R.id.tv_day)).getText());
        ListView today = (ListView) page.findViewById(R.id.lv_event_today);
        assertEquals(View.VISIBLE, today.getVisibility());
        View row = today.getAdapter().getView(0, null, today);
        assertEquals("Dentist", ((TextView) row.findViewById(R.id.tv_event_title)).getText());
        // The tomorrow header shows but its list is gone, because FakeCalendar returns no row for
        // tomorrow's range.
        assertEquals(View.VISIBLE, vis(page, R.id.lnl_tomorrow));
        assertEquals(View.GONE, vis(page, R.id.lv_event_tomorrow));

        // Clicking the event opens its URI, built from event_id 7, and closes the panel, so once
        // idled and settled the window is back to height 25.
        today.performItemClick(row, 0, 0);
        assertEquals(Uri.parse("content://com.android.calendar/events/7"), shadowApp().getNextStartedActivity().getData());
        idle();
        settle();
        assertEquals(25, windowHeight(w)); // the bar

        // With no event tomorrow, its text starts an ACTION_INSERT activity, and the calendar
        // button starts ACTION_EDIT.
        page.findViewById(R.id.tv_noEventTomorrow).performClick();
        assertEquals(Intent.ACTION_INSERT, shadowApp().getNextStartedActivity().getAction());
        page.findViewById(R.id.btn_calendar).performClick();
        assertEquals(Intent.ACTION_EDIT, shadowApp().getNextStartedActivity().getAction());
    }

    /**
     * True only when the view has a non-empty visible rectangle that lies between the window's top
     * and bottom.
     */
    static boolean shownIn(View v, View w) {
        Rect r = new Rect();
        return v.getGlobalVisibleRect(r) && r.top >= 0 && r.bottom <= w.getHeight() && r.height() > 0;
    }

    /**
     * With touch mode on and one notification card, the service keeps the bar at height 25 and the
     * search view does not take focus. Once the panel opens, the pager has a height and tv_day is
     * visible. The hideListControl broadcast then brings lvControl into view, and focusing the
     * search gives the app grid a height.
     */
    @Test
    public void touchModeStartKeepsBarAndOpenPanelLaysOutPagesAndToggles() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                app().getPackageName() + "/.NotificationService");
        View w = start();
        StatusBarServiceTest.controller.startCommand(0, 1);
        NotifiModel card = new NotifiModel();
        card.setTitle("Hello");
        ArrayList<NotifiModel> list = new ArrayList<>();
        list.add(card);
        app().sendBroadcast(new Intent("com.noti.NOTIFICATION_LISTENER_SERVICE").putParcelableArrayListExtra("seri_notyfull", list));
        settle();
        assertEquals(25, windowHeight(w));
        assertFalse(w.findViewById(R.id.searchView_apps).hasFocus());
        assertEquals(View.GONE, vis(w, R.id.lvControl)); // smart control off

        touch(w.findViewById(R.id.rltStatus), MotionEvent.ACTION_DOWN, 5, 0);
        settle();
        ViewPager pager = (ViewPager) w.findViewById(R.id.viewPager);
        assertTrue(pager.getHeight() > 0);
        assertTrue(shownIn(w.findViewById(R.id.tv_day), w));

        StatusBarServiceTest.local(new Intent("hideListControl").putExtra("hideListControl", true)); // Top
        settle();
        assertTrue(shownIn(w.findViewById(R.id.lvControl), w));
        w.findViewById(R.id.searchView_apps).requestFocus();
        settle();
        assertTrue(w.findViewById(R.id.gr_search_app).getHeight() > 0);
    }

    /**
     * The panel follows the finger from the first move onward, scaled by panel height over window
     * height. Here the drag from 380 to 100 is -280, so a 1000-high panel in a 2000-high window
     * sits at -140. The release comes 1000 ms after the last move, which counts as slow, so the
     * panel closes to -height and the window shrinks to 25.
     */
    @Test
    public void dragMovesPanelAndSlowReleaseNearTopClosesIt() {
        View w = start();
        touch(w.findViewById(R.id.rltStatus), MotionEvent.ACTION_DOWN, 5, 0);
        settle();
        View panel = w.findViewById(R.id.panel);
        int height = panel.getHeight();
        touch(w, MotionEvent.ACTION_DOWN, 400, 0);
        touch(w, MotionEvent.ACTION_MOVE, 380, 500);
        touch(w, MotionEvent.ACTION_MOVE, 100, 1000);
        assertEquals(-280f * height / w.getHeight(), panel.getTranslationY(), 1f);
        touch(w, MotionEvent.ACTION_UP, 100, 2000);
        settle();
        assertEquals(25, windowHeight(w)); // the bar
        assertEquals(-panel.getHeight(), panel.getTranslationY(), 1f);
    }

    /**
     * Installs three apps, starts the service, opens the panel and focuses the search; callers get
     * the window back through getRootView.
     */
    static SearchView openSearch() {
        installApp("com.example.calendar", "Calendar");
        installApp("com.example.calc", "Calculator");
        installApp("com.example.maps", "Maps");
        View w = start();
        SearchView search = (SearchView) w.findViewById(R.id.searchView_apps);
        touch(w.findViewById(R.id.rltStatus), MotionEvent.ACTION_DOWN, 5, 0);
        settle();
        search.requestFocus();
        return search;
    }

    /**
     * Joins each entry's name with a trailing ';', so "Maps;" means exactly one entry.
     */
    static String names(GridView grid) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.append(((AppInfo) grid.getAdapter().getItem(i)).getName()).append(';');
        }
        return names.toString();
    }

    /**
     * Focusing the search shows the grid in place of the pager with the window full height. A
     * query shows cancel, and cancel restores the pager and hides the grid. Clicking a result
     * launches that app and closes the panel.
     */
    @Test
    public void searchShowsAppGridLaunchesAndCancels() {
        SearchView search = openSearch();
        View w = search.getRootView();
        GridView grid = (GridView) w.findViewById(R.id.gr_search_app);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, vis(w, R.id.viewPager));
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, windowHeight(w));

        search.setQuery("maps", false);
        assertEquals(View.VISIBLE, vis(w, R.id.tv_cancel));
        assertEquals("Maps;", names(grid));
        w.findViewById(R.id.tv_cancel).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, vis(w, R.id.viewPager));
        assertEquals(View.GONE, vis(w, R.id.tv_cancel));

        search.requestFocus();
        search.setQuery("maps", false);
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals("com.example.maps", shadowApp().getNextStartedActivity().getComponent().getPackageName());
        idle();
        settle(); // closeNotification closed the panel
        assertEquals(25, windowHeight(w));
        assertEquals(View.GONE, grid.getVisibility());
    }

    /**
     * Matching ignores case, as "CAL" finds both apps, listed Calculator before Calendar. An empty
     * query lists all four apps, submitting a query filters the same way, and no match leaves the
     * grid empty.
     */
    @Test
    public void searchFilterRules() {
        SearchView search = openSearch();
        View w = search.getRootView();
        GridView grid = (GridView) w.findViewById(R.id.gr_search_app);
        search.setQuery("CAL", false);
        assertEquals("Calculator;Calendar;", names(grid));
        search.setQuery("", false);
        assertEquals(4, grid.getAdapter().getCount()); // the three and this app
        search.setQuery("calc", true);
        assertEquals("Calculator;", names(grid));
        search.setQuery("zzz", false);
        assertEquals(0, grid.getAdapter().getCount());
    }
}
