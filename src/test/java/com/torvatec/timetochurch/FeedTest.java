/*
 * Tests the home feed after login: page one's five rows, the loading row and page two after its 3
 * s delay, pull-to-refresh, an expired token, likes and comments. Each test starts from
 * FeedBase.home, reads rows by scrolling them into view, and calls settle before asserting, so
 * every Volley request the app queued has finished. askServer changes server state directly with
 * the stored token, so a refresh can be checked against it without any tap in the app.
 */
package com.torvatec.timetochurch;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends FeedBase {
    static final String VERSE = "For God so loved the world, that he gave his only begotten Son, that whosoever believeth in him should not perish, but have everlasting life.";

    static int rows(MainActivity main) {
        // The adapter's count, which includes a loading row while one is shown.
        return list(main).getAdapter().getItemCount();
    }

    static String des(MainActivity main, int position) {
        return text(row(main, position), R.id.des1);
    }

    /** Scrolls to the last row, lets the 3 s delay pass and waits for the next page. */
    static void nextPage(MainActivity main) {
        // Bringing the last row on screen appends the loading row; after the 3 s delay the next
        // page is requested, and settle waits for its reply.
        row(main, rows(main) - 1);
        idleFor(3000);
        settle();
    }

    @Test
    public void pageOneAfterLoginThenPageTwoBehindTheLoadingRow() {
        MainActivity main = home(ANNA, ANNA_PASSWORD).get();
        assertEquals(5, rows(main));
        assertEquals("St. Thomas Church", text(row(main, 0), R.id.c_name));
        assertEquals(VERSE, des(main, 0));
        assertEquals("John 3:16", text(row(main, 0), R.id.des2));
        assertEquals("Sunday Hymns", des(main, 1));
        assertEquals("Parish picnic on Sunday", des(main, 2));
        assertEquals("Choir practice moves to Friday", des(main, 4));

        // Showing row 4 appends a loading row with a progress bar as row 5. After the delay it is
        // replaced by five new rows, so 5 - 1 + 1 + 5 = 10 and row 4 is unchanged.
        row(main, 4);
        assertEquals(6, rows(main));
        assertNotNull(row(main, 5).findViewById(R.id.progressBar));
        idleFor(3000);
        settle();
        assertEquals(10, rows(main));
        assertEquals("Choir practice moves to Friday", des(main, 4));
        assertEquals("I can do all things through Christ which strengtheneth me.", des(main, 5));
        assertEquals("Sunday homily", des(main, 6));
        assertEquals("Youth camp", des(main, 9));
    }

    @Test
    public void pullToRefreshReplacesTheListWithPageOneAsTheServerHasIt() {
        MainActivity main = home(ANNA, ANNA_PASSWORD).get();
        nextPage(main);
        assertEquals(10, rows(main));
        // A like posted straight to the server, so the refreshed row 0 must show count 1 without
        // the app having sent it.
        askServer("/postLike", "{\"module_name\":\"bible_verse\",\"module_id\":1}");

        pullToRefresh(main);
        settle();
        // Refresh replaces both loaded pages with page one alone, 10 rows down to 5.
        assertEquals(5, rows(main));
        assertEquals("1", text(row(main, 0), R.id.like_count));
        assertEquals("Choir practice moves to Friday", des(main, 4));
        // The refresh spinner must be stopped once the reply has been handled.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeContainer)).isRefreshing());
    }

    @Test
    public void pullToRefreshWhileTheNextPageWaitsKeepsPageOneWhole() {
        MainActivity main = home(ANNA, ANNA_PASSWORD).get();
        row(main, 4);
        assertEquals(6, rows(main));

        // The refresh comes while the loading row waits for its delayed request; after the delay
        // passes the list must still be page one's five rows.
        pullToRefresh(main);
        settle();
        idleFor(3000);
        settle();
        assertEquals(5, rows(main));
        assertEquals("Choir practice moves to Friday", des(main, 4));
    }

    @Test
    public void expiredTokenSendsTheUserToLogin() {
        MainActivity main = home(ANNA, ANNA_PASSWORD).get();
        shadowOf(main).clearNextStartedActivities();
        // The server does not accept this token, so the refresh must set Status to Logout and open
        // Login.
        prefs().edit().putString("token", "expired").commit();

        pullToRefresh(main);
        settle();
        assertEquals("Logout", prefs().getString("Status", null));
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void likeChangesCountAndThumbAndLikingAgainUnlikes() {
        MainActivity main = home(ANNA, ANNA_PASSWORD).get();
        assertLike(main, "0", R.drawable.ic_like, "#8ad726");

        // A second tap on the same row unlikes, bringing back count 0, the plain thumb and the
        // green label.
        row(main, 0).findViewById(R.id.ll_like).performClick();
        settle();
        assertLike(main, "1", R.drawable.ic_thumb_visible, "#3028FF");

        row(main, 0).findViewById(R.id.ll_like).performClick();
        settle();
        assertLike(main, "0", R.drawable.ic_like, "#8ad726");
    }

    /**
     * Checks the count text, the drawable resource the thumb's background was made from, and the
     * like label's colour.
     */
    static void assertLike(MainActivity main, String count, int thumb, String colour) {
        View row = row(main, 0);
        assertEquals(count, text(row, R.id.like_count));
        assertEquals(thumb, shadowOf(row.findViewById(R.id.like_thum).getBackground()).getCreatedFromResId());
        assertEquals(Color.parseColor(colour), ((TextView) row.findViewById(R.id.like_txt)).getCurrentTextColor());
    }

    @Test
    public void commentFromTheDialogAndEmptyCommentRefused() {
        MainActivity main = home(ANNA, ANNA_PASSWORD).get();
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.ll_cmt).getVisibility());

        row(main, 0).findViewById(R.id.ll_comment).performClick();
        // An empty answer is refused with a snackbar and leaves the comment count at 0.
        answerDialog("");
        settle();
        assertEquals("Please enter your comment and try again...", snackbar(main));
        assertEquals("0", text(row(main, 0), R.id.cmt_count));

        row(main, 0).findViewById(R.id.ll_comment).performClick();
        // Quotes in the text check that the comment comes back unchanged after the round trip to
        // the server.
        answerDialog("Amen \"always\"");
        settle();
        View row = row(main, 0);
        assertEquals("1", text(row, R.id.cmt_count));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_cmt).getVisibility());
        assertEquals("Amen \"always\"", text(row, R.id.cmntr_cmts));
        assertEquals("Anna Joseph", text(row, R.id.cmntr_name));
    }
}
