/*
 * Turns a place and date into sunrise and sunset calendars, and tells whether the current local
 * time falls in a window bounded by two SolarTimes.
 */
package com.lanvavik.livewallpaper.util;

import com.lanvavik.livewallpaper.astro.GeoLocation;
import com.lanvavik.livewallpaper.astro.SolarTime;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import java.util.Calendar;

/**
 * Sunrise and sunset for a place and date, in the date's time zone.
 */
public final class SunTimeCalc {

    public static Calendar computeSunrise(GeoLocation location, Calendar date) {
        // A new calculator per call, built in the date's own time zone, so the result is in that
        // zone.
        return new SunriseSunsetCalculator(location, date.getTimeZone())
                .getOfficialSunriseCalendarForDate(date);
    }

    public static Calendar computeSunset(GeoLocation location, Calendar date) {
        return new SunriseSunsetCalculator(location, date.getTimeZone())
                .getOfficialSunsetCalendarForDate(date);
    }

    /**
     * Whether the current time of day lies in [from, to); a window whose end is before its start
     * runs through midnight.
     */
    public static boolean isNowBetween(SolarTime from, SolarTime to) {
        // Uses the default time zone, which is why tests move the clock by changing it.
        long now = new SolarTime(Calendar.getInstance()).getMillisOfDay();
        // Example: 22:00 to 02:00 takes the second branch, so 00:30 is inside because it is before
        // 02:00. Equal ends take the first branch and match no time.
        if (from.getMillisOfDay() <= to.getMillisOfDay()) {
            return now >= from.getMillisOfDay() && now < to.getMillisOfDay();
        }
        return now >= from.getMillisOfDay() || now < to.getMillisOfDay();
    }
}
