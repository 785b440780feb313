/*
 * Tests the Bible verse screen, the donation dashboard and the paged donation history, each opened
 * from the logged-in home screen's drawer. Expected verses, counts and amounts follow the data the
 * server holds for each account. Dates are computed relative to today, so the assertions hold on
 * whatever day the test runs.
 */
package com.torvatec.timetochurch;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class BibleDonationTest extends MediaTestBase {

    /**
     * Midnight in the system time zone, the given number of days before today; daysAgo(0) is the
     * start of today.
     */
    static Date daysAgo(int days) {
        return Date.from(LocalDate.now().minusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Assumes the row's title background is a ColorDrawable; any other drawable makes the cast
     * fail.
     */
    static int colour(View row) {
        return ((ColorDrawable) row.findViewById(R.id.title).getBackground()).getColor();
    }

    @Test
    public void todaysVerseThenAnotherDatesVerseOnATap() {
        final bibleVerse bible = (bibleVerse) drawer(home(ANNA, ANNA_PASSWORD), R.id.nav_b_verse);
        waitUntil(() -> bible.findViewById(R.id.ll_cont).getVisibility() == View.VISIBLE);
        assertEquals("John 3:16", text(bible, R.id.bv_no));
        assertEquals("For God so loved the world", text(bible, R.id.bv_content).substring(0, 26));
        RecyclerView dates = list(bible);
        // Five date entries, oldest first: row 0 shows the date five days back and row 4 shows
        // today. The row of the verse being shown carries #2196F3 and the others carry #E54959.
        assertEquals(5, dates.getAdapter().getItemCount());
        // Day and month on two lines, for example "07" above "Mar".
        SimpleDateFormat dayMonth = new SimpleDateFormat("dd\nMMM");
        assertEquals(dayMonth.format(daysAgo(5)), text(row(dates, 0), R.id.title));
        assertEquals(dayMonth.format(daysAgo(0)), text(row(dates, 4), R.id.title));
        assertEquals(Color.parseColor("#E54959"), colour(row(dates, 0)));
        assertEquals(Color.parseColor("#2196F3"), colour(row(dates, 4)));

        // Tapping the oldest date loads its verse and moves the #2196F3 highlight from row 4 to
        // row 0.
        row(dates, 0).performClick();
        waitUntil(() -> text(bible, R.id.bv_no).equals("Isaiah 40:31"));
        assertEquals("But they that wait upon the Lord shall renew their strength.", text(bible, R.id.bv_content));
        assertEquals(Color.parseColor("#2196F3"), colour(row(dates, 0)));
        assertEquals(Color.parseColor("#E54959"), colour(row(dates, 4)));

        // The screen's date pick asks for the entry's own verse.
        bible.fucClickDate(4);
        waitUntil(() -> text(bible, R.id.bv_no).equals("John 3:16"));
        assertEquals(Color.parseColor("#E54959"), colour(row(dates, 0)));
        assertEquals(Color.parseColor("#2196F3"), colour(row(dates, 4)));
    }

    @Test
    public void aDateTappedAfterTheSessionEndedLeavesNoStaleDates() {
        final bibleVerse bible = (bibleVerse) drawer(home(ANNA, ANNA_PASSWORD), R.id.nav_b_verse);
        waitUntil(() -> bible.findViewById(R.id.ll_cont).getVisibility() == View.VISIBLE);
        final RecyclerView dates = list(bible);
        row(dates, 0);
        // Replaces the saved token with a value the server does not accept, so the tap's request
        // meets an ended session. commit writes it synchronously, before the click.
        prefs().edit().putString("token", "expired").commit();
        row(dates, 0).performClick();
        // The date list is emptied. idleFor then lets the pending layout run, so the RecyclerView
        // also holds no leftover child views.
        waitUntil(() -> dates.getAdapter().getItemCount() == 0);
        idleFor(100);
        assertEquals(0, dates.getChildCount());
    }

    @Test
    public void donationTotalsAndLatestThenThePagedHistory() {
        // The drawer's donation item is hidden by every church sync; its action still opens the dashboard.
        final Donation donation = (Donation) drawer(home(ANNA, ANNA_PASSWORD), R.id.nav_donation);
        waitUntil(() -> donation.findViewById(R.id.ll_cont).getVisibility() == View.VISIBLE);
        // The total is the sum of all seven seeded amounts: 500+2000+1000+300+1500+400+2500 =
        // 8200.
        assertEquals("Rs. 8200", text(donation, R.id.t_amount));
        // The latest year with donations comes first: sum the seeded donations (days ago, amount) of that year.
        int[][] seeded = {{3, 500}, {15, 2000}, {40, 1000}, {70, 300}, {120, 1500}, {400, 400}, {450, 2500}};
        // The year of the newest donation, three days back. Only amounts falling in that year are
        // summed; for example, if today is within the first two weeks of a year, the 2000 from 15
        // days back falls in the previous year and only 500 counts.
        int year = LocalDate.now().minusDays(3).getYear(), sum = 0;
        for (int[] d : seeded) {
            sum += LocalDate.now().minusDays(d[0]).getYear() == year ? d[1] : 0;
        }
        assertEquals("your donation in " + year, text(donation, R.id.tYear));
        assertEquals("Rs. " + sum, text(donation, R.id.yw_amount));
        RecyclerView latest = list(donation);
        // The three most recent donations, newest first: 500 from 3 days back through 1000 from 40
        // days back.
        assertEquals(3, latest.getAdapter().getItemCount());
        assertEquals("Anna Joseph", text(row(latest, 0), R.id.cause_history));
        assertEquals("Rs. 500", text(row(latest, 0), R.id.amount_history));
        assertEquals("Rs. 1000", text(row(latest, 2), R.id.amount_history));

        donation.findViewById(R.id.dHistory).performClick();
        DonationHistory history = (DonationHistory) startNext(donation);
        final RecyclerView rows = list(history);
        // Waits for the first page of five rows.
        waitUntil(() -> rows.getAdapter().getItemCount() >= 5);
        SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy");
        assertEquals(date.format(daysAgo(3)), text(row(rows, 0), R.id.date_history));
        assertEquals("Sunday Offering", text(row(rows, 0), R.id.cause_history));
        // The history shows bare amounts, while the dashboard prefixes them with "Rs.".
        assertEquals("500", text(row(rows, 0), R.id.amount_history));

        // All five rows fit on the screen, so the loading row may come at once.
        scrollToEnd(rows);
        // Six items means the five rows plus the loading row holding the progress bar.
        assertEquals(6, rows.getAdapter().getItemCount());
        assertNotNull(row(rows, 5).findViewById(R.id.progressBar));
        // Advancing 3000 ms releases the delayed page fetch. The loading row is then replaced by
        // the remaining two donations, giving 5 + 2 = 7 items.
        idleFor(3000);
        waitUntil(() -> rows.getAdapter().getItemCount() == 7);
        assertEquals(date.format(daysAgo(450)), text(row(rows, 6), R.id.date_history));
        assertEquals("Building Fund", text(row(rows, 6), R.id.cause_history));
        assertEquals("2500", text(row(rows, 6), R.id.amount_history));
    }

    @Test
    public void aDashboardWithoutDonationsSaysSo() {
        final Donation donation = (Donation) drawer(home(BEN, BEN_PASSWORD), R.id.nav_donation);
        // Loading is finished once the progress bar is gone; only then are the other views'
        // visibilities final.
        waitUntil(() -> donation.findViewById(R.id.pBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, donation.findViewById(R.id.txtv_no_recd).getVisibility());
        assertEquals(View.GONE, donation.findViewById(R.id.ll_cont).getVisibility());
    }
}
