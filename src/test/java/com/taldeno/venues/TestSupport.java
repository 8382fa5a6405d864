package com.taldeno.venues;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;
import com.chibatching.kotpref.KotprefModel;
import com.taldeno.venues.activities.MainActivity;
import com.taldeno.venues.activities.signup.PinActivity;
import com.taldeno.venues.preferences.GeoLocationPref;
import com.taldeno.venues.preferences.GeoPref;
import com.taldeno.venues.preferences.PinEntryPref;
import com.taldeno.venues.preferences.UserPref;
import com.taldeno.venues.preferences.VenueConfigPref;
import com.taldeno.venues.stub.Host;
import com.taldeno.venues.stub.PEServer;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ActivityReflector;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Base of the app's tests: a fresh backend stand-in and the host's providers for each test. */
public abstract class TestSupport {

    /**
     * A new server is started for each test and stopped after it.
     */
    protected PEServer server;

    /** The test's screens that are resumed / started, to close them when it ends. */
    private final Set<Activity> resumed = new LinkedHashSet<>(), started = new LinkedHashSet<>();

    @Before
    public void startHost() throws Exception {
        // EventBus outlives the test like the other library singletons, and may still wait for an
        // event the last test's looper dropped: each test's process gets a bus of its own.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the static cleared, the next EventBus.getDefault() builds a new bus.
        bus.set(null, null);
        server = Host.startServer();
        Host.installProviders();
        // These callbacks keep both sets current, so stopServer closes only the screens still
        // open.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle state) { }
            public void onActivityStarted(Activity a) { started.add(a); }
            public void onActivityResumed(Activity a) { resumed.add(a); }
            public void onActivityPaused(Activity a) { resumed.remove(a); }
            public void onActivityStopped(Activity a) { started.remove(a); }
            public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    /**
     * Ends the test's process as far as the next test can see it: Robolectric keeps library
     * singletons across tests, so the screens left open are paused and stopped (they leave EventBus
     * and ProcessLifecycleOwner sees the app leave the foreground, without this App reporting it),
     * and the settings that Kotpref holds in memory are cleared.
     */
    @After
    public void stopServer() {
        ProcessLifecycleOwner.get().getLifecycle().removeObserver((LifecycleObserver) RuntimeEnvironment.getApplication());
        // This iterates over copies because pausing and stopping remove the screen from the set
        // being walked. Pause comes before stop, as on a device.
        for (Activity a : new ArrayList<>(resumed)) reflector(ActivityReflector.class, a).performPause();
        for (Activity a : new ArrayList<>(started)) reflector(ActivityReflector.class, a).performStop(true, "stop()");
        // ProcessLifecycleOwner reports the app stopped only after a short delay; a second on the
        // looper lets that pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (KotprefModel prefs : new KotprefModel[] {UserPref.INSTANCE, VenueConfigPref.INSTANCE, PinEntryPref.INSTANCE,
                GeoPref.INSTANCE, GeoLocationPref.INSTANCE}) {
            // Kotpref keeps values in memory across tests, so each model is cleared.
            prefs.clear();
        }
        server.stop();
    }

    /** The member's state as a finished sign-up leaves it on the device. */
    protected static void signedUpAs(String userId) {
        UserPref.INSTANCE.setUserId(userId);
        UserPref.INSTANCE.setSignedUp(true);
    }

    /** Logs the signed-up member in through PIN entry and returns the home screen it opens. */
    protected ActivityController<MainActivity> logIn(String pin) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinActivity.class).putExtra("101", false);
        Activity pinScreen = Robolectric.buildActivity(PinActivity.class, intent).setup().get();
        type(pinScreen, pin);
        // PIN entry's next screen is started as the home screen.
        return Robolectric.buildActivity(MainActivity.class, nextScreen()).setup();
    }

    /** Presses the keypad's keys (numberKeyboard) with the given labels, one after another. */
    protected static void type(Activity screen, String keys) {
        ViewGroup keypad = screen.findViewById(R.id.numberKeyboard);
        // A character with no key of that label makes find return null and the click throw.
        for (char key : keys.toCharArray()) {
            find(keypad, String.valueOf(key)).performClick();
        }
    }

    /** The TextView (or Button) showing exactly the text, or null. */
    protected static TextView find(View view, String text) {
        // contentEquals matches styled text by its characters. The search is depth-first and
        // returns the first match in child order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The screen the app opens next, waiting for it as the host does. */
    protected static Intent nextScreen() throws Exception {
        // A one-slot array, because the lambda can only capture a variable that is not reassigned.
        Intent[] next = new Intent[1];
        await("next screen opened", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main thread until the condition holds, failing the test if it doesn't in 10 s. */
    protected static void await(String what, java.util.function.BooleanSupplier condition) throws Exception {
        assertTrue(what, Host.runUntil(condition, 10000));
    }

    /** The texts of every visible TextView under the view, for checking what a screen shows. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not visible hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
