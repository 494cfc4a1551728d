/*
 * Checks Utility's date helpers on "yyyy-MM-dd HH:mm:ss" texts built from the current clock, so
 * the expected day counts hold whatever day the tests run, and checks that distances read as whole
 * meters or rounded kilometers.
 */
package in.nic.eci.cs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import in.nic.eci.cs.AppTestBase;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class UtilityTest extends AppTestBase {

    /** A server date (24-hour clock) the given days back, at the given hour and minute. */
    private static Calendar daysAgo(int days, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static String text(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
    }

    @Test
    public void dateHelpers() {
        // 00:30 falls on today's date at any run time.
        String today = text(daysAgo(0, 0, 30));
        Calendar earlier = daysAgo(3, 9, 15);
        assertEquals("0", Utility.getDateDays(today));
        assertTrue(Utility.isDateToday(today));
        assertEquals("3", Utility.getDateDays(text(earlier)));
        assertFalse(Utility.isDateToday(text(earlier)));
        // Yesterday at 23:30 may be under an hour ago, so this asserts a calendar-date check
        // rather than a 24-hour span.
        assertFalse(Utility.isDateToday(text(daysAgo(1, 23, 30))));
        // Run at 10:00 today, three days back at 09:15 gives 3 × 1440 + 45 = 4365 minutes; the
        // delta of 1 allows for a minute passing between the two clock reads.
        long minutes = (System.currentTimeMillis() - earlier.getTimeInMillis()) / 60000;
        assertEquals(minutes, Utility.getDateDiff(text(earlier)), 1);
        assertEquals("", Utility.getDateDays("NA"));
        assertFalse(Utility.isDateToday("NA"));
        // the reports' "as on" time reads the 24-hour clock
        assertEquals("15:30:00", Constants.repDate_.format(daysAgo(0, 15, 30).getTime()).split(" ")[1]);
    }

    @Test
    public void distanceInMetersOrRoundedKilometers() {
        LatLng from = new LatLng(23.0, 77.0);
        assertEquals("110 meters", Utility.formatDistanceBetween(from, new LatLng(23.001, 77.0)));
        // 0.0145 degrees of latitude is about 1.6 km, so "2" shows rounding rather than
        // truncation.
        assertEquals("2 kilometers", Utility.formatDistanceBetween(from, new LatLng(23.0145, 77.0)));
    }
}
