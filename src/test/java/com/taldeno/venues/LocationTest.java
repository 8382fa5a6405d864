/*
 * Checks that a boot broadcast starts location reporting only once location permission is granted.
 * It also checks that a location reaching the service is sent to the server with the signed-in
 * member's id. The GPSService is built from the started service intent and then fed one location
 * through onLocationChanged.
 */
package com.taldeno.venues;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import com.google.gson.JsonObject;
import com.taldeno.venues.bootservice.GPSService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest extends TestSupport {

    @Test
    public void bootStartsLocationReportingOnceLocationIsAllowed() throws Exception {
        signedUpAs("1001");
        logIn("1234");
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the boot receiver run before the test checks that nothing
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no location permission yet", shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent[] started = new Intent[1];
        await("location service started", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        // create comes before startCommand, the order the system uses, and the start id is 1.
        GPSService gps = Robolectric.buildService(GPSService.class, started[0]).create().startCommand(0, 1).get();

        Location fix = new Location("fused");
        fix.setLatitude(-33.8688);
        fix.setLongitude(151.2093);
        fix.setAccuracy(12f);
        // A fixed time lets signalTime be compared exactly.
        fix.setTime(1_700_000_000_000L);
        fix.setSpeed(1.5f);
        gps.onLocationChanged(fix);
        await("location reported", () -> server.locations().size() == 1);
        JsonObject sent = server.locations().get(0);
        assertEquals(-33.8688, sent.get("latitude").getAsDouble(), 1e-9);
        assertEquals(151.2093, sent.get("longitude").getAsDouble(), 1e-9);
        assertEquals(12.0, sent.get("accuracy").getAsDouble(), 1e-9);
        assertEquals(1_700_000_000_000L, sent.get("signalTime").getAsLong());
        assertEquals("fused", sent.get("provider").getAsString());
        // The user id comes from the sign-up, not from the location.
        assertEquals("1001", sent.get("userId").getAsString());
    }
}
