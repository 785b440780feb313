/*
 * Checks that the push registration id the app keeps under the "sender" preference ends up on the
 * user's record in server, across a logout and a second login and on a device whose manufacturer
 * name contains a space. It also checks that a token of "expired" during registration leaves
 * Status at "Logout", and that opening a delivered notification starts MainActivity with
 * front-reordering flags. playerIdOf reads the private db map by reflection, so each test compares
 * the stored preference with what the server recorded.
 */
package com.torvatec.timetochurch;

import android.content.Intent;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import server.ChurchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends FeedBase {

    /** The player id the server replacement holds for the user (no endpoint answers it). */
    @SuppressWarnings("unchecked")
    String playerIdOf(String mobile) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, which fails the
        // test instead of returning null; setAccessible is needed because the field is private.
        Field db = ChurchServer.class.getDeclaredField("db");
        db.setAccessible(true);
        // The unchecked cast assumes db maps "users" to a list of JSONObject; a missing "users"
        // key makes the loop throw NullPointerException.
        for (JSONObject user : ((Map<String, List<JSONObject>>) db.get(server)).get("users")) {
            if (user.getString("mobile_no").equals(mobile)) {
                // optString with a null fallback gives null for a user without player_id, which
                // the tests then catch with assertNotNull or assertEquals.
                return user.optString("player_id", null);
            }
        }
        // Also null when no user has this mobile number.
        return null;
    }

    @Test
    public void playerIdRegisteredAfterLoginAndTheSameOnTheNextLaunch() throws Exception {
        home(ANNA, ANNA_PASSWORD);
        String id = prefs().getString("sender", null);
        assertNotNull(id);
        assertEquals(id, playerIdOf(ANNA));

        start(SettingActivity.class).findViewById(R.id.logout).performClick();
        // After logout Ben logs in on the same device, so the same stored sender id must be
        // attached to his record as well.
        home(BEN, BEN_PASSWORD);
        assertEquals(id, playerIdOf(BEN));
    }

    @Test
    public void playerIdRegisteredFromADeviceWhoseMakerHasASpace() throws Exception {
        ShadowBuild.setManufacturer("Some Maker");
        home(ANNA, ANNA_PASSWORD);
        assertNotNull(playerIdOf(ANNA));
        assertEquals(prefs().getString("sender", null), playerIdOf(ANNA));
    }

    @Test
    public void registrationAnsweredTokenExpireSendsTheUserToLogin() {
        ActivityController<MainActivity> main = home(ANNA, ANNA_PASSWORD);
        start(SettingActivity.class).findViewById(R.id.logout).performClick();
        logInAndWait(ANNA, ANNA_PASSWORD);
        // The token is replaced only after a fresh login, so the registration that runs on the
        // later resumes sends this value.
        prefs().edit().putString("token", "expired").commit();
        // Two pause and resume cycles are run, each followed by settle, before Status is checked.
        main.pause().resume();
        settle();
        main.pause().resume();
        settle();
        assertEquals("Logout", prefs().getString("Status", null));
    }

    @Test
    public void openedNotificationBringsMainActivityToTheFront() {
        MainActivity main = openApp().get();
        // Clears intents fired while opening, so getNextStartedActivity returns the one started by
        // the notification.
        shadowOf(main).clearNextStartedActivities();

        OneSignal.deliverNotification("St. Thomas Church", "Mass at 6:30 PM today", true);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Flags are compared exactly, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.getFlags());
    }
}
