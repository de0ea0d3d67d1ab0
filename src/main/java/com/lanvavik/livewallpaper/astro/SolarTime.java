/*
 * Reduces a clock reading to milliseconds since midnight, so times from calendars, hour and minute
 * pairs and sun calculations compare as plain numbers; a Calendar's seconds are dropped.
 */
package com.lanvavik.livewallpaper.astro;

import java.util.Calendar;

/**
 * A time of day. Hours past midnight wrap into the next day, so 25:10 is 01:10.
 */
public class SolarTime {
    public static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000L;

    private final long millisOfDay;

    public SolarTime(Calendar calendar) {
        this(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public SolarTime(int hourOfDay, int minute) {
        long millis = (hourOfDay * 60L + minute) * 60 * 1000;
        // The double modulo also folds negative input forward: hour -1, minute 0 gives -3,600,000,
        // which becomes 82,800,000, that is 23:00.
        millisOfDay = ((millis % MILLIS_PER_DAY) + MILLIS_PER_DAY) % MILLIS_PER_DAY;
    }

    public long getMillisOfDay() {
        return millisOfDay;
    }
}
