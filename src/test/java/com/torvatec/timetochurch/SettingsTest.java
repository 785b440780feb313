/*
 * Drives the settings screens: the activity log and its full list, the join-church list with its
 * search, join, request and leave answers, logout, and an expired session on the activity log. The
 * static helpers chain the screens (openLoggedIn, openSettings, openJoinChurch, tapChurch); each
 * starts the next activity through startNext and then waits with waitUntil for a visible state, so
 * a test can begin at whichever screen it needs. Expected dates are computed as yesterday at 13:00
 * in the system zone and formatted with the same patterns the rows show, so they hold on any day
 * the tests run.
 */
package com.torvatec.timetochurch;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import static com.torvatec.timetochurch.LoginTest.drawerHeader;
import static com.torvatec.timetochurch.LoginTest.waitForSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    static int rows(Activity a, int list) {
        // Counts adapter items, not laid-out views, so rows that are off screen still count.
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    static String rowText(Activity a, int list, int position, int id) {
        // findViewByPosition returns only rows that are laid out; an unlaid position gives null
        // and a NullPointerException on the next line.
        View row = ((RecyclerView) a.findViewById(list)).getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Date yesterdayAt(int hour) {
        // Start of the given hour on the previous calendar day in the system zone; for example
        // hour 13 gives 13:00 yesterday, turned into a Date for SimpleDateFormat.
        return Date.from(LocalDate.now().minusDays(1).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant());
    }

    /** Opens the app with a session and waits until the drawer shows the user's churches. */
    static ActivityController<MainActivity> openLoggedIn(String mobile, String password) {
        logInAndWait(mobile, password);
        ActivityController<MainActivity> main = openApp();
        // A listener on the church spinner is taken as the sign that the churches are bound to the
        // drawer header.
        waitUntil(() -> ((Spinner) drawerHeader(main.get()).findViewById(R.id.spnr_church)).getOnItemSelectedListener() != null);
        return main;
    }

    static SettingActivity openSettings(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_more, 0);
        // The cast fails with ClassCastException if the menu action starts anything other than
        // SettingActivity.
        return (SettingActivity) startNext(main);
    }

    static JoinChurch openJoinChurch(SettingActivity settings) {
        settings.findViewById(R.id.joinChurch).performClick();
        JoinChurch join = (JoinChurch) startNext(settings);
        // The list is treated as loaded once the progress bar is GONE.
        waitUntil(() -> join.findViewById(R.id.pBar).getVisibility() == View.GONE);
        return join;
    }

    static View churchRow(JoinChurch join, int position) {
        ListView list = join.findViewById(R.id.listView);
        // Builds the row through the adapter with no recycled view, so it needs no layout pass and
        // reflects the adapter's current, possibly filtered, data.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the church's box and waits for the server's answer and the reloaded list. */
    static void tapChurch(JoinChurch join, int position, String answer) {
        // Four seconds are let pass before the tap; then the snackbar with the answer is awaited,
        // and after it the progress bar hiding on reload.
        idleFor(4000);
        churchRow(join, position).findViewById(R.id.CheckBox).performClick();
        waitForSnackbar(join, answer);
        waitUntil(() -> join.findViewById(R.id.pBar).getVisibility() == View.GONE);
    }

    static boolean joined(JoinChurch join, int position) {
        // Reads the box from a freshly built row, so it shows the state after the list reloaded.
        return ((CheckBox) churchRow(join, position).findViewById(R.id.CheckBox)).isChecked();
    }

    @Test
    public void activityLogByWeekAndFullList() {
        logInAndWait(ANNA, ANNA_PASSWORD);
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.activityLog).performClick();
        ActivityLog log = (ActivityLog) startNext(settings);
        waitUntil(() -> log.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        // This week's list holds 7 rows and last week's 3.
        assertEquals(7, rows(log, R.id.recyclerViewTW));
        assertEquals(3, rows(log, R.id.recyclerViewLW));
        assertEquals("You Commented", rowText(log, R.id.recyclerViewTW, 0, R.id.user_action));
        assertEquals("St. Thomas Church", rowText(log, R.id.recyclerViewTW, 0, R.id.ch_name));
        // hh with aa gives a 12-hour clock, so hour 13 is shown as 01:00 with the PM marker.
        assertEquals(new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(yesterdayAt(13)), rowText(log, R.id.recyclerViewTW, 0, R.id.date));
        assertEquals("You liked", rowText(log, R.id.recyclerViewTW, 2, R.id.user_action));
        assertEquals("MUSIC", rowText(log, R.id.recyclerViewTW, 2, R.id.event));
        // The older list is checked only after three seconds pass, then polled until it holds 7
        // rows.
        idleFor(3000);
        waitUntil(() -> rows(log, R.id.recyclerViewOlder) == 7);

        log.findViewById(R.id.all_activity).performClick();
        AllActivityLog all = (AllActivityLog) startNext(log);
        waitUntil(() -> all.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertEquals(7, rows(all, R.id.recyclerViewTW));
        assertEquals(3, rows(all, R.id.recyclerViewLW));
        assertEquals("Commented on a post", rowText(all, R.id.recyclerViewTW, 0, R.id.feed_type));
        // The full list shows the same date split into a day field and a month-and-year field.
        assertEquals(new SimpleDateFormat("dd").format(yesterdayAt(13)), rowText(all, R.id.recyclerViewTW, 0, R.id.date_week));
        assertEquals(new SimpleDateFormat("MMM yyyy").format(yesterdayAt(13)), rowText(all, R.id.recyclerViewTW, 0, R.id.mmm_week));
        idleFor(3000);
        waitUntil(() -> rows(all, R.id.recyclerViewOlder) == 7);
    }

    @Test
    public void expiredSessionOnTheActivityLogOpensLogin() {
        logInAndWait(ANNA, ANNA_PASSWORD);
        // The token is replaced before ActivityLog starts, so its first request carries it.
        prefs().edit().putString("token", "expired").commit();
        ActivityLog log = start(ActivityLog.class);
        waitUntil(log::isFinishing);
        assertEquals("Logout", prefs().getString("Status", null));
        // The progress bar is expected to be hidden again even though the screen closes.
        assertEquals(View.GONE, log.findViewById(R.id.pBar).getVisibility());
        assertEquals(Login.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void joinPublicChurchShowsInDrawer() {
        ActivityController<MainActivity> main = openLoggedIn(BEN, BEN_PASSWORD);
        TextView oneChurch = drawerHeader(main.get()).findViewById(R.id.tv_nolink_ch);
        // With one church Ben sees plain text in the header, not the spinner.
        assertEquals("Bethel Church", oneChurch.getText().toString());
        JoinChurch join = openJoinChurch(openSettings(main.get()));
        ListView list = join.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());
        type(join, R.id.editSearch, "GRACE");
        // Searching "GRACE" in upper case still leaves exactly one of the 4 churches, so the
        // filter ignores case.
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(joined(join, 0));

        tapChurch(join, 0, "You have joined Grace Church");
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(joined(join, 0));
        // A successful join is expected to set FromJoinChurch in preferences.
        assertTrue(prefs().getBoolean("FromJoinChurch", false));
        type(join, R.id.editSearch, "");
        // Clearing the search brings back all 4 rows of the reloaded list.
        assertEquals(4, list.getAdapter().getCount());

        // After MainActivity resumes the header switches to a spinner with 2 churches, Grace
        // Church second, while Bethel Church stays selected.
        main.pause().resume();
        Spinner churches = drawerHeader(main.get()).findViewById(R.id.spnr_church);
        waitUntil(() -> churches.getVisibility() == View.VISIBLE);
        assertEquals(2, churches.getAdapter().getCount());
        assertEquals("Grace Church", churches.getAdapter().getItem(1));
        assertEquals("Bethel Church", churches.getSelectedItem());
    }

    @Test
    public void privateChurchGetsRequestOnly() {
        logInAndWait(BEN, BEN_PASSWORD);
        JoinChurch join = openJoinChurch(start(SettingActivity.class));
        type(join, R.id.editSearch, "holy");
        // For the private church the first tap sends a request and the second gets the
        // already-sent answer; the box stays unchecked both times.
        tapChurch(join, 0, "Your request to join Holy Cross Church has been sent");
        assertFalse(joined(join, 0));
        tapChurch(join, 0, "Your request to join Holy Cross Church is already sent");
        assertFalse(joined(join, 0));
    }

    @Test
    public void leavingChurches() {
        logInAndWait(ANNA, ANNA_PASSWORD);
        JoinChurch join = openJoinChurch(start(SettingActivity.class));
        type(join, R.id.editSearch, "grace");
        assertTrue(joined(join, 0));
        tapChurch(join, 0, "You have left Grace Church");
        assertFalse(joined(join, 0));
        type(join, R.id.editSearch, "thomas");
        // The active church is refused, so its box stays checked.
        tapChurch(join, 0, "You can not leave your active church");
        assertTrue(joined(join, 0));
    }

    @Test
    public void logoutOpensLogin() {
        ActivityController<MainActivity> main = openLoggedIn(ANNA, ANNA_PASSWORD);
        SettingActivity settings = openSettings(main.get());
        settings.findViewById(R.id.logout).performClick();
        // Logout finishes SettingActivity at once, with no wait.
        assertTrue(settings.isFinishing());
        assertEquals("Logout", prefs().getString("Status", null));
        // Login is expected to be started by MainActivity when it resumes after Status became
        // "Logout".
        main.pause().resume();
        assertEquals(Login.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
