package com.taldeno.venues;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.taldeno.venues.activities.MainActivity;
import com.taldeno.venues.activities.signup.PinActivity;
import com.taldeno.venues.preferences.PinEntryPref;
import com.taldeno.venues.preferences.UserPref;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinActivity.class).putExtra("101", false);
        return Robolectric.buildActivity(PinActivity.class, intent).setup().get();
    }

    /** After a PIN is sent, the entry shows again (empty) once the answer is handled. */
    static boolean entryShown(Activity pin) {
        return pin.findViewById(R.id.rlPinView).getVisibility() == View.VISIBLE
                && pin.findViewById(R.id.progressBar).getVisibility() == View.GONE;
    }

    @Test
    public void pinCompletesSignUpAndOpensHome() throws Exception {
        Activity pin = Robolectric.buildActivity(PinActivity.class, PhoneSignUpTest.signUpToPinEntry(server)).setup().get();
        assertEquals("Enter your Member Pin Code\nto Complete Sign Up", text(pin, R.id.tvEnterPin));
        type(pin, "9999");
        await("wrong PIN resets the entry", () -> entryShown(pin));
        assertEquals("", text(pin, R.id.pinCodeEntryView));
        assertFalse(UserPref.INSTANCE.isSignedUp());

        type(pin, "1234");
        assertScreen(MainActivity.class, nextScreen());
        assertTrue(UserPref.INSTANCE.isSignedUp());
        assertEquals("Alex", UserPref.INSTANCE.getFirstName());
        assertFalse(UserPref.INSTANCE.getAuthToken().isEmpty());
        assertTrue(PinEntryPref.INSTANCE.getHasLoggedInToday());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), PinEntryPref.INSTANCE.getDayStringKey());
    }

    @Test
    public void wrongLoginPinResetsTheEntryAndSaysSo() throws Exception {
        signedUpAs("1001");
        Activity pin = openLogin();
        type(pin, "12");
        find(pin.findViewById(R.id.numberKeyboard), "DEL").performClick();
        type(pin, "99");
        assertEquals("199", text(pin, R.id.pinCodeEntryView));
        type(pin, "9");
        await("entry reset", () -> entryShown(pin));
        assertEquals("", text(pin, R.id.pinCodeEntryView));
        assertEquals("Incorrect PIN , Please try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(UserPref.INSTANCE.getAuthToken().isEmpty());
    }
}
