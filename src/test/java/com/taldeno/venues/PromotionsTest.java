/*
 * Checks the home promotions page, opened as page index 4 from the promotions menu entry, against
 * the server's promotions for member 1001. The ended promotion must be left out, and the entry
 * counts and drawing countdowns must be shown. Tapping the bonus claim must raise the entries on
 * the server, on screen and in the stored Realm Promotion.
 */
package com.taldeno.venues;

import android.view.View;
import com.google.gson.JsonObject;
import com.taldeno.venues.activities.MainActivity;
import com.taldeno.venues.storage.Promotion;
import io.realm.Realm;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1400dp")
public class PromotionsTest extends HomeSupport {

    @Test
    public void promotionsListClaimsABonusEntryAndCountsDownToDrawings() throws Exception {
        MainActivity home = openHome().get();
        View page = showPage(home, R.id.menuPromotions, 4);
        await("promotions listed", () -> find(page, "Car Giveaway") != null && find(page, "Cash Jackpot") != null);
        List<String> shown = texts(page);
        assertFalse("ended promotion", shown.contains("Winter Draw"));
        // Passing the shown texts as the message puts everything on screen into any failure
        // report.
        assertTrue(shown.toString(), shown.containsAll(List.of("1 BONUS TO CLAIM", "YOU HAVE 3 ENTRIES",
                "TAP TO CLAIM BONUS ENTRY", "DRAWING IN 2 DAYS 23 HOURS", "DRAWING IN 9 DAYS")));

        find(page, "TAP TO CLAIM BONUS ENTRY").performClick();
        await("entry added on the server", () -> {
            JsonObject claimed = server.member("1001").getAsJsonArray("promotions").get(0).getAsJsonObject();
            // The member has three entries before the claim and four after. The first promotion in
            // the member's array is the one claimed.
            return claimed.get("earnedEntriesForNextDrawingDate").getAsInt() == 4;
        });
        await("claim shown", () -> texts(page).containsAll(List.of("ALL ENTRIES CLAIMED", "YOU HAVE 4 ENTRIES", "BONUS CLAIMED")));
        Promotion stored = Realm.getDefaultInstance().where(Promotion.class).equalTo("promotionId", 41L).findFirst();
        assertEquals(Integer.valueOf(4), stored.getEarnedEntriesForNextDrawingDate());
        // After the claim, the stored row has no free entry left to claim.
        assertFalse(stored.isFreeEntryEligible());
    }
}
