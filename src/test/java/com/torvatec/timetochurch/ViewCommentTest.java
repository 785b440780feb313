/*
 * Tests the comments screen opened from a feed row: listing, adding, editing and deleting
 * comments, liking, and that the feed row shows each change after going back. open taps the row's
 * view-comments control, pauses MainActivity and builds ViewComment from the intent it fired; back
 * presses back there and resumes the same MainActivity, and each test reads the feed row again
 * afterwards. Row 2 is the picnic post with two comments, row 0 a post with no likes and row 1 an
 * album post.
 */
package com.torvatec.timetochurch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ViewCommentTest extends FeedBase {

    /** Taps the feed row's "view comments" and builds ViewComment from the intent it fired. */
    static ViewComment open(ActivityController<MainActivity> main, int position) {
        // Clears earlier intents so startNext builds the screen from the view-comments intent.
        shadowOf(main.get()).clearNextStartedActivities();
        row(main.get(), position).findViewById(R.id.view_cmts).performClick();
        // MainActivity is paused here and resumed in back, in the order Android uses when another
        // activity covers it.
        main.pause();
        ViewComment comments = (ViewComment) startNext(main.get());
        settle();
        return comments;
    }

    static MainActivity back(ActivityController<MainActivity> main, Activity from) {
        from.onBackPressed();
        // The controller resumes the same instance that open paused, and that instance is
        // returned.
        main.resume();
        settle();
        return main.get();
    }

    static String comment(Activity activity, int position, int id) {
        return text(row(activity, position), id);
    }

    @Test
    public void commentsListedAndOneAddedShowsInTheFeedOnReturn() {
        ActivityController<MainActivity> main = home(ANNA, ANNA_PASSWORD);
        ViewComment comments = open(main, 2);
        assertEquals("Parish picnic on Sunday", text(comments, R.id.des1));
        assertEquals("2", text(comments, R.id.cmt_count));
        assertEquals(2, list(comments).getAdapter().getItemCount());
        assertEquals("We will bring the snacks.", comment(comments, 0, R.id.comment));
        assertEquals("Anna Joseph", comment(comments, 0, R.id.p_name));
        assertEquals("Looking forward to it!", comment(comments, 1, R.id.comment));
        assertEquals("Ben Thomas", comment(comments, 1, R.id.p_name));

        comments.findViewById(R.id.ll_comment).performClick();
        answerDialog("See you there");
        settle();
        // The count goes from 2 to 3 and the new comment becomes row 0.
        assertEquals("3", text(comments, R.id.cmt_count));
        assertEquals(3, list(comments).getAdapter().getItemCount());
        assertEquals("See you there", comment(comments, 0, R.id.comment));

        View row = row(back(main, comments), 2);
        assertEquals("3", text(row, R.id.cmt_count));
        // The feed row shows the new count and this comment as its preview.
        assertEquals("See you there", text(row, R.id.cmntr_cmts));
    }

    @Test
    public void ownCommentEditedAndDeletedOthersNotEditable() {
        ActivityController<MainActivity> main = home(ANNA, ANNA_PASSWORD);
        ViewComment comments = open(main, 2);
        // Only Anna's own comment in row 0 shows edit and delete; Ben's comment in row 1 hides
        // both.
        assertEquals(View.VISIBLE, row(comments, 0).findViewById(R.id.ll_edit_cmt).getVisibility());
        assertEquals(View.VISIBLE, row(comments, 0).findViewById(R.id.ll_delete_cmt).getVisibility());
        assertEquals(View.GONE, row(comments, 1).findViewById(R.id.ll_edit_cmt).getVisibility());
        assertEquals(View.GONE, row(comments, 1).findViewById(R.id.ll_delete_cmt).getVisibility());

        row(comments, 0).findViewById(R.id.ll_edit_cmt).performClick();
        answerDialog("We will bring the cake.");
        settle();
        // The neutral button dismisses the success dialog after the edit.
        press(DialogInterface.BUTTON_NEUTRAL);
        settle();
        assertEquals("We will bring the cake.", comment(comments, 0, R.id.comment));

        row(comments, 0).findViewById(R.id.ll_delete_cmt).performClick();
        // Positive confirms the delete, then neutral dismisses the result dialog.
        press(DialogInterface.BUTTON_POSITIVE);
        settle();
        press(DialogInterface.BUTTON_NEUTRAL);
        settle();
        assertEquals(1, list(comments).getAdapter().getItemCount());
        assertEquals("Looking forward to it!", comment(comments, 0, R.id.comment));

        View row = row(back(main, comments), 2);
        // After the delete the feed row shows a count of 1 and Ben's comment as the preview.
        assertEquals("1", text(row, R.id.cmt_count));
        assertEquals("Looking forward to it!", text(row, R.id.cmntr_cmts));
    }

    @Test
    public void likeShowsHereAndInTheFeedOnReturn() {
        ActivityController<MainActivity> main = home(ANNA, ANNA_PASSWORD);
        ViewComment comments = open(main, 0);
        assertEquals("0", text(comments, R.id.like_count));

        comments.findViewById(R.id.ll_like).performClick();
        settle();
        assertEquals("1", text(comments, R.id.like_count));
        // The like icon is checked by the drawable resource its background was created from.
        assertEquals(R.drawable.ic_thumb_visible, shadowOf(comments.findViewById(R.id.like_thum).getBackground()).getCreatedFromResId());

        View row = row(back(main, comments), 0);
        assertEquals("1", text(row, R.id.like_count));
        assertEquals(R.drawable.ic_thumb_visible, shadowOf(row.findViewById(R.id.like_thum).getBackground()).getCreatedFromResId());
    }

    @Test
    public void refetchedAlbumRowOpensItsOwnChurchsAlbums() {
        ActivityController<MainActivity> main = home(ANNA, ANNA_PASSWORD);
        ViewComment comments = open(main, 1);
        assertEquals("Sunday Hymns", text(comments, R.id.des1));
        comments.findViewById(R.id.ll_like).performClick();
        settle();
        // On the album post the like tap leaves the count at 0, here and in the feed.
        assertEquals("0", text(comments, R.id.like_count));

        MainActivity home = back(main, comments);
        assertEquals("0", text(row(home, 1), R.id.like_count));
        shadowOf(home).clearNextStartedActivities();
        row(home, 1).performClick();
        Intent album = shadowOf(home).getNextStartedActivity();
        assertEquals(Album.class.getName(), album.getComponent().getClassName());
        // The album row opens Album with the church id taken from the refetched row.
        assertEquals("14", album.getStringExtra("ChurchID"));
    }
}
