/*
 * Tests the prayer request screen: its history rows and status colours, sending a request with a
 * picked date and time, required-field checks, the time picker's starting hour, a German default
 * locale, the full history and playback of a recording with its seek bar. Helpers open the screen
 * from the drawer and wait for its scroll view to show, pick a fixed date and time through the two
 * dialogs, and submit. The screens' static mPlayer, and PrayerRequest's mHandler read by
 * reflection, are checked to see that playback runs and that queued seek bar updates stop.
 */
package com.torvatec.timetochurch;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvatec.timetochurch.GlobalClass.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrayerTest extends ChurchScreens {

    private static Activity openPrayerRequest() {
        Activity prayer = fromDrawer(R.id.nav_p_reguest);
        // Every test waits for the scroll view to show before reading rows or typing.
        waitUntil(() -> prayer.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        return prayer;
    }

    private static void pickDateAndTime(Activity prayer) {
        prayer.findViewById(R.id.date).performClick();
        DatePickerDialog date = (DatePickerDialog) dialog();
        // DatePickerDialog months are zero-based, so 2 is March: the field then reads 5-Mar-2027
        // and the history row 05-03-2027.
        date.updateDate(2027, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        prayer.findViewById(R.id.time).performClick();
        TimePickerDialog time = (TimePickerDialog) dialog();
        // 18:30 in 24-hour time, shown as 06:30 PM.
        time.updateTime(18, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void submit(Activity prayer) {
        prayer.findViewById(R.id.submit_request).performClick();
        idle();
    }

    /**
     * The title's text colour is what the tests compare for each status.
     */
    private static int colour(View row) {
        return ((TextView) row.findViewById(R.id.title)).getCurrentTextColor();
    }

    @Test
    public void requestSentAndShownInHistoryWithStatusColours() {
        Activity prayer = openPrayerRequest();
        List<View> rows = rows(prayer);
        assertEquals(Arrays.asList("PENDING", "COMPLETED", "DENIED", "COMPLETED", "COMPLETED"), column(prayer, R.id.title));
        assertEquals(Color.parseColor("#FFC107"), colour(rows.get(0)));
        assertEquals(Color.parseColor("#5B8F1E"), colour(rows.get(1)));
        assertEquals(Color.RED, colour(rows.get(2)));
        // Only completed rows checked here show the audio layout; the pending row hides it.
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.ll_audio_lout).getVisibility());
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.ll_audio_lout).getVisibility());

        pickDateAndTime(prayer);
        assertEquals("5-Mar-2027", text(prayer, R.id.date));
        assertEquals("06:30 PM", text(prayer, R.id.time));
        // The comment holds double quotes, so sending must cope with them.
        type(prayer, R.id.comment, "Pray for the \"flood\" victims");
        ((Spinner) prayer.findViewById(R.id.dropStatus)).setSelection(2);
        prayer.findViewById(R.id.submit_request).performClick();
        answer("Prayer Request Post successfully...", DialogInterface.BUTTON_NEUTRAL);

        // The new request shows first with its date as day-month-year, and the list stays at five
        // rows.
        waitUntil(() -> "05-03-2027".equals(cell(prayer, 0, R.id.date)));
        assertEquals("PENDING", column(prayer, R.id.title).get(0));
        assertEquals(Color.parseColor("#FFC107"), colour(rows(prayer).get(0)));
        assertEquals(5, rows(prayer).size());
        // After a successful send the comment is cleared and the type spinner is back at its first
        // item.
        assertEquals("", text(prayer, R.id.comment));
        assertEquals("Type", ((Spinner) prayer.findViewById(R.id.dropStatus)).getSelectedItem());
    }

    @Test
    public void requestSentOnAGermanDevice() {
        // The default locale is restored in finally, so later tests run under the old one.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMAN);
        try {
            Activity prayer = openPrayerRequest();
            pickDateAndTime(prayer);
            type(prayer, R.id.comment, "Für meine Familie");
            ((Spinner) prayer.findViewById(R.id.dropStatus)).setSelection(1);
            prayer.findViewById(R.id.submit_request).performClick();
            answer("Prayer Request Post successfully...", DialogInterface.BUTTON_NEUTRAL);
            // Under German the request must still be accepted and the history row must still read
            // 05-03-2027.
            waitUntil(() -> "05-03-2027".equals(cell(prayer, 0, R.id.date)));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void seekBarUpdatesEndWithTheNextPlayAndWithTheScreen() throws Exception {
        logInAndWait(ANNA, ANNA_PASSWORD);
        ActivityController<PrayerRequest> screen = Robolectric.buildActivity(PrayerRequest.class).setup();
        PrayerRequest prayer = screen.get();
        waitUntil(() -> prayer.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        // The recording takes half a second to prepare, behind the screen and not holding it up.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Utils.serverUrl + "/media/silence.wav"), new ShadowMediaPlayer.MediaInfo(4000, 500));
        View first = rows(prayer).get(1), again = rows(prayer).get(1);
        first.findViewById(R.id.btn_play).performClick();
        assertFalse(PrayerRequest.mPlayer.isPlaying());
        idleFor(2500);
        // The second tap comes 2500 ms in, after preparation; the progress stored next must not
        // move in the following 2500 ms, while the new play's bar reaches at least 1000.
        again.findViewById(R.id.btn_play).performClick();
        int left = ((SeekBar) first.findViewById(R.id.seek_bar)).getProgress();
        idleFor(2500);
        assertEquals(left, ((SeekBar) first.findViewById(R.id.seek_bar)).getProgress());
        assertTrue(((SeekBar) again.findViewById(R.id.seek_bar)).getProgress() >= 1000);

        // After destroy, the private mHandler must hold no message with what 0, so no seek bar
        // update outlives the screen.
        screen.pause().stop().destroy();
        Field updater = PrayerRequest.class.getDeclaredField("mHandler");
        updater.setAccessible(true);
        assertFalse(((Handler) updater.get(prayer)).hasMessages(0));
    }

    @Test
    public void missingFieldsAreRefused() {
        // Each submit refuses the next missing piece: first everything, then the comment, then the
        // type.
        Activity prayer = openPrayerRequest();
        submit(prayer);
        assertEquals("Please fill required fields and try again...", snackbar(prayer));

        pickDateAndTime(prayer);
        submit(prayer);
        assertEquals("Please fill required fields and try again...", snackbar(prayer));

        type(prayer, R.id.comment, "For my family");
        submit(prayer);
        assertEquals("Please Select your Type and try again...", snackbar(prayer));
        // The latest dialog is still the time picker from pickDateAndTime, so the refusals opened
        // no dialog.
        assertTrue(dialog() instanceof TimePickerDialog);
    }

    @Test
    public void timePickerOpensAtTheHourOfTheDay() {
        // A zone where it is now 15:xx, so the hour of the day and the 12-hour clock differ.
        int offset = Math.floorMod(15 - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        // The offset makes local time 15:xx now; values above 12 become negative, e.g. at 20:00
        // UTC floorMod(15 - 20, 24) is 19, turned into -5.
        TimeZone zone = TimeZone.getDefault();
        // %+03d gives a signed two-digit hour, e.g. GMT-05:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
        try {
            Activity prayer = openPrayerRequest();
            prayer.findViewById(R.id.time).performClick();
            TimePickerDialog time = (TimePickerDialog) dialog();
            // At least 15 allows the clock to pass into the next hour before the dialog opens; a
            // picker set from the 12-hour clock would give 3.
            assertTrue(shadowOf(time).getHourOfDay() >= 15);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // 03 or 04 PM for the same reason: the 24-hour value must be shown on the 12-hour
            // clock.
            assertTrue(text(prayer, R.id.time), text(prayer, R.id.time).matches("0[34]:\\d\\d PM"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void viewAllShowsTheWholeHistoryAndPlaysARecording() {
        Activity prayer = openPrayerRequest();
        Activity all = tap(prayer, prayer.findViewById(R.id.view_history_request));
        // Scrolling brings in further pages until there are seven rows, the first screen's five
        // plus two more.
        scrollUntil(all, 7);
        assertEquals(Arrays.asList("PENDING", "COMPLETED", "DENIED", "COMPLETED", "COMPLETED", "PENDING", "COMPLETED"), column(all, R.id.title));

        // No preparation delay, so idleFor(0) is enough for playback to start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Utils.serverUrl + "/media/silence.wav"), new ShadowMediaPlayer.MediaInfo(4000, 0));
        View row = rows(all).get(6);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_audio_lout).getVisibility());
        row.findViewById(R.id.btn_play).performClick();
        idleFor(0);
        assertTrue(ViewAllPrayerRqHistory.mPlayer.isPlaying());
        // The seek bar's maximum is the 4000 ms duration; after 1500 ms of looper time its
        // progress must be at least 1000.
        assertEquals(4000, ((SeekBar) row.findViewById(R.id.seek_bar)).getMax());
        idleFor(1500);
        assertTrue(((SeekBar) row.findViewById(R.id.seek_bar)).getProgress() >= 1000);
        // While playing, the row's button background is the pause drawable.
        assertEquals(R.drawable.ic_pause, shadowOf(((Button) row.findViewById(R.id.btn_play)).getBackground()).getCreatedFromResId());
    }
}
