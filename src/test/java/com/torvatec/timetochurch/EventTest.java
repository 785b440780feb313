/*
 * Exercises the drawer's event schedule: the current year's events past page one, the year picker,
 * an event's detail screen and the completed-events list. Two tests pull to refresh or pick
 * another year while a next-page request is still pending. They then wait past its 3 s delay and
 * check that the list holds only the expected rows. Screens are reached through
 * ChurchScreens.fromDrawer and tap. The lists are read by binding every row through the screen's
 * own adapter.
 */
package com.torvatec.timetochurch;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class EventTest extends ChurchScreens {

    @Test
    public void upcomingEventsOfTheYearAnotherYearAndAnEventsDetail() {
        Activity events = fromDrawer(R.id.nav_schedular);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("" + year, text(events, R.id.year));
        scrollUntil(events, 6);
        List<String> titles = column(events, R.id.title);
        // Sorting makes the check independent of the order the two pages arrive in; only the six
        // titles themselves are asserted.
        titles.sort(null);
        assertEquals(Arrays.asList("Bible quiz", "Blood donation drive", "Christmas carol night", "Family day", "Thanksgiving service", "Youth camp"), titles);

        events.findViewById(R.id.year).performClick();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        waitForRows(events, 2);
        assertEquals("" + (year + 1), text(events, R.id.year));
        assertEquals(Arrays.asList("New year vigil", "Parish feast"), column(events, R.id.title));
        // Row 1 of next year's list is the parish feast; the day text keeps a trailing space.
        assertEquals(Arrays.asList("03 ", "Jul"), Arrays.asList(column(events, R.id.date).get(1), column(events, R.id.month).get(1)));

        Activity detail = tap(events, rows(events).get(1));
        waitUntil(() -> "Parish feast".equals(text(detail, R.id.schDet_title)));
        assertEquals(Arrays.asList("03-Jul-" + (year + 1), "09:00 AM", "03:00 PM", "The feast of St. Thomas."), Arrays.asList(text(detail, R.id.sch_date),
                text(detail, R.id.sch_starttime), text(detail, R.id.sch_endtime), text(detail, R.id.sch_description)));
    }

    @Test
    public void aRefreshWhileTheNextPageWaitsLeavesPageOneWhole() {
        Activity events = fromDrawer(R.id.nav_schedular);
        RecyclerView rv = list(events);
        // Five rows are page one with no loading row; the loop below scrolls until the sixth row,
        // the loading row, appears.
        waitForRows(events, 5);
        List<String> pageOne = column(events, R.id.title);
        // At the end of the list the loading row comes, and the next page is asked for 3 s later.
        waitUntil(() -> {
            toEnd(rv);
            idleFor(100);
            return rv.getAdapter().getItemCount() == 6;
        });
        // Refreshing here must drop the loading row; after the pending page's delay and any late
        // reply, page one must be exactly as first read.
        FeedBase.pullToRefresh(events);
        waitForRows(events, 5);
        idleFor(3000);
        waitForLateReplies();
        assertEquals(pageOne, column(events, R.id.title));
    }

    @Test
    public void anotherYearPickedAfterPageOneShowsJustThatYearsEvents() {
        Activity events = fromDrawer(R.id.nav_schedular);
        waitForRows(events, 5);
        events.findViewById(R.id.year).performClick();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        waitForRows(events, 2);
        // The page-two request that may have started before the year change must not add the old
        // year's events to the two new rows.
        idleFor(3000);
        waitForLateReplies();
        assertEquals(Arrays.asList("New year vigil", "Parish feast"), column(events, R.id.title));
    }

    /** Gives a request that the screen may still send time to be answered and handled. */
    private static void waitForLateReplies() {
        // Waits until 1.5 s of wall-clock time has passed, checked through waitUntil.
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void completedEventsPastPageOneAndOneOpened() {
        Activity events = fromDrawer(R.id.nav_schedular);
        Activity completed = tap(events, events.findViewById(R.id.ll_cmpted_evnt));
        RecyclerView rv = list(completed);
        waitUntil(() -> {
            toEnd(rv);
            idleFor(100);
            // Six rows, with row 5 of another view type than row 0, means the loading row is
            // showing at the end.
            return rv.getAdapter().getItemCount() == 6 && rv.getAdapter().getItemViewType(5) != rv.getAdapter().getItemViewType(0);
        });
        ((CompletedEvent) completed).fucClickComEvent(5);
        assertNull(shadowOf(completed).getNextStartedActivity());

        scrollUntil(completed, 6);
        assertEquals(Arrays.asList("First communion", "Harvest festival", "Medical camp", "Senior citizens meet", "Retreat", "Church anniversary"),
                column(completed, R.id.title));
        Activity detail = tap(completed, rows(completed).get(5));
        waitUntil(() -> "Church anniversary".equals(text(detail, R.id.schDet_title)));
        assertEquals("Seventy years of St. Thomas Church.", text(detail, R.id.sch_description));
    }
}
