/*
 * Keeps a process-wide set of ten integer counters, indexed by the public constants, in memory and
 * persists them through SettingsManager as one comma-separated string. The constructor and init()
 * load the string, incCounter and incMoneyCounter change the array, and saveCounters() must be
 * called to write it back. The gold-medal figure is not read from the array but counted live from
 * LevelManager.
 */
package burger.ndroidz.com.core;

import android.util.Log;

import java.util.StringTokenizer;

public class Achievements {

    public static final int DRINK_COUNTER = 0;
    public static final int HOTDOG_COUNTER = 1;
    public static final int BURGER_COUNTER = 2;
    public static final int TACO_COUNTER = 3;
    public static final int DESSERT_COUNTER = 4;
    public static final int CLIENTS_COUNTER = 5;
    public static final int MONEY_COUNTER = 6;
    public static final int CLIENTS_LOST_COUNTER = 7;
    public static final int COCKTAILS_THROWN_COUNTER = 8;
    public static final int GOLD_MEDALS_COUNTER = 9;

    private static Achievements instance;
    /**
     * Ten slots, one per constant above; callers of getCocktailCounters share this same array.
     */
    private int[] cocktailCounters;
    private SettingsManager settingsManager;

    private Achievements() {
        settingsManager = SettingsManager.getInstance();
        cocktailCounters = loadCounters();
    }

    public static Achievements getInstance() {
        if (instance == null) {
            instance = new Achievements();
        }
        return instance;
    }

    /**
     * Discards unsaved increments by reloading whatever was last saved.
     */
    public void init() {
        cocktailCounters = loadCounters();
    }

    public void incCounter(int pos) {
        cocktailCounters[pos]++;
    }

    public void incMoneyCounter(int diff) {
        cocktailCounters[MONEY_COUNTER] += diff;
    }

    public void saveCounters() {
        // Every value is followed by a comma, e.g. {3,0,...,0} becomes "3,0,0,0,0,0,0,0,0,0,".
        StringBuffer counters = new StringBuffer();
        for (int i = 0; i < cocktailCounters.length; i++) {
            counters.append(cocktailCounters[i]).append(",");
        }
        settingsManager.setAchievementsCounters(counters.toString());
    }

    public int[] loadCounters() {
        String str = settingsManager.getAchievementsCounters();
        int[] res = new int[10];
        int i = 0;
        // StringTokenizer skips the empty piece after the trailing comma, and slots with no token
        // stay 0.
        StringTokenizer st = new StringTokenizer(str, ",");
        while (st.hasMoreTokens()) {
            // Each token is parsed with 0 as the fallback value.
            res[i] = Utils.stringToInt(st.nextToken(), 0);
            i++;
        }
        return res;
    }

    public int[] getCocktailCounters() {
        return cocktailCounters;
    }

    public int getCounterAtPos(int pos) throws ArrayIndexOutOfBoundsException {
        return cocktailCounters[pos];
    }
    
    public int getGoldMedalsCounter() {
        LevelManager levelManager = LevelManager.getInstance();
        int count = 0;
        // 36 levels, medal 3 is gold
        for (int i = 0; i < Constants.LEVELS_COUNT; i++) {
            // Level numbers passed to getLevelMedal start at 1, so loop index 0 asks about level
            // 1.
            int medal = levelManager.getLevelMedal(i + 1);
            if (medal == LevelManager.MEDAL_GOLD) {
                count++;
            }
        }
        Log.i("gamelog", "gold medals count is " + count);
        return count;
    }
    
    @Override
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("count: ");
        for (int i = 0; i < cocktailCounters.length; i++) {
            b.append(cocktailCounters[i]).append(",");
        }
        return b.toString();
    }
}
