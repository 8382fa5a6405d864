/*
 * Exercises AttractorWebViewActivity under Robolectric in one test that opens it four ways: a
 * click on the home banner, an intent carrying mobileBannerId, a click on an About row, and an
 * intent carrying mobileAttractorId. The helper viewer builds and sets up the activity for a given
 * intent. The helper loadedUrl returns the URL the WebView loaded and checks that the picture view
 * is GONE.
 */
package com.taldeno.venues;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import com.taldeno.venues.activities.AboutActivity;
import com.taldeno.venues.activities.AttractorWebViewActivity;
import com.taldeno.venues.activities.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest extends HomeSupport {

    @Test
    public void viewerShowsBannersAndAboutLinksAndLeavesWhenNothingIsStored() throws Exception {
        MainActivity home = openHome().get();
        View banner = home.findViewById(R.id.sdvAppBanner);
        await("banner shown", banner::hasOnClickListeners);
        banner.performClick();
        // The banner click is expected to start the viewer, so the started intent is turned into a
        // running activity and its loaded URL is compared.
        assertEquals("https://example.org/whats-on", loadedUrl(viewer(nextStarted())));

        // Banner id 21 should make the viewer show a full-screen picture instead of a page, so the
        // web view must be GONE.
        AttractorWebViewActivity image = viewer(new Intent().putExtra("mobileBannerId", 21L));
        ImageView picture = image.findViewById(R.id.imageView);
        await("full-screen banner", () -> picture.getDrawable() != null);
        assertEquals(View.GONE, image.findViewById(R.id.webView).getVisibility());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View links = about.getWindow().getDecorView();
        // The About rows are looked up by label only after they appear, because clicking a null
        // row would fail.
        await("about links listed", () -> row(links, "Opening Hours") != null);
        row(links, "Opening Hours").performClick();
        AttractorWebViewActivity link = viewer(nextStarted());
        assertEquals("https://example.org/hours", loadedUrl(link));
        assertEquals("Opening Hours", ((TextView) link.findViewById(R.id.pageTitle)).getText().toString());

        // Attractor id 99 is expected to make the viewer finish itself during setup.
        assertTrue(viewer(new Intent().putExtra("mobileAttractorId", 99L)).isFinishing());
    }

    private static AttractorWebViewActivity viewer(Intent intent) {
        // The component is set on the caller's own intent, so its extras reach the built activity
        // unchanged.
        intent.setClass(RuntimeEnvironment.getApplication(), AttractorWebViewActivity.class);
        return Robolectric.buildActivity(AttractorWebViewActivity.class, intent).setup().get();
    }

    private static String loadedUrl(AttractorWebViewActivity viewer) throws Exception {
        WebView webView = viewer.findViewById(R.id.webView);
        // The test waits for a loaded URL before checking that the picture view is GONE, so both
        // checks run before the URL is returned.
        await("web page", () -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals(View.GONE, viewer.findViewById(R.id.imageView).getVisibility());
        return shadowOf(webView).getLastLoadedUrl();
    }
}
