package com.torvatec.timetochurch;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the gallery, video, bible, donation and music tests. */
abstract class MediaTestBase extends AppTest {

    /** Logs in and opens the app at its feed. */
    static MainActivity home(String mobile, String password) {
        logInAndWait(mobile, password);
        final MainActivity main = openApp().get();
        waitUntil(() -> list(main).getAdapter().getItemCount() > 0);
        return main;
    }

    /** Taps a drawer item and starts the screen it asks for. */
    static Activity drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return startNext(main);
    }

    static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    /** The row at this position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls down row by row, letting the list load its next pages, to the row showing the text. */
    static View row(final RecyclerView list, String text) {
        for (int i = 0; ; i++) {
            if (i >= list.getAdapter().getItemCount()) {
                idleFor(3000);
                final int seen = i;
                waitUntil(() -> list.getAdapter().getItemCount() > seen);
            }
            View row = row(list, i);
            if (shows(row, text)) {
                return row;
            }
        }
    }

    /** Scrolls to the end, so that the list puts its loading row there and asks for the next page. */
    static View scrollToEnd(RecyclerView list) {
        return row(list, list.getAdapter().getItemCount() - 1);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
