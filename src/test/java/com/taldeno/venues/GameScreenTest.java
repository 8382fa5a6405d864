/*
 * Plays "Lucky Spin" from the games page and drives the game screen the way its page script would,
 * through the PEAndroid JavaScript bridge. Each test opens home, reaches the games page, taps the
 * game and builds a GameActivity from the started intent. endGame then calls the bridge on a
 * separate thread. The tests check what lands in the server's game results, whether the screen
 * finishes, the retry dialog after a failed submission and the question asked before abandoning.
 */
package com.taldeno.venues;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.JsonObject;
import com.taldeno.venues.activities.GameActivity;
import com.taldeno.venues.activities.MainActivity;
import com.taldeno.venues.preferences.UserPref;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class GameScreenTest extends HomeSupport {

    /**
     * Set by playLuckySpin, so the first test can read the games page header after the game screen
     * has closed.
     */
    private View gamesPage;

    @Test
    public void finishedGameIsSubmittedAndTheGamesPageRefreshes() throws Exception {
        GameActivity game = playLuckySpin();
        WebView web = game.findViewById(R.id.webview);
        // The screen loads the game code as data, so the game's HTML heading shows which game is
        // running.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Lucky Spin</h1>"));

        endGame(game, "WIN", "7", 1234L);
        await("result recorded", () -> server.gameResults().size() == 1);
        JsonObject result = server.gameResults().get(0);
        assertEquals("WIN", result.get("gameFinishedResult").getAsString());
        assertEquals("7", result.get("gameFinishedSelections").getAsString());
        assertEquals(1234L, result.get("gameFinishedDateTimeEpoch").getAsLong());
        assertEquals(31L, result.get("gameId").getAsLong());
        await("game screen closed", game::isFinishing);
        // Played, so no game is playable until its next time.
        await("games refreshed", () -> "PLAY AGAIN SOON".equals(GamesTest.header(gamesPage)));
    }

    @Test
    public void failedSubmissionIsOfferedAgain() throws Exception {
        GameActivity game = playLuckySpin();
        // Kept so the valid token can be restored before the retry, while the bad token makes the
        // first submission fail.
        String token = UserPref.INSTANCE.getAuthToken();
        UserPref.INSTANCE.setAuthToken("no-longer-valid");
        endGame(game, "WIN", "7", 1234L);
        await("retry offered", () -> shows("Failed to submit game results"));
        assertTrue(server.gameResults().isEmpty());
        // The screen has to stay open after a failed submission, because the retry dialog still
        // needs to send the result.
        assertFalse(game.isFinishing());

        UserPref.INSTANCE.setAuthToken(token);
        // The positive button of the retry dialog submits again, now with the restored token.
        press(DialogInterface.BUTTON_POSITIVE);
        await("result recorded on retry", () -> server.gameResults().size() == 1);
        await("game screen closed", game::isFinishing);
    }

    @Test
    public void abandonIsConfirmedFirst() throws Exception {
        GameActivity game = playLuckySpin();
        String question = "Are you sure you wish to abandon this game?";
        endGame(game, "abandon", "", 1234L);
        await("page's abandon asks first", () -> shows(question));
        // Declining the question leaves the game screen open.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());

        // Back goes through the same question as the page's own abandon.
        game.onBackPressed();
        await("back asks first", () -> shows(question));
        press(DialogInterface.BUTTON_POSITIVE);
        await("abandon recorded", () -> server.gameResults().size() == 1);
        // The abandon is stored with result "0", not with the "abandon" text the page passed.
        assertEquals("0", server.gameResults().get(0).get("gameFinishedResult").getAsString());
        await("game screen closed", game::isFinishing);
    }

    /** Taps the playable game on the games page and opens the game screen it asks for. */
    private GameActivity playLuckySpin() throws Exception {
        MainActivity home = openHome().get();
        gamesPage = GamesTest.gamesPage(home);
        row(gamesPage, "Lucky Spin").performClick();
        // The intent appears only after the tap's work has run, so it is waited for before
        // nextStarted reads it.
        await("game screen asked for", () -> shadowOf(home).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(GameActivity.class, nextStarted()).setup().get();
    }

    /** The page's script calls PEAndroid.endGameCallback; the WebView runs it on its own thread. */
    private static void endGame(GameActivity game, String result, String selections, long at) throws Exception {
        // The shadow WebView returns the object registered under "PEAndroid", which is cast back
        // to the activity's WebAppInterface.
        Object bridge = shadowOf((WebView) game.findViewById(R.id.webview)).getJavascriptInterface("PEAndroid");
        Thread webViewThread = new Thread(() ->
                ((GameActivity.WebAppInterface) bridge).endGameCallback(result, selections, at));
        // join makes the callback finish before the test goes on, so the awaits that follow see
        // its effects.
        webViewThread.start();
        webViewThread.join();
    }

    private static boolean shows(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // True only while the latest dialog is showing and its view tree holds the given text.
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), title) != null;
    }

    /**
     * The latest dialog must be an AlertDialog, and button is one of DialogInterface's BUTTON_
     * constants.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }
}
