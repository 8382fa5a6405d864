/*
 * The Android host's part that Robolectric leaves out, for the start command and the tests: the
 * backend stand-in with the app pointed at it, the manifest's content providers (Android installs
 * them when the process starts), and the main thread kept running while the app works.
 */
package com.taldeno.venues.stub;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    private Host() {
    }

    /**
     * Starts a fresh backend stand-in and points the app's API address at it. A later one in the
     * same JVM takes the port of the one before, as a test's App may build its REST client before
     * the test starts its server (the process lifecycle outlives the test and replays ON_START).
     */
    public static PEServer startServer() throws Exception {
        String before = System.getProperty("venues.api.url");
        PEServer server = PEServer.start(before == null ? 0 : java.net.URI.create(before).getPort());
        System.setProperty("venues.api.url", server.url());
        // Retrofit delivers enqueue callbacks on Android's main thread only when it sees Android's VM.
        System.setProperty("java.vm.name", "Dalvik");
        return server;
    }

    /** Installs each content provider the manifest declares, as Android does for the app's process. */
    public static void installProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // Android creates these providers before Application.onCreate, but here the Application
        // already exists, so its onCreate cannot rely on them.
        for (ProviderInfo info : providers) {
            Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class), info.authority);
        }
    }

    /** Runs the main thread until the condition holds; false when it doesn't within the time. */
    public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }
}
