/*
 * Tests the notifications screen opened from home. History lists this week's messages newest
 * first, a swiped row asks before it is deleted, a confirmed delete reaches the server, and a
 * destroyed screen no longer follows Realm. The second test checks that opening the screen marks
 * the shown messages seen on the server and clears the home badge. Swipes go straight to the
 * list's ItemTouchHelper callback, dialogs are pressed through the latest dialog, and message
 * flags are read from the server's member record.
 */
package com.taldeno.venues;

import android.os.Looper;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nex3z.notificationbadge.NotificationBadge;
import com.taldeno.venues.activities.AboutActivity;
import com.taldeno.venues.activities.MainActivity;
import com.taldeno.venues.activities.NotificationsActivity;
import com.taldeno.venues.storage.FlashMessage;
import io.realm.Realm;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class NotificationsTest extends HomeSupport {

    @Test
    public void historyShowsThisWeeksMessagesNewestFirstAndSwipeDeletesAfterConfirming() throws Exception {
        ActivityController<NotificationsActivity> opened = open(openHome().get());
        NotificationsActivity screen = opened.get();
        RecyclerView list = screen.findViewById(R.id.rvData);
        await("history listed", () -> find(list, "Happy Hour") != null);
        List<String> shown = texts(list);
        // "Welcome" is listed above "Happy Hour", which is the newest-first order.
        assertTrue(shown.toString(), shown.indexOf("Welcome") < shown.indexOf("Happy Hour"));
        assertFalse("a message older than a week", shown.contains("Last Month"));

        // The top row is "Welcome", which the later checks show is message 51.
        swipe(list, 0);
        // Cancelling leaves the message undismissed, so the same row is swiped again to confirm.
        press(WhichButton.NEGATIVE);
        assertFalse(message(51, "isDismissed"));
        swipe(list, 0);
        press(WhichButton.POSITIVE);
        await("dismissed on the server", () -> message(51, "isDismissed"));
        // Only the swiped row goes, and the other one stays.
        await("row gone", () -> find(list, "Welcome") == null && find(list, "Happy Hour") != null);

        screen.findViewById(R.id.aboutBtn).performClick();
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Closed, the screen lets go of the stored messages: a later change no longer reaches it.
        int shownRows = list.getAdapter().getItemCount();
        // The row count was read before destroy and must stay the same after every message is
        // deleted.
        opened.pause().stop().destroy();
        Realm.getDefaultInstance().executeTransaction(realm -> realm.delete(FlashMessage.class));
        // Idling delivers any Realm change notices still queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shownRows, list.getAdapter().getItemCount());
    }

    @Test
    public void openingNotificationsMarksTheShownMessagesSeenAndClearsTheBadge() throws Exception {
        MainActivity home = openHome().get();
        showPage(home, R.id.menuClubEvents, 1);
        showPage(home, R.id.menuMe, 2);
        NotificationBadge badge = home.findViewById(R.id.notificationBadge);
        // isShown also requires the badge to be visible on screen, not only to carry the count.
        await("two unseen messages", () -> "2".contentEquals(badge.getTextView().getText()) && badge.getTextView().isShown());

        open(home);
        await("shown messages seen on the server", () -> message(51, "isSeen") && message(52, "isSeen"));
        // Only messages the screen listed are marked, and 53 is on the server without being shown.
        assertFalse("a message not shown stays unseen", message(53, "isSeen"));
        await("badge cleared", () -> !badge.getTextView().isShown());
    }

    private static ActivityController<NotificationsActivity> open(MainActivity home) throws Exception {
        home.findViewById(R.id.notificationsBtn).performClick();
        // nextStarted gives the intent the button started, and setup runs the activity through to
        // resumed.
        return Robolectric.buildActivity(NotificationsActivity.class, nextStarted()).setup();
    }

    /** What the RecyclerView's ItemTouchHelper does once the row at the position is swiped right. */
    private static void swipe(RecyclerView list, int position) throws Exception {
        // A view holder exists only once its row has been laid out.
        await("row laid out", () -> list.findViewHolderForAdapterPosition(position) != null);
        // The list's first item decoration is taken to be its ItemTouchHelper.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        // ItemTouchHelper keeps its callback in the private field mCallback, which reflection
        // reaches so onSwiped can be called as a finished swipe would.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.RIGHT);
    }

    private static void press(WhichButton button) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Checks that the latest dialog is the delete question before pressing a button.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Delete Message"));
        DialogActionExtKt.getActionButton(dialog, button).performClick();
    }

    /**
     * Returns the named boolean flag of the message with this id from the server's record for
     * member 1001, and throws if no message has the id.
     */
    private boolean message(long id, String flag) {
        for (JsonElement e : server.member("1001").getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("flashMessageId").getAsLong() == id) return m.get(flag).getAsBoolean();
        }
        throw new AssertionError("no message " + id);
    }
}
