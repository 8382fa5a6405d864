/*
 * Checks the games page. A playable game opens the game screen with its id, code and token, while
 * a game not yet playable shows a dialog instead. The second test follows the header count and
 * each row's countdown as the stored games change in Realm, and the page picks these changes up
 * with no further tap. gamesPage and header are shared with GameScreenTest, which starts from the
 * same page.
 */
package com.taldeno.venues;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import cn.iwgang.countdownview.CountdownView;
import com.taldeno.venues.activities.GameActivity;
import com.taldeno.venues.activities.MainActivity;
import com.taldeno.venues.storage.Game;
import io.realm.Realm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class GamesTest extends HomeSupport {

    @Test
    public void playableGameOpensTheGameScreenAndTheOtherShowsTheDialog() throws Exception {
        MainActivity home = openHome().get();
        View page = gamesPage(home);

        row(page, "Scratch & Win").performClick();
        await("not-playable dialog", () -> find(home.getWindow().getDecorView(), "Close") != null);
        // The not-playable tap starts no screen, so no intent is waiting.
        assertNull(nextStarted());
        find(home.getWindow().getDecorView(), "Close").performClick();
        await("dialog closed", () -> find(home.getWindow().getDecorView(), "Close") == null);

        row(page, "Lucky Spin").performClick();
        Intent[] game = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, because nextStarted
        // removes it from the queue.
        await("game screen opened", () -> (game[0] = nextStarted()) != null);
        assertEquals(GameActivity.class.getName(), game[0].getComponent().getClassName());
        assertEquals(31L, game[0].getLongExtra("gameId", 0));
        assertTrue(game[0].getStringExtra("gameCode").contains("<h1>Lucky Spin</h1>"));
        // The token extra must be present and not empty.
        assertTrue(game[0].getStringExtra("gameToken").length() > 0);
    }

    @Test
    public void headerCountsPlayableGamesAndTheCountdownRunsToPlayableTime() throws Exception {
        View page = gamesPage(openHome().get());
        View later = row(page, "Scratch & Win");
        assertEquals(View.VISIBLE, later.findViewById(R.id.playableContainer).getVisibility());
        long left = ((CountdownView) later.findViewById(R.id.cdvPlayAgain)).getRemainTime();
        // A range of 115 to 120 minutes allows up to five minutes to pass between the game being
        // stored two hours ahead and this read.
        assertTrue("counts down the 2 h left: " + left, left > 115 * 60_000L && left <= 120 * 60_000L);
        // The playable game's row hides its countdown container.
        assertEquals(View.GONE, row(page, "Lucky Spin").findViewById(R.id.playableContainer).getVisibility());

        // Once the second game's time has come, both count as playable.
        Realm.getDefaultInstance().executeTransaction(realm ->
                Game.Companion.getById(32L, realm).setEpochTimePlayableAt(System.currentTimeMillis() - 1000));
        await("two playable", () -> find(page, "2 GAMES TO PLAY") != null);
        assertEquals(View.GONE, row(page, "Scratch & Win").findViewById(R.id.playableContainer).getVisibility());

        // A game without a playable time is listed as not playable, and not counted.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.createObject(Game.class, 33L).setName("Mystery Box"));
        await("listed", () -> row(page, "Mystery Box") != null);
        assertEquals(View.VISIBLE, row(page, "Mystery Box").findViewById(R.id.playableContainer).getVisibility());
        assertEquals("2 GAMES TO PLAY", header(page));
    }

    /** The games page once it lists the member's games (the header reads "1 GAME TO PLAY"). */
    static View gamesPage(MainActivity home) throws Exception {
        // Index 3 is the games page's position in the pager.
        View page = showPage(home, R.id.menuGames, 3);
        // Waiting for the not-playable row as well as the header ensures both games are laid out
        // before a caller taps one.
        await("games listed", () -> find(page, "1 GAME TO PLAY") != null && row(page, "Scratch & Win") != null);
        return page;
    }

    static String header(View page) {
        return ((TextView) page.findViewById(R.id.gameHeader)).getText().toString();
    }
}
