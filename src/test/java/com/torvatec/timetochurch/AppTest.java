/*
 * Base for Robolectric tests. For each test it starts a fresh ChurchServer on port 0, so the
 * system picks a free port, and points Utils.serverUrl at it so the app's requests go there.
 * System.out is duplicated into an in-memory log for the length of the test, which lets pinFor
 * read what the server prints. The helpers build activities, follow the intent one activity
 * started, fill and read views, and pump the main looper until a condition holds.
 */
package com.torvatec.timetochurch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvatec.timetochurch.GlobalClass.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ChurchServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the church server replacement on a free port for each test, points the app at it, and
 * drives the app's screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Mobile numbers and passwords passed to logIn. BibleDonationTest expects ANNA to have
     * donations and BEN to have none.
     */
    protected static final String ANNA = "9876543210", ANNA_PASSWORD = "anna123";
    protected static final String BEN = "9876543211", BEN_PASSWORD = "ben123";
    protected static final String CARA = "9876543212", CARA_PASSWORD = "cara123";

    protected ChurchServer server;
    private PrintStream systemOut;
    /**
     * Collects everything written to System.out during one test. JUnit creates a new instance per
     * test, so each test starts with an empty log.
     */
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();

    @Before
    public void startServer() throws Exception {
        // Saved before it is replaced so that stopServer can restore it; otherwise later tests
        // would keep writing into this test's log.
        systemOut = System.out;
        final PrintStream log = new PrintStream(serverLog, true);
        // Copies every byte both to the real console and to the log. Autoflush keeps the log
        // current when pinFor reads it.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                systemOut.write(b);
                log.write(b);
            }
        }, true));
        server = ChurchServer.start(0);
        Utils.serverUrl = "http://localhost:" + server.getPort();
    }

    @After
    public void stopServer() {
        // The server is stopped before output is restored, so anything it prints while shutting
        // down is still captured.
        server.stop();
        System.setOut(systemOut);
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    /** Runs the main looper, where Volley delivers, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // A 15-second wall-clock deadline; once it passes, the assertion fails the test with
        // "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks queued on the main looper. The short sleep between rounds gives the
            // server and network threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more round after the condition holds, so work posted alongside the change that
        // satisfied it also runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets delayed work (the lists' 3000 ms page fetch) run. */
    protected static void idleFor(long millis) {
        // Advances the main looper's clock and runs the tasks that fall due within it; for
        // example, idleFor(3000) releases a task posted with a 3000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(app(), activityClass));
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup drives the activity through create, start and resume and makes it visible, so its
        // views can be read at once.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Starts the activity that the given one asked for last. */
    protected static Activity startNext(Activity from) {
        // Each call takes the started intent off the shadow's queue, so a second call returns the
        // following start, or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        try {
            // Requires an explicit intent naming its component class.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts the app from its launcher: MainActivity shows the splash, which closes after 2 s, and
     * MainActivity resumes.
     */
    protected static ActivityController<MainActivity> openApp() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final Activity splash = startNext(main.get());
        waitUntil(splash::isFinishing);
        // Pausing and resuming mimics the user returning to MainActivity once the splash has
        // finished.
        return main.pause().resume();
    }

    /** Logs in through the Login screen. */
    protected static Login logIn(String mobile, String password) {
        Login login = start(Login.class);
        type(login, R.id.editMobile, mobile);
        type(login, R.id.editPassword, password);
        // Only sends the request. logInAndWait then waits for Login to finish, which is how a
        // completed login shows.
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    protected static void logInAndWait(String mobile, String password) {
        final Login login = logIn(mobile, password);
        waitUntil(login::isFinishing);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the Snackbar the activity shows, or null. */
    protected static String snackbar(Activity activity) {
        // Searches the whole window's decor view, so a Snackbar attached anywhere in the activity
        // is found.
        View v = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** The last PIN the server's SMS stand-in wrote for this number. */
    protected String pinFor(String mobile) {
        // The number is placed into the pattern as it stands. The loop keeps the last match, so if
        // the log holds "SMS to X: 1111" and later "SMS to X: 2222", the result is "2222". If
        // there is no match, the result is null.
        Matcher m = Pattern.compile("SMS to " + mobile + ": (\\d+)").matcher(serverLog.toString());
        String pin = null;
        while (m.find()) {
            pin = m.group(1);
        }
        return pin;
    }
}
