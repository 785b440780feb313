/*
 * Checks that MainActivity.TimeDifferentitaion turns a yyyy-MM-dd HH:mm:ss timestamp into a
 * relative phrase, with values chosen near unit and plural boundaries. before makes each timestamp
 * by subtracting seconds from the current clock in the default zone.
 */
package com.torvatec.timetochurch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimeTest {

    static String before(long seconds) {
        // For example 150 gives a time two and a half minutes back, which must read "2 minutes
        // ago".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - seconds * 1000));
    }

    @Test
    public void unitsAndPlurals() {
        // The activity is built but not created, so onCreate does not run; only the method under
        // test is used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        long day = 24 * 3600;
        assertEquals("2 minutes ago", main.TimeDifferentitaion(before(150)));
        assertEquals("1 hour ago", main.TimeDifferentitaion(before(5400)));
        assertEquals("2 hours ago", main.TimeDifferentitaion(before(7200)));
        // One day plus a minute reads in days, 30 days still in days, 45 days as 1 month and 61
        // days as 2 months.
        assertEquals("1 day ago", main.TimeDifferentitaion(before(day + 60)));
        assertEquals("30 days ago", main.TimeDifferentitaion(before(30 * day)));
        assertEquals("1 month ago", main.TimeDifferentitaion(before(45 * day)));
        assertEquals("2 months ago", main.TimeDifferentitaion(before(61 * day)));
    }
}
