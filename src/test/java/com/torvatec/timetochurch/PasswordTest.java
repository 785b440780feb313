/*
 * Tests the forgot, reset and change password screens. tryPassword fills the new and confirmation
 * fields and returns the instant Snackbar through LoginTest.tapForSnackbar. checkPasswordRules
 * runs the rule cases ResetPassword and ChangePassword share; each screen passes its own spaces
 * message and the server error that its wrong PIN or wrong old password brings. The flow tests
 * then check that a changed password works for login and the old one no longer does.
 */
package com.torvatec.timetochurch;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import static com.torvatec.timetochurch.LoginTest.FILL;
import static com.torvatec.timetochurch.LoginTest.tapForSnackbar;
import static com.torvatec.timetochurch.LoginTest.tapDialogOk;
import static com.torvatec.timetochurch.LoginTest.waitForSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PasswordTest extends AppTest {
    /**
     * Lengths 4 and 16 are refused below while 5 and 15 are accepted, so the allowed range is 5 to
     * 15 characters inclusive.
     */
    static final String LENGTH = "Password must contain at least 5 to 15 characters...";
    static final String MISMATCH = "Password & Confirm Password not match...";

    static String tryPassword(Activity screen, String password, String confirmation) {
        type(screen, R.id.new_password, password);
        type(screen, R.id.cn_password, confirmation);
        return tapForSnackbar(screen, R.id.btn_done);
    }

    /** Checks the rules both password screens share; accepted passwords reach the server, which answers the error. */
    static void checkPasswordRules(Activity screen, String spaces, String serverError) {
        // Empty fields get the fill message, not the length one.
        assertEquals(FILL, tryPassword(screen, "", ""));
        assertEquals(LENGTH, tryPassword(screen, "abcd", "abcd"));
        assertEquals(LENGTH, tryPassword(screen, "abcdefghijklmnop", "abcdefghijklmnop"));
        // A space inside a password of valid length gets the screen's own spaces message, worded
        // differently on the two screens.
        assertEquals(spaces, tryPassword(screen, "abc def", "abc def"));
        // Same length, differing only in the last character, so only the mismatch check can refuse
        // it.
        assertEquals(MISMATCH, tryPassword(screen, "abcdef", "abcdeg"));
        // The two boundary lengths pass every client check, so the request reaches the server and
        // its error Snackbar is awaited instead of an instant one.
        for (String accepted : new String[]{"abcde", "abcdefghijklmno"}) {
            tryPassword(screen, accepted, accepted);
            waitForSnackbar(screen, serverError);
        }
    }

    @Test
    public void forgotPasswordThenResetWithLoggedPin() {
        Login login = start(Login.class);
        login.findViewById(R.id.forgotPassword).performClick();
        ForgotPassword forgot = (ForgotPassword) startNext(login);
        type(forgot, R.id.editforgot_num, ANNA);
        forgot.findViewById(R.id.sendForgot).performClick();
        // The dialog's message includes the number typed.
        assertEquals("OTP sent to mobile number " + ANNA + " ...", tapDialogOk());

        ResetPassword reset = (ResetPassword) startNext(forgot);
        // ResetPassword receives the number from ForgotPassword and shows it.
        assertEquals(ANNA, text(reset, R.id.p_number));
        type(reset, R.id.pin, pinFor(ANNA));
        type(reset, R.id.new_password, "fresh123");
        type(reset, R.id.cn_password, "fresh123");
        reset.findViewById(R.id.btn_done).performClick();
        assertEquals("Password changed successfully...", tapDialogOk());
        assertTrue(reset.isFinishing());

        // The new password must now be accepted at login.
        logInAndWait(ANNA, "fresh123");
        assertTrue(prefs().contains("token"));
    }

    @Test
    public void changePasswordChecksOldPassword() {
        logInAndWait(ANNA, ANNA_PASSWORD);
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.changePassword).performClick();
        ChangePassword change = (ChangePassword) startNext(settings);
        type(change, R.id.old_password, "wrong1");
        type(change, R.id.new_password, "fresh123");
        type(change, R.id.cn_password, "fresh123");
        change.findViewById(R.id.btn_done).performClick();
        // The wrong old password is refused by the server; the screen stays open with its fields
        // kept, so only the old password is retyped next.
        waitForSnackbar(change, "The old password is incorrect");

        type(change, R.id.old_password, ANNA_PASSWORD);
        change.findViewById(R.id.btn_done).performClick();
        assertEquals("Password changed successfully...", tapDialogOk());
        assertTrue(change.isFinishing());

        // After the change, the old password is refused and the new one accepted.
        Login refused = logIn(ANNA, ANNA_PASSWORD);
        waitForSnackbar(refused, "Invalid mobile number or password");
        logInAndWait(ANNA, "fresh123");
    }

    @Test
    public void resetPasswordRules() {
        // Started directly with the Mobile Number extra that ForgotPassword passes on.
        ResetPassword reset = start(ResetPassword.class, new Intent(app(), ResetPassword.class).putExtra("Mobile Number", ANNA));
        // With a wrong PIN, accepted passwords reach the server, which answers Invalid PIN.
        type(reset, R.id.pin, "1234");
        checkPasswordRules(reset, "Please fill your new passwrod without Spaces...", "Invalid PIN");
        // Clearing the PIN makes a valid password pair fail with the fill message, so the PIN is a
        // required field.
        type(reset, R.id.pin, "");
        assertEquals(FILL, tryPassword(reset, "abcdef", "abcdef"));
    }

    @Test
    public void changePasswordRules() {
        logInAndWait(ANNA, ANNA_PASSWORD);
        ChangePassword change = start(ChangePassword.class);
        type(change, R.id.old_password, "wrong1");
        checkPasswordRules(change, "Please fill your new password without Spaces...", "The old password is incorrect");
        // Likewise the old password is required: cleared, it gives the fill message.
        type(change, R.id.old_password, "");
        assertEquals(FILL, tryPassword(change, "abcdef", "abcdef"));
    }

    @Test
    public void forgotPasswordNumberChecks() {
        ForgotPassword forgot = start(ForgotPassword.class);
        // Letters and five digits fail as invalid; nine and thirteen digits fail on their digit
        // count.
        String invalid = "Please fill valid mobile number and try again...", ten = "The mobile number must be 10 digits...";
        String[][] cases = {{"", FILL}, {"abcdefghij", invalid}, {"12345", invalid},
                {"123456789", ten}, {"9876543210123", ten}};
        for (String[] c : cases) {
            type(forgot, R.id.editforgot_num, c[0]);
            // The typed value is the assertion message, naming the case that fails.
            assertEquals(c[0], c[1], tapForSnackbar(forgot, R.id.sendForgot));
        }
        type(forgot, R.id.editforgot_num, "1234567890");
        // A well-formed ten-digit number passes the local checks, so the server's not-registered
        // answer is awaited.
        tapForSnackbar(forgot, R.id.sendForgot);
        waitForSnackbar(forgot, "This mobile number is not registered");
    }
}
