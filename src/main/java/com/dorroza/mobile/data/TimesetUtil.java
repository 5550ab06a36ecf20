/*
 * Formats one day's opening hours from a list of TimeSet objects, turning their
 * seconds-since-midnight times into clock text with Joda DateTime.
 */
package com.dorroza.mobile.data;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class TimesetUtil {
    private static final int DEF_YEAR = 2000;
    private static final int DEF_MONTH = 1;
    private static final int DEF_DAY = 1;

    public static String hoursForDayOfWeek(ArrayList<TimeSet> timesets, int dayOfWeek, String defaultValue) {
        if(timesets == null) timesets = new ArrayList<TimeSet>();

        String hours = defaultValue;
        // The fallback keeps the day label in front of defaultValue. dowString already ends in a
        // space, so two spaces follow the label.
        hours = dowString(dayOfWeek) + " " + hours;

        // use the first open time set that applies to the day
        boolean found = false;
        int i = 0;
        while(!found && i < timesets.size()) {

            TimeSet timeset = timesets.get(i);
            if(timeset.appliesToDOW(dayOfWeek)) {
                if(!isClosed(timeset)) {
                    DateTime openTime = getTime(timeset.getOpenTime(), DEF_YEAR,DEF_MONTH,DEF_DAY);
                    DateTime closeTime = getTime(timeset.getCloseTime(), DEF_YEAR,DEF_MONTH,DEF_DAY);
                    // Example: open 32400 and close 63000 give "Mon  9:00AM - 5:30PM".
                    hours = dowString(dayOfWeek) + " " + openTime.toString("h:mma") + " - " + closeTime.toString("h:mma");
                    found = true;
                }
            }

            i++;
        }
        return hours;
    }

    public static boolean isClosed(TimeSet timeset) {
        // Equal open and close times, such as both 0, mean closed, and such a set is passed over.
        return timeset.getOpenTime() == timeset.getCloseTime();
    }

    // timesetTime is in seconds since midnight; the date parts are always the defaults
    public static DateTime getTime(long timesetTime, int year, int month, int day) {
        // 45296 seconds splits into 12 hours, 34 minutes and 56 seconds. Values of 86400 or more
        // give an hour of 24 or more, which DateTime rejects.
        long hours = timesetTime / 60 / 60;
        long min = (timesetTime - (hours * 60 * 60)) / 60;
        long sec = timesetTime - (hours * 60 * 60) - (min * 60);
        year = DEF_YEAR;
        month = DEF_MONTH;
        day = DEF_DAY;
        return new DateTime(year, month, day, (int)hours, (int)min, (int)sec);
    }

    private static String dowString(int dow) {
        // 0 is Sunday through 6 for Saturday; any other number gets an empty label.
        switch(dow) {
            case 0:
                return "Sun ";
            case 1:
                return "Mon ";
            case 2:
                return "Tue ";
            case 3:
                return "Wed ";
            case 4:
                return "Thu ";
            case 5:
                return "Fri ";
            case 6:
                return "Sat ";
        }
        return "";
    }
}
