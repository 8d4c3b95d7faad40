/*
 * Checks the level resources against LevelManager for levels 0 to 36. The first test selects each
 * level through SettingsManager and calls init. It then requires every id in the level's order_set
 * entry to be available, and draws as many orders as clients could arrive in the level time. Their
 * money must reach the level's levelsMoney goal. The second test requires getNextOrder to give
 * each ';'-separated client of the set in turn and wrap to the first. It prices each client by
 * summing order_bar_prices over its ','-separated ids, and requires getRandomOrder to leave
 * availableOrders unchanged.
 */
package burger.ndroidz.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import burger.ndroidz.com.core.LevelManager;
import burger.ndroidz.com.core.SettingsManager;
import burger.ndroidz.com.objects.Order;

import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GameDataTest extends AppDriver {

    @Test
    public void everyLevelLoadsAndItsGoalCanBeEarned() {
        Application app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        SettingsManager settings = new SettingsManager(app);
        LevelManager levels = new LevelManager(app);
        String[] orderSets = res.getStringArray(R.array.order_set);
        int[] goals = res.getIntArray(R.array.levelsMoney);
        for (int level = 0; level <= 36; level++) {
            settings.setLevel(level);
            levels.init();
            TreeSet<Integer> available = levels.getAvailableOrders(level);
            // Splitting on both separators yields every order id of every client in the entry.
            for (String id : orderSets[level].split("[,;]")) {
                assertTrue("level " + level + " order " + id, available.contains(Integer.valueOf(id)));
            }
            // clients come at most every 10 s up to level 2, 5 s to level 24 and 3.3 s after
            int interval = level <= 2 ? 10000 : level <= 24 ? 5000 : 3333;
            // The +1 counts a client at time zero. A level time of 60000 at level 0 gives 60000 /
            // 10000 + 1 = 7 clients.
            int clients = levels.getLevelTime() / interval + 1;
            int earned = 0;
            for (int i = 0; i < clients; i++) {
                Order order = levels.getNextOrder();
                assertTrue("level " + level, !order.getFood().isEmpty() || order.getDrink() != null);
                assertTrue("level " + level, order.getMoney() > 0);
                earned += order.getMoney();
            }
            assertTrue("level " + level + " goal " + goals[level] + " of " + earned, goals[level] <= earned);
            // The money this level's manager reports must be at least the previous level's goal.
            assertTrue(level == 0 || levels.getLevelMoney() >= goals[level - 1]);
        }
    }

    @Test
    public void ordersComeFromTheLevelsSetInTurnAndLeaveItAsItIs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        SettingsManager settings = new SettingsManager(app);
        LevelManager levels = new LevelManager(app);
        String[] orderSets = res.getStringArray(R.array.order_set);
        int[] prices = res.getIntArray(R.array.order_bar_prices);
        for (int level = 0; level <= 36; level++) {
            settings.setLevel(level);
            levels.init();
            // every client of the set comes in turn, the last one too, then the first again
            String[] customers = orderSets[level].split(";");
            // The loop runs one step past the last client, so i % customers.length comes back to 0
            // and the wrap to the first client is checked.
            for (int i = 0; i <= customers.length; i++) {
                int price = 0;
                for (String id : customers[i % customers.length].split(",")) {
                    price += prices[Integer.parseInt(id)];
                }
                assertEquals("level " + level + " client " + i, price, levels.getNextOrder().getMoney());
            }
        }
        // a random order is a new one: the level's own orders stay as they were
        List<?> orders = (List<?>) field(levels, "availableOrders");
        String before = orders.toString();
        Order random = levels.getRandomOrder();
        assertEquals(before, orders.toString());
        assertTrue(random.getFood().size() > 0);
    }
}
