/*
 * Drives the end of a level and the screens after it. endLevel sets the clock to the full level
 * time and keeps sending waiting clients away until the game reaches STATE_GAME_OVER. With its
 * flag set, it first adds exactly the level's goal. The tests then check the figures and animated
 * counters on the bill and the progress kept in the preferences. They also tap the bill's buttons
 * and follow where they lead: replay, level selection, the banner between levels in the free
 * version, and the screens at the end of a phase.
 */
package burger.ndroidz.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import burger.ndroidz.com.core.GameController;
import burger.ndroidz.com.core.LevelManager;
import burger.ndroidz.com.core.SettingsManager;
import burger.ndroidz.com.objects.Client;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LevelEndTest extends AppDriver {

    /**
     * Bill buttons in game coordinates.
     */
    static final int[] REPLAY = { 490, 396 };
    /** Continue on a passed bill, Menu on a failed one. */
    static final int[] RIGHT_BUTTON = { 630, 396 };
    static final int[] PHASE_CONTINUE = { 400, 337 };

    /** Ends the level with its goal met (or not) and no client served. */
    static GameController endLevel(Main main, boolean goalMet) throws InterruptedException {
        GameController game = loaded(main);
        LevelManager levels = game.getLevelManager();
        if (goalMet) {
            // Adding exactly the goal meets it with nothing to spare.
            levels.addCurrentMoney(levels.getLevelMoney());
        }
        game.setCurrentLevelTime(levels.getLevelTime());
        // The lambda runs on every poll, so clients that arrive while waiting are also set to
        // state 2.
        waitFor("the bill", () -> {
            // a client that came in before the clock was set leaves unserved
            for (Client client : game.getClients()) {
                if (client.getState() == 0) {
                    client.setState(2);
                }
            }
            return game.getStateGame() == GameController.STATE_GAME_OVER;
        });
        return game;
    }

    private static int shown(GameController game, String counter) throws Exception {
        // The named bill counter is read from the game, then the value it currently shows is read
        // from that counter.
        return (Integer) field(field(game, counter), "shown");
    }

    @Test
    public void passedLevelBillSavesTheMoneyAndUnlocksTheNext() throws Exception {
        Main main = GameTest.openLevel(this, 1);
        GameController game = loaded(main);
        LevelManager levels = game.getLevelManager();
        // 20 is level 1's goal, so serving its first client passes the level.
        levels.addCurrentMoney(20);
        Client client = GameTest.waitingClient(game, 0);
        waitFor("play", () -> game.getStateGame() == GameController.STATE_PLAY);
        // The time is set on each poll until the remaining time reads 0. The client already
        // waiting can still be served, and the bill appears only after that.
        waitFor("the clock to run out", () -> {
            game.setCurrentLevelTime(levels.getLevelTime());
            return game.getRemainLevelTime() == 0;
        });
        // fries and a medium coffee
        tap(main, GameTest.FRIES);
        tap(main, GameTest.CLIENT_1);
        GameTest.pourMediumCoffee(main, game);
        tap(main, GameTest.CLIENT_1);
        int tip = client.getMoneyBonus();
        tap(main, GameTest.CLIENT_1);
        waitFor("the bill", () -> game.getStateGame() == GameController.STATE_GAME_OVER);

        assertEquals(3, levels.getDrinksMoney());
        assertEquals(4, levels.getFoodMoney());
        assertEquals(0, levels.getDesertMoney());
        assertEquals(tip, levels.getTipsMoney());
        int total = 20 + 7 + tip;
        // The bill counters count up over time, so the total is polled before any counter is read.
        waitFor("the bill to count up", () -> {
            try {
                return shown(game, "totalAnim") == total;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(3, shown(game, "drinksAnim"));
        assertEquals(4, shown(game, "foodAnim"));
        assertEquals(0, shown(game, "desertAnim"));
        assertEquals(tip, shown(game, "tipsAnim"));
        // Each level's money is stored under the key with the level number appended, here level 1.
        assertEquals(total, prefs().getInt(SettingsManager.PREFS_LEVEL_MONEY + 1, 0));
        assertEquals(2, prefs().getInt(SettingsManager.PREFS_LEVEL, 0));
        assertEquals(2, prefs().getInt(SettingsManager.PREFS_MAX_LEVEL, 0));
        // goal 20, medal step 5
        int medal = total - 20 < 5 ? 1 : total - 20 < 10 ? 2 : 3;
        assertEquals(medal, levels.getCurrentMedal());
        assertEquals(medal, levels.getLevelMedal(1));

        // Replay puts the current level back to 1 and starts the level over with no money.
        tap(main, REPLAY);
        assertEquals(1, prefs().getInt(SettingsManager.PREFS_LEVEL, 0));
        assertEquals(GameController.STATE_MESSAGE, game.getStateGame());
        assertEquals(1, levels.getLevel());
        assertEquals(0, levels.getCurrentMoney());
    }

    @Test
    public void failedLevelBillLeadsToTheLevelView() throws Exception {
        Main main = GameTest.openLevel(this, 1);
        GameController game = endLevel(main, false);
        assertEquals(1, prefs().getInt(SettingsManager.PREFS_LEVEL, 0));
        assertEquals(1, prefs().getInt(SettingsManager.PREFS_MAX_LEVEL, 0));
        assertEquals(0, prefs().getInt(SettingsManager.PREFS_LEVEL_MONEY + 1, 0));
        tap(main, RIGHT_BUTTON);
        assertEquals(GameController.EXIT_TO_LEVEL_VIEW, game.getExit());
        assertEquals("level selection", name(main));
    }

    @Test
    public void freeVersionShowsTheBannerBetweenLevels() throws Exception {
        Main main = GameTest.openLevel(this, 2);
        endLevel(main, true);
        tap(main, RIGHT_BUTTON);
        assertEquals("banner", name(main));
        // key returning true means BACK is consumed on the banner, which stays open.
        assertTrue(key(main, KeyEvent.KEYCODE_BACK));
        assertEquals("banner", name(main));
        main.findViewById(R.id.banner_view_continue_button).performClick();
        assertEquals("game", name(main));
        assertEquals(3, loaded(main).getLevelManager().getLevel());

        // The banner's buy button starts an activity for the given data string and finishes Main.
        main.showBannerView();
        main.findViewById(R.id.banner_view_buy_button).performClick();
        assertEquals("market://details?id=burgerfull.ndroidz.com", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    /** Opens a level past the free version's menu, the way its upgrade screen allows. */
    private Main openThroughUpgrades(int level) {
        prefs().edit().putInt(SettingsManager.PREFS_LEVEL, level).putInt(SettingsManager.PREFS_MAX_LEVEL, level).commit();
        Main main = start().get();
        // The newest dialog after start is closed through its button before the menu is used.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
        main.findViewById(R.id.menu_play_btn).performClick();
        main.findViewById(R.id.levels_show_upgrade_2).performClick();
        main.findViewById(R.id.menu_upgrade_continue).performClick();
        return main;
    }

    /** Passes the level and taps Continue on its bill, which shows the phase's end. */
    private static GameController passToPhaseEnd(Main main) throws Exception {
        GameController game = endLevel(main, true);
        tap(main, RIGHT_BUTTON);
        // Continue on a phase's last level sets this field and keeps the game screen up.
        assertTrue((Boolean) field(game, "phaseCompleted"));
        assertEquals("game", name(main));
        return game;
    }

    @Test
    public void phasesEndWithTheirScreenAndTheLastWithTheCongratulations() throws Exception {
        // The end of the phase reached at level 12 leads to the banner, and the one at level 24
        // leads to the main menu. At level 36, the right button marks the game completed and opens
        // level selection.
        Main main = GameTest.openLevel(this, 12);
        passToPhaseEnd(main);
        tap(main, PHASE_CONTINUE);
        assertEquals("banner", name(main));

        main = openThroughUpgrades(24);
        passToPhaseEnd(main);
        tap(main, PHASE_CONTINUE);
        assertEquals("main menu", name(main));

        main = openThroughUpgrades(36);
        GameController game = passToPhaseEnd(main);
        assertFalse(game.getSettingsManager().getGameCompleted());
        tap(main, RIGHT_BUTTON);
        assertTrue(game.getSettingsManager().getGameCompleted());
        assertEquals("level selection", name(main));
    }
}
