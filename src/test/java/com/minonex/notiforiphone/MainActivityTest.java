/*
 * Drives the main settings screen and checks what each row does: values written to the SAVE
 * preferences, local broadcasts, dialogs, toasts, and started activities or services. The static
 * helpers listen, idle, startMain and click are shared with SettingsScreensTest. startMain writes
 * the ACCESS flag before building the activity, and that flag decides whether rows act or only
 * show a toast. Each click ends with idle, so work posted to the main looper, local broadcasts
 * included, has run before the asserts.
 */
package com.minonex.notiforiphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.minonex.notiforiphone.dialog.CustomNameDialog;
import com.minonex.notiforiphone.service.ServiceSmartControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The main settings screen, started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same preference file the app writes, so tests read back what a tap stored.
     */
    private final SharedPreferences save = app.getSharedPreferences("SAVE", Context.MODE_PRIVATE);
    /**
     * Collects intents recorded by listen; JUnit makes a new test object per method, so each test
     * starts with an empty list.
     */
    private final List<Intent> heard = new ArrayList<>();

    /**
     * Records, in delivery order, only in-process LocalBroadcastManager broadcasts whose action is
     * one of those given.
     */
    static void listen(Context context, final List<Intent> heard, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(intent);
            }
        }, filter);
    }

    static void idle() {
        // Runs everything queued on the main looper, including the handler deliveries
        // LocalBroadcastManager uses for its broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity startMain(boolean access) {
        // commit() writes synchronously, so ACCESS is in place before the activity is built on the
        // next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("SAVE", Context.MODE_PRIVATE).edit()
                .putBoolean("ACCESS", access).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private int shown(Activity activity, int id) {
        // Returns the drawable resource id the background was created from, which tells switch_on
        // from switch_off without comparing images.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void accessGateBlocksEveryRowAndEnableOpensSettings() {
        // With ACCESS false, every row except ln_enable must only show the enable_inoty toast.
        Activity activity = startMain(false);
        int[] rows = {R.id.ln_signal, R.id.ln_battery, R.id.ln_mobiname, R.id.ln_formatTime,
                R.id.ln_textColor, R.id.ln_background, R.id.ln_statusbarColor, R.id.rlt_control};
        for (int row : rows) {
            click(activity, row);
        }
        // There is one toast per click: eight rows give eight toasts, with no dialog and no
        // started activity.
        assertEquals(rows.length, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.enable_inoty), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // ACCESS comes from startMain and the two screen-size keys appear at app start, so any
        // further key would mean a blocked row still stored a setting.
        assertEquals(new HashSet<>(Arrays.asList("ACCESS", "FULL_SCREEN_HEIGHT", "FULL_SCREEN_WIDTH")),
                save.getAll().keySet());

        // ln_enable works without access and opens the system notification-listener settings.
        click(activity, R.id.ln_enable);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void signalAndBatterySwitchesFlipStoreAndBroadcast() {
        // Both switches send this one action, so heard ends at three: two signal flips and one
        // battery flip.
        listen(app, heard, "custom-event-name");
        Activity activity = startMain(true);
        // SIGNAL is not stored yet, and the switch still shows on.
        assertEquals(R.drawable.switch_on, shown(activity, R.id.img_signal));

        click(activity, R.id.ln_signal);
        // The read defaults to true, so this passes only if false was actually stored.
        assertFalse(save.getBoolean("SIGNAL", true));
        assertEquals(R.drawable.switch_off, shown(activity, R.id.img_signal));
        click(activity, R.id.ln_signal);
        assertTrue(save.getBoolean("SIGNAL", false));
        assertEquals(R.drawable.switch_on, shown(activity, R.id.img_signal));

        click(activity, R.id.ln_battery);
        assertFalse(save.getBoolean("BATTERY", true));
        assertEquals(R.drawable.switch_off, shown(activity, R.id.img_batty));
        assertEquals(3, heard.size());
    }

    @Test
    public void nameDialogStoresTrimmedNameOnOkOnly() {
        listen(app, heard, "custom_name");
        Activity activity = startMain(true);

        click(activity, R.id.ln_mobiname);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomNameDialog);
        ((EditText) dialog.findViewById(R.id.ed_name)).setText("  Cell 1 ");
        dialog.findViewById(R.id.tv_cancle).performClick();
        idle();
        // The three conditions are OR-ed, so cancel fails the test if it leaves the dialog open,
        // stores MOBINAME or broadcasts.
        assertFalse(dialog.isShowing() || save.contains("MOBINAME") || !heard.isEmpty());

        click(activity, R.id.ln_mobiname);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_name)).setText("  Cell 1 ");
        dialog.findViewById(R.id.tv_ok).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // OK stores the trimmed text, so "  Cell 1 " becomes "Cell 1", and sends one custom_name
        // broadcast.
        assertEquals("Cell 1", save.getString("MOBINAME", null));
        assertEquals(1, heard.size());
    }

    /**
     * Depth-first search, starting with the view itself, for the first view of the given type;
     * returns null if none is found.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens the status-bar colour dialog and taps one swatch, with cell indexing the children of
     * the picker's first child.
     */
    private AlertDialog pickColour(Activity activity, int cell) {
        click(activity, R.id.ln_statusbarColor);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup picker = find(dialog.getWindow().getDecorView(), com.flask.colorpicker.ColorPickerView.class);
        ((ViewGroup) picker.getChildAt(0)).getChildAt(cell).performClick();
        idle();
        return dialog;
    }

    @Test
    public void statusbarColourDialogPreviewsStoresOnOkAndRestoresOnCancel() {
        listen(app, heard, "setColorStatusBar");
        Activity activity = startMain(true);

        AlertDialog dialog = pickColour(activity, 3);
        // A pick previews at once with a setColorStatusBar broadcast, but nothing is stored under
        // SETSTATUSBAR until OK.
        int picked = heard.get(0).getIntExtra("color", 0);
        assertFalse(picked == -16776961 || save.contains("SETSTATUSBAR"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(picked, save.getInt("SETSTATUSBAR", 0));

        // A second pick broadcasts a different colour; cancel then broadcasts the stored colour
        // back, so the third broadcast equals the first pick and the stored value is unchanged.
        dialog = pickColour(activity, 1);
        assertTrue(heard.get(1).getIntExtra("color", picked) != picked);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, heard.size());
        assertEquals(picked, heard.get(2).getIntExtra("color", 0));
        assertEquals(picked, save.getInt("SETSTATUSBAR", 0));
    }

    @Test
    public void galleryPickStoresImagePathAndBroadcasts() {
        listen(app, heard, "changeBackground");
        Activity activity = startMain(true);
        click(activity, R.id.ln_background);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        idle();
        // The gallery choice starts ACTION_PICK with request code 1, and the result is fed back
        // against that same request intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(1, request.requestCode);

        // A picked image as a gallery app hands it back: a content uri whose DATA column is its file.
        Uri image = Uri.parse("content://gallery.test/images/7");
        // The cursor answers the resolver's query for that uri with one row, and its DATA column
        // is the path the screen stores.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][] {{"/sdcard/DCIM/beach.jpg"}});
        shadowOf(activity.getContentResolver()).setCursor(image, cursor);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(image));
        idle();

        // A gallery image turns the built-in background flag off and the gallery flag on, followed
        // by one changeBackground broadcast and a Saved toast.
        assertEquals("/sdcard/DCIM/beach.jpg", save.getString("link_background", null));
        assertFalse(save.getBoolean("setbackground", true));
        assertTrue(save.getBoolean("set_background_gallery", false));
        assertEquals(1, heard.size());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smartControlTopBottomOffAndReplayOnResume() {
        listen(app, heard, "hideListControl");
        Activity activity = startMain(true);
        // With the control off, a tap opens the position dialog. Choosing top stores CONTROL_NOW
        // on and position top, stops the smart-control service and broadcasts hideListControl
        // true.
        click(activity, R.id.rlt_control);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_Top).performClick();
        idle();
        assertTrue(save.getBoolean("CONTROL_NOW", false));
        assertEquals("top", save.getString("position_smartcontrol", null));
        assertEquals(ServiceSmartControl.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(heard.get(0).getBooleanExtra("hideListControl", false));
        assertEquals(R.drawable.switch_on, shown(activity, R.id.img_control));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // A tap while the control is on turns it off directly, with no new dialog, so the latest
        // dialog is still the earlier one.
        click(activity, R.id.rlt_control);
        assertFalse(save.getBoolean("CONTROL_NOW", true));
        assertFalse(heard.get(1).getBooleanExtra("hideListControl", true));
        assertEquals(R.drawable.switch_off, shown(activity, R.id.img_control));
        assertTrue(dialog == ShadowDialog.getLatestDialog());

        click(activity, R.id.rlt_control);
        // Bottom starts the smart-control service and broadcasts hideListControl false.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_Bottom).performClick();
        idle();
        assertEquals("bottom", save.getString("position_smartcontrol", null));
        assertEquals(ServiceSmartControl.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(heard.get(2).getBooleanExtra("hideListControl", true));

        // A new start replays the stored choice: bottom starts the service, top hides the list.
        startMain(false);
        // A start with ACCESS false still replays the stored bottom choice by starting the
        // service.
        assertEquals(ServiceSmartControl.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        save.edit().putString("position_smartcontrol", "top").commit();
        startMain(false);
        // The bottom replay added no broadcast, so the top replay brings the count from three to
        // four.
        assertEquals(4, heard.size());
        assertTrue(heard.get(3).getBooleanExtra("hideListControl", false));

        // An active control turns off without access.
        click(startMain(false), R.id.rlt_control);
        assertFalse(save.getBoolean("CONTROL_NOW", true));
    }

    @Test
    public void ratePromptAsksUntilAgreed() {
        // The rate prompt keeps its answer in a separate file, inoty, under check.
        SharedPreferences inoty = app.getSharedPreferences("inoty", Context.MODE_PRIVATE);
        Activity activity = startMain(true);
        activity.onBackPressed();
        // The neutral button finishes the activity but leaves check at 0, so the next back press
        // asks again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(0, inoty.getInt("check", 0));

        activity = startMain(true);
        activity.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button stores check 1 and opens the store page for this package.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, inoty.getInt("check", 0));
        assertEquals(Uri.parse("market://details?id=com.minonex.notiforiphone"),
                shadowOf(activity).getNextStartedActivity().getData());

        // With check set, back finishes without a new prompt, so the latest alert is still the
        // same object.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(prompt == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void appStartPutsBundledFontInPlaceOfDefaultTypefaces() {
        startMain(false);
        // Each replaced constant is compared with a fresh typeface created from the same asset
        // file.
        Typeface bundled = Typeface.createFromAsset(app.getAssets(), "fonts/fontsan.otf");
        for (Typeface face : new Typeface[] {Typeface.DEFAULT, Typeface.SANS_SERIF, Typeface.SERIF,
                Typeface.MONOSPACE}) {
            assertEquals(bundled, face);
        }
    }
}
