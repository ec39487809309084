/*
 * Turns a list of calendar events into rows. getView reuses or inflates an item_event row, sets
 * the title, and writes the begin and end times as one "start - end" string in the device's time
 * format.
 */
package com.minonex.notiforiphone.pager;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minonex.notiforiphone.R;
import com.minonex.notiforiphone.models.CalendarEvent;

import java.util.Date;
import java.util.List;

/**
 * The rows of the calendar page's event lists (page 0 of MainPagerAdapter2): each event's title
 * and its begin and end times. getItem gives the CalendarEvent, which the page's taps open.
 */
public class EventAdapter extends BaseAdapter {
    /**
     * Kept by reference as given. getCount and getView read it directly on each call.
     */
    private List<CalendarEvent> events;
    private Context context;

    public EventAdapter(List<CalendarEvent> events, Context context) {
        this.events = events;
        this.context = context;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_event, parent, false);
        }
        CalendarEvent event = events.get(position);
        // Fetched on each bind from the device's 12- or 24-hour setting. It formats the time of
        // day only, so an event from 9:00 to 10:30 reads "9:00 AM - 10:30 AM" with a 12-hour
        // setting and shows no date, even if the event spans days.
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        ((TextView) view.findViewById(R.id.tv_event_title)).setText(event.getTitle());
        ((TextView) view.findViewById(R.id.tv_event_time)).setText(timeFormat.format(new Date(event.getBegin()))
                + " - " + timeFormat.format(new Date(event.getEnd())));
        return view;
    }
}
