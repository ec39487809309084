package com.minonex.notiforiphone.ultils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.minonex.notiforiphone.models.AppInfo;
import com.minonex.notiforiphone.models.CalendarEvent;
import com.minonex.notiforiphone.models.FontItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Static helpers of the app: assets, fonts, installed apps, the carrier name, the keyboard and
 * today's and tomorrow's calendar events.
 */
public class AppUtils {
    /** Width and height, in pixels, that resizeIcon scales an icon to. */
    private static final int ICON_SIZE = 144;

    /**
     * The file path of a picked gallery image (its MediaStore DATA column), or null when the uri
     * gives none.
     */
    public static String getPath(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The files of an assets folder as "folder/name" paths, sorted by name, so that folders with
     * the same file names (thum_bg and large_bg) list in the same order.
     */
    public static List<String> listAssetFiles(Context context, String folder) {
        List<String> paths = new ArrayList<>();
        for (String name : assetNames(context, folder)) {
            paths.add(folder + "/" + name);
        }
        return paths;
    }

    private static String[] assetNames(Context context, String folder) {
        String[] names;
        try {
            names = context.getAssets().list(folder);
        } catch (IOException e) {
            e.printStackTrace();
            names = null;
        }
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names);
        return names;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A FontItem per font file in the assets folder, named by its file name.
     */
    public static List<FontItem> loadFonts(Context context, String folder) {
        List<FontItem> fonts = new ArrayList<>();
        for (String name : assetNames(context, folder)) {
            fonts.add(new FontItem(name));
        }
        return fonts;
    }

    /**
     * True when the screen's real size is larger than the size apps get, i.e. a navigation bar
     * takes part of it.
     */
    public static boolean hasNavigationBar(Context context, WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }

    /**
     * The apps that have a launcher activity, with label, package name and icon.
     */
    public static ArrayList<AppInfo> getInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            apps.add(new AppInfo(info.loadLabel(pm).toString(), info.activityInfo.packageName,
                    info.loadIcon(pm)));
        }
        return apps;
    }

    /**
     * Decodes an image of the assets ("folder/name"); null when it cannot be read.
     */
    public static Bitmap getBitmapFromAsset(Context context, String path) {
        try {
            InputStream stream = context.getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The network operator's name; "" when it has none, and a single space when there is no SIM
     * (the status bar then shows no_sim even over a custom name).
     */
    public static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            return " ";
        }
        String name = tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * The icon drawn at ICON_SIZE x ICON_SIZE pixels.
     */
    public static Drawable resizeIcon(Drawable icon, Context context) {
        Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
        icon.draw(new Canvas(bitmap));
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** The event instances that begin today (local time), by begin time; never null. */
    public static List<CalendarEvent> getTodayEvents(Context context) {
        return getEvents(context, 0);
    }

    /** The event instances that begin tomorrow (local time), by begin time; never null. */
    public static List<CalendarEvent> getTomorrowEvents(Context context) {
        return getEvents(context, 1);
    }

    /**
     * The instances that begin on the day dayOffset days from today, from local midnight to the
     * next local midnight.
     */
    private static List<CalendarEvent> getEvents(Context context, int dayOffset) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, dayOffset);
        long begin = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        long end = day.getTimeInMillis();

        Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(uri, begin);
        ContentUris.appendId(uri, end);
        String[] projection = {CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.TITLE,
                CalendarContract.Instances.BEGIN, CalendarContract.Instances.END};
        String selection = CalendarContract.Instances.BEGIN + " >= ? AND "
                + CalendarContract.Instances.BEGIN + " < ?";
        String[] selectionArgs = {String.valueOf(begin), String.valueOf(end)};
        List<CalendarEvent> events = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(uri.build(), projection, selection,
                selectionArgs, CalendarContract.Instances.BEGIN + " ASC");
        if (cursor == null) {
            return events;
        }
        try {
            while (cursor.moveToNext()) {
                events.add(new CalendarEvent(cursor.getLong(0), cursor.getString(1),
                        cursor.getLong(2), cursor.getLong(3)));
            }
        } finally {
            cursor.close();
        }
        return events;
    }
}
