/*
 * Covers the testimonial screens: the full list and the own list paged by scrolling, editing and
 * deleting through dialogs, deleting down to an empty list, and writing a new testimonial with its
 * validation messages. Screens are opened through the drawer or by tapping, and rows are read by
 * column of view id. Each dialog is answered by answer or typeInDialog directly after the click
 * that opens it, and the first row's text is polled with waitUntil after each change, since the
 * list is reloaded before it shows the result.
 */
package com.torvatec.timetochurch;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class TestimonialTest extends ChurchScreens {

    @Test
    public void allTestimonialsPastPageOne() {
        Activity all = fromDrawer(R.id.nav_testimonial);
        // Scrolls until 10 rows are present, past the first page, then compares the text column in
        // order.
        scrollUntil(all, 10);
        assertEquals(Arrays.asList("The prayer group helped me through a hard year.", "I found a family at Bethel.",
                "Grace Church welcomed us when we moved to Chennai.", "My son was healed after the revival meeting.",
                "The medical camp helped my mother.", "Thankful for the youth camp.", "Praise God for a new job.",
                "The choir gave me a place to serve.", "Prayers answered for my daughter.", "The retreat renewed my faith."), column(all, R.id.cmt));
        // Row 1 is read across three columns at once: author, church and location.
        assertEquals(Arrays.asList("Ben Thomas", "Bethel Church", "Madurai"),
                Arrays.asList(column(all, R.id.p_name).get(1), column(all, R.id.c_name).get(1), column(all, R.id.c_location).get(1)));
        // Row 0 is one of Anna's own testimonials, yet the full list hides its edit control.
        assertEquals(View.GONE, rows(all).get(0).findViewById(R.id.ll_edit_cmt).getVisibility());
    }

    @Test
    public void myTestimonialsPastPageOneEditedAndDeleted() {
        Activity all = fromDrawer(R.id.nav_testimonial);
        Activity mine = tap(all, all.findViewById(R.id.myTestimonial));
        // The own list holds 6 of the 10, and scrolling to 6 passes its first page.
        scrollUntil(mine, 6);
        assertEquals(Arrays.asList("The prayer group helped me through a hard year.", "Grace Church welcomed us when we moved to Chennai.",
                "Thankful for the youth camp.", "The choir gave me a place to serve.", "Prayers answered for my daughter.",
                "The retreat renewed my faith."), column(mine, R.id.cmt));
        assertEquals("Anna Joseph", column(mine, R.id.p_name).get(5));

        rows(mine).get(0).findViewById(R.id.ll_edit_cmt).performClick();
        // The edit dialog takes the new text and is confirmed with the positive button; the
        // success message is then dismissed with the neutral one.
        typeInDialog("The prayer group carried me through a hard year.", DialogInterface.BUTTON_POSITIVE);
        answer("Comment updated successfully...", DialogInterface.BUTTON_NEUTRAL);
        waitUntil(() -> "The prayer group carried me through a hard year.".equals(cell(mine, 0, R.id.cmt)));

        rows(mine).get(0).findViewById(R.id.ll_delete_cmt).performClick();
        answer("Are you sure you want to delete the comment ?", DialogInterface.BUTTON_POSITIVE);
        answer("Comment deleted successfully...", DialogInterface.BUTTON_NEUTRAL);
        waitUntil(() -> "Grace Church welcomed us when we moved to Chennai.".equals(cell(mine, 0, R.id.cmt)));
        // The edited text must be gone from every row, not only from row 0.
        assertFalse(column(mine, R.id.cmt).contains("The prayer group carried me through a hard year."));
    }

    @Test
    public void deletingTheLastOwnTestimonialEmptiesTheList() {
        logInAndWait(BEN, BEN_PASSWORD);
        Activity mine = start(MyTestimonial.class);
        waitForRows(mine, 4);
        // Counts down from 3 to 0: each pass deletes row 0 and waits until the remaining count is
        // shown, so after four passes the list is empty.
        for (int left = 3; left >= 0; left--) {
            rows(mine).get(0).findViewById(R.id.ll_delete_cmt).performClick();
            answer("Are you sure you want to delete the comment ?", DialogInterface.BUTTON_POSITIVE);
            answer("Comment deleted successfully...", DialogInterface.BUTTON_NEUTRAL);
            waitForRows(mine, left);
        }
        // An empty list shows the no-record text.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.txtv_no_recd).getVisibility());
    }

    @Test
    public void postBeforeTheChurchListCameAsksForAChurch() {
        // The token is replaced before WriteTestimonial starts and Post is pressed at once; after
        // one idle the church message is expected and the screen stays open.
        prefs().edit().putString("token", "expired").commit();
        Activity write = start(WriteTestimonial.class);
        type(write, R.id.w_testimonial, "Grace Church prayed with us every week.");
        write.findViewById(R.id.btn_post).performClick();
        idle();
        assertEquals("Please Select your church and try again...", snackbar(write));
        assertFalse(write.isFinishing());
    }

    @Test
    public void newTestimonialWrittenAndNoChurchRefused() {
        Activity all = fromDrawer(R.id.nav_testimonial);
        shadowOf(all).clickMenuItem(R.id.action_write);
        Activity write = startNext(all);
        Spinner church = write.findViewById(R.id.dropStatus);
        // Waits for the church spinner to be filled with 5 entries.
        waitUntil(() -> church.getAdapter() != null && church.getAdapter().getCount() == 5);

        type(write, R.id.w_testimonial, "Grace Church prayed with us every week.");
        write.findViewById(R.id.btn_post).performClick();
        idle();
        // With the spinner left at its first entry, filled text is still refused with the church
        // message.
        assertEquals("Please Select your church and try again...", snackbar(write));

        church.setSelection(2);
        // Entry 2 is selected and the text is cleared, so this time the refusal asks for the
        // testimonial.
        type(write, R.id.w_testimonial, "");
        write.findViewById(R.id.btn_post).performClick();
        idle();
        assertEquals("Please fill your testimonial and try again...", snackbar(write));

        type(write, R.id.w_testimonial, "Grace Church prayed with us every week.");
        // Focus is placed on the text box before the valid post, which is answered by the success
        // dialog.
        shadowOf(write).setCurrentFocus(write.findViewById(R.id.w_testimonial));
        write.findViewById(R.id.btn_post).performClick();
        answer("Testimonial has been posted successfully...", DialogInterface.BUTTON_NEUTRAL);
        waitUntil(write::isFinishing);

        Activity mine = tap(all, all.findViewById(R.id.myTestimonial));
        waitUntil(() -> "Grace Church prayed with us every week.".equals(cell(mine, 0, R.id.cmt)));
        // The new testimonial is the first own row and lists Grace Church, the church picked at
        // spinner entry 2.
        assertEquals("Grace Church", column(mine, R.id.c_name).get(0));
    }
}
