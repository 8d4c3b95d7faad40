/*
 * Stores settings, progress and a saved game in one private SharedPreferences file. The
 * constructor opens the file once into a static field and registers the object as the shared
 * instance that LevelManager and others fetch. Each setter commits right away, so values are on
 * disk before the call returns. setLevel and setTutorial keep each other consistent: a level above
 * zero turns the tutorial off, and turning the tutorial on resets the level to 0. saveGame writes
 * the running clients, machines, time, money and order index, and loadGame rebuilds the clients
 * through the GameController and then clears the saved flag.
 */
package burger.ndroidz.com.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import burger.ndroidz.com.Main;
import burger.ndroidz.com.objects.Client;
import burger.ndroidz.com.objects.Machine;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

public class SettingsManager {

	public static final String PREFS_NAME = "burger.ndroidz.com.bkjsdb";

	public static final String PREFS_SOUND = "burgerPREFS_SOUND";					//Sound
	public static final String PREFS_MUSIC = "burgerPREFS_MUSIC";					//Music
	public static final String PREFS_RESTORED = "burgerPREFS_RESTORED";				//restoredState
	public static final String PREFS_MONEY = "burgerPREFS_MONEY";					//Money
	public static final String PREFS_LEVEL = "burgerPREFS_LEVEL";					//Level
	public static final String PREFS_MAX_LEVEL = "burgerPREFS_MAX_LEVEL";			//Max level reached
	public static final String PREFS_EXIT_VIEW = "burgerPREFS_EXIT_VIEW";
	public static final String PREFS_ACHIEVEMENTS_COUNTERS = "burgerPREFS_ACHIEVEMENTS_COUNTERS";
	public static final String PREFS_TIME_LEFT = "burgerPREFS_TIME_LEFT";
	public static final String PREFS_TUTORIAL = "burgerPREFS_TUTORIAL";
	public static final String PREFS_AVAILABLE_ORDERS = "burgerPREFS_AVAILABLE_COCKTAILS";
	public static final String PREFS_GAME_COMPLETED = "burgerPREFS_GAME_COMPLETED";

	public static final String PREFS_SAVED_GAME_ORDER_INDEX = "burgerPREFS_SAVED_GAME_ORDER_INDEX";
	public static final String PREFS_SAVED_GAME_FLAG = "burgerPREFS_SAVED_GAME_FLAG";
	public static final String PREFS_SAVED_GAME_CLIENTS = "burgerPREFS_SAVED_GAME_CLIENTS";
	public static final String PREFS_SAVED_GAME_MACHINES_ACTIVE = "burgerPREFS_SAVED_GAME_MACHINES_ACTIVE";
	public static final String PREFS_SAVED_GAME_MONEY = "burgerPREFS_SAVED_GAME_MONEY";
	public static final String PREFS_SAVED_GAME_TIME = "burgerPREFS_SAVED_GAME_TIME";
	public static final String PREFS_LEVEL_MONEY = "burgerPREFS_LEVEL_MONEY";

	/**
	 * Static, so a later constructor with another Context reuses the file opened first.
	 */
	private static SharedPreferences prefs;
	private static SettingsManager instance;

	public SettingsManager(Context context) {
		if (prefs ==  null)
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		instance = this;
	}

	public static SettingsManager getInstance() {
		if (instance == null)
			new NullPointerException("SettingsManager is null");
		return instance;
	}

	public void init() {
		// Only a first run lacks the level key, so these defaults are written once; the order
		// matters because setTutorial(true) itself writes level 0.
		if (!prefs.contains(PREFS_LEVEL)) {
			setLevel(0);
			setSound(true);
			setMusic(true);
			setTutorial(true);
		}
	}

	public boolean isTutorial() {
		return prefs.getBoolean(PREFS_TUTORIAL, true);
	}

	public synchronized void setTutorial(boolean value) {
		prefs.edit().putBoolean(PREFS_TUTORIAL, value).commit();
		// setLevel(0) does not call back into setTutorial, so the two methods stop after one step.
		if (value) {
			setLevel(0);
		}
	}

	public boolean getSound() {
		return prefs.getBoolean(PREFS_SOUND, true);
	}

	public synchronized void setSound(boolean value) {
		prefs.edit().putBoolean(PREFS_SOUND, value).commit();
	}

	public boolean getMusic() {
		return prefs.getBoolean(PREFS_MUSIC, true);
	}

	public synchronized void setMusic(boolean value) {
		prefs.edit().putBoolean(PREFS_MUSIC, value).commit();
	}

	public synchronized void setRestoredState(boolean value) {
		prefs.edit().putBoolean(PREFS_RESTORED, value).commit();
	}

	public boolean getRestoredState() {
		return prefs.getBoolean(PREFS_RESTORED, false);
	}

	public int getMoney() {
		return prefs.getInt(PREFS_MONEY, 0);
	}

	public void setMoney(int money) {
		prefs.edit().putInt(PREFS_MONEY, money).commit();
	}

	/**
	 * Returns 1 when the key is absent, but init writes 0 on first run, so the default applies
	 * only before init.
	 */
	public int getLevel() {
		return prefs.getInt(PREFS_LEVEL, 1);
	}

	public int getMaxLevel() {
		return prefs.getInt(PREFS_MAX_LEVEL, 1);
	}

	public void setMaxLevel(int level) {
		prefs.edit().putInt(PREFS_MAX_LEVEL, level).commit();
	}

	public void setLevel(int level) {
		prefs.edit().putInt(PREFS_LEVEL, level).commit();
		// Reaching any level above 0 ends the tutorial; setTutorial(false) does not call setLevel,
		// so there is no loop.
		if (level > 0) {
			setTutorial(false);
		}
	}

	public String getAchievementsCounters() {
		synchronized (prefs) {
			return prefs.getString(PREFS_ACHIEVEMENTS_COUNTERS,  "");
		}
	}

	public void setAchievementsCounters(String counters) {
		synchronized (prefs) {
			prefs.edit().putString(PREFS_ACHIEVEMENTS_COUNTERS, counters).commit();
		}
	}

	public int getExitView() {
		return prefs.getInt(PREFS_EXIT_VIEW, Main.MAIN_VIEW);
	}

	public void setExitView(int view) {
		prefs.edit().putInt(PREFS_EXIT_VIEW, view).commit();
	}

	public boolean getSaveGameFlag() {
		return prefs.getBoolean(PREFS_SAVED_GAME_FLAG, false);
	}

	public void setSaveGameFlag(boolean flag) {
		prefs.edit().putBoolean(PREFS_SAVED_GAME_FLAG, flag).commit();
	}

	public String getSaveGameMachineActive() {
		return prefs.getString(PREFS_SAVED_GAME_MACHINES_ACTIVE, "");
	}

	public void saveGame(CopyOnWriteArrayList<Client> clients, ArrayList<Machine> machines, long time, int money, int orderIndex) {
		Log.i("chef", "saving game, clients: ");
		SharedPreferences.Editor editor = prefs.edit();
		for (Client cl: clients)
			Log.i("chef", "client: " + cl.getString());
		// Client strings are joined with no separator; loadGame splits the stored text on ';', so
		// each client string has to end with or hold ';' to come back as separate clients.
		StringBuffer str = new StringBuffer();
		for (Client cl: clients)
			str.append(cl.getString());
		editor.putString(PREFS_SAVED_GAME_CLIENTS, str.toString());
		str = new StringBuffer();
		for (Machine mac: machines)
			str.append(mac.getString());
		editor.putString(PREFS_SAVED_GAME_MACHINES_ACTIVE, str.toString());
		editor.putInt(PREFS_SAVED_GAME_MONEY, money);
		editor.putLong(PREFS_SAVED_GAME_TIME, time);
		editor.putInt(PREFS_SAVED_GAME_ORDER_INDEX, orderIndex);
		// All values go through one editor and one commit, so the flag becomes true in the same
		// write as the saved data.
		editor.putBoolean(PREFS_SAVED_GAME_FLAG, true);
		editor.commit();
		Log.i("chef", "game saved, flag is "+ prefs.getBoolean(PREFS_SAVED_GAME_FLAG, false));
	}

	public void loadGame(GameController gameController) {
		ArrayList<String> strings = new ArrayList<String>();
		String clientsStr = prefs.getString(PREFS_SAVED_GAME_CLIENTS, "");
		// An empty stored string yields no tokens, so no clients are added.
		StringTokenizer st = new StringTokenizer(clientsStr, ";");
		while (st.hasMoreTokens()) {
			strings.add(st.nextToken());
		}
		for (String str: strings) {
			Log.i("chef", "loading client: " + str);
			Client cl = gameController.aiManager.getClient();
			cl.parceFromString(str);
			gameController.addClient(cl);
		}
		// Restored after the clients, whose getClient calls draw orders, so the order sequence
		// resumes where it was saved.
		gameController.getLevelManager().setOrderSetInd(prefs.getInt(PREFS_SAVED_GAME_ORDER_INDEX, 0));
		gameController.setCurrentLevelTime(prefs.getLong(PREFS_SAVED_GAME_TIME, 0));
		gameController.getLevelManager().setCurrentMoney(prefs.getInt(PREFS_SAVED_GAME_MONEY, 0));
		// Clearing the flag after restoring keeps the same save from being loaded a second time.
		prefs.edit().putBoolean(PREFS_SAVED_GAME_FLAG, false).commit();
		}

	public void saveLevelMoney(int level, int money) {
		// The level number is appended to the key, so level 3 is stored under
		// "burgerPREFS_LEVEL_MONEY3".
		prefs.edit().putInt(PREFS_LEVEL_MONEY + level, money).commit();
	}

	public int getLevelMoney(int level) {
		return prefs.getInt(PREFS_LEVEL_MONEY + level, 0);
	}

	public int getLevelMoneyAll(){
		int sum = 0;
		// Sums levels 1 through LEVELS_COUNT, so money stored for level 0 is not included.
		for (int i = 1; i <= Constants.LEVELS_COUNT; i++) {
			sum += getLevelMoney(i);
		}
		return sum;
	}

	public boolean getGameCompleted() {
		return prefs.getBoolean(PREFS_GAME_COMPLETED, false);
	}

	public void setGameCompleted(boolean flag) {
		prefs.edit().putBoolean(PREFS_GAME_COMPLETED, flag).commit();
	}
}
