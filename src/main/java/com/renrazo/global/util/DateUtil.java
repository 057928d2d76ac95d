/*
 * Turns epoch milliseconds into display text relative to the device's current date.
 * SimpleDateFormat keeps mutable state while formatting, so each pattern lives in a ThreadLocal
 * and each thread builds its own instance on its first get. formatRelative tries isToday, then
 * isYesterday, and otherwise uses the date format.
 */
package com.renrazo.global.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final ThreadLocal<SimpleDateFormat> timeFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat createFormat() {
            SimpleDateFormat format = new SimpleDateFormat("", Locale.US);
            return format;
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }
    };

    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat createFormat() {
            SimpleDateFormat format = new SimpleDateFormat("", Locale.US);
            return format;
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }
    };

    private static final ThreadLocal<SimpleDateFormat> dayFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat createFormat() {
            // Day granularity in the device's default time zone. isToday and formatDay both rely
            // on this pattern.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return format;
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }
    };

    /**
     * 是否是今天
     */
    public static boolean isToday(long millis) {
        Date timestampDate = new Date(millis);
        String dateString = dayFormat.get().format(timestampDate);

        Date nowDate = new Date(System.currentTimeMillis());
        String nowString = dayFormat.get().format(nowDate);

        // Compares day strings, so 23:59 and 00:01 on the next date count as different days even
        // though they are two minutes apart.
        return nowString.equals(dateString);
    }

    /**
     * 是否是昨天（把今天的日历往前推一天，如果年份和天数都相同，则是昨天）
     */
    public static boolean isYesterday(long millis) {
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTime(new Date(System.currentTimeMillis()));
        // Subtracting from DAY_OF_YEAR rolls over months and years, so on 1 January the calendar
        // lands on 31 December of the year before.
        calendarNow.add(Calendar.DAY_OF_YEAR, -1);

        Calendar calendarOld = Calendar.getInstance();
        calendarOld.setTime(new Date(millis));

        // The year must match as well, so a date with the same day number in another year is not
        // counted as yesterday.
        if (calendarNow.get(Calendar.YEAR) == calendarOld.get(Calendar.YEAR)) {
            return calendarNow.get(Calendar.DAY_OF_YEAR) == calendarOld.get(Calendar.DAY_OF_YEAR);
        }

        return false;
    }

    public static String formatRelative(long millis) {
        if (isToday(millis)) {
            return timeFormat.get().format(new Date(millis));
        } else if (isYesterday(millis)) {
            return "yesterday";
        } else {
            return dateFormat.get().format(new Date(millis));
        }
    }

    public static String formatDay(long millis) {
        return dayFormat.get().format(new Date(millis));
    }
}
