/*
 * Follows rows of the main screen into the screens they open, and checks what those screens store
 * in SAVE and broadcast locally. open taps a row with access granted and builds the started screen
 * from the exact intent the main screen sent, so each screen gets the extras it would really
 * receive. The click, idle, listen and startMain helpers come from MainActivityTest. The clock
 * test takes its fixed time and zone from StatusBarServiceTest, and restoreZone puts that zone
 * back after every test.
 */
package com.minonex.notiforiphone;

import static com.minonex.notiforiphone.MainActivityTest.click;
import static com.minonex.notiforiphone.MainActivityTest.idle;
import static com.minonex.notiforiphone.MainActivityTest.listen;
import static com.minonex.notiforiphone.MainActivityTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.minonex.notiforiphone.service.StatusBarServiceTest;
import com.minonex.notiforiphone.view.BlurBackground;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** The screens that the main settings screen opens, reached through its rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences save = app.getSharedPreferences("SAVE", Context.MODE_PRIVATE);
    private final List<Intent> heard = new ArrayList<>();

    /** Taps a row of the main screen (with access) and starts the screen it asks for. */
    private <T extends Activity> T open(int row, Class<T> screen) {
        Activity main = startMain(true);
        click(main, row);
        Intent started = shadowOf(main).getNextStartedActivity();
        // Fails if the row starts a screen other than the one expected.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String now(String pattern) {
        String time = new SimpleDateFormat(pattern).format(new Date());
        // Pads a four-character time to match the two-digit hour the screens show: just after
        // midnight, "H:mm" gives "0:15", which becomes "00:15".
        return time.length() == 4 ? "0" + time : time;
    }

    @After
    public void restoreZone() {
        // quarterPastMidnight can change the default zone, so it is reset after each test to keep
        // later tests independent.
        TimeZone.setDefault(StatusBarServiceTest.ZONE);
    }

    @Test
    public void timeFormatPreviewsShowNowAndTapsStoreTheirFormat() {
        // AsyncTasks run inline, so the previews are filled in before they are read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        listen(app, heard, "setFormatTime");
        StatusBarServiceTest.quarterPastMidnight();
        // Times are taken before and after the screen opens, so a minute boundary crossed in
        // between still matches one of the two.
        String before12 = now("h:mm") + now("a"), before24 = now("H:mm");
        Activity screen = open(R.id.ln_formatTime, ActivitySelectFormatTime.class);
        idle();
        String after12 = now("h:mm") + now("a"), after24 = now("H:mm");

        int[][] previews12 = {
                {R.id.txv_layout_timeHour12hAM, R.id.txv_layout_timeMinuts12hAM, R.id.txv_layout_unlock_am12hAM},
                {R.id.txv_layout_timeHour12h, R.id.txv_layout_timeMinuts12h, R.id.txv_layout_unlock_am12h},
                {R.id.txv_layout_timeHour12, R.id.txv_layout_timeMinuts12, R.id.txv_layout_unlock_am12}};
        for (int[] ids : previews12) {
            // Each 12-hour preview is its hour, a colon, its minutes and its AM/PM text, compared
            // as one string.
            String shown = text(screen, ids[0]) + ":" + text(screen, ids[1]) + text(screen, ids[2]);
            assertTrue(shown, shown.equals(before12) || shown.equals(after12));
        }
        String shown24 = text(screen, R.id.txv_layout_timeHour24hAM) + ":" + text(screen, R.id.txv_layout_timeMinuts24hAM);
        assertTrue(shown24, shown24.equals(before24) || shown24.equals(after24));

        // The rows map in order to the stored formats, and each tap adds exactly one setFormatTime
        // broadcast.
        int[] rows = {R.id.lnl_inforDay12, R.id.lnl_inforDayAM12h, R.id.lnl_inforDay12hAM, R.id.lnl_inforDay24hAM};
        String[] formats = {"Time_12", "AMTime_12", "Time_12AM", "Time_24"};
        for (int i = 0; i < rows.length; i++) {
            click(screen, rows[i]);
            assertEquals(formats[i], save.getString("FORMATTIME", null));
            assertEquals(i + 1, heard.size());
        }
        click(screen, R.id.textBack);
        assertTrue(screen.isFinishing());

        // A screen that is left stops hearing the clock
        List<BroadcastReceiver> ticks = shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK));
        // A fresh screen is created and destroyed; if the TIME_TICK receivers afterwards match
        // those taken before, its clock receiver was unregistered.
        ActivityController<ActivitySelectFormatTime> left = Robolectric.buildActivity(ActivitySelectFormatTime.class).setup();
        left.destroy();
        assertEquals(ticks, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)));
    }

    @Test
    public void textScreenStoresAndBroadcastsColourFontAndSize() {
        listen(app, heard, "setColorTextStatusBar", "setFontTextStatusBar", "setFontSize");
        Activity screen = open(R.id.ln_textColor, ActivitySetTextStatusbar.class);
        idle();
        DiscreteSeekBar size = (DiscreteSeekBar) screen.findViewById(R.id.skb_setFontSize);
        // Nothing is stored yet, so the size bar opens at 13.
        assertEquals(13, size.getProgress());

        ((android.view.ViewGroup) screen.findViewById(R.id.linePickerColorText)).getChildAt(2).performClick();
        idle();
        assertEquals(0xFFF44336, save.getInt("SET_COLOR_TEXT_STATUSBAR", 0));
        assertEquals(0xFFF44336, heard.get(0).getIntExtra("colorText", 0));

        ListView fonts = (ListView) screen.findViewById(R.id.lv_font_statutsbar);
        int serif = -1;
        // Each font row shows its asset file name and is drawn in that font; serif keeps the index
        // of dejavuserif.ttf, or -1 if it is absent.
        for (int i = 0; i < fonts.getChildCount(); i++) {
            TextView row = (TextView) fonts.getChildAt(i);
            String name = row.getText().toString();
            assertEquals(Typeface.createFromAsset(app.getAssets(), "fonts/" + name), row.getTypeface());
            serif = name.equals("dejavuserif.ttf") ? i : serif;
        }
        assertEquals(2, fonts.getChildCount());
        // performItemClick with the row's view, position and id runs the list's item listener as a
        // tap would.
        fonts.performItemClick(fonts.getChildAt(serif), serif, serif);
        idle();
        assertEquals("dejavuserif.ttf", save.getString("SET_FONT_TEXT_STATUSBAR", null));
        assertEquals("dejavuserif.ttf", heard.get(1).getStringExtra("nameFont"));

        // Moving the bar stores font_size and broadcasts fontSize at once, making the third
        // broadcast.
        size.setProgress(20);
        idle();
        assertEquals(20, save.getInt("font_size", 0));
        assertEquals(20, heard.get(2).getIntExtra("fontSize", 0));
        assertEquals(3, heard.size());

        // The screen reopens at the stored size, without storing or broadcasting it again.
        screen = Robolectric.buildActivity(ActivitySetTextStatusbar.class).setup().get();
        idle();
        assertEquals(20, ((DiscreteSeekBar) screen.findViewById(R.id.skb_setFontSize)).getProgress());
        assertEquals(3, heard.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Glide crops the image on a Canvas
    public void builtInBackgroundOpensAtItsIndexBlursAndSaves() throws Exception {
        // Only changeBackground is recorded, and the two saves below must produce two broadcasts
        // in all.
        listen(app, heard, "changeBackground");
        Activity main = startMain(true);
        click(main, R.id.ln_background);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_newbg).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        Activity grid = Robolectric.buildActivity(ActivitySetBackground.class, started).setup().get();
        idle();
        GridView thumbs = (GridView) grid.findViewById(R.id.grd_background);
        // The grid offers three built-in backgrounds; tapping the second passes position 1 to the
        // editor.
        assertEquals(3, thumbs.getChildCount());
        thumbs.getChildAt(1).performClick();
        started = shadowOf(grid).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("position", -1));

        Activity editor = Robolectric.buildActivity(ActivityEditBackground.class, started).setup().get();
        ImageView wallpaper = (ImageView) editor.findViewById(R.id.img_wallpaper);
        // Glide decodes on its own threads and hands the image to the main thread.
        for (int wait = 0; wait < 500 && wallpaper.getDrawable() == null; wait++) {
            Thread.sleep(10);
            idle();
        }
        Bitmap shown = ((GlideBitmapDrawable) wallpaper.getDrawable()).getBitmap();
        Bitmap second = BitmapFactory.decodeStream(app.getAssets().open("large_bg/bg_2.png"));
        Bitmap first = BitmapFactory.decodeStream(app.getAssets().open("large_bg/bg_1.png"));
        // The top-left pixel matches bg_2 and differs from bg_1, so position 1 loaded the second
        // asset.
        assertEquals(second.getPixel(0, 0), shown.getPixel(0, 0));
        assertFalse(first.getPixel(0, 0) == shown.getPixel(0, 0));

        // Saved untouched, the bar's starting radius 2 is stored.
        editor.findViewById(R.id.tv_setRadiusBlur).performClick();
        assertEquals(2, save.getInt("blur_radius", 0));

        BlurBackground blur = (BlurBackground) editor.findViewById(R.id.blurring_view);
        ((DiscreteSeekBar) editor.findViewById(R.id.skb_setRadiusBlur)).setProgress(9);
        // blurRadius is private, so reflection reads it to show that the bar's value reached the
        // blur view.
        Field radius = BlurBackground.class.getDeclaredField("blurRadius");
        radius.setAccessible(true);
        assertEquals(9, radius.getInt(blur));

        editor.findViewById(R.id.tv_setRadiusBlur).performClick();
        idle();
        // The second save stores index 1 and radius 9, and switches from the gallery background to
        // the built-in one.
        assertEquals(1, save.getInt("BACKGROUND", -1));
        assertEquals(9, save.getInt("blur_radius", 0));
        assertTrue(save.getBoolean("setbackground", false));
        assertFalse(save.getBoolean("set_background_gallery", true));
        assertEquals("Save", ShadowToast.getTextOfLatestToast());
        assertEquals(2, heard.size());
    }
}
