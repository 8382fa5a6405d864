/*
 * Drives the home screen's offers page and checks it against the server's record for member 1001.
 * It checks which offers are listed. Tapping a plain offer must redeem it on the server, in the
 * Realm store and on screen, while tapping a QR offer only flips its card. The offer helper reads
 * the server's copy of the member, so a redemption is checked where the app sent it.
 */
package com.taldeno.venues;

import android.view.View;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taldeno.venues.activities.MainActivity;
import com.taldeno.venues.storage.Offers;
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
public class OffersTest extends HomeSupport {

    @Test
    public void offersListRedeemsOnTapAndQrOffersFlip() throws Exception {
        MainActivity home = openHome().get();
        View page = showPage(home, R.id.menuOffers, 0);
        await("offers listed", () -> find(page, "Members Lunch") != null);
        List<String> shown = texts(page);
        assertTrue(shown.contains("Free Coffee"));
        // The assertion label calls this offer expired, so the page must leave it out.
        assertFalse("expired offer", shown.contains("Double Points"));

        row(page, "Free Coffee").performClick();
        // Each await checks one layer in turn: the server's record, then the stored Realm row,
        // then the row's overlay. findFirst gives null if no row for 7001 exists, and the lambda
        // would then throw.
        await("redeemed on the server", () -> offer(7001).get("redeemed").getAsBoolean());
        await("stored as redeemed", () -> Boolean.TRUE.equals(Realm.getDefaultInstance().where(Offers.class)
                .equalTo("playerOfferId", 7001L).findFirst().getRedeemed()));
        await("shown as redeemed", () -> row(page, "Free Coffee").findViewById(R.id.redeemedOverlay).getVisibility() == View.VISIBLE);

        // A QR offer turns to its code instead of being redeemed.
        View qrOffer = row(page, "Members Lunch");
        qrOffer.performClick();
        assertEquals(View.VISIBLE, qrOffer.findViewById(R.id.cvBackView).getVisibility());
        assertEquals(View.INVISIBLE, qrOffer.findViewById(R.id.cvFrontView).getVisibility());
        // The server still has 7002 unredeemed, so the tap only flipped the card.
        assertFalse(offer(7002).get("redeemed").getAsBoolean());
    }

    /**
     * Scans the member's offers array in order and returns the first entry with a matching
     * playerOfferId. An absent id fails the test with an AssertionError instead of returning null.
     */
    private JsonObject offer(long playerOfferId) {
        for (JsonElement offer : server.member("1001").getAsJsonArray("offers")) {
            if (offer.getAsJsonObject().get("playerOfferId").getAsLong() == playerOfferId) return offer.getAsJsonObject();
        }
        throw new AssertionError("no offer " + playerOfferId);
    }
}
