/*
 * Checks the notice board, the about-church screen with its management list, and the message list
 * with one message opened. Each screen is reached through fromDrawer. The lists are scrolled until
 * seven rows show, which reaches past the first page, and then each column of texts is compared
 * with the data the server holds.
 */
package com.torvatec.timetochurch;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class BoardTest extends ChurchScreens {

    @Test
    public void noticeBoardPastPageOne() {
        Activity board = fromDrawer(R.id.nav_n_board);
        // Seven rows take the list past its first page.
        scrollUntil(board, 7);
        assertEquals(Arrays.asList("Office closed on Monday", "Car parking", "Catechism fees", "Volunteers needed", "New mass timings",
                "Library books", "Census forms"), column(board, R.id.title));
        assertEquals("The parish office is closed on Monday for staff training.", column(board, R.id.disc).get(0));
        // Dates are shown relative to now: the newest notice reads "5 hours ago" and the seventh
        // reads "1 month ago".
        assertEquals("5 hours ago", column(board, R.id.date).get(0));
        assertEquals("1 month ago", column(board, R.id.date).get(6));
        List<View> rows = rows(board);
        // The first notice's image frame is hidden, while the second's is shown.
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.fl_img).getVisibility());
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.fl_img).getVisibility());
    }

    @Test
    public void aboutTheChurchAndItsManagement() {
        Activity about = fromDrawer(R.id.nav_about);
        // Waits for the church name, which shows that the response has been applied before the
        // other fields are read.
        waitUntil(() -> "St. Thomas Church".equals(text(about, R.id.c_name)));
        assertEquals(View.VISIBLE, about.findViewById(R.id.ll_about).getVisibility());
        assertEquals(Arrays.asList("Catholic", "1952", "Fr. George Varghese", "1", "Kochi", "0484 221 5566"),
                Arrays.asList(text(about, R.id.c_type), text(about, R.id.c_orgY), text(about, R.id.c_head), text(about, R.id.c_nofmem),
                        text(about, R.id.c_city), text(about, R.id.c_contactNo)));
        assertEquals("St. Thomas Church has served the people of Fort Kochi since 1952. Mass is held every day at 6:30 AM and on Sundays at 7:00 AM and 9:30 AM.",
                text(about, R.id.abt_church));

        // Tapping the management entry opens the next activity, which lists three people in order.
        Activity mgmt = tap(about, about.findViewById(R.id.mgmt_detail));
        waitForRows(mgmt, 3);
        assertEquals(Arrays.asList("Fr. George Varghese", "Mary Kurian", "Thomas Paul"), column(mgmt, R.id.name));
        assertEquals(Arrays.asList("Parish priest since 2015.", "Secretary of the parish council.", "Treasurer."), column(mgmt, R.id.about_mng));
    }

    @Test
    public void messagesPastPageOneAndOneOpened() {
        Activity messages = fromDrawer(R.id.nav_message);
        scrollUntil(messages, 7);
        assertEquals("Mass today at 6:30 PM will be led by the bishop.", column(messages, R.id.msg_description).get(0));
        assertEquals("Welcome to the St. Thomas Church app.", column(messages, R.id.msg_description).get(6));
        // The message sent 30 days ago is split into a day field ("dd") and a month-and-year field
        // ("MMM yyyy").
        LocalDate sent = LocalDate.now().minusDays(30);
        assertEquals(sent.format(DateTimeFormatter.ofPattern("dd")), column(messages, R.id.msg_date).get(6));
        assertEquals(sent.format(DateTimeFormatter.ofPattern("MMM yyyy")), column(messages, R.id.msg_yymm).get(6));

        // Opening the seventh row must show the same text and the same split date on the detail
        // screen.
        Activity detail = tap(messages, rows(messages).get(6));
        waitUntil(() -> "Welcome to the St. Thomas Church app.".equals(text(detail, R.id.message)));
        assertEquals(sent.format(DateTimeFormatter.ofPattern("dd")), text(detail, R.id.msg_date));
        assertEquals(sent.format(DateTimeFormatter.ofPattern("MMM yyyy")), text(detail, R.id.msg_yymm));
    }
}
