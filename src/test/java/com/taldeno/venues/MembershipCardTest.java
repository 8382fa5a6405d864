/*
 * Opens the membership card for member 1001, first with the white theme and then with the black.
 * It checks the name, the number and both dates, then decodes the QR image with ZXing to read the
 * member code. It also watches the clock text change and compares the background and code colours
 * for each theme. The expected dates are formatted from the server's own member record, so the
 * test follows whatever times that record holds.
 */
package com.taldeno.venues;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.taldeno.venues.activities.MembershipCardActivity;
import com.taldeno.venues.preferences.VenueConfigPref;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MembershipCardTest extends HomeSupport {

    @Test
    public void cardShowsTheMemberQrCodeAndALiveClockInTheVenuesTheme() throws Exception {
        // Only the logged-in state is needed, since the card screen is built separately.
        openHome();
        JsonObject user = server.member("1001").getAsJsonObject("user");
        // The card must use this same pattern and locale for the dates to match.
        SimpleDateFormat day = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        VenueConfigPref.INSTANCE.setMembershipCardTheme("WHITE");
        MembershipCardActivity card = Robolectric.buildActivity(MembershipCardActivity.class).setup().get();
        assertTrue(texts(card.getWindow().getDecorView()).containsAll(List.of("ALEX MORGAN", "100234",
                "Member Since " + day.format(user.get("memberSinceTimeMillis").getAsLong()),
                "Expires " + day.format(user.get("memberExpirationTimeMillis").getAsLong()))));
        Bitmap qr = qr(card);
        // getPixels with a stride equal to the width fills packed ARGB ints row by row, the layout
        // RGBLuminanceSource reads.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("PE-100234", decoded);
        assertEquals(Color.WHITE, background(card));

        TextView clock = card.findViewById(R.id.timeHelperText);
        String shown = clock.getText().toString();
        // shown is the first reading, and any later text that differs proves the clock updates.
        await("clock ticks", () -> !shown.contentEquals(clock.getText()));

        // The venue's own theme turns black too, so no theme fetch still running puts white back.
        server.editVenue(venue -> venue.addProperty("membershipCardTheme", "black"));
        VenueConfigPref.INSTANCE.setMembershipCardTheme("BLACK");
        // A new activity reads the BLACK preference when it starts.
        MembershipCardActivity black = Robolectric.buildActivity(MembershipCardActivity.class).setup().get();
        assertEquals(Color.BLACK, background(black));
        Bitmap whiteCode = qr(black);
        // On black, the code is drawn white with no black pixels, the reverse of the white card.
        assertTrue(has(whiteCode, Color.WHITE));
        assertFalse(has(whiteCode, Color.BLACK));
    }

    private static Bitmap qr(MembershipCardActivity card) {
        return ((BitmapDrawable) ((ImageView) card.findViewById(R.id.ivQrCode)).getDrawable()).getBitmap();
    }

    private static int background(MembershipCardActivity card) {
        return ((ColorDrawable) card.findViewById(R.id.rootLayout).getBackground()).getColor();
    }

    /**
     * Scans every pixel and returns at the first exact ARGB match, alpha included.
     */
    private static boolean has(Bitmap bitmap, int colour) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) if (bitmap.getPixel(x, y) == colour) return true;
        }
        return false;
    }
}
