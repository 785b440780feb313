/*
 * Drives the condolence screens on a 360x640dp screen. A shared helper opens the drawer's
 * condolence list, scrolls until six condolences are loaded, checks their names in order and taps
 * the first to open its detail screen. Each of the three tests starts from that detail screen. One
 * checks the deceased's dates, age and text and the comment list past its first page. One posts,
 * edits and deletes a comment through alerts, and one binds a comment adapter by hand to see a
 * reused row's picture replaced.
 */
package com.torvatec.timetochurch;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.torvatec.timetochurch.Adapter.ConCommentAdapter;
import com.torvatec.timetochurch.DataModel.DMConComments;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A phone-sized screen: on the default 470dp one a comment row is taller than the space left for the comments. */
@Config(qualifiers = "w360dp-h640dp")
public class CondolenceTest extends ChurchScreens {

    /** From the drawer to the condolence list, past its first page, then the latest condolence. */
    private static Activity openLatestCondolence() {
        Activity list = fromDrawer(R.id.nav_condolences);
        // Six is the full count past the first page; scrollUntil also needs row 5 to have row 0's
        // view type, so a trailing loading row never satisfies it.
        scrollUntil(list, 6);
        assertEquals(Arrays.asList("Joseph Mathai", "Mariamma Varghese", "P. K. Abraham", "Annamma Chacko", "K. J. Thomas", "Leela George"),
                column(list, R.id.name));
        // Row 0 is the newest condolence, Joseph Mathai; waiting for a non-empty detail list makes
        // sure its comments have arrived before any test reads them.
        Activity detail = tap(list, rows(list).get(0));
        waitUntil(() -> list(detail).getAdapter().getItemCount() > 0);
        return detail;
    }

    @Test
    public void condolenceOpenedWithDetailsAndCommentsPastPageOne() {
        Activity detail = openLatestCondolence();
        waitUntil(() -> "Joseph Mathai".equals(text(detail, R.id.name)));
        // The death date is five days before today, so the expected date and age come from the
        // clock; age counts whole years from 2 April 1938, so it is one lower when the death date
        // falls before 2 April in its year.
        LocalDate death = LocalDate.now().minusDays(5);
        assertEquals("Born : 02 Apr 1938", text(detail, R.id.bdate));
        assertEquals("Death : " + death.format(DateTimeFormatter.ofPattern("dd MMM yyyy")), text(detail, R.id.ddate));
        assertEquals("Age : " + ChronoUnit.YEARS.between(LocalDate.of(1938, 4, 2), death), text(detail, R.id.age));
        assertEquals("Joseph Mathai, a member of the parish for sixty years, passed away peacefully at home.", text(detail, R.id.description));

        // Seven rows with no loading row at the end means the comment list has loaded past its
        // first page.
        scrollUntil(detail, 7);
        assertEquals(Arrays.asList("Rest in peace, uncle.", "He will be missed.", "Deepest sympathies.", "A kind man.",
                "He taught me at Sunday school.", "Our prayers are with the family.", "May he rest in peace."), column(detail, R.id.comment));
        List<View> rows = rows(detail);
        // Row 0 shows its edit control while row 1 hides its delete control, so the adapter sets
        // these controls per comment.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.ll_edit_cmt).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.ll_delete_cmt).getVisibility());
        assertEquals("Ben Thomas", column(detail, R.id.p_name).get(6));
    }

    @Test
    public void commentPostedEditedAndDeleted() {
        Activity detail = openLatestCondolence();
        // The write-comment control opens a dialog; typeInDialog fills the first EditText found
        // depth-first in the latest dialog and presses OK.
        detail.findViewById(R.id.wri_cmt).performClick();
        typeInDialog("With love from the choir", DialogInterface.BUTTON_POSITIVE);
        // The success alert is waited for by its exact message and dismissed with its neutral
        // button; the new comment then shows as row 0 under the logged-in user's name.
        answer("Comment has been posted successfully...", DialogInterface.BUTTON_NEUTRAL);
        waitUntil(() -> "With love from the choir".equals(cell(detail, 0, R.id.comment)));
        assertEquals("Anna Joseph", column(detail, R.id.p_name).get(0));

        rows(detail).get(0).findViewById(R.id.ll_edit_cmt).performClick();
        typeInDialog("With love from the parish choir", DialogInterface.BUTTON_POSITIVE);
        answer("Comment updated successfully...", DialogInterface.BUTTON_NEUTRAL);
        waitUntil(() -> "With love from the parish choir".equals(cell(detail, 0, R.id.comment)));

        // Deleting takes two alerts, a confirmation answered with the positive button and then a
        // success alert; afterwards the server's first comment is back at row 0.
        rows(detail).get(0).findViewById(R.id.ll_delete_cmt).performClick();
        answer("Are you sure you want to delete the comment ?", DialogInterface.BUTTON_POSITIVE);
        answer("Comment deleted successfully...", DialogInterface.BUTTON_NEUTRAL);
        waitUntil(() -> "Rest in peace, uncle.".equals(cell(detail, 0, R.id.comment)));
        assertFalse(column(detail, R.id.comment).contains("With love from the parish choir"));
    }

    @Test
    public void recycledCommentRowOfAnAuthorWithoutPictureShowsThePlaceholder() {
        Activity detail = openLatestCondolence();
        // The adapter is built directly so that one view holder can be bound twice. It is bound
        // first to a comment whose picture URL points at the test server, then to one whose URL is
        // "No URL".
        ConCommentAdapter adapter = new ConCommentAdapter(detail, Arrays.asList(
                new DMConComments(1, "Ben Thomas", "A kind man.", "localhost:" + server.getPort() + "/media/user-2.png", "1 day ago", "0"),
                new DMConComments(2, "Leela George", "Deepest sympathies.", "No URL", "1 day ago", "0")));
        RecyclerView.ViewHolder row = adapter.createViewHolder(list(detail), adapter.getItemViewType(0));
        ImageView picture = row.itemView.findViewById(R.id.profile_image);
        adapter.bindViewHolder(row, 0);
        // The picture loads asynchronously, so the loop idles in 250 ms steps until a drawable is
        // set.
        waitUntil(() -> {
            idleFor(250);
            return picture.getDrawable() != null;
        });
        Drawable bens = picture.getDrawable();

        // Rebinding the same holder must replace Ben's image; waiting for a drawable other than
        // his avoids reading the old one.
        adapter.bindViewHolder(row, 1);
        waitUntil(() -> {
            idleFor(250);
            return picture.getDrawable() != null && picture.getDrawable() != bens;
        });
        // The placeholder is recognised by matching the width of the decoded ic_profile resource
        // rather than comparing drawable objects.
        assertEquals(BitmapFactory.decodeResource(detail.getResources(), R.drawable.ic_profile).getWidth(),
                ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }
}
