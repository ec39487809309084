package com.minonex.notiforiphone.models;

/**
 * One calendar event instance as AppUtils reads it from the calendar provider: the event id,
 * its title and its begin and end times (milliseconds since the epoch).
 */
public class CalendarEvent {
    private long eventId;
    private String title;
    private long begin;
    private long end;

    public CalendarEvent(long eventId, String title, long begin, long end) {
        this.eventId = eventId;
        this.title = title;
        this.begin = begin;
        this.end = end;
    }

    public long getEventId() {
        return eventId;
    }

    public String getTitle() {
        return title;
    }

    public long getBegin() {
        return begin;
    }

    public long getEnd() {
        return end;
    }
}
