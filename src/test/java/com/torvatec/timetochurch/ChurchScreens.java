package com.torvatec.timetochurch;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Helpers for the drawer's screens: their lists, paging and dialogs. */
public abstract class ChurchScreens extends AppTest {

    /** Logs ANNA in, opens the app and taps the drawer item; returns the screen it started. */
    protected static Activity fromDrawer(int item) {
        logInAndWait(ANNA, ANNA_PASSWORD);
        MainActivity main = openApp().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return startNext(main);
    }

    /** Taps the view and starts the screen that the tap asked for. */
    protected static Activity tap(Activity from, View v) {
        v.performClick();
        return startNext(from);
    }

    protected static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    /** The list's rows, each made and bound by the screen's own adapter. */
    @SuppressWarnings("unchecked")
    protected static List<View> rows(Activity a) {
        RecyclerView rv = list(a);
        RecyclerView.Adapter<RecyclerView.ViewHolder> ad = rv.getAdapter();
        List<View> l = new ArrayList<>();
        for (int i = 0; i < ad.getItemCount(); i++) {
            RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(i));
            ad.bindViewHolder(h, i);
            l.add(h.itemView);
        }
        return l;
    }

    /** The text of the given view in each row (null in a loading row). */
    protected static List<String> column(Activity a, int id) {
        List<String> l = new ArrayList<>();
        for (View row : rows(a)) {
            TextView t = row.findViewById(id);
            l.add(t == null ? null : t.getText().toString());
        }
        return l;
    }

    /** The text of the given view in that row, or null while there is no such row. */
    protected static String cell(Activity a, int row, int id) {
        List<String> l = column(a, id);
        return row < l.size() ? l.get(row) : null;
    }

    protected static void waitForRows(Activity a, int n) {
        waitUntil(() -> list(a).getAdapter().getItemCount() == n);
    }

    /**
     * Brings the last row on screen. The rows are laid out afresh each time, so the screen's
     * scroll listener sees them even when the first page came before the list had its size.
     */
    protected static void toEnd(RecyclerView rv) {
        rv.getLayoutManager().removeAllViews();
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
    }

    /** Scrolls to the last row until the list holds n rows and no loading row. */
    protected static void scrollUntil(Activity a, int n) {
        RecyclerView rv = list(a);
        waitUntil(() -> {
            toEnd(rv);
            idleFor(500);
            RecyclerView.Adapter<?> ad = rv.getAdapter();
            return ad.getItemCount() == n && ad.getItemViewType(n - 1) == ad.getItemViewType(0);
        });
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String message(Dialog d) {
        TextView t = d == null ? null : d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    /** Waits for the alert with this message and presses its button. */
    protected static void answer(String message, int button) {
        waitUntil(() -> message.equals(message(dialog())));
        ((android.support.v7.app.AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    /** Types into the latest dialog's text field and presses its button. */
    protected static void typeInDialog(String text, int button) {
        edit(dialog().getWindow().getDecorView()).setText(text);
        ((android.support.v7.app.AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    protected static void idle() {
        idleFor(0);
    }

    private static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = edit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }
}
