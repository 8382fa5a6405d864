/*
 * Tests the PIN screen in both modes it opens in: completing sign-up after the phone steps, and
 * logging in a member who is already signed up. A wrong PIN or a stopped server must reset the
 * entry and leave the member without sign-up or token. The right PIN must store the profile, the
 * token and today's login day before opening home. The biometric paths are driven through
 * Robolectric's biometric shadows. RequestsTest reuses openLogin.
 */
package com.taldeno.venues;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.view.View;
import com.taldeno.venues.activities.MainActivity;
import com.taldeno.venues.activities.signup.PinActivity;
import com.taldeno.venues.preferences.PinEntryPref;
import com.taldeno.venues.preferences.UserPref;
import com.taldeno.venues.preferences.VenueConfigPref;
import com.taldeno.venues.stub.Host;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.taldeno.venues.PhoneSignUpTest.text;
import static com.taldeno.venues.StartTest.assertScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinTest extends TestSupport {

    /** PIN entry in login mode, as the splash opens it for a signed-up member. */
    static Activity openLogin() {
        // The tests treat the "101" extra set to false as login mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinActivity.class).putExtra("101", false);
        return Robolectric.buildActivity(PinActivity.class, intent).setup().get();
    }

    /** After a PIN is sent, the entry shows again (empty) once the answer is handled. */
    static boolean entryShown(Activity pin) {
        // Both conditions must hold: the entry view shown and the progress bar gone. Together they
        // mean the answer to the sent PIN has been handled, not just that the entry is on screen.
        return pin.findViewById(R.id.rlPinView).getVisibility() == View.VISIBLE
                && pin.findViewById(R.id.progressBar).getVisibility() == View.GONE;
    }

    @Test
    public void pinCompletesSignUpAndOpensHome() throws Exception {
        // Reaches PIN entry through the real phone sign-up steps, so the member and SMS code are
        // the ones that sign-up left.
        Activity pin = Robolectric.buildActivity(PinActivity.class, PhoneSignUpTest.signUpToPinEntry(server)).setup().get();
        assertEquals("Enter your Member Pin Code\nto Complete Sign Up", text(pin, R.id.tvEnterPin));
        // The fourth digit sends the PIN without a confirm key. The server refuses 9999, and the
        // member stays not signed up.
        type(pin, "9999");
        await("wrong PIN resets the entry", () -> entryShown(pin));
        assertEquals("", text(pin, R.id.pinCodeEntryView));
        assertFalse(UserPref.INSTANCE.isSignedUp());

        // 1234 is the PIN the server accepts for member 1001.
        type(pin, "1234");
        assertScreen(MainActivity.class, nextScreen());
        assertTrue(UserPref.INSTANCE.isSignedUp());
        assertEquals("Alex", UserPref.INSTANCE.getFirstName());
        assertFalse(UserPref.INSTANCE.getAuthToken().isEmpty());
        assertTrue(PinEntryPref.INSTANCE.getHasLoggedInToday());
        // The day key is today's date in the dd/MM/yyyy pattern, formatted in the default locale
        // and time zone.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), PinEntryPref.INSTANCE.getDayStringKey());
    }

    @Test
    public void wrongLoginPinResetsTheEntryAndSaysSo() throws Exception {
        // The member is marked signed up without a token, and a refused login must not leave one.
        signedUpAs("1001");
        Activity pin = openLogin();
        type(pin, "12");
        find(pin.findViewById(R.id.numberKeyboard), "DEL").performClick();
        type(pin, "99");
        // The key presses 1, 2, DEL, 9, 9 leave 199, since DEL removes only the last digit.
        assertEquals("199", text(pin, R.id.pinCodeEntryView));
        // The fourth digit sends 1999, which is refused.
        type(pin, "9");
        await("entry reset", () -> entryShown(pin));
        assertEquals("", text(pin, R.id.pinCodeEntryView));
        assertEquals("Incorrect PIN , Please try again", ShadowToast.getTextOfLatestToast());
        // No screen starts for a refused PIN.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(UserPref.INSTANCE.getAuthToken().isEmpty());
    }

    @Test
    public void signUpCompletionWithoutServerResetsTheEntryAndSaysSo() throws Exception {
        Activity pin = Robolectric.buildActivity(PinActivity.class, PhoneSignUpTest.signUpToPinEntry(server)).setup().get();
        // The server stops after the PIN screen is built but before the PIN is sent.
        server.stop();
        type(pin, "1234");
        await("entry reset", () -> entryShown(pin));
        assertEquals("", text(pin, R.id.pinCodeEntryView));
        assertEquals(PhoneSignUpTest.CONNECTION_ERROR, ShadowToast.getTextOfLatestToast());
        assertFalse(UserPref.INSTANCE.isSignedUp());
    }

    @Test
    public void biometricsCancelledAfterSignUpStillOpenHomeAndBiometricLoginLogsInOnce() throws Exception {
        ShadowBiometricManager device = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        device.setCanAuthenticate(true);
        // The shadow reports strong biometrics as available. The venue flag set next is needed as
        // well.
        device.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        // The venue offers biometrics; the PIN screen learns it from its own theme fetch.
        server.editVenue(venue -> venue.getAsJsonObject("venueAppFeatures").addProperty("enableBiometrics", true));
        Intent signUpPin = PhoneSignUpTest.signUpToPinEntry(server);
        Activity pin = Robolectric.buildActivity(PinActivity.class, signUpPin).setup().get();
        // Waiting for the flag to be stored keeps the PIN from being sent before the screen knows
        // biometrics are on.
        await("theme applied", VenueConfigPref.INSTANCE::getEnableBiometrics);

        type(pin, "1234");
        // After the right PIN, the app offers biometric set-up in a dialog with an Enable button
        // instead of opening home straight away.
        await("asked to set up biometrics", () -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Enable") != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Enable").performClick();
        await("biometric prompt to set up", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // Cancelling the set-up prompt must still open home.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        assertScreen(MainActivity.class, nextScreen());

        // A member who opted in is asked at once; the prompt's success logs in with the saved PIN, once.
        UserPref.INSTANCE.setDidOptInBiometrics(true);
        openLogin();
        await("biometric prompt to log in", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertScreen(MainActivity.class, nextScreen());
        // Runs the looper up to 2000 ms more and expects no second start, so a success that logs
        // in twice fails here.
        assertFalse("home opened once", Host.runUntil(() ->
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null, 2000));
    }
}
