/*
 * Supplies a two-page pager. Page 0 shows today's date and lists today's and tomorrow's calendar
 * events, which LoadEventsTask loads off the main thread into fields that instantiateItem has
 * already bound. Tapping an event or the calendar buttons launches the calendar app and then sends
 * a local "closeNotification" broadcast. Page 1 shows the caller's notification list in a grid.
 * Dismissing one item or clearing them all reports through the NotificationActionListener and
 * edits that same list in place.
 */
package com.minonex.notiforiphone.pager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minonex.notiforiphone.R;
import com.minonex.notiforiphone.callback.NotificationActionListener;
import com.minonex.notiforiphone.models.CalendarEvent;
import com.minonex.notiforiphone.models.NotifiModel;
import com.minonex.notiforiphone.service.StatusBarNotificationService;
import com.minonex.notiforiphone.ultils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainPagerAdapter2 extends PagerAdapter {
    /**
     * Replaced wholesale by LoadEventsTask and read in its onPostExecute; the empty lists set in
     * instantiateItem only stand until the task finishes.
     */
    private List<CalendarEvent> todayEvents;
    List<CalendarEvent> tomorrowEvents;
    GridView notiGrid;
    /**
     * The caller's own list object, so removals and clear-all done here are visible to whoever
     * passed it in.
     */
    private ArrayList<NotifiModel> notifications;
    private Context context;
    private EventAdapter todayAdapter;
    private EventAdapter tomorrowAdapter;
    private ListView todayList;
    private ListView tomorrowList;
    TextView dayText;

    /**
     * Receives (true, id or key) for each dismissed notification and (true, "clear_all_notifull")
     * for clear-all.
     */
    private NotificationActionListener actionListener;
    private LinearLayout todayLayout;
    private LinearLayout tomorrowLayout;
    private TextView noEventText;

    private TextView noEventTomorrowText;
    private SharedPreferences prefs;

    TextView dayOfWeekText;
    private Intent serviceIntent;
    View mainView;
    NotificationAdapter notiAdapter;

    /**
     * Only stores references; no view exists until the ViewPager calls instantiateItem.
     */
    public MainPagerAdapter2(Context context, ArrayList<NotifiModel> notifications, NotificationActionListener actionListener) {
        this.notifications = notifications;
        this.context = context;
        this.actionListener = actionListener;
    }

    // Shows today's weekday and date in the header
    private void updateDate() {
        // Needs dayOfWeekText and dayText to be bound already, which is why instantiateItem calls
        // it only after its findViewById lookups for page 0.
        Date date = new Date();
        Calendar cal = Calendar.getInstance();

        // MONTH is zero-based, hence the +1: day 5 with MONTH 2 gives "5/3/" followed by the year.
        String text = cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            // Parsing with dd/MM/yyyy yields midnight of today; in an English locale the example
            // above gives a full weekday name plus a comma, and "Mar 05" for the date.
            Date first = sdf.parse(text);
            String day = (String) DateFormat.format("EEEE", first);
            dayOfWeekText.setText(day + ",");
            String monthString = (String) DateFormat.format("MMM", first);
            String dayDate = (String) DateFormat.format("dd", first);
            dayText.setText(monthString + " " + dayDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent after every action that launches the calendar app; the message extra is constant, so
     * receivers can only react to the action name.
     */
    private void sendCloseBroadcast() {

        Intent intent = new Intent("closeNotification");

        intent.putExtra("message", "This is my message!");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * The PagerAdapter default returns POSITION_UNCHANGED, so notifyDataSetChanged never rebuilds
     * pages that already exist.
     */
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    /**
     * Builds page 0 or 1, adds it to the container and returns the view itself as the page key,
     * which isViewFromObject relies on.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Stays null for any position other than 0 or 1; getCount keeps the ViewPager to those
        // two.
        View itemView = null;
        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:

                // Inflated without a parent, so the root layout params are not applied; the view
                // is attached by addView at the end of the case.
                itemView = inflater.inflate(R.layout.fragment_note, null);
                dayOfWeekText = (TextView) itemView.findViewById(R.id.tv_dayofweek);
                dayText = (TextView) itemView.findViewById(R.id.tv_day);
                todayList = (ListView) itemView.findViewById(R.id.lv_event_today);
                tomorrowList = (ListView) itemView.findViewById(R.id.lv_event_tomorrow);

                TextView calendarText = (TextView) itemView.findViewById(R.id.text_calendar);
                todayLayout = (LinearLayout) itemView.findViewById(R.id.lnl_today);
                tomorrowLayout = (LinearLayout) itemView.findViewById(R.id.lnl_tomorrow);
                noEventText = (TextView) itemView.findViewById(R.id.tv_noEvent);
                noEventTomorrowText = (TextView) itemView.findViewById(R.id.tv_noEventTomorrow);
                prefs = context.getSharedPreferences("SAVE", Context.MODE_PRIVATE);
                todayEvents = new ArrayList<>();
                tomorrowEvents = new ArrayList<>();
                serviceIntent = new Intent(context, StatusBarNotificationService.class);

                LinearLayout notiview = (LinearLayout) itemView.findViewById(R.id.frm_bigContentView);

                // Opens the tapped event by appending its event id to the calendar events content
                // URI, so id 42 ends in /events/42; the close broadcast follows the launch.
                todayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                        CalendarEvent cevent = (CalendarEvent) adapter.getItemAtPosition(position);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse("content://com.android.calendar/events/" + cevent.getEventId());
                        intent.setData(uri);
                        // NEW_TASK is required when context is not an Activity; NO_HISTORY keeps
                        // the opened screen off the back stack once the user leaves it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        context.startActivity(intent);
                        sendCloseBroadcast();
                    }
                });

                updateDate();

                // The no-event text of either day opens the calendar's insert screen for a new
                // event.
                noEventText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        sendCloseBroadcast();
                    }
                });
                noEventTomorrowText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        sendCloseBroadcast();
                    }
                });
                // Same behaviour as the today list, for tomorrow's events.
                tomorrowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                        CalendarEvent cevent = (CalendarEvent) adapter.getItemAtPosition(position);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse("content://com.android.calendar/events/" + cevent.getEventId());
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        context.startActivity(intent);
                        sendCloseBroadcast();
                    }
                });

                // Opens an edit screen picked by the event item MIME type rather than by a
                // specific event id.
                View viewClanedar = itemView.findViewById(R.id.btn_calendar);
                viewClanedar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        context.startActivity(intent);
                        sendCloseBroadcast();

                    }
                });


                // Started only after every view that onPostExecute touches has been bound above; a
                // new task runs each time page 0 is instantiated.
                new LoadEventsTask().execute();
                container.addView(itemView, 0);
                break;
            case 1:
                itemView = inflater.inflate(R.layout.fragment_noti, null);
                notiGrid = (GridView) itemView.findViewById(R.id.gridView);


                TextView noNoti = (TextView) itemView.findViewById(R.id.tv_nullnoti);
                TextView tvCancel = (TextView) itemView.findViewById(R.id.tv_cancel);


                // With a null list, no adapter is set and no click handlers are attached, so every
                // view keeps its layout defaults.
                if (notifications != null) {
                    // An empty list hides the grid and the clear-all button and shows the no_noti
                    // text instead.
                    if (notifications.size() == 0) {
                        notiGrid.setVisibility(View.GONE);
                        noNoti.setVisibility(View.VISIBLE);
                        tvCancel.setVisibility(View.GONE);
                        noNoti.setText(context.getResources().getString(R.string.no_noti));
                    } else {
                        notiGrid.setVisibility(View.VISIBLE);
                        tvCancel.setVisibility(View.VISIBLE);
                        noNoti.setVisibility(View.GONE);

                    }
                    // Dismissals go through this listener so the shared list, the grid and the
                    // empty state stay in step.
                    notiAdapter = new NotificationAdapter(context, notifications, new NotificationAdapter.NotificationDismissListener() {
                        @Override
                        public void onItemDismissed(int position) {
                            // Older platforms identify a notification by its id, newer ones by its key
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                // Reports before removing, because position indexes the list:
                                // dismissing position 2 of 5 reports that item's id as a string
                                // and then leaves 4 items.
                                actionListener.onAction(true, notifications.get(position).getId() + "");
                            } else {
                                actionListener.onAction(true, notifications.get(position).getKey());
                            }
                            notifications.remove(position);
                            notiAdapter.notifyDataSetChanged();
                            notiGrid.setSelected(false);

                            // When the last item is removed, the page switches to the same empty
                            // state as a list that started empty.
                            if (notifications.size() == 0) {
                                notiGrid.setVisibility(View.GONE);
                                tvCancel.setVisibility(View.GONE);
                                noNoti.setVisibility(View.VISIBLE);
                                noNoti.setText(context.getResources().getString(R.string.no_noti));
                            }
                        }
                    });

                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Sends one fixed marker instead of one call per item, then empties
                            // the shared list and shows the empty state.
                            actionListener.onAction(true, "clear_all_notifull");
                            notifications.clear();

                            notiAdapter.notifyDataSetChanged();
                            notiGrid.setSelected(false);
                            notiGrid.setVisibility(View.GONE);
                            tvCancel.setVisibility(View.GONE);
                            noNoti.setVisibility(View.VISIBLE);
                            noNoti.setText(context.getResources().getString(R.string.no_noti));

                        }
                    });

                    notiGrid.setAdapter(notiAdapter);

                    notiGrid.setFocusableInTouchMode(false);
                    notiGrid.setFocusable(false);
                    notiGrid.setSelected(false);
                }

                // This case is last in the switch, so it needs no break.
                container.addView(itemView, 0);
        }
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works only because instantiateItem returns the page view itself as its key.
        return view == object;
    }


    @Override
    public int getCount() {
        // The page count is fixed: 0 is the calendar page and 1 is the notification grid.
        return 2;
    }


    /**
     * Queries events in doInBackground off the main thread and touches views only in
     * onPostExecute, which runs on the main thread.
     */
    class LoadEventsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // onPostExecute calls size() on both results, so each query has to return a list and
            // not null.
            todayEvents = AppUtils.getTodayEvents(context);
            tomorrowEvents = AppUtils.getTomorrowEvents(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A day with no events shows todayLayout instead of the list; otherwise a new
            // EventAdapter is bound and the list is made non-focusable.
            if (todayEvents.size() == 0) {
                todayLayout.setVisibility(View.VISIBLE);
                todayList.setVisibility(View.GONE);

            } else {
                todayLayout.setVisibility(View.GONE);
                todayList.setVisibility(View.VISIBLE);
                todayAdapter = new EventAdapter(todayEvents, context);
                todayList.setAdapter(todayAdapter);

                todayList.setFocusableInTouchMode(false);
                todayList.setFocusable(false);
                todayList.setSelected(false);
            }
            // Same handling for tomorrow, with its own layout, list and adapter.
            if (tomorrowEvents.size() == 0) {
                tomorrowLayout.setVisibility(View.VISIBLE);
                tomorrowList.setVisibility(View.GONE);

            } else {
                tomorrowLayout.setVisibility(View.GONE);
                tomorrowList.setVisibility(View.VISIBLE);
                tomorrowAdapter = new EventAdapter(tomorrowEvents, context);
                tomorrowList.setAdapter(tomorrowAdapter);

                tomorrowList.setFocusableInTouchMode(false);
                tomorrowList.setFocusable(false);
                tomorrowList.setSelected(false);
            }
        }


    }
}
