/*
 * Builds the order catalogue and goals for the current level from Android resource arrays and
 * tracks the money earned during play. The constructor registers the object as the shared
 * instance, and init() must run before orders are drawn, because it reads the level from
 * SettingsManager and then loads the unlocked orders, the level limits and the level's order
 * sequence, all indexed by that level. getNextOrder walks the fixed sequence, while getRandomOrder
 * combines two orders drawn from the loaded list. The medal methods compare money above the level
 * goal with a per-level score range.
 */
package burger.ndroidz.com.core;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;

import burger.ndroidz.com.R;
import burger.ndroidz.com.objects.Order;
import burger.ndroidz.com.objects.OrderIngredients;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class LevelManager {
	public static final int MEDAL_BRONZE = 1;
	public static final int MEDAL_SILVER = 2;
	public static final int MEDAL_GOLD = 3;
	private static final Random rand = new Random();
	/**
	 * Holds the most recently constructed LevelManager; getInstance throws until a constructor has
	 * run.
	 */
	private static LevelManager instance;

	/**
	 * Static, so every instance shares one value; it is overwritten from the moneyBonus integer
	 * resource each time loadLevelData runs.
	 */
	public static int moneyBonus;
	
	/**
	 * Orders built by loadOrders in ascending ID order, since they come from a TreeSet; list
	 * positions are therefore not order IDs.
	 */
	private ArrayList<Order> availableOrders = new ArrayList<Order>();
	/**
	 * Entries of the level's order sequence; each entry is a comma-separated list of order IDs
	 * that getNextOrder merges into one order.
	 */
	private ArrayList<String> orderSet = new ArrayList<String>();
	private int waitTime;
	private int currentMoney;
	private int levelMoney;
	private int levelTime;
	private int level;
	private int scoreRange;
	/**
	 * Set to 1 after the first true result of isGoalReached, so the goal is reported only once per
	 * init.
	 */
	private int goalReached;
	private int orderSetInd;

	private int drinksMoney;
	private int foodMoney;
	private int desertMoney;
	private int tipsMoney;
	
	private SettingsManager settingsManager;
	private Context context;
	private Resources res;
	/**
	 * Indexed by order ID and true for each order unlocked at the level that init read.
	 */
	private boolean[] availableOrderBool;
	
	public LevelManager(Context context) {
		this.context = context;
		res = context.getResources();
		settingsManager = SettingsManager.getInstance();
		instance = this;
	}
	
	public static LevelManager getInstance() {
		if (instance == null)
			throw new NullPointerException(LevelManager.class.getName() + " is null");
		return instance;
	}

	/**
	 * Resets the per-level money counters and rebuilds orders and the sequence; orderSetInd starts
	 * at -1 so the first getNextOrder call reads entry 0.
	 */
	public void init() {
		level = settingsManager.getLevel();
		loadOrders();
		loadLevelData();
		currentMoney = 0;
		goalReached = 0;
		drinksMoney = 0;
		foodMoney = 0;
		desertMoney = 0;
		tipsMoney = 0;
		availableOrderBool = getAvailableOrdersBool();
		orderSet.clear();
		orderSetInd = -1;
		String[] ordSet = context.getResources().getStringArray(R.array.order_set);
		// The order_set row for the level is split on ';', so a row of "0,8;1;2,12" gives three
		// sequence entries.
		StringTokenizer token = new StringTokenizer(ordSet[level], ";");
		while(token.hasMoreTokens()) {
			orderSet.add(token.nextToken());
			Log.i("chef", "order set item: " + orderSet.get(orderSet.size()-1));
		}
	}
	
	/**
	 * Returns the unlocked order IDs in sorted order; orders_unlock and upgrade_levels are paired
	 * by index, and orders[i] unlocks once level reaches levels[i].
	 */
	public TreeSet<Integer> getAvailableOrders(int level) {
		int[] orders = res.getIntArray(R.array.orders_unlock);
		int[] levels = res.getIntArray(R.array.upgrade_levels);
		TreeSet<Integer> availableOrders = new TreeSet<Integer>();
		// orders available from the start
		availableOrders.add(0);
		availableOrders.add(1);
		availableOrders.add(2);
		// Order 8 is added from level 1 on, while level 0 gets order 12 in its place.
		if (level > 0) {
			availableOrders.add(8);
		} else {
			availableOrders.add(12);
		}
		
		
		// The fixed extra unlocks at levels 13, 25 and 26 sit inside this loop, so they are added
		// only when upgrade_levels has at least one entry; re-adding them is harmless because the
		// set ignores duplicates.
		for (int i = 0; i < levels.length; i++) {
			if (level >= levels[i])	{
				availableOrders.add(orders[i]);
			}
			if (level >= 13) {
				availableOrders.add(5);
				availableOrders.add(6);
				availableOrders.add(7);
			}
			
			if (level >= 25) {
				availableOrders.add(3);
				availableOrders.add(4);
			}
			
			if (level >= 26) {
				availableOrders.add(18);
			}
				
		}
	
		return availableOrders;
	}
	
	private void loadOrders() { 
		availableOrders.clear();
		// The TypedArray must be recycled after use, which is done once all orders are built.
		TypedArray ordersArray = context.getResources().obtainTypedArray(R.array.orders_array);
		TreeSet<Integer> availableOrderIds = getAvailableOrders(level);
	
		int[] ordPrice = context.getResources().getIntArray(R.array.order_bar_prices);
		for (int orderID: availableOrderIds) {
			String newOrder = ordersArray.getString(orderID);
			Order order = new Order();
			order.setId(orderID);

			// Both ',' and ';' split the ingredient codes; codes are matched without regard to
			// case, and a code matching no branch is skipped without error.
			StringTokenizer ordersArrayTok = new StringTokenizer(newOrder, ",;");
			while (ordersArrayTok.hasMoreTokens()) {
				String str = ordersArrayTok.nextToken();
				if (str.equalsIgnoreCase("G1"))
					order.addIngridient(OrderIngredients.HOTDOG_G1);
				else if (str.equalsIgnoreCase("G2"))
					order.addIngridient(OrderIngredients.BURGER_G2);
				else if (str.equalsIgnoreCase("G3"))
					order.addIngridient(OrderIngredients.TACO_G3);
				else if (str.equalsIgnoreCase("G4"))
					order.addIngridient(OrderIngredients.ICE_CUP_G4);
				else if (str.equalsIgnoreCase("G5"))
					order.addIngridient(OrderIngredients.FRIES_G5);
				else if (str.equalsIgnoreCase("M1"))
					order.addIngridient(OrderIngredients.BEEF_M1);
				else if (str.equalsIgnoreCase("M2"))
					order.addIngridient(OrderIngredients.CHICKEN_M2);
				else if (str.equalsIgnoreCase("M3"))
					order.addIngridient(OrderIngredients.FISH_M3);
				else if (str.equalsIgnoreCase("M4"))
					order.addIngridient(OrderIngredients.SAUSAGE_M4);
				else if (str.equalsIgnoreCase("T1"))
					order.addIngridient(OrderIngredients.TOMATO_T1);
				else if (str.equalsIgnoreCase("T2"))
					order.addIngridient(OrderIngredients.CHEESE_T2);
				else if (str.equalsIgnoreCase("T3"))
					order.addIngridient(OrderIngredients.LETUCE_T3);
				else if (str.equalsIgnoreCase("T4"))
					order.addIngridient(OrderIngredients.ICECREAM_T4);
				else if (str.equalsIgnoreCase("S1"))
					order.addIngridient(OrderIngredients.SODA_S1);
				else if (str.equalsIgnoreCase("S2"))
					order.addIngridient(OrderIngredients.SODA_S2);
				else if (str.equalsIgnoreCase("S3"))
					order.addIngridient(OrderIngredients.SODA_S3);
				else if (str.equalsIgnoreCase("D1"))
					order.addIngridient(OrderIngredients.TEA_D1);
				else if (str.equalsIgnoreCase("D2"))
					order.addIngridient(OrderIngredients.TEA_D2);
				else if (str.equalsIgnoreCase("C1"))
					order.addIngridient(OrderIngredients.COFFEE_C1);
				else if (str.equalsIgnoreCase("C2"))
					order.addIngridient(OrderIngredients.COFFEE_C2);
				else if (str.equalsIgnoreCase("C3"))
					order.addIngridient(OrderIngredients.COFFEE_C3);		
			}
			// The price is looked up by order ID in order_bar_prices, so that array needs an entry
			// for every unlocked ID.
			order.setMoney(ordPrice[order.getId()]);
			availableOrders.add(order);	
			Log.i("chef", "loaded order: " + order.toString());
		}
		ordersArray.recycle();
	}
	
	/**
	 * Collects food ingredients whose enum name starts with the name of type, plus the drink of
	 * every order that has one, whatever type is.
	 */
	public HashSet<OrderIngredients> getAvailableIngridients(OrderIngredients type) {
		HashSet<OrderIngredients> set = new HashSet<OrderIngredients>();
		
		for (Order ord: availableOrders) {
			for (int i=0; i < ord.getFood().size(); i++) {
				OrderIngredients ingr = ord.getFood().get(i);
				if (ingr.name().startsWith(type.name())) {
					set.add(ingr);
				}
			}
			if (ord.getDrink() != null) {
				set.add(ord.getDrink());
			}
		}
		return set;
	}
	
	private boolean[] getAvailableOrdersBool() {
		// Sized by the full orders_array so any order ID can index it, including locked ones,
		// which stay false.
		boolean[] availableOrders = new boolean[context.getResources().getStringArray(R.array.orders_array).length];
		TreeSet<Integer> availableOrderIds = getAvailableOrders(level);
		for (int order : availableOrderIds) {
				availableOrders[order] = true;
		}
		return availableOrders;
	}
	
	/**
	 * Each level array must have an entry at the current level, otherwise the lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void loadLevelData() {
		Resources res = context.getResources();
		levelMoney = res.getIntArray(R.array.levelsMoney)[level];
		levelTime =  res.getIntArray(R.array.levelsTime)[level];
		waitTime = res.getIntArray(R.array.levelsWaitTime)[level];
		moneyBonus = res.getInteger(R.integer.moneyBonus);
		scoreRange = res.getIntArray(R.array.ranges)[level];
	}
	
	public Order getRandomOrder() {
		// Picks a list position, not an order ID. The first pick is from 0..8; the second is from
		// 8..18, because draws below 9 are shifted up by 8. The list must hold at least 19 orders.
		// The returned object is a copy of the first pick, at its price, with the second one added.
		Order picked = availableOrders.get(rand.nextInt(9));
		Order ord = picked.clone();
		ord.setMoney(picked.getMoney());
		int randomNum = rand.nextInt(19);
		if (randomNum < 9) {
			randomNum += 8;
		}
		ord.addOrder(availableOrders.get(randomNum));
		return ord; 
	}
	
	public Order getNextOrder() {
		Order order = new Order();
		Log.i("chef", "in getNextOrder, orderSet is " + orderSet.toString());
			// Advances round-robin through the sequence: with three entries the indices go 0, 1,
			// 2, 0; an empty sequence makes the get below throw.
			orderSetInd++;
			if (orderSetInd >= orderSet.size()) {
				orderSetInd = 0;
			}
			String newOrder = orderSet.get(orderSetInd);
			StringTokenizer st = new StringTokenizer(newOrder, ",");
			while (st.hasMoreTokens()) {
				// Each ID is matched against the loaded orders; an ID that is not unlocked adds
				// nothing, and a token that is not a number throws NumberFormatException.
				int element = Integer.valueOf(st.nextToken());
				for (Order ord: availableOrders) {
					if (ord.getId() == element) {
						order.addOrder(ord);
						// The combined price is the sum of the parts, so entry "0,8" costs the
						// price of order 0 plus the price of order 8.
						order.setMoney(order.getMoney() + ord.getMoney());
					}
				}
			}
			Log.i("chef", "next order is " + order.toString());
		return order;
		
	}
	
	public int getLevel() {
		return level;
	}
	
	public void incLevel() {
		level++;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevelTime() {
		return levelTime;
	}
	
	public void setLevelTime(int levelTime) {
		this.levelTime = levelTime;
	}

	public int getLevelMoney() {
		return levelMoney;
	}

	public void addCurrentMoney(int money) {
		currentMoney += money;
	}
	
	public ArrayList<Order> getAvailableCocktails() {
		return availableOrders;
	}

	public int getWaitTime() {
		return waitTime;
	}
	
	public int getCurrentMoney() {
		return currentMoney;
	}
	
	public int getScoreRange() {
		return scoreRange;
	}
	
	public void setScoreRange(int scoreRange) {
		this.scoreRange= scoreRange;
	}
	
	public boolean isGoalReached() {
			// Example: goal 500 and 520 earned gives true on the first call and false afterwards,
			// because goalReached is then 1.
			boolean condition = goalReached == 0 && getCurrentMoney() >= getLevelMoney();
			if (condition) {
				goalReached = 1;
			}
			return condition;
	}
	
	public boolean[] getAvailableOrderBool() {
		return availableOrderBool;
	}
	
	public void setCurrentMoney(int currentMoney) {
		this.currentMoney = currentMoney;
	}
	
	public int getOrderSetInd() {
		return orderSetInd;
		
	}
	
	public void setOrderSetInd(int index) {
		this.orderSetInd = index;
	}
	
	public int getDrinksMoney() {
		return drinksMoney;
	}

	public void setDrinksMoney(int drinksMoney) {
		this.drinksMoney = drinksMoney;
	}

	public int getFoodMoney() {
		return foodMoney;
	}

	public void setFoodMoney(int foodMoney) {
		this.foodMoney = foodMoney;
	}

	public int getDesertMoney() {
		return desertMoney;
	}

	public void setDesertMoney(int desertMoney) {
		this.desertMoney = desertMoney;
	}

	public int getTipsMoney() {
		return tipsMoney;
	}

	public void setTipsMoney(int tipsMoney) {
		this.tipsMoney = tipsMoney;
	}
	
	/**
	 * Rates the money above the goal against scoreRange: with goal 200, range 100 and 350 earned,
	 * the surplus is 150 and the result is silver.
	 */
	public int getCurrentMedal() {
		int range = (currentMoney - levelMoney);
		Log.i("chef", "range = " + range);
		Log.i("chef", "scoreRange = " + scoreRange);
		return range < scoreRange ? MEDAL_BRONZE : range < scoreRange * 2 && range  >= scoreRange? MEDAL_SILVER : range >= scoreRange * 2 ? MEDAL_GOLD : 0;
	}
	
	/**
	 * Does the same rating for a finished level, using the money stored in SettingsManager and
	 * that level's entry in ranges.
	 */
	public int getLevelMedal(int level) {
		Log.i("chef", "in getLevelMedal, level is " + level);
		int range = res.getIntArray(R.array.ranges)[level];
		Log.i("chef", "range = " + range);
		Log.i("chef", "levelMoney = " + res.getIntArray(R.array.levelsMoney)[level]);
		Log.i("chef", "money earned = " + settingsManager.getLevelMoney(level));
		// Example: goal 500, range 100 and 720 stored give a surplus of 220, which is at least
		// twice the range, so gold.
		int scoreRange = settingsManager.getLevelMoney(level) - res.getIntArray(R.array.levelsMoney)[level];

		// A stored amount of 0 is read as no result for the level, so no medal is returned.
		if (settingsManager.getLevelMoney(level) == 0) {
			return 0;
		} else if (scoreRange < range) {
			Log.i("chef", "medal bronze");
			return MEDAL_BRONZE;
		} else if (scoreRange < range * 2 && scoreRange >= range) {
			Log.i("chef", "medal silver");
			return MEDAL_SILVER;
		} else if (scoreRange >= range * 2) {
			Log.i("chef", "medal gold");
			return MEDAL_GOLD;
		}
		return 0;
	}
}
