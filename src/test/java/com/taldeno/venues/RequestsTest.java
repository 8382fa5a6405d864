/*
 * Tests the app's request handling. It checks the headers the app's own OkHttp client adds, the
 * return to PIN entry when home's token is refused, and the PIN screen's connection banners for a
 * lost network and for a failed request. The header test builds the client and service from
 * NetModule directly and records each request as it is sent.
 */
package com.taldeno.venues;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import com.taldeno.venues.activities.MainActivity;
import com.taldeno.venues.activities.signup.PinActivity;
import com.taldeno.venues.dagger.module.NetModule;
import com.taldeno.venues.preferences.UserPref;
import com.taldeno.venues.rest.PEService;
import com.taldeno.venues.rest.request.LoginBody;
import com.taldeno.venues.utilities.Installation;
import java.util.ArrayList;
import java.util.List;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.taldeno.venues.StartTest.assertScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest extends TestSupport {

    @Test
    public void requestsCarryInstallIdAndTheTokenOnlyOnceSignedUp() throws Exception {
        // The app's own client, with a look at each request as it goes out.
        List<Request> sent = new ArrayList<>();
        NetModule net = new NetModule();
        // A network interceptor sees each request after the client's application interceptors have
        // run, so it records the headers as they go out.
        OkHttpClient client = net.provideOkHttpClient().newBuilder().addNetworkInterceptor(chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        }).build();
        PEService api = net.providePEService(net.provideRetrofit(client));

        // Logs in with no user stored, so this request carries no token.
        String token = api.userLogin("1001", new LoginBody("1234")).execute().body().getAuthToken();
        UserPref.INSTANCE.setUserId("1001");
        UserPref.INSTANCE.setAuthToken(token);
        // With a token stored but sign-up not complete, the token is not sent and the server
        // answers 401.
        assertEquals("token withheld until sign-up completes", 401, api.getUserProfile("1001").execute().code());
        UserPref.INSTANCE.setSignedUp(true);
        assertEquals(200, api.getUserProfile("1001").execute().code());

        // There are three requests: the login, the refused profile and the accepted profile. Only
        // the last carries the Bearer token.
        assertEquals(3, sent.size());
        assertNull(sent.get(0).header("Authorization"));
        assertNull(sent.get(1).header("Authorization"));
        assertEquals("Bearer " + token, sent.get(2).header("Authorization"));
        for (Request request : sent) {
            // Every request, with a token or without one, carries the install id derived from the
            // application.
            assertEquals(Installation.INSTANCE.id(RuntimeEnvironment.getApplication()), request.header("AppInstallId"));
        }
    }

    @Test
    public void refusedTokenOnHomeSendsTheMemberBackToPinEntry() throws Exception {
        signedUpAs("1001");
        Activity pin = PinTest.openLogin();
        type(pin, "1234");
        Intent homeIntent = nextScreen();
        // Tokens are made invalid after login and before home is built, so home's first request is
        // refused.
        server.expireTokens();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, homeIntent).setup();

        Intent again = nextScreen();
        assertScreen(PinActivity.class, again);
        // Defaulting to true makes a missing extra fail the login-mode check.
        assertFalse("login mode", again.getBooleanExtra("101", true));
        assertTrue(home.get().isFinishing());
        // PIN entry stays put though its own member request is refused too, and logs in again.
        type(Robolectric.buildActivity(PinActivity.class, again).setup().get(), "1234");
        assertScreen(MainActivity.class, nextScreen());
    }

    @Test
    public void lostNetworkAndFailedRequestsShowTheConnectionBanners() throws Exception {
        signedUpAs("1009");   // a member the server doesn't know: its login answers 404
        Activity pin = PinTest.openLogin();
        View top = pin.findViewById(R.id.connectionTopContainer);
        View middle = pin.findViewById(R.id.connectionMiddleContainer);
        ConnectivityManager connectivity = (ConnectivityManager) pin.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Calls onLost on every callback the app registered, as the platform does when the network
        // drops.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(connectivity.getActiveNetwork());
        }
        await("offline banners", () -> top.getVisibility() == View.VISIBLE && middle.getVisibility() == View.VISIBLE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        await("online again", () -> top.getVisibility() == View.GONE && middle.getVisibility() == View.GONE);

        type(pin, "1234");
        await("failed request banner", () -> middle.getVisibility() == View.VISIBLE);
        // A failed request shows only the middle banner. The top banner is left to lost
        // connectivity.
        assertEquals(View.GONE, top.getVisibility());
    }
}
