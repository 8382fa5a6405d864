package com.taldeno.venues;

import android.content.Intent;
import android.view.View;
import com.taldeno.venues.activities.AboutActivity;
import com.taldeno.venues.activities.AttractorWebViewActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AboutTest extends HomeSupport {

    @Test
    public void aboutLinksShowNewestFirstAndOpenTheViewer() throws Exception {
        openHome();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View list = about.findViewById(R.id.rvData);
        await("about links listed", () -> find(list, "Opening Hours") != null);
        assertEquals(List.of("Privacy Policy", "Opening Hours"), texts(list));

        row(list, "Opening Hours").performClick();
        Intent viewer = nextStarted();
        assertEquals(AttractorWebViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(61L, viewer.getLongExtra("mobileAboutItemId", -1));
    }
}
