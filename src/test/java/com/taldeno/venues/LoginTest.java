/*
 * Signs member 1001 up, logs in with PIN 1234, checks the stored first name and auth token, and
 * then gets the home screen the login leaves.
 */
package com.taldeno.venues;

import com.taldeno.venues.activities.MainActivity;
import com.taldeno.venues.preferences.UserPref;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport {

    @Test
    public void pinLogsInAndStoresTheProfile() throws Exception {
        signedUpAs("1001");
        ActivityController<MainActivity> home = logIn("1234");
        assertEquals("Alex", UserPref.INSTANCE.getFirstName());
        assertFalse(UserPref.INSTANCE.getAuthToken().isEmpty());
        // Getting the activity confirms the login ends on a built home screen.
        home.get();
    }
}
