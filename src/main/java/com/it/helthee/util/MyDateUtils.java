/*
 * Builds lists of Date values from Calendar arithmetic: consecutive days, evenly spaced times
 * within the current day, and the Monday-to-Sunday week that holds a given date.
 */
package com.it.helthee.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyDateUtils {

    /**
     * Adds the calendar's current instant and then advances it a day, so the caller's calendar
     * ends numberOfDays later. Zero or a negative count gives an empty list.
     */
    public static List<Date> getNextNumberOfDays(Calendar startCalendar, int numberOfDays) {
        List<Date> datesInRange = new ArrayList<>();
        for(int i=0;i<numberOfDays;i++) {
            datesInRange.add(startCalendar.getTime());
            startCalendar.add(Calendar.DATE, 1);
        }
        return datesInRange;
    }

    /**
     * Both bounds are set on today's date with the current seconds kept. Times are added from the
     * start until a step passes the end, so 9:00 to 10:00 by 20 begins 9:00, 9:20, 9:40. The
     * interval must be positive or the loop never ends.
     */
    public static List<Date>getOfTime(int startHour, int startMinutes, int endHour, int endMinutes, int minutesInterval) {

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.HOUR_OF_DAY, startHour);
        startCalendar.set(Calendar.MINUTE, startMinutes);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.HOUR_OF_DAY, endHour);
        endCalendar.set(Calendar.MINUTE, endMinutes);

        List<Date> timesInRange = new ArrayList<>();
        while(startCalendar.before(endCalendar) || startCalendar.equals(endCalendar)) {
            Date date = startCalendar.getTime();
            timesInRange.add(date);
            startCalendar.add(Calendar.MINUTE, minutesInterval);
        }

        return timesInRange;
    }

    public static List<Date> getWeekDates(Date originalDate){
        List<Date> weeks = new ArrayList<>();
        Calendar myCal = Calendar.getInstance();
        myCal.setTime(originalDate);
        // Moves back to the Monday of the same week, treating Sunday as its last day: a Sunday
        // goes back 6 days, a Wednesday 2.
        if (myCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            myCal.add(Calendar.DATE, -6);
        } else if (myCal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            // Monday already starts the week
        } else if (myCal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
            myCal.add(Calendar.DATE, -1);
        } else if (myCal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            myCal.add(Calendar.DATE, -2);
        } else if (myCal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            myCal.add(Calendar.DATE, -3);
        } else if (myCal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            myCal.add(Calendar.DATE, -4);
        } else if (myCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            myCal.add(Calendar.DATE, -5);
        }
        // Produces seven dates from that Monday, each keeping the original time of day.
        for(int i=0;i<=6;i++) {
            weeks.add(myCal.getTime());
            myCal.add(Calendar.DATE, 1);
            Log.i("com.it.helthee", ""+weeks.get(i));
        }
        return weeks;
    }
}
