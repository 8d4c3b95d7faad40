/*
 * Tests that in-game pop-ups, one for the level's money goal and one for an achievement, put the
 * controller into STATE_MESSAGE and later return it to STATE_PLAY. Private state such as the list
 * of shown achievements is read by reflection through the driver's field helper.
 */
package burger.ndroidz.com;

import static org.junit.Assert.assertEquals;

import burger.ndroidz.com.core.Achievements;
import burger.ndroidz.com.core.GameController;
import burger.ndroidz.com.core.SettingsManager;
import burger.ndroidz.com.objects.Client;

import java.util.List;

import org.junit.Test;

public class PopUpTest extends AppDriver {

    @Test
    public void goalReachedHoldsTheClockThenPlayResumes() throws Exception {
        Main main = GameTest.openLevel(this, 1);
        GameController game = play(main);
        GameTest.waitingClient(game, 0);
        Client walking = game.aiManager.getClient();
        // This client is added just before the goal is met, so it is still arriving when the
        // pop-up appears.
        game.addClient(walking);
        // Adding the level's whole money target reaches the goal at once.
        game.getLevelManager().addCurrentMoney(game.getLevelManager().getLevelMoney());
        waitFor("the pop-up", () -> game.getStateGame() == GameController.STATE_MESSAGE);
        long time = game.getCurrentLevelTime();
        // An unchanged level time after 500 ms of real sleep shows the clock is paused during the
        // message.
        Thread.sleep(500);
        assertEquals("the clock holds", time, game.getCurrentLevelTime());
        waitFor("play to resume", () -> game.getStateGame() == GameController.STATE_PLAY);

        // a client caught walking in by the pop-up is placed at once, and can be served
        assertEquals(0, walking.getState());
        tap(main, GameTest.FRIES);
        tap(main, GameTest.CLIENT_2);
        // Tapping fries and then this client puts exactly one item in its order.
        assertEquals(1, walking.getCurrentOrder().getFood().size());
    }

    @Test
    public void counterReachingItsThresholdShowsItsAchievement() throws Exception {
        // one short of the 50 recycled items of achievements_records[22]
        prefs().edit().putString(SettingsManager.PREFS_ACHIEVEMENTS_COUNTERS, "0,0,0,0,0,0,0,0,49,").commit();
        Main main = GameTest.openLevel(this, 1);
        GameController game = play(main);
        tap(main, GameTest.BIN);
        // One bin tap lifts the seeded 49 to 50, so the threshold is hit and the message state
        // starts at once.
        assertEquals(50, Achievements.getInstance().getCounterAtPos(Achievements.COCKTAILS_THROWN_COUNTER));
        assertEquals(GameController.STATE_MESSAGE, game.getStateGame());
        List<?> shown = (List<?>) field(game, "achievementsAnimations");
        // A single entry means only this achievement fired.
        assertEquals(1, shown.size());
        assertEquals("Throw away 50 items", field(shown.get(0), "text"));
        waitFor("play to resume", () -> game.getStateGame() == GameController.STATE_PLAY);
    }
}
