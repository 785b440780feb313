/*
 * Checks the navigation drawer's header after login: the profile name and email, the church
 * switcher or the single church's name, the live-stream button and the launch checkbox. Tests log
 * in through FeedBase.home and read views from the NavigationView's first header view. They
 * observe results through the latest dialog, the latest toast and the next started activity. A
 * church switch is checked through the stored token, the spinner, the action bar title and the
 * feed after a refresh.
 */
package com.torvatec.timetochurch;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvatec.timetochurch.Fragment.FragmentVideo;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends FeedBase {

    static View header(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    /** Picks a church in the drawer's switcher once the header has been laid out. */
    static void pickChurch(MainActivity main, int position) {
        // The first idle lets the header finish its layout before the selection. The second lets
        // the selection listener run, and settle then waits for every request it sent to finish.
        idleFor(100);
        ((Spinner) header(main).findViewById(R.id.spnr_church)).setSelection(position);
        idleFor(100);
        settle();
    }

    @Test
    public void headerShowsTheProfile() {
        View header = header(home(ANNA, ANNA_PASSWORD).get());
        assertEquals("Anna Joseph", text(header, R.id.name));
        assertEquals("anna@example.com", text(header, R.id.emailid));
        assertEquals(View.VISIBLE, header.findViewById(R.id.emailid).getVisibility());
    }

    @Test
    public void switcherWithTwoChurchesSwitchesTheActiveOneWithANewToken() {
        MainActivity main = home(ANNA, ANNA_PASSWORD).get();
        Spinner spinner = header(main).findViewById(R.id.spnr_church);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.GONE, header(main).findViewById(R.id.tv_nolink_ch).getVisibility());
        assertEquals(2, spinner.getCount());
        assertEquals("St. Thomas Church", spinner.getSelectedItem());
        assertEquals("St. Thomas Church", main.getSupportActionBar().getTitle());
        // The token saved before the switch; picking church 1 must leave a different one in the
        // preferences.
        String token = prefs().getString("token", null);

        pickChurch(main, 1);
        assertEquals("Church changed successfully...", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNotEquals(token, prefs().getString("token", null));
        assertEquals("Grace Church", spinner.getSelectedItem());
        assertEquals("Grace Church", main.getSupportActionBar().getTitle());

        // Refreshing reloads the feed, and row 0's church name shows that it now comes from Grace
        // Church.
        pullToRefresh(main);
        settle();
        assertEquals("Grace Church", text(row(main, 0), R.id.c_name));
    }

    @Test
    public void oneChurchShowsItsNameAndNoEmailHidesTheField() {
        View header = header(home(BEN, BEN_PASSWORD).get());
        assertEquals("Ben Thomas", text(header, R.id.name));
        assertEquals(View.GONE, header.findViewById(R.id.emailid).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.spnr_church).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.tv_nolink_ch).getVisibility());
        assertEquals("Bethel Church", text(header, R.id.tv_nolink_ch));
    }

    @Test
    public void liveButtonSaysSoWithoutALiveUrl() {
        MainActivity main = home(BEN, BEN_PASSWORD).get();
        // Clearing the started-activity queue first means the null check below is about this click
        // only; Ben's church has no live URL, so the button only shows a toast.
        shadowOf(main).clearNextStartedActivities();
        header(main).findViewById(R.id.nav_head_live_streaming_btn).performClick();
        assertEquals("Live Streaming not found.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void liveStreamOpensAtLaunchOnlyWhileTheBoxIsOn() {
        // Anna switches to Grace Church. Reopening the app then starts the video screen at once,
        // with the url extra and the live flag set.
        pickChurch(home(ANNA, ANNA_PASSWORD).get(), 1);

        MainActivity again = openApp().get();
        settle();
        Intent live = shadowOf(again).getNextStartedActivity();
        assertEquals(FragmentVideo.class.getName(), live.getComponent().getClassName());
        assertEquals("aqz-KE-bpKQ", live.getStringExtra("url"));
        assertTrue(live.getBooleanExtra("Is_LiveVideo", false));

        // The launch checkbox starts checked. After a click clears it, the next launch starts no
        // activity and shows Grace Church's feed, so the church choice outlives the restart.
        CheckBox box = header(again).findViewById(R.id.nav_head_live_streaming_check_box);
        assertTrue(box.isChecked());
        box.performClick();
        shadowOf(again).clearNextStartedActivities();
        MainActivity third = openApp().get();
        settle();
        assertNull(shadowOf(third).getNextStartedActivity());
        assertEquals("Grace Church", text(row(third, 0), R.id.c_name));
    }
}
