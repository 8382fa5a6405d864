/*
 * Drives the home screen's club page against the test server. It checks that today's attractors
 * are listed by sort key and that one not showing today is left out. It then taps two rows and
 * builds the viewer screen from each intent the taps started. An image attractor appears in the
 * image view with the web view gone. A link attractor loads in the web view with the member's PIN
 * added and the image view gone.
 */
package com.taldeno.venues;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import com.taldeno.venues.activities.AttractorWebViewActivity;
import com.taldeno.venues.activities.MainActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClubTest extends HomeSupport {

    @Test
    public void clubListsTodaysAttractorsAndTapOpensThemInTheViewer() throws Exception {
        MainActivity home = openHome().get();
        // Index 1 is the club page's position in the pager, as in the other home tests.
        View page = showPage(home, R.id.menuClubEvents, 1);
        await("attractors listed", () -> find(page, "Members Draw") != null);
        List<String> shown = texts(page);
        // indexOf gives -1 for a missing row, so the first check keeps an absent "Trivia Night"
        // from passing as listed before "Members Draw".
        assertTrue("higher sort key first", shown.indexOf("Trivia Night") >= 0 && shown.indexOf("Trivia Night") < shown.indexOf("Members Draw"));
        assertFalse("not showing today", shown.contains("Sunday Roast"));

        row(page, "Trivia Night").performClick();
        // nextStarted hands over the intent the tap started, so the viewer is built with the
        // extras the club page gave it.
        AttractorWebViewActivity image = Robolectric.buildActivity(AttractorWebViewActivity.class, nextStarted()).setup().get();
        ImageView picture = image.findViewById(R.id.imageView);
        await("full-screen image", () -> picture.getDrawable() != null);
        assertEquals("Trivia Night", ((TextView) image.findViewById(R.id.pageTitle)).getText().toString());
        assertEquals(View.GONE, image.findViewById(R.id.webView).getVisibility());

        // A link with query parameters gets the member's PIN.
        row(page, "Members Draw").performClick();
        AttractorWebViewActivity web = Robolectric.buildActivity(AttractorWebViewActivity.class, nextStarted()).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        await("web page", () -> shadowOf(webView).getLastLoadedUrl() != null);
        // The link's own query string keeps its place, and the PIN 1234 used at login is appended
        // to it.
        assertEquals("https://example.org/draw?pin=1234", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.imageView).getVisibility());
    }
}
