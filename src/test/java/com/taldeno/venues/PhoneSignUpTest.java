/*
 * Tests the phone sign-up screen as the splash opens it. This covers number entry through the
 * on-screen keypad and its digit grouping, the server checks for unique, shared and unknown
 * numbers, and the member-number step. It also covers the SMS code step, fed either by typing or
 * by the SMS consent broadcast, and the messages for refusals and a stopped server. The helpers
 * read screen state: message chooses between the error and loading texts, and smsPageShown and
 * shownStep read the step pager's scroll offset in device widths. PinTest reuses openSignUp and
 * signUpToPinEntry to reach PIN entry.
 */
package com.taldeno.venues;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.taldeno.venues.activities.signup.PhoneSignUpActivity;
import com.taldeno.venues.activities.signup.PinActivity;
import com.taldeno.venues.activities.signup.SplashActivity;
import com.taldeno.venues.preferences.UserPref;
import com.taldeno.venues.stub.PEServer;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.taldeno.venues.StartTest.assertScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneSignUpTest extends TestSupport {

    /**
     * Shared with PinTest, which expects the same text as a toast when sign-up completion cannot
     * reach the server.
     */
    static final String CONNECTION_ERROR = "Error... Can't connect to server, please try again later";

    /** The sign-up screen as the splash opens it for a new install. */
    static ActivityController<PhoneSignUpActivity> openSignUp() throws Exception {
        // The splash runs first and its started intent builds the sign-up screen. StartTest checks
        // that the splash leaves the device width set, which the step helpers divide by.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Robolectric.buildActivity(PhoneSignUpActivity.class, nextScreen()).setup();
    }

    /** Signs up with Alex's unique number and returns the PIN entry (sign-up mode) it opens. */
    static Intent signUpToPinEntry(PEServer server) throws Exception {
        Activity screen = openSignUp().get();
        type(screen, "0412345678");
        await("SMS code page", () -> smsPageShown(screen));
        type(screen, server.lastSmsCode("0412345678"));
        return nextScreen();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The loading or error message the screen shows, null while it shows none. */
    static String message(Activity screen) {
        TextView error = screen.findViewById(R.id.tvErrorView);   // null while the message block is taken out
        if (error == null) return null;
        // Only an alpha of exactly 1 on the message block counts as the error showing. Any other
        // alpha, including one mid-fade, falls back to the loading text.
        return ((View) error.getParent()).getAlpha() == 1f ? error.getText().toString() : text(screen, R.id.tvLoadingView);
    }

    static boolean smsPageShown(Activity screen) {
        HorizontalScrollView steps = screen.findViewById(R.id.hsvSignUpStep);
        // True from two device widths of scroll onwards, so it can hold while the pager is still
        // moving toward the SMS step, which shownStep reports as page 3.
        return steps.getScrollX() >= 2 * UserPref.INSTANCE.getDeviceWidth();
    }

    /**
     * The step page in view once the screen has run for a second as on a device (the clock advanced
     * a frame at a time, the screen drawn each frame), or -1 while the pager stands between pages.
     */
    static int shownStep(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        // Each frame idles the main looper 16 ms and then draws the whole window, so work tied to
        // drawing runs as well. The 60 frames cover about 960 ms.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(frame));
        }
        int scrollX = ((HorizontalScrollView) screen.findViewById(R.id.hsvSignUpStep)).getScrollX();
        int width = UserPref.INSTANCE.getDeviceWidth();
        // An offset that is an exact multiple of the width gives the page index. With a width of
        // 1080, scrollX 3240 gives 3, while 3000 gives -1.
        return scrollX % width == 0 ? scrollX / width : -1;
    }

    static void delete(Activity screen, int times) {
        // Presses the keypad's DEL key the given number of times; zero presses nothing.
        for (int i = 0; i < times; i++) find(screen.findViewById(R.id.numberKeyboard), "DEL").performClick();
    }

    @Test
    public void uniqueNumberGetsSmsCodeAndOpensPinEntryInSignUpMode() throws Exception {
        Activity screen = openSignUp().get();
        // With nine digits the field groups them as 4, 3 and the rest, and no check starts before
        // the tenth digit.
        type(screen, "041234567");
        assertEquals("0412 345 67", text(screen, R.id.etPhoneNumber));
        assertNull("nothing checked before the number is complete", message(screen));
        type(screen, "8");
        assertEquals("0412 345 678", text(screen, R.id.etPhoneNumber));
        // The tenth digit completes the number and starts the server check at once, so the loading
        // text shows before any answer arrives.
        assertEquals("Checking Mobile Number", message(screen));
        await("SMS code page", () -> smsPageShown(screen));

        // The code is looked up under the +61 form of the number typed as 0412 345 678.
        String code = server.lastSmsCode("+61412345678");
        type(screen, code);
        Intent pin = nextScreen();
        assertScreen(PinActivity.class, pin);
        // The test reads the "101" extra as the sign-up flag and expects the SMS code to be passed
        // on under "102".
        assertTrue("sign-up mode", pin.getBooleanExtra("101", false));
        assertEquals(code, pin.getStringExtra("102"));
        assertEquals("1001", UserPref.INSTANCE.getUserId());
        // The sign-up screen finishes once it hands over to PIN entry.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sharedNumberAsksForMemberNumberAndTakesCodeFromSmsConsent() throws Exception {
        ActivityController<PhoneSignUpActivity> signUp = openSignUp();
        Activity screen = signUp.get();
        type(screen, "0498765432");
        // For this number the server asks for the member number instead of sending a code. The
        // step shows once the checking message clears.
        await("member number step", () -> message(screen) == null);
        assertEquals("member number step in view", 1, shownStep(screen));
        View verify = screen.findViewById(R.id.btnVerifyCmsPlayerId);
        type(screen, "2");
        // With one digit typed the verify button stays hidden.
        assertEquals("hidden below two digits", View.INVISIBLE, verify.getVisibility());
        // Five more digits make 200999, which the server refuses for this phone.
        type(screen, "00999");
        assertEquals("200999", text(screen, R.id.etCmsPlayerId));
        verify.performClick();
        await("member number refused", () -> ("Apologies, this phone number does not match the provided membership number."
                + " Please see Reception Staff at Club").equals(message(screen)));
        // Three deletes leave 200, and typing 456 makes 200456, which the server accepts.
        delete(screen, 3);
        type(screen, "456");
        verify.performClick();
        await("SMS code page", () -> smsPageShown(screen));
        // shownStep lets the pager settle first, so this reads the page it rests on.
        assertEquals("SMS code step in view", 3, shownStep(screen));

        // The host's SMS user consent: Play services' broadcast hands over the consent screen, which returns
        // the message. The same broadcast from a sender without Play services' SEND permission is not heard.
        Intent retrieved = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, new Intent("consent"));
        // Sent before the permission is granted, the broadcast must reach no receiver, so no
        // consent screen starts.
        RuntimeEnvironment.getApplication().sendBroadcast(retrieved);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("nothing started for another sender", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Once the permission is granted, the same broadcast gets through, and the app starts the
        // consent intent it carried.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        RuntimeEnvironment.getApplication().sendBroadcast(retrieved);
        Intent asked = nextScreen();
        assertEquals("consent", asked.getAction());
        // The consent result carries the whole SMS text, and the app must pull the code out of the
        // surrounding words.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE,
                "Your verification code is " + server.lastSmsCode("0498765432") + ". Thanks"));
        assertScreen(PinActivity.class, nextScreen());
        assertEquals("1002", UserPref.INSTANCE.getUserId());
        // Tearing the screen down must unregister the SMS receiver. This is checked by looking for
        // any receiver still filtering on SMS_RETRIEVED_ACTION.
        signUp.pause().stop().destroy();
        assertTrue("SMS receiver unregistered", shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(receiver -> receiver.intentFilter.hasAction(SmsRetriever.SMS_RETRIEVED_ACTION)));
    }

    @Test
    public void refusedNumberWrongCodeAndNoServerShowTheirMessages() throws Exception {
        Activity screen = openSignUp().get();
        // An 11-digit number starting with 61 is grouped 5, 3, 3 and counts as complete.
        type(screen, "61411111111");
        assertEquals("61411 111 111", text(screen, R.id.etPhoneNumber));
        await("unknown number", () -> ("Apologies, your mobile number is not on record.\n"
                + "Please see Reception Staff at Club").equals(message(screen)));
        // Three deletes remove the last group but leave the space before it.
        delete(screen, 3);
        assertEquals("61411 111 ", text(screen, R.id.etPhoneNumber));
        delete(screen, 1);   // a trailing space goes with the digit before it
        assertEquals("61411 11", text(screen, R.id.etPhoneNumber));
        // With the number incomplete again, the refusal message is gone.
        assertNull(message(screen));
        // Seven deletes take the seven digits that remain, with their spaces going along, and
        // empty the field.
        delete(screen, 7);
        type(screen, "61412345678");
        assertEquals("61412 345 678", text(screen, R.id.etPhoneNumber));
        await("SMS code page", () -> smsPageShown(screen));

        // Picks a six-digit code that surely differs from the one the server sent.
        String wrong = server.lastSmsCode("0412345678").equals("000000") ? "111111" : "000000";
        type(screen, wrong);
        await("wrong code", () -> "Sorry, the SMS code was incorrect, please try again".equals(message(screen)));
        // A wrong code keeps the pager resting on the SMS step.
        assertEquals("SMS code step stays in view", 3, shownStep(screen));
        server.stop();
        // Six deletes clear the wrong code before the right one is typed with the server down.
        delete(screen, 6);
        type(screen, server.lastSmsCode("0412345678"));
        await("no server", () -> CONNECTION_ERROR.equals(message(screen)));
    }
}
