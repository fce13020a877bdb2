package ru.aldevo.util;

import android.content.Context;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.aldevo.aldevo.R;

/**
 * Date helpers for the lists, charts and the stopwatch. Dates in the database and from the server
 * are "yyyy-MM-dd", optionally followed by " HH:mm" or " HH:mm:ss".
 */
public class DateHelper {

    private static final String[] SOURCE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * Rewrites a database or server date in outPattern, e.g. "2020-03-05 14:07:00" with
     * "dd MMM HH:mm" gives "05 Mar 14:07". Null gives ""; text in no known form comes back as is.
     */
    public static String reformatDate(String src, String outPattern) {
        if (src == null) {
            return "";
        }
        for (String pattern : SOURCE_PATTERNS) {
            SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.getDefault());
            in.setLenient(false);
            try {
                Date date = in.parse(src.trim());
                return new SimpleDateFormat(outPattern, Locale.getDefault()).format(date);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return src;
    }

    /**
     * "yyyy-MM-dd" plus the given months, e.g. ("2020-03-15", 6) gives "2020-09-15"; a day past
     * the end of the target month becomes its last day. "" when date is empty or not a date.
     */
    public static String addMonths(String date, int months) {
        LocalDate day = parseDay(date);
        return day == null ? "" : day.plusMonths(months).toString();
    }

    /**
     * Every stepDays-th day from from to to, both included, as local-midnight Dates. Empty when
     * from is after to or either is not a "yyyy-MM-dd" date.
     */
    public static List<Date> dateRange(String from, String to, int stepDays) {
        List<Date> dates = new ArrayList<>();
        LocalDate day = parseDay(from);
        LocalDate last = parseDay(to);
        if (day == null || last == null || stepDays <= 0) {
            return dates;
        }
        while (!day.isAfter(last)) {
            dates.add(day.toDate());
            day = day.plusDays(stepDays);
        }
        return dates;
    }

    /**
     * The age at date counted from birthday, as years, months and days, e.g. "1y 2m 3d" (a zero
     * part is left out; the same day gives "0d"). "" when either date is empty, not a date, or
     * date is before birthday.
     */
    public static String formatPeriod(Context context, String birthday, String date) {
        LocalDate start = parseDay(birthday);
        LocalDate end = parseDay(date);
        if (start == null || end == null || end.isBefore(start)) {
            return "";
        }
        Period age = new Period(start, end, PeriodType.yearMonthDay());
        int y = age.getYears();
        int m = age.getMonths();
        int d = age.getDays();
        if (y == 0 && m == 0 && d == 0) {
            return "0" + context.getString(R.string.d);
        }
        // Years above 4 take the y5 word, as the vaccination table does.
        String label = (y == 0) ? "" : " " + y + ((y > 4) ? context.getString(R.string.y5) : context.getString(R.string.y));
        label += (m == 0) ? "" : " " + m + context.getString(R.string.m);
        label += (d == 0) ? "" : " " + d + context.getString(R.string.d);
        return label.trim();
    }

    /**
     * Stopwatch text: "HH:MM:SS" from one hour on, otherwise "MM:SS", e.g. 83000 gives "01:23".
     */
    public static String formatElapsed(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * The day of a "yyyy-MM-dd" text (any time part after it is ignored), or null.
     */
    private static LocalDate parseDay(String date) {
        if (date == null || date.trim().length() < 10) {
            return null;
        }
        try {
            return LocalDate.parse(date.trim().substring(0, 10));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
