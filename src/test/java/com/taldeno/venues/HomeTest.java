package com.taldeno.venues;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nex3z.notificationbadge.NotificationBadge;
import com.taldeno.venues.activities.MainActivity;
import com.taldeno.venues.activities.MembershipCardActivity;
import com.taldeno.venues.preferences.UserPref;
import com.taldeno.venues.storage.Banner;
import io.realm.Realm;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1400dp")
public class HomeTest extends HomeSupport {

    @Test
    public void homeShowsTheMemberTheVenueBannerAndTheCardButton() throws Exception {
        MainActivity home = openHome().get();
        TextView spendLabel = home.findViewById(R.id.txtSpendPointsName);
        await("venue config on the home page", () -> "Available to spend".contentEquals(spendLabel.getText()));
        assertTrue(texts(home.getWindow().getDecorView()).containsAll(List.of("Alex", "Member #100234", "GOLD TIER", "$15.20")));
        assertEquals(Color.parseColor("#B89855"), ((TextView) home.findViewById(R.id.tvTierLevel)).getCurrentTextColor());

        // All three banners are stored; today's two rotate, newest first, and the ended one not.
        Realm realm = Realm.getDefaultInstance();
        assertEquals(3, Banner.Companion.getAll(realm).size());
        List<Long> rotating = new ArrayList<>();
        for (Banner banner : Banner.Companion.getShowingTodayByRecent(realm)) rotating.add(banner.getMobileBannerId());
        assertEquals(List.of(22L, 21L), rotating);
        View banner = home.findViewById(R.id.sdvAppBanner);
        await("banner shown", banner::hasOnClickListeners);
        banner.performClick();
        assertEquals(22L, nextStarted().getLongExtra("mobileBannerId", -1));

        home.findViewById(R.id.memberBadgeBtn).performClick();
        assertEquals(MembershipCardActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bottomBarMovesThePagerAndTheMePageRefreshesProfileAndBadges() throws Exception {
        // The member left the home screen; the profile stored since is out of date.
        openHome().pause().stop();
        UserPref.INSTANCE.setCurrentPointBalanceDollars(1f);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView points = home.findViewById(R.id.txtPointsSpend);
        assertEquals("$1.00", points.getText().toString());

        int[] menu = {R.id.menuOffers, R.id.menuClubEvents, R.id.menuGames, R.id.menuPromotions};
        int[] index = {0, 1, 3, 4};
        String[] title = {"My Offers", "My Club", "My Games", "My Promotions"};
        for (int i = 0; i < menu.length; i++) {
            View page = showPage(home, menu[i], index[i]);
            assertEquals(title[i], ((TextView) page.findViewById(R.id.pageTitle)).getText().toString());
        }
        showPage(home, R.id.menuMe, 2);
        await("profile refreshed", () -> "$15.20".contentEquals(points.getText()));
        NotificationBadge unseen = home.findViewById(R.id.notificationBadge);
        await("two unseen messages", () -> "2".contentEquals(unseen.getTextView().getText()));
        BadgeDrawable games = ((BottomNavigationView) home.findViewById(R.id.bottomNavView)).getBadge(R.id.menuGames);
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
            await(text + " listed", () -> find(page, text) != null);
        }
        List<String> failed = Collections.synchronizedList(new ArrayList<>());
        home.getJobManager().addCallback(new JobManagerCallbackAdapter() {
            @Override
            public void onJobCancelled(Job job, boolean byCancelRequest, Throwable throwable) {
                failed.add(job.getClass().getSimpleName());
            }
        });
        server.stop();
        for (int i = 0; i < 3; i++) showPage(home, menu[i], index[i]);
        await("fetches given up", () -> failed.containsAll(List.of("GetOffersJob", "GetMyClubJob", "GetPromotionsJob")));
        for (int i = 0; i < 3; i++) assertNotNull(shown[i], find(pages[i], shown[i]));
    }

    @Test
    public void tierColourAndBarPositionFollowTheMembersTier() throws Exception {
        String[] colour = {"#FFFFFF", "#82ACBB", "#B89855", "#737477", "#AE2227"};
        int[] position = {1, 4, 3, 2, 1};
        for (int tier = 0; tier <= 4; tier++) {
            UserPref.INSTANCE.setTierLevel(tier);
            assertEquals(colour[tier], Config.INSTANCE.getVenueTierLevelColour());
            assertEquals(position[tier], Config.INSTANCE.getVenueTierLevelOrdering());
        }
    }
}
