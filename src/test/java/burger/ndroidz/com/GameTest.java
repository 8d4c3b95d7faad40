/*
 * Plays the game screen through taps at fixed 800x480 points and through direct calls on
 * GameController and Client. openLevel stores the level in the preferences, then starts Main and
 * opens the level through the menu. waitingClient and pourMediumCoffee poll with waitFor until the
 * running game reaches a state. When a test writes into game objects, it first pauses with BACK
 * and resumes afterwards, so the loop does not overwrite the value meanwhile. Client states are
 * compared as plain numbers. 0 is the state in which a client takes items, 3 follows a wrong item,
 * and 4 follows a complete order. 2 is the state of a client that has run out of patience, 1
 * follows collecting payment, and 5 is a client still walking in.
 */
package burger.ndroidz.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import burger.ndroidz.com.core.Achievements;
import burger.ndroidz.com.core.GameController;
import burger.ndroidz.com.core.SettingsManager;
import burger.ndroidz.com.objects.Client;
import burger.ndroidz.com.objects.Machine;
import burger.ndroidz.com.objects.OrderIngredients;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;

/**
 * The game screen at 800x480: five counter columns of 100x120 from x 300, client panels of
 * 200x100 stacked up from the bottom left.
 */
public class GameTest extends AppDriver {

    /**
     * Screen points in game coordinates: the x,y pairs the taps land on.
     */
    static final int[] COFFEE_MACHINE = { 400, 420 };
    static final int[] MEDIUM_COFFEE = { 420, 240 };
    static final int[] FRIES = { 750, 60 };
    static final int[] HOT_DOG = { 350, 60 };
    static final int[] SAUSAGE = { 650, 180 };
    static final int[] BIN = { 750, 420 };
    static final int[] PAUSE = { 30, 457 };
    static final int[] CLIENT_1 = { 100, 130 };
    static final int[] CLIENT_2 = { 100, 230 };

    static Main openLevel(AppDriver driver, int level) {
        // Writing both the current and the maximum level makes the level unlocked as well as
        // selected.
        prefs().edit().putInt(SettingsManager.PREFS_LEVEL, level).putInt(SettingsManager.PREFS_MAX_LEVEL, level).commit();
        Main main = driver.start().get();
        main.findViewById(R.id.menu_play_btn).performClick();
        // The level's image is found by name; level 3 gives "level_3_iv".
        int id = main.getResources().getIdentifier("level_" + level + "_iv", "id", main.getPackageName());
        tap(main.findViewById(id));
        return main;
    }

    static Client waitingClient(GameController game, int index) throws InterruptedException {
        // The list may not yet hold that many clients, so both its size and the client's state are
        // polled.
        waitFor("client " + index, () -> game.getClients().size() > index && game.getClients().get(index).getState() == 0);
        return game.getClients().get(index);
    }

    /** Pours a medium coffee, waits until it is ready and picks it up. */
    static void pourMediumCoffee(Main main, GameController game) throws InterruptedException {
        // The first tap on the machine opens its size choice and the second picks medium. The
        // machine at index 0 is then polled until the glass is full, and a last tap on the machine
        // picks the glass up.
        tap(main, COFFEE_MACHINE);
        tap(main, MEDIUM_COFFEE);
        Machine machine = game.getMachines().get(0);
        waitFor("the coffee", machine::isFullGlass);
        tap(main, COFFEE_MACHINE);
    }

    @Test
    public void playALevel() throws Exception {
        Main main = openLevel(this, 1);
        GameController game = play(main);
        // Taken before any waiting, so the final check can see the clock has gone down.
        long timeLeft = game.getRemainLevelTime();
        Client client = waitingClient(game, 0);
        // the first client of level 1 in order_set: fries (8) and a medium coffee (1)
        assertEquals(Arrays.asList(OrderIngredients.FRIES_G5), client.getOrder().getFood());
        assertEquals(OrderIngredients.COFFEE_C2, client.getOrder().getDrink());
        assertEquals(7, client.getMoney());

        // Fries are picked up and then dropped in the bin, so the following tap on the client
        // gives it nothing.
        tap(main, FRIES);
        tap(main, BIN);
        tap(main, CLIENT_1);
        assertTrue("the bin drops what is held", client.getCurrentOrder().getFood().isEmpty());

        tap(main, FRIES);
        tap(main, CLIENT_1);
        assertEquals(0, client.getState());
        // The order asks for one fries, so a second one puts the client in state 3 until it hands
        // the extra back.
        tap(main, FRIES);
        tap(main, CLIENT_1);
        assertEquals("a second fries is wrong", 3, client.getState());
        waitFor("the wrong item taken back", () -> client.getState() == 0);
        assertEquals(Arrays.asList(OrderIngredients.FRIES_G5), client.getCurrentOrder().getFood());

        pourMediumCoffee(main, game);
        tap(main, CLIENT_1);
        // State 4 means the order is complete and a tip has been set, between 1 and 10.
        assertEquals(4, client.getState());
        int tip = client.getMoneyBonus();
        assertTrue(tip > 0 && tip <= 10);
        // Tapping again collects payment, which adds the price of 7 and the tip to the level
        // money.
        tap(main, CLIENT_1);
        assertEquals(1, client.getState());
        assertEquals(7 + tip, game.getLevelManager().getCurrentMoney());
        assertTrue("the clock counts down", game.getRemainLevelTime() < timeLeft);
    }

    @Test
    public void clientOutOfPatienceLeavesAndCountsAsLost() throws Exception {
        Main main = openLevel(this, 1);
        GameController game = play(main);
        Client client = waitingClient(game, 0);
        // paused, so that the loop does not write its patience meanwhile
        key(main, KeyEvent.KEYCODE_BACK);
        // A short wait time makes the client's patience run out within the waitFor.
        client.setWaitTime(300);
        key(main, KeyEvent.KEYCODE_BACK);
        waitFor("the client to leave", () -> !game.getClients().contains(client));
        assertEquals(2, client.getState());
        assertEquals(1, Achievements.getInstance().getCounterAtPos(Achievements.CLIENTS_LOST_COUNTER));
    }

    @Test
    public void itemsAndMachinesAreDrawnWhereTheirBoxesSay() throws Exception {
        Main main = openLevel(this, 1);
        GameController game = play(main);
        BitmapSurfaceShadow surface = Shadow.extract(main.gameView);
        // Gives the loop time to post frames before the last one is read.
        Thread.sleep(300);
        Bitmap frame = surface.getPostedFrame();
        // fries, 80x80, centred in its 100x120 cell at x 700 and lifted 16 above the cell bottom
        assertEquals(0xFFFFD600, frame.getPixel(711, 25));
        assertNotEquals(0xFFFFD600, frame.getPixel(705, 25));
        assertNotEquals(0xFFFFD600, frame.getPixel(711, 21));
        assertNotEquals(0xFFFFD600, frame.getPixel(750, 106));
        // the coffee machine, 180x110, centred at the bottom of its 200x120 box at (300, 360)
        assertEquals(0xFF8D6E63, frame.getPixel(311, 371));
        assertNotEquals(0xFF8D6E63, frame.getPixel(305, 365));
    }

    @Test
    public void aWalkingInClientCannotBeServed() throws Exception {
        Main main = openLevel(this, 1);
        GameController game = play(main);
        Client first = waitingClient(game, 0);
        tap(main, FRIES);
        // paused, so that it starts walking in just before the tap
        key(main, KeyEvent.KEYCODE_BACK);
        // A new client from aiManager, placed at x -190 so that it still has to walk in when
        // added.
        Client walking = game.aiManager.getClient();
        walking.getClick().setX(-190);
        game.addClient(walking);
        key(main, KeyEvent.KEYCODE_BACK);
        // its panel covers x 5 while it walks in
        tap(main, 5, 230);
        assertTrue(walking.getCurrentOrder().getFood().isEmpty());
        assertEquals(5, walking.getState());
        waitFor("it to arrive", () -> walking.getState() == 0);
        // Once the client has arrived, fries tapped onto the second slot reach it, and the first
        // client still has nothing.
        tap(main, FRIES);
        tap(main, CLIENT_2);
        assertEquals(1, walking.getCurrentOrder().getFood().size());
        assertTrue(first.getCurrentOrder().getFood().isEmpty());
    }

    @Test
    public void pauseMenu() throws Exception {
        Main main = openLevel(this, 1);
        GameController game = play(main);
        tap(main, PAUSE);
        assertEquals(GameController.STATE_PAUSE, game.getStateGame());
        // The pause takes effect on the loop's next pass, so the clock is read only after a short
        // wait.
        Thread.sleep(100);
        long time = game.getCurrentLevelTime();
        Thread.sleep(300);
        assertEquals("the clock stops", time, game.getCurrentLevelTime());

        // A tap away from the pause menu's buttons keeps the game paused.
        tap(main, 50, 50);
        assertEquals(GameController.STATE_PAUSE, game.getStateGame());
        assertTrue(SettingsManager.getInstance().getSound());
        // The pause menu's buttons sit at x 400: resume at y 196, sound at y 251 and main menu at
        // y 361.
        tap(main, 400, 251);
        assertFalse("one tap flips the sound once", SettingsManager.getInstance().getSound());
        tap(main, 400, 196);
        assertEquals(GameController.STATE_PLAY, game.getStateGame());

        key(main, KeyEvent.KEYCODE_BACK);
        assertEquals(GameController.STATE_PAUSE, game.getStateGame());
        key(main, KeyEvent.KEYCODE_BACK);
        assertEquals(GameController.STATE_PLAY, game.getStateGame());
        key(main, KeyEvent.KEYCODE_MENU);
        assertEquals(GameController.STATE_PAUSE, game.getStateGame());

        tap(main, 400, 361);
        assertEquals("main menu", name(main));
        // Reading with a default of true, a false result shows the flag was written as false when
        // leaving through the menu.
        assertFalse(prefs().getBoolean(SettingsManager.PREFS_SAVED_GAME_FLAG, true));
    }

    @Test
    public void tutorial() throws Exception {
        Main main = start().get();
        main.findViewById(R.id.menu_tutorial_btn).performClick();
        GameController game = play(main);
        assertTrue(game.isTutorial());
        Client client = waitingClient(game, 0);
        assertEquals(12, client.getOrder().getId());
        assertEquals(OrderIngredients.COFFEE_C2, client.getOrder().getDrink());

        // The tutorial advances on taps at (250, 300) except at step 2, which needs a medium
        // coffee ordered from the machine.
        tap(main, 250, 300);
        tap(main, 250, 300);
        assertEquals(2, game.getTutorialStep());
        tap(main, 250, 300);
        assertEquals("step 2 waits for the coffee", 2, game.getTutorialStep());
        tap(main, COFFEE_MACHINE);
        tap(main, MEDIUM_COFFEE);
        assertEquals(3, game.getTutorialStep());
        tap(main, 250, 300);
        tap(main, 550, 300);
        tap(main, CLIENT_1);
        // At step 4 only the bun tapped at (550, 300) is accepted.
        assertEquals("step 4 takes only the bun", 4, game.getTutorialStep());
        tap(main, 450, 60);
        tap(main, CLIENT_1);
        assertEquals(5, game.getTutorialStep());
        tap(main, 350, 180);
        tap(main, CLIENT_1);
        tap(main, 550, 300);
        tap(main, CLIENT_1);
        waitFor("step 6", () -> game.getTutorialStep() == 6);
        waitFor("the coffee", () -> game.getMachines().get(0).isFullGlass());
        tap(main, COFFEE_MACHINE);
        assertEquals(7, game.getTutorialStep());
        tap(main, CLIENT_1);
        assertEquals(8, game.getTutorialStep());
        assertEquals(4, client.getState());
        tap(main, CLIENT_1);
        assertEquals(9, game.getTutorialStep());
        assertTrue(game.isTutorialClientServed());
        tap(main, 250, 300);
        assertEquals("main menu", name(main));
    }

    @Test
    public void leavingMidLevelAndComingBackRestoresIt() throws Exception {
        Main main = openLevel(this, 3);
        GameController game = play(main);
        // level 3's first clients: a hot dog with a small coffee, then a hot dog alone
        Client half = waitingClient(game, 0);
        Client paying = waitingClient(game, 1);
        // A hot dog and its sausage go to the second client, which completes its order; a hot dog
        // alone goes to the first.
        tap(main, HOT_DOG);
        tap(main, CLIENT_2);
        tap(main, SAUSAGE);
        tap(main, CLIENT_2);
        tap(main, HOT_DOG);
        tap(main, CLIENT_1);
        assertEquals(4, paying.getState());
        // Extra money so the restored level money can be told apart from zero.
        game.getLevelManager().addCurrentMoney(5);
        // Paused before the snapshot so that wait times and the clock stay put while they are
        // read.
        key(main, KeyEvent.KEYCODE_BACK);
        String halfOrder = half.getOrder().toString(), halfGiven = half.getCurrentOrder().toString();
        String payingOrder = paying.getOrder().toString();
        int halfWait = half.getWaitTime(), payingWait = paying.getWaitTime(), tip = paying.getMoneyBonus();
        long time = game.getCurrentLevelTime();
        int orderIndex = game.getLevelManager().getOrderSetInd();
        int count = game.getClients().size();

        // The app is stopped and restarted; it shows the splash first and the restored game after
        // the looper advances.
        app.pause().stop().restart().resume();
        assertEquals("splash", name(main));
        idle(3000);
        assertEquals("game", name(main));
        GameController again = loaded(main);
        assertNotEquals(game, again);
        assertEquals(count, again.getClients().size());
        Client half2 = again.getClients().get(0), paying2 = again.getClients().get(1);
        assertEquals(halfOrder, half2.getOrder().toString());
        // 9 is the first client's price, a hot dog with a small coffee.
        assertEquals(9, half2.getMoney());
        assertEquals(halfGiven, half2.getCurrentOrder().toString());
        assertEquals(halfWait, half2.getWaitTime());
        assertEquals(payingOrder, paying2.getOrder().toString());
        assertEquals(4, paying2.getState());
        assertEquals(payingWait, paying2.getWaitTime());
        assertEquals(5, again.getLevelManager().getCurrentMoney());
        assertEquals(time, again.getCurrentLevelTime());
        assertEquals(orderIndex, again.getLevelManager().getOrderSetInd());

        waitFor("play", () -> again.getStateGame() == GameController.STATE_PLAY);
        tap(main, CLIENT_2);
        // Collecting from the second client adds its price of 6 and the tip it already had before
        // the restart.
        assertEquals(5 + 6 + tip, again.getLevelManager().getCurrentMoney());
        tap(main, SAUSAGE);
        tap(main, CLIENT_1);
        // Bun and sausage make 2 items, and the state stays 0 because the coffee is still missing.
        assertEquals(2, half2.getCurrentOrder().getFood().size());
        assertEquals(0, half2.getState());
    }
}
