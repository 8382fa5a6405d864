/*
 * Tests the splash screen's routing. With nothing stored it opens phone sign-up, finishes, and
 * stores the device width and the venue theme. With a member signed up it opens PIN entry in login
 * mode, and when destroyed early it opens nothing. assertScreen, shared by the other tests,
 * compares a started intent's component class with the expected activity.
 */
package com.taldeno.venues;

import android.app.Activity;
import android.content.Intent;
import com.taldeno.venues.activities.signup.PhoneSignUpActivity;
import com.taldeno.venues.activities.signup.PinActivity;
import com.taldeno.venues.activities.signup.SplashActivity;
import com.taldeno.venues.preferences.UserPref;
import com.taldeno.venues.preferences.VenueConfigPref;
import com.taldeno.venues.stub.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {

    static void assertScreen(Class<? extends Activity> expected, Intent intent) {
        // Compares by class name, so the intent must carry an explicit component; a null component
        // would throw here.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void splashStoresThemeThenOpensSignUpOrPinEntry() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertScreen(PhoneSignUpActivity.class, nextScreen());
        assertTrue(splash.isFinishing());
        assertTrue(UserPref.INSTANCE.getDeviceWidth() > 0);
        // GetVenueThemeJob stores the venue's texts, its "\n" turned into a line break.
        await("venue theme stored", () -> VenueConfigPref.INSTANCE.getLoginPageBottomText()
                .equals("Forgot your PIN?\nSee Reception Staff at Club"));

        signedUpAs("1001");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent pin = nextScreen();
        assertScreen(PinActivity.class, pin);
        assertFalse("login mode", pin.getBooleanExtra("101", true));

        // Left before its time is up, the splash opens nothing.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        // Gives any start 1500 ms of looper time, so a delayed start that the destroyed splash did
        // not cancel would show up here.
        assertFalse("nothing opened", Host.runUntil(() ->
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null, 1500));
    }
}
