/*
 * Checks that opening the app with no stored session makes MainActivity start Login next, as read
 * from the shadow's record of started activities.
 */
package com.torvatec.timetochurch;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    @Test
    public void splashThenLoginWithoutSession() {
        MainActivity main = openApp().get();
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
