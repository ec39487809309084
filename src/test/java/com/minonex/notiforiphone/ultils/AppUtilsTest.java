package com.minonex.notiforiphone.ultils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.minonex.notiforiphone.models.CalendarEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The rules that the screens rest on: asset listing order, gallery paths, carrier names and the
 * calendar day windows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A provider that answers only queries. */
    public abstract static class FakeProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A calendar provider that records the last query and returns one instance. */
    public static class FakeCalendar extends FakeProvider {
        static Uri uri;
        static String selection;
        static String[] args;

        @Override
        public Cursor query(Uri u, String[] projection, String sel, String[] selArgs, String sort) {
            uri = u;
            selection = sel;
            args = selArgs;
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7L, "Meeting", Long.parseLong(selArgs[0]) + 1000, Long.parseLong(selArgs[0]) + 2000});
            return cursor;
        }
    }

    /** A media provider whose images have a file path. */
    public static class FakeMedia extends FakeProvider {
        @Override
        public Cursor query(Uri u, String[] projection, String sel, String[] selArgs, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/sdcard/DCIM/" + u.getLastPathSegment() + ".jpg"});
            return cursor;
        }
    }

    @Test
    public void assetFoldersListAsSortedPathsThatLineUp() {
        assertEquals(Arrays.asList("large_bg/bg_1.png", "large_bg/bg_2.png", "large_bg/bg_3.png"),
                AppUtils.listAssetFiles(context, "large_bg"));
        assertEquals(Arrays.asList("thum_bg/bg_1.png", "thum_bg/bg_2.png", "thum_bg/bg_3.png"),
                AppUtils.listAssetFiles(context, "thum_bg"));
        assertTrue(AppUtils.listAssetFiles(context, "missing").isEmpty());
    }

    @Test
    public void galleryUriGivesItsFilePathOrNull() {
        Robolectric.setupContentProvider(FakeMedia.class, "media");
        assertEquals("/sdcard/DCIM/5.jpg",
                AppUtils.getPath(context, Uri.parse("content://media/external/images/media/5")));
        assertNull(AppUtils.getPath(context, Uri.parse("content://nobody/images/5")));
    }

    @Test
    public void carrierNameIsEmptyWithoutOperatorAndASpaceWithoutSim() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        assertEquals("", AppUtils.getCarrierName(context));
        shadowOf(tm).setNetworkOperatorName("Carrier");
        assertEquals("Carrier", AppUtils.getCarrierName(context));
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(" ", AppUtils.getCarrierName(context));
    }

    @Test
    public void calendarListsCoverTodayAndTomorrowFromLocalMidnight() {
        Robolectric.setupContentProvider(FakeCalendar.class, CalendarContract.AUTHORITY);
        Calendar midnight = Calendar.getInstance();
        midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH),
                midnight.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long today = midnight.getTimeInMillis();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        long tomorrow = midnight.getTimeInMillis();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        long dayAfter = midnight.getTimeInMillis();

        List<CalendarEvent> events = AppUtils.getTodayEvents(context);
        assertEquals(Arrays.asList("" + today, "" + tomorrow), Arrays.asList(FakeCalendar.args));
        assertEquals("begin >= ? AND begin < ?", FakeCalendar.selection);
        assertEquals(Arrays.asList("instances", "when", "" + today, "" + tomorrow),
                FakeCalendar.uri.getPathSegments());
        assertEquals(1, events.size());
        assertEquals(7L, events.get(0).getEventId());
        assertEquals("Meeting", events.get(0).getTitle());
        assertEquals(today + 1000, events.get(0).getBegin());
        assertEquals(today + 2000, events.get(0).getEnd());

        AppUtils.getTomorrowEvents(context);
        assertEquals(Arrays.asList("" + tomorrow, "" + dayAfter), Arrays.asList(FakeCalendar.args));
    }

    @Test
    public void calendarListsAreEmptyWithoutAProvider() {
        assertTrue(AppUtils.getTodayEvents(context).isEmpty());
        assertTrue(AppUtils.getTomorrowEvents(context).isEmpty());
    }
}
