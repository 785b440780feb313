package com.torvatec.timetochurch;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.torvatec.timetochurch.GlobalClass.Utils;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** The home screen after a login, its feed rows, dialogs and the app's requests in flight. */
public abstract class FeedBase extends AppTest {
    private static final AtomicInteger inFlight = new AtomicInteger();
    private static RequestQueue watched;

    /**
     * Logs in and comes back to MainActivity twice: the first resume registers the push id, runs
     * the live check and loads the feed, the second loads it again.
     */
    protected static ActivityController<MainActivity> home(String mobile, String password) {
        ActivityController<MainActivity> main = openApp();
        logInAndWait(mobile, password);
        watchRequests();
        main.pause().resume();
        settle();
        main.pause().resume();
        settle();
        return main;
    }

    /** Counts the app's Volley requests from queued to delivered. */
    private static void watchRequests() {
        try {
            Field f = Utils.class.getDeclaredField("requestQueue");
            f.setAccessible(true);
            RequestQueue queue = (RequestQueue) f.get(null);
            if (queue != watched) {
                watched = queue;
                queue.addRequestEventListener((request, event) -> {
                    if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                        inFlight.incrementAndGet();
                    } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                        inFlight.decrementAndGet();
                    }
                });
            }
            inFlight.set(0);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until every request the app sent has been answered and handled. */
    protected static void settle() {
        waitUntil(() -> inFlight.get() <= 0);
    }

    protected static RecyclerView list(android.app.Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /** The row shown at the position, after scrolling to it. */
    protected static View row(android.app.Activity activity, int position) {
        RecyclerView list = list(activity);
        list.scrollToPosition(position);
        waitUntil(() -> {
            idleFor(20);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Pulls the list down as the user does, which calls the refresh listener. */
    protected static void pullToRefresh(android.app.Activity activity) {
        try {
            SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Types into the text box of the dialog shown last and presses its positive button. */
    protected static void answerDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            EditText box = find(dialog.getWindow().getDecorView(), EditText.class);
            box.setText(text);
        }
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog shown last. */
    protected static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Asks the server replacement directly, with the app's stored token. */
    protected static String askServer(String path, String jsonBody) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Utils.serverUrl + path).openConnection();
            c.setRequestProperty("Authorization", "Bearer " + prefs().getString("token", "0"));
            if (jsonBody != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
