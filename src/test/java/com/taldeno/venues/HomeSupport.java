package com.taldeno.venues;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.taldeno.venues.activities.MainActivity;
import com.taldeno.venues.preferences.UserPref;
import com.taldeno.venues.preferences.VenueConfigPref;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The home screen's pages, for the tests of the home screen and of what it opens. */
abstract class HomeSupport extends TestSupport {

    /** Member 1001 logged in on the home screen, with the screen size and theme the splash leaves. */
    protected ActivityController<MainActivity> openHome() throws Exception {
        // Member 1001 with PIN 1234 matches the logIn below.
        signedUpAs("1001");
        DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // Stored here because the home screen reads the size from preferences, not from the
        // display.
        UserPref.INSTANCE.setDeviceWidth(screen.widthPixels);
        UserPref.INSTANCE.setDeviceHeight(screen.heightPixels);
        VenueConfigPref.INSTANCE.setEnableMembershipCard(true);
        return logIn("1234");
    }

    /** Taps the bottom bar's item and returns the page once the pager has settled on it. */
    protected static View showPage(MainActivity home, int menuId, int index) throws Exception {
        home.findViewById(menuId).performClick();
        RecyclerView pager = home.findViewById(R.id.recyclerView);
        LinearLayoutManager pages = (LinearLayoutManager) pager.getLayoutManager();
        // Requires idle as well as position, because a page can be fully visible while the pager
        // is still scrolling.
        await("pager on page " + index, () -> pages.findFirstCompletelyVisibleItemPosition() == index
                && pager.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        return pager.findViewHolderForAdapterPosition(index).itemView;
    }

    /** The list row (a RecyclerView child) that shows the text, or null. */
    protected static View row(View page, String text) {
        View view = find(page, text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    protected static Intent nextStarted() {
        // Removes the intent from the queue. Returns null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
