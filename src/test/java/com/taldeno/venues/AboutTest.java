/*
 * Robolectric test of the about screen, opened after the home screen, covering three things: the
 * order in which the list shows the stored links, the web viewer that a tapped link opens with its
 * item id, and whether the screen keeps following stored links after it is destroyed.
 */
package com.taldeno.venues;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.taldeno.venues.activities.AboutActivity;
import com.taldeno.venues.activities.AttractorWebViewActivity;
import com.taldeno.venues.storage.AboutLink;
import io.realm.Realm;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AboutTest extends HomeSupport {

    @Test
    public void aboutLinksShowNewestFirstAndOpenTheViewer() throws Exception {
        openHome();
        ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity about = screen.get();
        View list = about.findViewById(R.id.rvData);
        // The list fills asynchronously, so the test waits for a row to appear before it reads all
        // row texts in order.
        await("about links listed", () -> find(list, "Opening Hours") != null);
        assertEquals(List.of("Privacy Policy", "Opening Hours"), texts(list));

        row(list, "Opening Hours").performClick();
        Intent viewer = nextStarted();
        assertEquals(AttractorWebViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the tapped link's id under mobileAboutItemId. The default of -1 makes a
        // missing extra fail the check.
        assertEquals(61L, viewer.getLongExtra("mobileAboutItemId", -1));

        // Closed, the screen lets go of the stored links: a later change no longer reaches it.
        screen.pause().stop().destroy();
        Realm.getDefaultInstance().executeTransaction(realm -> realm.delete(AboutLink.class));
        // Idling the main looper delivers any pending change notification before the adapter count
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Two rows remain, the same count the list showed before the screen closed.
        assertEquals(2, ((RecyclerView) list).getAdapter().getItemCount());
    }
}
