/*
 * Robolectric tests of the app open and close states sent to the stub server. Each state is tagged
 * with LOGGED_OUT before sign-up, or with the member's id after a PIN login. APP_CLOSE follows
 * only once every screen has stopped and the background delay has passed.
 */
package com.taldeno.venues;

import android.content.Intent;
import android.os.Looper;
import com.google.gson.JsonObject;
import com.taldeno.venues.activities.MainActivity;
import com.taldeno.venues.activities.signup.PinActivity;
import com.taldeno.venues.activities.signup.SplashActivity;
import com.taldeno.venues.stub.Host;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest extends TestSupport {

    /** "userId EVENT" for each app state the server recorded. */
    private List<String> states() {
        List<String> out = new ArrayList<>();
        for (JsonObject state : server.appStates()) {
            out.add(state.get("userId").getAsString() + " " + state.get("eventType").getAsString());
        }
        return out;
    }

    /** ProcessLifecycleOwner reports the stop 700 ms after the last screen stops. */
    private static void backgroundDelayPasses() {
        // Idling for one second moves the looper clock past that 700 ms delay, so the background
        // stop is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void appOpenAndCloseAreReportedForALoggedOutDevice() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Comparing with a one-item list also checks that nothing besides the logged-out open was
        // sent.
        await("APP_OPEN recorded", () -> states().equals(List.of("LOGGED_OUT APP_OPEN")));
        // Stopping the only screen and letting the delay pass puts the app in the background,
        // which produces APP_CLOSE.
        splash.pause().stop();
        backgroundDelayPasses();
        await("APP_CLOSE recorded", () -> states().equals(List.of("LOGGED_OUT APP_OPEN", "LOGGED_OUT APP_CLOSE")));
    }

    @Test
    public void signedInMemberReportsUnderOwnId() throws Exception {
        // The device is signed up as member 1001 before the PIN screen opens, so later states
        // carry that id.
        signedUpAs("1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinActivity.class).putExtra("101", false);
        ActivityController<PinActivity> pin = Robolectric.buildActivity(PinActivity.class, intent).setup();
        type(pin.get(), "1234");
        // Typing the PIN starts the next screen, and the home screen is built from that intent.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, nextScreen()).setup();
        // Both screens must be stopped before the process counts as being in the background.
        pin.pause().stop();
        home.pause().stop();
        backgroundDelayPasses();
        // Only contains is checked, since the open state may still arrive later through its retry.
        await("APP_CLOSE recorded for the member", () -> states().contains("1001 APP_CLOSE"));
        // The open met the server before the login and is retried; its retry is let land here, not in the next test.
        Host.runUntil(() -> states().contains("1001 APP_OPEN"), 5000);
    }
}
