/*
 * Plays both the system and the user around the notification listener and its panel. post builds a
 * real Notification, adds it through the listener shadow and calls onNotificationPosted; the list
 * the listener then broadcasts under seri_notyfull is read back by lastList. startPanel grants
 * access in secure settings, starts the panel service and finds its pager among the windows it
 * added, and page and grid rebuild page 1 from the adapter. Clearing a card changes the grid at
 * once, but the listener's active set shrinks only after a closeNotification broadcast, which the
 * tests send themselves; setUp records every closeNotification in closes.
 */
package com.minonex.notiforiphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.minonex.notiforiphone.models.NotifiModel;
import com.minonex.notiforiphone.service.ServiceSmartControl;
import com.minonex.notiforiphone.service.StatusBarNotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The test plays the system. It creates NotificationService as the system does once
 * access is granted, posts notifications through Robolectric's listener shadow and runs the
 * panel (StatusBarNotificationService), whose page 1 shows the cards.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences save = app.getSharedPreferences("SAVE", Context.MODE_PRIVATE);
    private final List<Intent> closes = new ArrayList<>();
    /**
     * Assigned by each test that posts; post and the cancel checks use it.
     */
    private NotificationService listener;

    @Before
    public void setUp() {
        // AsyncTasks run inline on the calling thread, so their work is finished before the next
        // statement.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closes.add(intent);
            }
        }, new IntentFilter("closeNotification"));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a notification of this app, as the system hands it to the listener. */
    private String post(int id, String title, String text, long when) {
        // The id is both the request code and an extra, so each post gets its own PendingIntent
        // and a tap can be traced back to its notification.
        Notification n = new Notification.Builder(app).setSmallIcon(R.drawable.ic_add)
                .setContentTitle(title).setContentText(text).setWhen(when)
                .setContentIntent(PendingIntent.getActivity(app, id,
                        new Intent(app, MainActivity.class).putExtra("id", id), 0))
                .build();
        String key = shadowOf(listener).addActiveNotification(app.getPackageName(), id, n);
        // The listener receives null, so it must build its list from the active notifications
        // rather than from the argument.
        listener.onNotificationPosted(null);
        idle();
        return key;
    }

    private ArrayList<NotifiModel> lastList() {
        ArrayList<NotifiModel> list = null;
        // Scans every broadcast sent so far and keeps the last one carrying the list, so the
        // newest list wins; returns null if none was sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.hasExtra("seri_notyfull")) {
                list = i.getParcelableArrayListExtra("seri_notyfull");
            }
        }
        return list;
    }

    /** Starts the panel with notification access granted (it sends list_noty); returns its pager. */
    private ViewPager startPanel() {
        // Putting the listener's flattened component name into enabled_notification_listeners is
        // what makes the panel see access as granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
        // startCommand(0, 1) means no flags and start id 1.
        Robolectric.buildService(StatusBarNotificationService.class).create().startCommand(0, 1);
        idle();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The panel adds its views through the WindowManager, the shadow records them, and the one
        // containing viewPager is the panel.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.viewPager) != null) {
                return (ViewPager) v.findViewById(R.id.viewPager);
            }
        }
        throw new AssertionError("no panel window");
    }

    /** Page 1 as the pager builds it from the adapter the last list left. */
    private View page(ViewPager pager) {
        // instantiateItem into a throwaway container builds a fresh page 1, so calling page again
        // reflects any list sent since.
        return (View) pager.getAdapter().instantiateItem(new FrameLayout(app), 1);
    }

    private GridView grid(View page) {
        return (GridView) page.findViewById(R.id.gridView);
    }

    private String titleOf(GridView grid, int position) {
        // Passing no recycled view builds the card from the adapter's current data.
        View card = grid.getAdapter().getView(position, null, grid);
        return ((TextView) card.findViewById(R.id.tv_title)).getText().toString();
    }

    private int indexOf(GridView grid, String title) {
        int i = 0;
        // The loop has no upper bound, so callers must pass a title that is on the grid.
        while (!titleOf(grid, i).equals(title)) {
            i++;
        }
        return i;
    }

    @Test
    public void accessOnCreateAndDestroy() {
        // With the control on and at bottom, creating the listener sets ACCESS and starts the
        // panel service, then the smart-control service.
        save.edit().putBoolean("CONTROL_NOW", true).putString("position_smartcontrol", "bottom")
                .putBoolean("CONTROL", true).apply();
        ServiceController<NotificationService> controller =
                Robolectric.buildService(NotificationService.class).create();
        ShadowApplication shadowApp = shadowOf(app);
        assertTrue(save.getBoolean("ACCESS", false));
        assertEquals(StatusBarNotificationService.class.getName(),
                shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals(ServiceSmartControl.class.getName(),
                shadowApp.getNextStartedService().getComponent().getClassName());

        // Destroying clears ACCESS and CONTROL and stops the two services in the same order.
        controller.destroy();
        assertFalse(save.getBoolean("ACCESS", true));
        assertFalse(save.getBoolean("CONTROL", true));
        assertEquals(StatusBarNotificationService.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());
        assertEquals(ServiceSmartControl.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void listGoesOutNewestFirstAndThePageShowsACardEach() {
        listener = Robolectric.buildService(NotificationService.class).create().get();
        // Posts go in oldest first, and the list must come out by post time with the newest at
        // index 0.
        String oldKey = post(1, "Old", "first", 1000L);
        post(2, "New", "second", 2000L);

        ArrayList<NotifiModel> list = lastList();
        assertEquals(2, list.size());
        NotifiModel newest = list.get(0);
        assertEquals("New", newest.getTitle());
        assertEquals("second", newest.getText());
        assertEquals(2000L, newest.getPostTime());
        assertTrue(newest.isClearable());
        assertNotNull(newest.getIcon());
        assertNotNull(newest.getPendingIntent());
        assertEquals(oldKey, list.get(1).getKey());

        // The panel starts after both posts and still shows two cards, newest first.
        GridView grid = grid(page(startPanel()));
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("New", titleOf(grid, 0));
        assertEquals("Old", titleOf(grid, 1));
    }

    @Test
    public void clearOneThenClearAll() {
        listener = Robolectric.buildService(NotificationService.class).create().get();
        String oldKey = post(1, "Old", "first", 1000L);
        post(2, "New", "second", 2000L);
        post(3, "Newest", "third", 3000L);
        ViewPager pager = startPanel();
        View page = page(pager);
        GridView grid = grid(page);

        // X on card 1 ("New") removes it from the grid at once, but the listener keeps all three
        // until closeNotification is sent.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_clear).performClick();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Old", titleOf(grid, 1));
        assertEquals(3, listener.getActiveNotifications().length);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("closeNotification"));
        idle();
        assertEquals(2, listener.getActiveNotifications().length);
        assertEquals(oldKey, listener.getActiveNotifications()[0].getKey());
        // A cleared key goes out once: posted again, it stays through the next single clear.
        post(2, "New", "again", 4000L);
        grid.getAdapter().getView(indexOf(grid, "Old"), null, grid).findViewById(R.id.tv_clear).performClick();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("closeNotification"));
        idle();
        assertEquals(2, listener.getActiveNotifications().length);

        // X on a card, then Clear all: the card's key goes out once, not again with a later X.
        grid.getAdapter().getView(indexOf(grid, "Newest"), null, grid).findViewById(R.id.tv_clear).performClick();
        // X on Newest followed by Clear all empties the page and shows no_noti; after the close
        // the listener holds nothing.
        page.findViewById(R.id.tv_cancel).performClick();
        TextView noNoti = (TextView) page.findViewById(R.id.tv_nullnoti);
        assertEquals(View.VISIBLE, noNoti.getVisibility());
        assertEquals(app.getString(R.string.no_noti), noNoti.getText().toString());
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("closeNotification"));
        idle();
        assertEquals(0, listener.getActiveNotifications().length);
        // Newest comes back and Other is added; X on Other and a close leave only the re-posted
        // Newest.
        String again = post(3, "Newest", "again", 5000L);
        post(4, "Other", "fourth", 6000L);
        grid = grid(page(pager));
        grid.getAdapter().getView(indexOf(grid, "Other"), null, grid).findViewById(R.id.tv_clear).performClick();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("closeNotification"));
        idle();
        assertEquals(1, listener.getActiveNotifications().length);
        assertEquals(again, listener.getActiveNotifications()[0].getKey());
    }

    @Test
    public void tapOpensTheNotificationAndClosesThePanel() {
        listener = Robolectric.buildService(NotificationService.class).create().get();
        post(7, "Mail", "hello", 1000L);
        GridView grid = grid(page(startPanel()));

        // A tap fires the card's PendingIntent, here starting MainActivity with id 7, and sends
        // exactly one closeNotification.
        grid.getAdapter().getView(0, null, grid).performClick();
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(7, opened.getIntExtra("id", 0));
        assertEquals(1, closes.size());
    }

    @Test
    public void controlRulesOnCreate() {
        final List<Intent> hides = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                hides.add(intent);
            }
        }, new IntentFilter("hideListControl"));
        ShadowApplication shadowApp = shadowOf(app);

        // CONTROL_NOW off: only the status bar starts
        Robolectric.buildService(NotificationService.class).create();
        idle();
        // The first started service is the status-bar panel; the next call returning null shows
        // that smart control did not start.
        shadowApp.getNextStartedService();
        assertNull(shadowApp.getNextStartedService());
        assertTrue(hides.isEmpty());

        // CONTROL_NOW on, position top (the default): hideListControl true instead of smart control
        save.edit().putBoolean("CONTROL_NOW", true).apply();
        // No position is stored, so a second create sends hideListControl true and still starts
        // only the panel.
        Robolectric.buildService(NotificationService.class).create();
        idle();
        shadowApp.getNextStartedService();
        assertNull(shadowApp.getNextStartedService());
        assertEquals(1, hides.size());
        assertTrue(hides.get(0).getBooleanExtra("hideListControl", false));
    }

    @Test
    public void emptyPageThenTextOrContentViewAndClearable() {
        // The panel's own list_noty with nothing posted: no_noti, no grid, no clear-all label
        listener = Robolectric.buildService(NotificationService.class).create().get();
        ViewPager pager = startPanel();
        View page = page(pager);
        // The panel asked for the list on start, so an empty list has gone out even with nothing
        // posted.
        assertEquals(0, lastList().size());
        assertEquals(View.GONE, grid(page).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tv_cancel).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_nullnoti).getVisibility());

        // Without text the content view is kept and shown; an ongoing card has no clear control
        Notification n = new Notification.Builder(app).setSmallIcon(R.drawable.ic_add)
                .setContentTitle("Playing").setOngoing(true)
                .setContent(new RemoteViews(app.getPackageName(), R.layout.item_notification))
                .build();
        // This notification is ongoing and has a content view but no text, so the model keeps null
        // text, carries the RemoteViews and is not clearable.
        shadowOf(listener).addActiveNotification(app.getPackageName(), 5, n);
        listener.onNotificationPosted(null);
        idle();
        NotifiModel model = lastList().get(0);
        assertNull(model.getText());
        assertNotNull(model.getRemoteViews());
        assertFalse(model.isClearable());
        GridView grid = grid(page(pager));
        View card = grid.getAdapter().getView(0, null, grid);
        // The card's content frame holds one child, the applied content view, and the card has no
        // clear control.
        assertEquals(1, ((FrameLayout) card.findViewById(R.id.frm_content)).getChildCount());
        assertEquals(View.GONE, card.findViewById(R.id.tv_clear).getVisibility());
    }

    @Test
    public void commandsNeedTheC2dMessagePermission() {
        listener = Robolectric.buildService(NotificationService.class).create().get();
        post(1, "Kept", "text", 1000L);
        // The sender (this app) no longer holds C2D_MESSAGE: its command is not heard
        String pkg = app.getPackageName();
        // After this the sending package requests no permissions, so the clear-all command in the
        // explicit broadcast below must be ignored and the notification kept.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).requestedPermissions =
                new String[0];
        app.sendBroadcast(new Intent("com.noti.NOTIFICATION_LISTENER_SERVICE").setPackage(pkg)
                .putExtra("command_notifull", "clear_all_notifull"));
        idle();
        assertEquals(1, listener.getActiveNotifications().length);
    }
}
