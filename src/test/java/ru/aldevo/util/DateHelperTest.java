/*
 * Checks DateHelper's age text and day ranges under Robolectric, with AppTest supplying the
 * application that formatPeriod takes as its context. The two helpers turn each call into one
 * string, so every case is a single assertEquals on readable text.
 */
package ru.aldevo.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import ru.aldevo.testing.AppTest;

public class DateHelperTest extends AppTest {

    /**
     * The age from birthday to date as formatPeriod writes it. The cases below expect an empty
     * string for a reversed, empty or null date.
     */
    private static String age(String birthday, String date) {
        return DateHelper.formatPeriod(app(), birthday, date);
    }

    /**
     * Formats each day of dateRange with step 1 as MM-dd in Locale.US, so the expected text
     * doesn't depend on the JVM's locale. The cases show that both ends are included.
     */
    private static String days(String from, String to) {
        List<String> out = new ArrayList<>();
        for (Date d : DateHelper.dateRange(from, to, 1)) out.add(new SimpleDateFormat("MM-dd", Locale.US).format(d));
        return out.toString();
    }

    @Test
    public void ageOfTheRateListAcrossMonthEndsLeapYearsAndBadDates() {
        // A month from Jan 31 ends on that month's last day (Feb 29 in 2024, Feb 28 in 2023), so
        // one day past it gives 1m 1d.
        assertEquals("1m", age("2024-01-31", "2024-02-29"));
        assertEquals("1m 1d", age("2024-01-31", "2024-03-01"));
        assertEquals("1m", age("2023-01-31", "2023-02-28"));
        assertEquals("1y", age("2020-02-29", "2021-02-28"));
        assertEquals("4y", age("2020-02-29", "2024-02-29"));
        assertEquals("5y 2m", age("2019-01-10", "2024-03-10"));
        assertEquals("0d", age("2024-05-01", "2024-05-01"));
        assertEquals("", age("2024-05-02", "2024-05-01"));
        assertEquals("", age("", "2024-05-01"));
        assertEquals("", age("2024-05-01", null));
        // A time after the date still counts whole days: May 1 to May 4 10:30 is 3d.
        assertEquals("3d", age("2024-05-01", "2024-05-04 10:30"));
    }

    @Test
    public void chartAndTableDatesAcrossMonthEndsAndLeapYears() {
        // addMonths lands on the target month's last day, as the ages above do, and an empty date
        // stays empty.
        assertEquals("2024-02-29", DateHelper.addMonths("2024-01-31", 1));
        assertEquals("2023-02-28", DateHelper.addMonths("2023-01-31", 1));
        assertEquals("2025-01-15", DateHelper.addMonths("2024-01-15", 12));
        assertEquals("", DateHelper.addMonths("", 12));
        assertEquals("[02-27, 02-28, 02-29, 03-01]", days("2024-02-27", "2024-03-01"));
        assertEquals("[02-28, 03-01]", days("2023-02-28", "2023-03-01"));
        assertEquals("[]", days("2024-03-02", "2024-03-01"));
        assertEquals("[]", days("", "2024-03-01"));
    }
}
