/*
 * Converts between text and date values in the system default time zone, and builds period bounds.
 * Each bound method turns the date into a local day and finds the first and last day of its week,
 * month or quarter. It then returns both as "start,end", with the start at midnight and the end at
 * the last instant of the day.
 */
package com.drarenor.athena.appcore.util;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Date formatting and parsing, and the bounds of the week, month and quarter around a date as
 * "start,end".
 */
public final class TimeUtils {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private TimeUtils() {
    }

    public static String format(LocalDateTime time, String pattern) {
        return time == null ? null : time.format(DateTimeFormatter.ofPattern(pattern));
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : format(toLocalDateTime(date), pattern);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss", or an ISO date-time.
     */
    public static LocalDateTime parse(String text) {
        // A 'T' after the first character selects ISO parsing, so "…T10:00:00" takes the first
        // branch and "… 10:00:00" the second. A null text throws.
        return text.indexOf('T') > 0 ? LocalDateTime.parse(text)
                : LocalDateTime.parse(text, DateTimeFormatter.ofPattern(DATE_TIME_PATTERN));
    }

    public static Date parseDate(String text, String pattern) {
        // The text is read as a local time in the system default zone before it becomes an
        // instant.
        return Date.from(LocalDateTime.parse(text, DateTimeFormatter.ofPattern(pattern)).atZone(ZoneId.systemDefault()).toInstant());
    }

    /** Monday to Sunday of the date's week. */
    public static String getThisWeekTimeInterval(String pattern, Date date) {
        LocalDate day = toLocalDateTime(date).toLocalDate();
        // with(MONDAY) stays inside the Monday-to-Sunday week, so a Sunday maps to the Monday six
        // days before it.
        LocalDate monday = day.with(DayOfWeek.MONDAY);
        return interval(pattern, monday, monday.plusDays(6));
    }

    public static String getThisMonthInterval(Date date) {
        LocalDate first = toLocalDateTime(date).toLocalDate().withDayOfMonth(1);
        // Unlike the week and quarter methods, the month always uses "yyyy-MM-dd HH:mm:ss". Adding
        // a month and subtracting a day gives the real last day, whether it is the 28th or the
        // 31st.
        return interval(DATE_TIME_PATTERN, first, first.plusMonths(1).minusDays(1));
    }

    public static String getThisQuarterInterval(String pattern, Date date) {
        LocalDate day = toLocalDateTime(date).toLocalDate();
        // Integer division finds the quarter's first month: month 5 gives (5-1)/3*3+1 = 4, and
        // month 12 gives 10.
        LocalDate first = LocalDate.of(day.getYear(), (day.getMonthValue() - 1) / 3 * 3 + 1, 1);
        return interval(pattern, first, first.plusMonths(3).minusDays(1));
    }

    private static String interval(String pattern, LocalDate first, LocalDate last) {
        // LocalTime.MAX is the last nanosecond of the day; with seconds-only patterns it prints as
        // 23:59:59.
        return format(first.atStartOfDay(), pattern) + "," + format(last.atTime(LocalTime.MAX), pattern);
    }

    private static LocalDateTime toLocalDateTime(Date date) {
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }
}
