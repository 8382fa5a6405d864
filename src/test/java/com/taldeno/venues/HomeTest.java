/*
 * Covers the home screen. It checks the member header and venue banner, the bottom bar moving the
 * pager, lists that keep their stored rows when the server stops, the tier colour and bar position
 * for each tier, and what a closed home screen lets go of. The pages sit at pager positions 0
 * Offers, 1 Club, 2 Me, 3 Games and 4 Promotions, each reached through showPage. Server data
 * arrives in Realm and the preferences, and the pages follow those stores. The last test checks
 * that this following stops once the screen is destroyed, and that delayed main-thread work then
 * raises nothing.
 */
package com.taldeno.venues;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nex3z.notificationbadge.NotificationBadge;
import com.taldeno.venues.activities.MainActivity;
import com.taldeno.venues.activities.MembershipCardActivity;
import com.taldeno.venues.events.FetchedClubPromosEvent;
import com.taldeno.venues.events.FetchedGamesEvent;
import com.taldeno.venues.events.FetchedOffersEvent;
import com.taldeno.venues.events.FetchedPromotionsEvent;
import com.taldeno.venues.fragments.HomeRVFragment;
import com.taldeno.venues.preferences.UserPref;
import com.taldeno.venues.storage.Banner;
import com.taldeno.venues.storage.FlashMessage;
import com.taldeno.venues.storage.Game;
import com.taldeno.venues.storage.Promotion;
import com.taldeno.venues.stub.Host;
import io.realm.Realm;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1400dp")
public class HomeTest extends HomeSupport {

    @Test
    public void homeShowsTheMemberTheVenueBannerAndTheCardButton() throws Exception {
        MainActivity home = openHome().get();
        TextView spendLabel = home.findViewById(R.id.txtSpendPointsName);
        // The label's text signals that the venue config has reached the page, so the other texts
        // are read only after it.
        await("venue config on the home page", () -> "Available to spend".contentEquals(spendLabel.getText()));
        assertTrue(texts(home.getWindow().getDecorView()).containsAll(List.of("Alex", "Member #100234", "GOLD TIER", "$15.20")));
        // This is the same colour the tier test expects for tier 2.
        assertEquals(Color.parseColor("#B89855"), ((TextView) home.findViewById(R.id.tvTierLevel)).getCurrentTextColor());

        // All three banners are stored; today's two rotate, newest first, and the ended one not.
        Realm realm = Realm.getDefaultInstance();
        assertEquals(3, Banner.Companion.getAll(realm).size());
        List<Long> rotating = new ArrayList<>();
        for (Banner banner : Banner.Companion.getShowingTodayByRecent(realm)) rotating.add(banner.getMobileBannerId());
        // Of the three stored banners, the rotation holds ids 22 and then 21.
        assertEquals(List.of(22L, 21L), rotating);
        View banner = home.findViewById(R.id.sdvAppBanner);
        await("banner shown", banner::hasOnClickListeners);
        banner.performClick();
        // The tap opens the first banner of the rotation, 22, and passes its id as an extra.
        assertEquals(22L, nextStarted().getLongExtra("mobileBannerId", -1));

        home.findViewById(R.id.memberBadgeBtn).performClick();
        assertEquals(MembershipCardActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bottomBarMovesThePagerAndTheMePageRefreshesProfileAndBadges() throws Exception {
        // The member left the home screen; the profile stored since is out of date.
        openHome().pause().stop();
        // The balance is set after the first home has stopped, so the new home opens showing the
        // stale $1.00.
        UserPref.INSTANCE.setCurrentPointBalanceDollars(1f);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView points = home.findViewById(R.id.txtPointsSpend);
        assertEquals("$1.00", points.getText().toString());

        int[] menu = {R.id.menuOffers, R.id.menuClubEvents, R.id.menuGames, R.id.menuPromotions};
        // menu[i] pairs with index[i] and title[i]; Me, at index 2, is left for last because it is
        // the page that refreshes.
        int[] index = {0, 1, 3, 4};
        String[] title = {"My Offers", "My Club", "My Games", "My Promotions"};
        for (int i = 0; i < menu.length; i++) {
            View page = showPage(home, menu[i], index[i]);
            assertEquals(title[i], ((TextView) page.findViewById(R.id.pageTitle)).getText().toString());
        }
        showPage(home, R.id.menuMe, 2);
        // Landing on Me fetches the profile again, which replaces $1.00 with the server's $15.20.
        await("profile refreshed", () -> "$15.20".contentEquals(points.getText()));
        NotificationBadge unseen = home.findViewById(R.id.notificationBadge);
        await("two unseen messages", () -> "2".contentEquals(unseen.getTextView().getText()));
        BadgeDrawable games = ((BottomNavigationView) home.findViewById(R.id.bottomNavView)).getBadge(R.id.menuGames);
        // The badge number 1 matches the single playable game the games page counts.
        await("one playable game", () -> games.isVisible() && games.getNumber() == 1);
    }

    @Test
    public void listsKeepTheirStoredRowsWhenTheServerFails() throws Exception {
        MainActivity home = openHome().get();
        int[] menu = {R.id.menuOffers, R.id.menuClubEvents, R.id.menuPromotions};
        int[] index = {0, 1, 4};
        String[] shown = {"Free Coffee", "Trivia Night", "Car Giveaway"};
        View[] pages = new View[3];
        for (int i = 0; i < 3; i++) {
            View page = pages[i] = showPage(home, menu[i], index[i]);
            String text = shown[i];
            // Each page's row is awaited, so every list has stored rows before the server goes
            // down.
            await(text + " listed", () -> find(page, text) != null);
        }
        List<String> failed = Collections.synchronizedList(new ArrayList<>());
        // Cancelled jobs are recorded by class name, which shows when each fetch has ended without
        // a result.
        home.getJobManager().addCallback(new JobManagerCallbackAdapter() {
            @Override
            public void onJobCancelled(Job job, boolean byCancelRequest, Throwable throwable) {
                failed.add(job.getClass().getSimpleName());
            }
        });
        server.stop();
        // Revisiting each page starts its fetch again, now against a stopped server.
        for (int i = 0; i < 3; i++) showPage(home, menu[i], index[i]);
        await("fetches given up", () -> failed.containsAll(List.of("GetOffersJob", "GetMyClubJob", "GetPromotionsJob")));
        // pages[i] are the page views from before the failure, and their rows must still be there.
        for (int i = 0; i < 3; i++) assertNotNull(shown[i], find(pages[i], shown[i]));
    }

    @Test
    public void tierColourAndBarPositionFollowTheMembersTier() throws Exception {
        String[] colour = {"#FFFFFF", "#82ACBB", "#B89855", "#737477", "#AE2227"};
        // The bar position differs from the tier number: tiers 1 to 4 sit at positions 4, 3, 2 and
        // 1, and tier 0 shares position 1. For example, tier 2 gives "#B89855" and position 3.
        int[] position = {1, 4, 3, 2, 1};
        for (int tier = 0; tier <= 4; tier++) {
            UserPref.INSTANCE.setTierLevel(tier);
            // This Config is the app's own object in this package, which is why the Robolectric
            // annotation above is written fully qualified.
            assertEquals(colour[tier], Config.INSTANCE.getVenueTierLevelColour());
            assertEquals(position[tier], Config.INSTANCE.getVenueTierLevelOrdering());
        }
    }

    @Test
    public void closedHomeLetsGoOfItsPagesAndDataAndItsDelayedWorkFindsNoView() throws Exception {
        // Work posted to the main thread that fails there would end the app.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Collects exceptions that escape on the test thread, which runs the main looper here; the
        // list must be empty at the end.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Closed once laid out, before its tier animation starts.
            ActivityController<MainActivity> first = openHome();
            HomeRVFragment fragment = (HomeRVFragment) first.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            // The tier image positions are filled only after layout, so this wait closes the
            // screen just before the tier animation.
            await("laid out", () -> !fragment.getTierImagesXPositions().isEmpty());
            // A banner change restarts the rotation; its first tick reaches the main thread as the view goes.
            Realm.getDefaultInstance().executeTransaction(realm ->
                    Banner.Companion.getShowingTodayByRecent(realm).get(0).setThumbnailS3Key("/img/changed.png"));
            // Runs just one queued main-looper task, so the rest stays pending until after the
            // fragment is gone.
            shadowOf(Looper.getMainLooper()).runOneTask();
            // The 300 ms pause gives the restarted rotation time to post its tick before the view
            // is removed.
            Thread.sleep(300);
            // commitNow removes the fragment at once, before the activity is taken down.
            first.get().getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            first.pause().stop().destroy();

            // Closed right after landing on the Me page, whose loading view shows for a second.
            ActivityController<MainActivity> second = openHome();
            MainActivity home = second.get();
            // Visiting every page creates each one, so all of them have subscribed and hold data
            // before the close.
            showPage(home, R.id.menuOffers, 0);
            showPage(home, R.id.menuClubEvents, 1);
            showPage(home, R.id.menuGames, 3);
            View page = showPage(home, R.id.menuPromotions, 4);
            await("promotions listed", () -> find(page, "Car Giveaway") != null);
            RecyclerView promotions = page.findViewById(R.id.rvData);
            showPage(home, R.id.menuMe, 2);
            second.pause().stop().destroy();
            // The row count is read after destroy and compared once the data is deleted.
            int shown = promotions.getAdapter().getItemCount();

            for (Class<?> fetched : List.of(FetchedOffersEvent.class, FetchedClubPromosEvent.class,
                    FetchedGamesEvent.class, FetchedPromotionsEvent.class)) {
                // After destroy, no page may still be subscribed to a fetch event.
                assertFalse(fetched.getSimpleName(), EventBus.getDefault().hasSubscriberForEvent(fetched));
            }
            // Deleting every stored list would change any page that is still bound to Realm.
            Realm.getDefaultInstance().executeTransaction(realm -> {
                realm.delete(Promotion.class);
                realm.delete(FlashMessage.class);
                realm.delete(Game.class);
                realm.delete(Banner.class);
            });
            // A condition that never holds keeps this running for the full 1500 ms, past the Me
            // page's one-second loading view.
            Host.runUntil(() -> false, 1500);
            assertEquals("the page no longer follows the data", shown, promotions.getAdapter().getItemCount());
            assertEquals(List.of(), crashes);
        } finally {
            // Restores the default handler, so the collecting one does not outlive this test.
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
    }
}
