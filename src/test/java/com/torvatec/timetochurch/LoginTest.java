/*
 * Exercises the login screen against the test server: a successful login from the launcher, a
 * refused password, required-field checks, Back on login, and an unverified number that goes
 * through PIN verification. The static helpers are shared with other tests. tapForSnackbar tells
 * an instant client-side refusal apart from a server answer by first letting any Snackbar still on
 * screen time out.
 */
package com.torvatec.timetochurch;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {
    /**
     * Client-side refusal text for missing input; PasswordTest reuses it for its screens.
     */
    static final String FILL = "Please fill required fields and try again...";

    /** Lets the last Snackbar time out, taps the button and returns the Snackbar shown at once (a refusal, before any server answer). */
    static String tapForSnackbar(Activity activity, int button) {
        // Four seconds of looper time lets a Snackbar from an earlier tap time out, so both the
        // assertNull and the text returned below belong to this tap.
        idleFor(4000);
        assertNull(snackbar(activity));
        activity.findViewById(button).performClick();
        idleFor(1000);
        return snackbar(activity);
    }

    /** Waits for the screen's Snackbar to say the text (a server answer). */
    static void waitForSnackbar(Activity activity, String text) {
        waitUntil(() -> text.equals(snackbar(activity)));
    }

    /** Waits for the screen's message dialog and taps its OK; returns the message. */
    static String tapDialogOk() {
        // Waits until the latest dialog is a showing AlertDialog, so that a dialog from an earlier
        // step, or one of another kind, is not taken.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The neutral button serves as OK; idling afterwards runs the click's effects before the
        // caller checks whether the screen finished.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleFor(0);
        return message;
    }

    /**
     * The NavigationView's first header holds the name, email and church spinner that the tests
     * read.
     */
    static View drawerHeader(Activity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    @Test
    public void loginFromLauncherLoadsFeedAndDrawer() {
        ActivityController<MainActivity> main = openApp();
        // Login is built from the intent MainActivity recorded, as in LaunchTest, and is not
        // started directly.
        Login login = (Login) startNext(main.get());
        type(login, R.id.editMobile, ANNA);
        type(login, R.id.editPassword, ANNA_PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(login::isFinishing);
        // Success is seen through stored preferences: the FromLogin flag, and a ProfileURL joining
        // localhost, the test server's port and the user's media path, with no scheme.
        assertTrue(prefs().getBoolean("FromLogin", false));
        assertEquals("localhost:" + server.getPort() + "/media/user-1.png", prefs().getString("ProfileURL", null));

        // Pause and resume make MainActivity react to the new session; the feed and church spinner
        // then fill asynchronously, hence the waitUntil before the counts are read.
        main.pause().resume();
        RecyclerView feed = main.get().findViewById(R.id.recyclerView);
        Spinner churches = drawerHeader(main.get()).findViewById(R.id.spnr_church);
        waitUntil(() -> feed.getAdapter().getItemCount() > 0 && churches.getAdapter() != null);
        assertEquals(5, feed.getAdapter().getItemCount());
        assertEquals("Anna Joseph", ((TextView) drawerHeader(main.get()).findViewById(R.id.name)).getText().toString());
        assertEquals("anna@example.com", ((TextView) drawerHeader(main.get()).findViewById(R.id.emailid)).getText().toString());
        assertEquals(2, churches.getAdapter().getCount());
        assertEquals("St. Thomas Church", churches.getSelectedItem());
    }

    @Test
    public void refusedPasswordShowsServerError() {
        Login login = logIn(ANNA, "wrong1");
        // The Snackbar comes only after the server answers, so the test waits for any Snackbar
        // first and then compares its text.
        waitUntil(() -> snackbar(login) != null);
        assertEquals("Invalid mobile number or password", snackbar(login));
        assertFalse(login.isFinishing());
        assertFalse(prefs().contains("token"));
    }

    @Test
    public void emptyFieldsRefused() {
        Login login = start(Login.class);
        // First case: password filled and mobile empty. Second case: mobile filled and password
        // only spaces, which must get the same refusal as an empty field.
        type(login, R.id.editPassword, ANNA_PASSWORD);
        assertEquals(FILL, tapForSnackbar(login, R.id.btnLogin));
        type(login, R.id.editMobile, ANNA);
        type(login, R.id.editPassword, "   ");
        assertEquals(FILL, tapForSnackbar(login, R.id.btnLogin));
        assertFalse(login.isFinishing());
    }

    /** Records whether Back closes the whole task, which Robolectric does not model. */
    public static class ClosingLogin extends Login {
        /**
         * Set by the override below before the real finishAffinity runs, so the test can read it
         * after Back.
         */
        boolean closedTask;

        @Override
        public void finishAffinity() {
            closedTask = true;
            super.finishAffinity();
        }
    }

    @Test
    public void backOnLoginLeavesApp() {
        ClosingLogin login = Robolectric.buildActivity(ClosingLogin.class).setup().get();
        // Back on login must call finishAffinity, closing the whole task instead of returning to
        // MainActivity.
        login.onBackPressed();
        assertTrue(login.closedTask);
    }

    @Test
    public void unverifiedNumberVerifiedWithLoggedPin() {
        Login login = logIn(CARA, CARA_PASSWORD);
        // An unverified number makes Login start OTP_verification instead of finishing; the intent
        // carries the number under the key Mobile Number.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        OTP_verification otp = (OTP_verification) startNext(login);
        assertEquals(CARA, otp.getIntent().getStringExtra("Mobile Number"));
        type(otp, R.id.editOTP_num, pinFor(CARA));
        otp.findViewById(R.id.otpVerification).performClick();
        assertEquals("Your process successfully done...", tapDialogOk());
        assertTrue(otp.isFinishing());

        // The same Login screen, still open with its fields as typed, now logs in and stores a
        // token.
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(login::isFinishing);
        assertTrue(prefs().contains("token"));
    }
}
