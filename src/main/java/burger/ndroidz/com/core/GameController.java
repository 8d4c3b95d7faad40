/*
 * A loop thread draws the current state to the SurfaceHolder canvas each pass, advances that
 * state's logic, sleeps 66 ms, and in play feeds the elapsed time to the level clock, machines and
 * clients. Touches, delivered on the thread that calls onTouchEvent, go to menu buttons or,
 * through a GestureDetector, to onDown, which offers them to selectors, clients, tiles, machines
 * and the bin; presses return to onOrderObjectPressed, which holds the chosen ingredient or drink
 * until a client takes it. Callers set the canvas size with surfaceChanged, then call onInit,
 * onShow and at last onDestroy, which saves a running level and ends the loop.
 */
package burger.ndroidz.com.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import burger.ndroidz.com.Main;
import burger.ndroidz.com.R;
import burger.ndroidz.com.objects.AchievementAnim;
import burger.ndroidz.com.objects.BillCounterAnim;
import burger.ndroidz.com.objects.Client;
import burger.ndroidz.com.objects.Machine;
import burger.ndroidz.com.objects.Order;
import burger.ndroidz.com.objects.OrderIngredients;
import burger.ndroidz.com.objects.OrderObject;
import burger.ndroidz.com.objects.SelectedAnim;
import burger.ndroidz.com.view.GameView;
import burger.ndroidz.com.widget.ClickObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameController implements Runnable,
		GestureDetector.OnGestureListener, OrderObject.OnTouchListener {

	/**
	 * Values for stateGame; draw(), run() and onTouchEvent each switch on it. STATE_MESSAGE draws
	 * the play scene frozen under the ready/go countdown or achievement pop-ups, while STATE_INIT
	 * shows the loading screen.
	 */
	public static final int STATE_INIT = 1;
	public static final int STATE_PLAY = 2;
	public static final int STATE_GAME_OVER = 3;
	public static final int STATE_PAUSE = 4;
	public static final int STATE_MESSAGE = 5;
	/**
	 * Values for exit, read by the owner through getExit to pick the next screen; inside this
	 * class exit only affects whether onDestroy saves the level.
	 */
	public static final int EXIT_TO_MENU = 1;
	public static final int EXIT_TO_BANNER = 2;
	public static final int EXIT_TO_LEVEL_VIEW = 3;
	public static final int EXIT_TO_UPGRADE = 4;

	private GameView gameView;
	private SurfaceHolder mSurfaceHolder;
	private Context context;
	private SettingsManager settingsManager;
	private boolean tutorial;
	private int tutorialStep;
	private boolean tutorialClientServed;
	

	/**
	 * Surface size from surfaceChanged; every layout in init and initLevel is computed from it, so
	 * it must be set before onShow.
	 */
	private int canvasW, canvasH;

	private int centerXOfDisplay, centerYOfDisplay;

	/**
	 * Starts at 0, which no case handles, so the loop draws and updates nothing until initLevel or
	 * a caller sets a state.
	 */
	private int stateGame = 0;
	/**
	 * -1 until a button chooses where to go next.
	 */
	private int exit = -1;

	private BitmapManager bitmapManager;

	/**
	 * SoundPool sample IDs returned by load in initSound and passed to playSound; this one is
	 * public, so code outside the class can pass it to playSound.
	 */
	public int audioStreamSelect;
	private int audioStreamGoalReached;
	private int audioStreamErrorIngredient;
	private int audioStreamCoffee3;
	private int audioStreamCoffee4;
	private int audioStreamCoffee5;
	private int audioStreamBin;
	private int audioStreamLevelComplete;
	private int audioStreamLevelFailed;
	private int audioStreamMoney;
	private int audioStreamTick;
	private int audioStreamJuice;
	/**
	 * Stream ID from the last play of the clock sample, 0 while none has started in this level;
	 * run uses it to start the ticking once and to pause it when the goal is met.
	 */
	private int audioStreamTickPlaying;

	/*
	 * freeze display before level start
	 */
	private long freezeStart;
	/**
	 * Milliseconds left in the ready/go countdown shown in STATE_MESSAGE, 1999 at level start; set
	 * to -1 once the countdown has handed over to STATE_PLAY.
	 */
	private long freezeTime;
	/**
	 * Copy-on-write list, so the loop can iterate it for drawing and updates while touch handling
	 * and removeClient change it; each iteration sees a snapshot.
	 */
	private CopyOnWriteArrayList<Client> clients;
	/**
	 * Ingredient tiles built by addClickable, drawn and offered touches in insertion order.
	 */
	private ArrayList<OrderObject> allClickables;
	private ArrayList<Machine> machines;
	private ClickObject vPause, vContinue, vSound, vMenu, vGameOverContinue,
			vGameOverReplay, vMusic;
	private OrderObject recycle;
	public AiManager aiManager;
	public LevelManager levelManager;
	private Achievements achievements;
	private Resources res;
	private int itemPaddingBottom;
	private int itemW;
	private int itemH;
	/**
	 * Static, so it is shared by every instance and visible to other classes; set from resources
	 * in the constructor.
	 */
	public static int selectorOffset;
	private Typeface face;

	private int menuButtonW, menuButtonH;

	private volatile boolean running;
	private boolean isMusicEnabled;
	private boolean isSoundEnabled;

	/**
	 * Maps a sample ID to the stream IDs of its latest plays, at most three, so pauseSounds and
	 * resumeSounds can reach the streams still sounding.
	 */
	private Hashtable<Integer, ArrayList<Integer>> playStreamID;

	private Paint loadingPaint, gamePaint, scorePaint, menuPaint,
			gameOverPaint, levelInfoPaint, tutorialPaint;

	/**
	 * Top-left of the drink selector pop-up, computed in init; initLevel places the selector items
	 * from it, so init must run first.
	 */
	private Point selectorStartPoint;

	/**
	 * At most one is true, since opening a selector clears the other two; while any is set, onDown
	 * sends touches only to that selector's items and onOrderObjectPressed ignores presses.
	 */
	private boolean coffeeSelect;
	private boolean sodaSelect;
	private boolean teaSelect;
	private ArrayList<ClickObject> coffeeSelectObjects;
	private ArrayList<ClickObject> teaSelectObjects;
	private ArrayList<ClickObject> sodaSelectObjects;
	/**
	 * Food ingredient the player holds; set by a tile press and cleared when it is given to a
	 * client, binned or dropped by a machine press.
	 */
	private OrderIngredients selectedIngredient;
	/**
	 * Drink order taken from a machine whose glass is full; cleared once a client takes it.
	 */
	private Order selectedOrder;
	/**
	 * Per-order availability for the level, indexed by order id; initLevel builds a machine or
	 * tile when any order needing it is available.
	 */
	private boolean[] availOrders;
	private SelectedAnim selectedAnim;
	private String levelBest;
	private long currentLevelTime;

	// achievements
	private CopyOnWriteArrayList<AchievementAnim> achievementsAnimations;
	/**
	 * Threshold values from resources: three per counter at pos*3 to pos*3+2 for counters below 7,
	 * then single entries at 21, 22 and 23; the matched index also selects the achievement bitmap
	 * and text.
	 */
	private int[] achievementsRecords;
	private ArrayList<Integer> medals;
	private int drawingSurfaceOffset;

	private BillCounterAnim drinksAnim;
	private BillCounterAnim foodAnim;
	private BillCounterAnim desertAnim;
	private BillCounterAnim tipsAnim;
	private BillCounterAnim totalAnim;
	/**
	 * Static client progress bar geometry relative to a client's position, loaded from resources
	 * in the constructor and read in drawClients.
	 */
	public static int clientProgressX, clientProgressY;
	public static int clientProgressWidth, clientProgressHeight;
	private Point tutorialStartPoint;
	private String[] tutorialText;
	private String levelCompleteStr;
	private String totalMoneyStr;
	private String levelFailedStr;
	private String goalReachedStr;
	private String newAchievementStr;
	private String goStr;
	private String loadingStr;
	private String wellDoneStr;
	private String youWonStr;
	private String congratStr;
	private String levelBestStr;
	private String readyStr;
	/**
	 * Set when Continue is first pressed at a phase boundary, turning the game-over screen into
	 * the phase or congratulation screen; reset by initLevel.
	 */
	private boolean phaseCompleted;
	private GestureDetector gestureDetector;
	private MediaPlayer musicPlayer;
	private SoundPool player;
	/**
	 * Loading progress from 0 to 100 set by setLoadingProcent; drawWait lights one of 20 cells per
	 * 5.
	 */
	private int loadingProcent;

	/**
	 * Builds the managers, paints, strings and resource-driven sizes that do not depend on the
	 * surface; anything placed against the canvas waits for init and initLevel.
	 */
	public GameController(GameView gameView, SurfaceHolder surfaceHolder,
			Context context) {
		this.gameView = gameView;
		this.mSurfaceHolder = surfaceHolder;
		this.context = context;
		clients = new CopyOnWriteArrayList<Client>();
		allClickables = new ArrayList<OrderObject>();
		machines = new ArrayList<Machine>();
		playStreamID = new Hashtable<Integer, ArrayList<Integer>>();
		settingsManager = SettingsManager.getInstance();
		bitmapManager = BitmapManager.getInstance();
		gestureDetector = new GestureDetector(context, this);
		aiManager = new AiManager(this);
		levelManager = LevelManager.getInstance();
		achievements = Achievements.getInstance();
		res = context.getResources();
		achievementsRecords = res.getIntArray(R.array.achievements_records);
		itemW = res.getInteger(R.integer.itemSizeW);
		itemH = res.getInteger(R.integer.itemSizeH);
		selectorOffset = res.getInteger(R.integer.selectorOffset);
		itemPaddingBottom = res.getInteger(R.integer.itemPaddingBottom);
		face = Typeface.createFromAsset(context.getAssets(), "fonts/font.ttf");
		loadingPaint = new Paint();
		loadingPaint.setAntiAlias(true);
		loadingPaint.setStrokeWidth(1);
		loadingPaint.setColor(Constants.COLOR_TEXT_YELLOW);
		loadingPaint.setStyle(Style.FILL);
		loadingPaint.setTextSize(res.getDimension(R.dimen.textSize_36));
		loadingPaint.setTypeface(Main.typeFacePastelCrayon);
		gamePaint = new Paint();
		gamePaint.setAntiAlias(true);
		gamePaint.setStrokeWidth(1);
		gamePaint.setTextSize(res.getDimension(R.dimen.textSize_16));
		gamePaint.setStyle(Style.FILL);
		gamePaint.setColor(Color.WHITE);
		gamePaint.setTypeface(face);
		tutorialPaint = new Paint();
		tutorialPaint.setAntiAlias(true);
		tutorialPaint.setStrokeWidth(1);
		tutorialPaint.setStyle(Style.FILL);
		tutorialPaint.setColor(Color.WHITE);
		tutorialPaint.setTextSize(res.getDimension(R.dimen.textSize_16));
		tutorialPaint.setTypeface(face);
		scorePaint = new Paint();
		scorePaint.setAntiAlias(true);
		scorePaint.setStrokeWidth(1);
		scorePaint.setStyle(Style.FILL);
		scorePaint.setColor(Color.WHITE);
		scorePaint.setTypeface(face);
		menuPaint = new Paint();
		menuPaint.setAntiAlias(true);
		menuPaint.setStrokeWidth(1);
		menuPaint.setTextSize(res.getDimension(R.dimen.textSize_22));
		menuPaint.setColor(Color.BLACK);
		menuPaint.setStyle(Style.FILL);
		menuPaint.setTypeface(Typeface.MONOSPACE);
		gameOverPaint = new Paint();
		gameOverPaint.setAntiAlias(true);
		gameOverPaint.setStrokeWidth(2);
		gameOverPaint.setTextSize(res.getDimension(R.dimen.textSize_22));
		gameOverPaint.setColor(Color.BLACK);
		gameOverPaint.setStyle(Style.FILL);
		gameOverPaint.setTypeface(Typeface.MONOSPACE);
		levelInfoPaint = new Paint();
		levelInfoPaint.setAntiAlias(true);
		levelInfoPaint.setStrokeWidth(1);
		levelInfoPaint.setColor(Constants.COLOR_YELLOW_LEVEL_INFO);
		levelInfoPaint.setStyle(Style.FILL);
		levelInfoPaint.setTextSize(res.getDimension(R.dimen.textSize_14));
		levelInfoPaint.setTypeface(face);

		clientProgressX = res.getInteger(R.integer.clientProgressX);
		clientProgressY = res.getInteger(R.integer.clientProgressY);
		clientProgressWidth = res.getInteger(R.integer.clientProgressWidth);
		clientProgressHeight = res.getInteger(R.integer.clientProgressHeight);

		drawingSurfaceOffset = res.getInteger(R.integer.clientBgDrawingSurface);

		medals = new ArrayList<Integer>();

		selectedAnim = new SelectedAnim();

		levelCompleteStr = res.getString(R.string.level_complete);
		totalMoneyStr = res.getString(R.string.total_money);
		levelFailedStr = res.getString(R.string.level_failed);
		goalReachedStr = res.getString(R.string.goal_reached);
		newAchievementStr = res.getString(R.string.new_achievement);
		goStr = res.getString(R.string.go);
		loadingStr = res.getString(R.string.loading);
		wellDoneStr = res.getString(R.string.well_done);
		youWonStr = res.getString(R.string.you_won);
		congratStr = res.getString(R.string.congrat);
		levelBestStr = res.getString(R.string.level_best);
		readyStr = res.getString(R.string.ready2);
	}

	/**
	 * Reads the sound and music settings and lazily creates the looping MediaPlayer and a
	 * SoundPool of five streams; samples are loaded only when the pool is first made, so later
	 * calls from the toggles reuse the loaded IDs. Any exception turns sound off, and playMusic
	 * then starts music if it is enabled.
	 */
	public void initSound() {
		try {
			isSoundEnabled = settingsManager.getSound();
			isMusicEnabled = settingsManager.getMusic();
			if (isMusicEnabled) {
				if (musicPlayer == null) {
					musicPlayer = MediaPlayer.create(context, R.raw.music);
					musicPlayer.setLooping(true);
					musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				}
			}
			if (isSoundEnabled) {
				Log.i("egor", "init sound, player = "
						+ (player == null ? "null" : player.toString()));
				// A new map on each call while sound is on, so stream IDs recorded before a toggle
				// are no longer reached by pauseSounds or resumeSounds.
				playStreamID = new Hashtable<Integer, ArrayList<Integer>>();
				if (player == null) {
					player = new SoundPool(5, AudioManager.STREAM_MUSIC,
							0);
					Log.i("egor", "player inited, player = " + player.toString());
					audioStreamGoalReached = player.load(context,
							R.raw.goalreached, 1);
					audioStreamSelect = player.load(context, R.raw.select, 1);
					audioStreamCoffee3 = player.load(context, R.raw.coffee_3, 1);
					audioStreamCoffee4 = player.load(context, R.raw.coffee_4, 1);
					audioStreamCoffee5 = player.load(context, R.raw.coffee_5, 1);
					audioStreamBin = player.load(context, R.raw.bin, 1);
					audioStreamLevelComplete = player.load(context,
							R.raw.levelcomplete, 1);
					audioStreamMoney = player.load(context, R.raw.money, 1);
					audioStreamErrorIngredient = player.load(context,
							R.raw.error, 1);
					audioStreamTick = player.load(context, R.raw.clock, 1);
					audioStreamTickPlaying = 0;
					audioStreamJuice = player.load(context, R.raw.juice, 1);
					audioStreamLevelFailed = player.load(context, R.raw.fail, 1);
				}
			}
		} catch (Exception e) {
			isSoundEnabled = false;
		}

		// Runs even after a failure above, since playMusic checks isMusicEnabled itself and
		// catches its own errors.
		playMusic();
	}

	private void initDisplay(int width, int height) {
		this.canvasW = width;
		this.canvasH = height;
	}

	/**
	 * The thread is started before the view's handler is signalled; until stateGame is set it only
	 * locks and posts empty frames.
	 */
	public void onInit() {
		startThread();
		gameView.loadHandler.sendEmptyMessage(0);
	}

	/**
	 * init must precede initLevel, because initLevel positions selector items from
	 * selectorStartPoint.
	 */
	public void onShow() {
		init();
		initLevel();
	}

	/**
	 * Creates the pause-menu and game-over buttons for the current canvas and wires their
	 * listeners; Replay calls it again, which also puts vMenu back after run has moved it for the
	 * failure screen.
	 */
	private void init() {
		// The selector pop-up is centred on the canvas, then shifted right by selectorOffset; with
		// canvas 800 by 480, a 320 by 160 selector and offset 10, its top-left is (250, 160).
		int startCoffeeX = (canvasW
				- bitmapManager.selector.get(0).getWidth()) / 2 + selectorOffset;
		int startCoffeeY = (canvasH - bitmapManager.selector.get(0).getHeight()) / 2;

		selectorStartPoint = new Point(startCoffeeX, startCoffeeY);

		// Buttons are two text heights tall and as wide as the sound label plus two text heights.
		// The four pause buttons sit 1.25 button heights apart, from 1.5 above the centre line to
		// 2.25 below; with text size 22 the height is 44 and the tops are at centre -66, -11, +44
		// and +99.
		menuButtonH = (int) (menuPaint.getTextSize() * 2);
		menuButtonW = (int) (menuPaint.measureText(res
				.getString(R.string.sound_off)) + menuPaint.getTextSize() * 2);
		String strPause = res.getString(R.string.continue_game);
		vContinue = new ClickObject(strPause, (canvasW - menuButtonW) / 2,
				(int) (canvasH / 2 - menuButtonH * 1.5f), menuButtonW,
				menuButtonH);

		String strSound = res.getString(R.string.sound_off);
		vSound = new ClickObject(strSound, (canvasW - menuButtonW) / 2,
				(int) (canvasH / 2 - menuButtonH * .25f), menuButtonW,
				menuButtonH);

		String strMusic = res.getString(R.string.music_off);
		vMusic = new ClickObject(strMusic, (canvasW - menuButtonW) / 2, canvasH
				/ 2 + menuButtonH, menuButtonW, menuButtonH);

		String strMenu = res.getString(R.string.menu);
		vMenu = new ClickObject(strMenu, (canvasW - menuButtonW) / 2,
				(int) (canvasH / 2 + menuButtonH * 2.25f), menuButtonW,
				menuButtonH);

		// Image-only pause button, 5 pixels in from the bottom-left corner.
		vPause = new ClickObject(null);
		vPause.setLayer1(bitmapManager.pauseBtnBitmap);
		vPause.setX(5);
		vPause.setY(canvasH - 5 - bitmapManager.pauseBtnBitmap.getHeight());

		int checkX = res.getInteger(R.integer.checkX);
		int checkY = res.getInteger(R.integer.checkY);
		int checkW = res.getInteger(R.integer.checkW);
		int checkH = res.getInteger(R.integer.checkH);
		// Replay takes the left half and Continue the right half of the cheque area inside the
		// centred level-over image, their tops three text heights above the cheque's bottom edge.
		int leftCeil = (canvasW - bitmapManager.levelOverBitmap.getWidth()) / 2;
		int topCeil = (canvasH - bitmapManager.levelOverBitmap.getHeight()) / 2;
		String strContinue = res.getString(R.string.continue_game);
		vGameOverContinue = new ClickObject(strContinue, leftCeil + checkX
				+ checkW / 2, (int) (topCeil + checkY + checkH - menuPaint
				.getTextSize() * 3), checkW / 2, (int) (menuPaint.getTextSize() * 2));
		String strReplay = res.getString(R.string.replay);
		vGameOverReplay = new ClickObject(strReplay, leftCeil + checkX,
				(int) (topCeil + checkY + checkH - menuPaint.getTextSize() * 3),
				checkW / 2, (int) (menuPaint.getTextSize() * 2));

		// Labels name the action a press will take, so a disabled setting shows the 'on' text.
		if (!settingsManager.getSound()) {
			vSound.setButtonName(res.getString(R.string.sound_on));
		}

		if (!settingsManager.getMusic()) {
			vMusic.setButtonName(res.getString(R.string.music_on));
		}

		// Continue resumes the paused streams and goes through setStateGame, so the loading
		// bitmaps are released again.
		vContinue.setOnClickListener(new ClickObject.OnTouchListener() {

			@Override
			public void onClickObjectPressed(ClickObject button) {
				playSound(audioStreamSelect);
				resumeSounds();
				setStateGame(STATE_PLAY);
			}
		});

		vSound.setOnClickListener(new ClickObject.OnTouchListener() {

			@Override
			public void onClickObjectPressed(ClickObject button) {
				// Flips and stores the setting; enabling calls initSound to rebuild the stream map
				// and create the pool if it was never made.
				isSoundEnabled = !isSoundEnabled;
				settingsManager.setSound(isSoundEnabled);
				if (isSoundEnabled) {
					playSound(audioStreamSelect);
					vSound.setButtonName(context.getString(R.string.sound_off));
					initSound();
				} else {
					vSound.setButtonName(context.getString(R.string.sound_on));
				}
			}
		});

		vMenu.setOnClickListener(new ClickObject.OnTouchListener() {

			@Override
			public void onClickObjectPressed(ClickObject button) {
				playSound(audioStreamSelect);
				// onStop has no body, so the exit code is the only effect: the owner leaves to the
				// menu from pause or to the level view from a failed level.
				if (stateGame == STATE_PAUSE) {
					exit = EXIT_TO_MENU;
				} else if (stateGame == STATE_GAME_OVER) {
					exit = EXIT_TO_LEVEL_VIEW;
				}
				onStop();
			}
		});

		vMusic.setOnClickListener(new ClickObject.OnTouchListener() {

			@Override
			public void onClickObjectPressed(ClickObject button) {
				// Reads the stored setting rather than the field, so the toggle follows the
				// persisted value; enabling creates the player when needed and starts it,
				// disabling pauses it.
				isMusicEnabled = !settingsManager.getMusic();
				settingsManager.setMusic(isMusicEnabled);
				if (isMusicEnabled) {
					playSound(audioStreamSelect);
					vMusic.setButtonName(context.getString(R.string.music_off));
					initSound();
					playMusic();
				} else {
					vMusic.setButtonName(context.getString(R.string.music_on));
					stopMusic();
				}
			}
		});

		vGameOverContinue.setOnClickListener(new ClickObject.OnTouchListener() {

			@Override
			public void onClickObjectPressed(ClickObject button) {
				// Any press first jumps every bill counter to its final value.
				drinksAnim.setFinalValues();
				foodAnim.setFinalValues();
				desertAnim.setFinalValues();
				tipsAnim.setFinalValues();
				totalAnim.setFinalValues();

				playSound(audioStreamSelect);
				// Pressed with the level past LEVELS_COUNT after the phase screen, the game is
				// marked complete. Otherwise the next branch leaves the level, unless this is a
				// first press after a pass with stored level and max level both 13, both 25, or a
				// level past LEVELS_COUNT before completion; such a press switches to the phase
				// screen instead. A failed level or a second press (phaseCompleted) always takes
				// the leaving branch.
				if (levelManager.getLevel() > Constants.LEVELS_COUNT && phaseCompleted) {
					settingsManager.setGameCompleted(true);
					exit = EXIT_TO_LEVEL_VIEW;
				}
				else if ((settingsManager.getLevel() != 13
						|| settingsManager.getMaxLevel() != 13)
						&& (settingsManager.getLevel() != 25
								|| settingsManager.getMaxLevel() != 25)
						&& (settingsManager.getLevel() <= Constants.LEVELS_COUNT || settingsManager
								.getGameCompleted()) || phaseCompleted
						|| levelManager.getCurrentMoney() < levelManager
								.getLevelMoney()) {
					// An upgrade screen comes first when the max level is listed in
					// upgrade_levels, the player stands on it and no money has been saved for it
					// yet; return skips the banner or menu choice.
					int levelUpgrades[] = res.getIntArray(R.array.upgrade_levels);
					for (int i = 0; i < levelUpgrades.length; i++) {
						if (settingsManager.getMaxLevel() == levelUpgrades[i]
								&& settingsManager.getMaxLevel() == settingsManager
										.getLevel()
								&& settingsManager.getLevelMoney(settingsManager
										.getLevel()) == 0) {
							exit = EXIT_TO_UPGRADE;
							return;
						}
					}
					// Otherwise the banner follows while both the level and the max level are
					// below their limits, and the menu after that.
					if (settingsManager.getLevel() < Constants.LEVELS_COUNT
							&& settingsManager.getMaxLevel() < Main.MAX_LEVEL) {
						exit = EXIT_TO_BANNER;
					} else {
						exit = EXIT_TO_MENU;
					}
				} else {
					// a phase of levels is finished, show the phase screen
					int bgH = bitmapManager.pauseMenuBitmap.getHeight();
					// Below LEVELS_COUNT the Continue button moves to the horizontal centre of the
					// pause-menu panel, a quarter of its height above the bottom, where
					// drawPhaseCompleted draws it.
					int bgTop = (canvasH - bgH) / 2;
					if (settingsManager.getLevel() < Constants.LEVELS_COUNT) {
						vGameOverContinue
								.setX((canvasW - vGameOverContinue.getWidth()) / 2);
						vGameOverContinue.setY(bgTop + bgH - bgH / 4);
					}
					phaseCompleted = true;
				}
			}
		});

		vGameOverReplay.setOnClickListener(new ClickObject.OnTouchListener() {

			@Override
			public void onClickObjectPressed(ClickObject button) {
				drinksAnim.setFinalValues();
				foodAnim.setFinalValues();
				desertAnim.setFinalValues();
				tipsAnim.setFinalValues();
				totalAnim.setFinalValues();

				playSound(audioStreamSelect);
				// level was already advanced on success, step back to replay it
				if (levelManager.getCurrentMoney() >= levelManager
						.getLevelMoney()) {
					levelManager.setLevel(levelManager.getLevel() - 1);
					settingsManager.setLevel(levelManager.getLevel());
				}
				// init rebuilds the buttons, which also returns vMenu to the pause layout, and
				// initLevel rebuilds the level with the countdown reset to 1999 ms.
				init();
				initLevel();
				stateGame = STATE_MESSAGE;
			}
		});

		vPause.setOnClickListener(new ClickObject.OnTouchListener() {

			@Override
			public void onClickObjectPressed(ClickObject button) {
				// Assigns stateGame directly, so setStateGame's side effects do not run; time
				// stops because only STATE_PLAY adds elapsed time.
				playSound(audioStreamSelect);
				pauseSounds();
				stateGame = STATE_PAUSE;
			}
		});

		// Text buttons share menuPaint and draw their names; the pause button draws only its
		// bitmap.
		vContinue.setPaint(menuPaint);
		vSound.setPaint(menuPaint);
		vMenu.setPaint(menuPaint);
		vMusic.setPaint(menuPaint);
		vGameOverContinue.setPaint(menuPaint);
		vGameOverReplay.setPaint(menuPaint);
		vPause.setPaint(null);
		vContinue.setDrawName(true);
		vSound.setDrawName(true);
		vMenu.setDrawName(true);
		vMusic.setDrawName(true);
		vGameOverContinue.setDrawName(true);
		vGameOverReplay.setDrawName(true);
		vPause.setDrawName(false);

	}

	/**
	 * Resets per-level state and rebuilds the level: machines with their selector pop-ups for each
	 * available drink family, ingredient tiles, the recycle bin, tutorial data, an optional saved
	 * game, and finally the starting state. Called from onShow and Replay after init.
	 */
	private void initLevel() {
		phaseCompleted = false;
		currentLevelTime = 0;
		// 1999 ms of countdown: drawFreeze shows the ready text above 1000 ms and the go text
		// below.
		freezeTime = 1999;
		freezeStart = 0;
		// No tick stream has been started in this level yet.
		audioStreamTickPlaying = 0;
		sodaSelect = false;
		coffeeSelect = false;
		teaSelect = false;
		clients.clear();
		allClickables.clear();
		machines.clear();
		coffeeSelectObjects = new ArrayList<ClickObject>();
		teaSelectObjects = new ArrayList<ClickObject>();
		sodaSelectObjects = new ArrayList<ClickObject>();

		// The managers are reset before anything reads the level's money, time, background or
		// available orders.
		levelManager.init();
		aiManager.init();
		achievements.init();

		bitmapManager.loadBg(res, levelManager.getLevel());

		availOrders = levelManager.getAvailableOrderBool();

		achievementsAnimations = new CopyOnWriteArrayList<AchievementAnim>();

		// The tutorial flag is read again for each level; in the tutorial the text window sits
		// three item widths left of the right edge, 5 pixels down.
		tutorial = settingsManager.isTutorial();
		if (tutorial) {
			bitmapManager.loadLevelBitmaps(BitmapManager.TUTORIAL);
			tutorialText = res.getStringArray(R.array.tutorial);
			tutorialStartPoint = new Point(canvasW - itemW * 3, 5);
			tutorialClientServed = false;
			tutorialStep = 0;
		}

		selectedAnim.setImages(bitmapManager.selectedBitmap);
		// Bin in the right-most cell of row 3: x = canvasW - itemW, y = 3 * itemH.
		recycle = new OrderObject(OrderIngredients.RECYCLE);
		recycle.setOnClickListener(this);
		recycle.setLayer1(bitmapManager.recycleBitmap);
		recycle.setWidth(itemW);
		recycle.setHeight(itemH);
		recycle.setX(canvasW - itemW);
		recycle.setY((itemH * 3));
		recycle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

		// Coffee machine, two cells wide at the left of row 3; tea takes the next two cells and
		// the bin the last, so row 3 spans five item widths from the right edge.
		if (availOrders[0] || availOrders[1] || availOrders[2]) {
			OrderObject cm = new OrderObject(OrderIngredients.COFFEE);
			cm.setLayer1(bitmapManager.coffeeMashineBitmap);
			cm.setOnClickListener(this);
			cm.setWidth(itemW * 2);
			cm.setHeight(itemH);
			cm.setX(canvasW - itemW * 5);
			cm.setY((itemH * 3));
			cm.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			Machine coffeeMachine = new Machine(OrderIngredients.COFFEE,
					res.getDimension(R.dimen.textSize_10),
					res.getString(R.string.ready), Typeface.createFromAsset(
							context.getAssets(), "fonts/font.ttf"));
			// Static setter, so all machines share this one SelectedAnim, the same object
			// drawPlayState uses to highlight tiles.
			Machine.setSelectedAnim(selectedAnim);
			coffeeMachine.setClickable(cm);
			coffeeMachine.setFullGlassPoint(new Point(context.getResources()
					.getInteger(R.integer.coffeeMashineGlassX), context
					.getResources()
					.getInteger(R.integer.coffeeMashineGlassY)));
			coffeeMachine.setProgressPoint(new Point(context.getResources()
					.getInteger(R.integer.coffeeMashineProgressX), context
					.getResources()
					.getInteger(R.integer.coffeeMashineProgressY)));
			coffeeMachine.setLineH(context.getResources().getInteger(
					R.integer.coffeeMashineProgressH));
			coffeeMachine.setLineW(context.getResources().getInteger(
					R.integer.coffeeMashineProgressW));
			// With a saved game, each machine built here parses the same stored string.
			if (settingsManager.getSaveGameFlag()) {
				coffeeMachine.parseFromString(settingsManager
						.getSaveGameMachineActive());
			}
			machines.add(coffeeMachine);

			// initialize coffee selector
			int cofAllW = bitmapManager.selector.get(0).getWidth()
					- (selectorOffset * 2);
			int cofAllH = bitmapManager.selector.get(0).getHeight();
			int cofItemW = bitmapManager.coffeeSelectorItems.get(0).getWidth();
			int cofItemH = bitmapManager.coffeeSelectorItems.get(0).getHeight();
			ClickObject c1 = new ClickObject(null);
			c1.setLayer1(bitmapManager.coffeeSelectorItems.get(0));
			c1.setOnClickListener(new ClickObject.OnTouchListener() {

				@Override
				public void onClickObjectPressed(ClickObject button) {
					// In the tutorial this item ignores presses, so only the middle coffee can be
					// poured there.
					if (!tutorial) {
						Machine coffeeMachine = getMachineFromIngr(OrderIngredients.COFFEE);
						coffeeMachine.setDrinkType(OrderIngredients.COFFEE_C1);
						playSound(audioStreamSelect);
						playSound(audioStreamCoffee3);
						coffeeMachine.addGlass();
						coffeeMachine.startPour();

						coffeeSelect = false;
					}
				}
			});
			// The three coffee items sit in equal thirds of the selector width minus both offsets,
			// each centred in its third. With a 320 selector, offset 10 and 80-wide items: width
			// 300, thirds of 100, and items at 20, 120 and 220 from the selector's left.
			c1.setX(selectorStartPoint.x + selectorOffset
					+ (cofAllW / 3 - cofItemW) / 2);
			c1.setY(selectorStartPoint.y + (cofAllH - cofItemH) / 2);
			coffeeSelectObjects.add(c1);

			Log.i("egor",
					"selector.x = " + selectorStartPoint.x + " width = " + cofAllW);
			Log.i("egor", "c1.x = " + (c1.getX() - selectorStartPoint.x));

			ClickObject c2 = new ClickObject(null);
			c2.setLayer1(bitmapManager.coffeeSelectorItems.get(1));
			c2.setOnClickListener(new ClickObject.OnTouchListener() {

				@Override
				public void onClickObjectPressed(ClickObject button) {
					// The middle coffee is the tutorial's pour: there it works only at step 2,
					// which it advances to 3; outside the tutorial it always works.
					if (tutorial && tutorialStep != 2) {
						return;
					} else if (tutorial && tutorialStep == 2) {
						tutorialStep++;
					}
					Machine coffeeMachine = getMachineFromIngr(OrderIngredients.COFFEE);
					coffeeMachine.setDrinkType(OrderIngredients.COFFEE_C2);
					playSound(audioStreamSelect);
					playSound(audioStreamCoffee4);
					coffeeMachine.addGlass();
					coffeeMachine.startPour();

					coffeeSelect = false;
				}
			});
			c2.setX(selectorStartPoint.x + selectorOffset + cofAllW / 3
					+ (cofAllW / 3 - cofItemW) / 2);
			c2.setY(selectorStartPoint.y + (cofAllH - cofItemH) / 2);
			coffeeSelectObjects.add(c2);

			Log.i("egor",
					"c2.x = " + (c2.getX() - selectorStartPoint.x));

			ClickObject c3 = new ClickObject(null);
			c3.setLayer1(bitmapManager.coffeeSelectorItems.get(2));
			c3.setOnClickListener(new ClickObject.OnTouchListener() {

				@Override
				public void onClickObjectPressed(ClickObject button) {
					if (!tutorial) {
						Machine coffeeMachine = getMachineFromIngr(OrderIngredients.COFFEE);
						coffeeMachine.setDrinkType(OrderIngredients.COFFEE_C3);
						playSound(audioStreamSelect);
						playSound(audioStreamCoffee5);
						coffeeMachine.addGlass();
						coffeeMachine.startPour();
						
						coffeeSelect = false;
					}
				}
			});
			c3.setX(selectorStartPoint.x + selectorOffset + 2 * (cofAllW / 3)
					+ (cofAllW / 3 - cofItemW) / 2);
			c3.setY(selectorStartPoint.y + (cofAllH - cofItemH) / 2);
			coffeeSelectObjects.add(c3);

			Log.i("egor",
					"c3.x = " + (c3.getX() - selectorStartPoint.x));

			// close button of the selector
			c1 = new ClickObject(null);
			// Reuses c1 for the close button, drawn from the selector's second bitmap.
			c1.setLayer1(bitmapManager.selector.get(1));
			c1.setOnClickListener(new ClickObject.OnTouchListener() {

				@Override
				public void onClickObjectPressed(ClickObject button) {
					playSound(audioStreamSelect);
					coffeeSelect = false;
				}
			});
			// Placed half its width left of the selector's right edge and half its height above
			// its top, so it straddles the top-right corner.
			c1.setX(selectorStartPoint.x
					+ bitmapManager.selector.get(0).getWidth()
					- c1.getWidth() / 2);
			c1.setY(selectorStartPoint.y - c1.getHeight() / 2);
			coffeeSelectObjects.add(c1);
		}

		// tea
		if (availOrders[3] || availOrders[4]) {
			OrderObject tm = new OrderObject(OrderIngredients.TEA);
			tm.setLayer1(bitmapManager.teaMashineBitmap);
			tm.setOnClickListener(this);
			tm.setWidth(itemW * 2);
			tm.setHeight(itemH);
			tm.setX(canvasW - itemW * 3);
			tm.setY((itemH * 3));
			tm.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			Machine teaMachine = new Machine(OrderIngredients.TEA,
					res.getDimension(R.dimen.textSize_10),
					res.getString(R.string.ready), Typeface.createFromAsset(
							context.getAssets(), "fonts/font.ttf"));
			Machine.setSelectedAnim(selectedAnim);
			teaMachine.setClickable(tm);
			teaMachine.setFullGlassPoint(new Point(context.getResources()
					.getInteger(R.integer.teaMashineGlassX), context
					.getResources().getInteger(R.integer.teaMashineGlassY)));
			teaMachine.setProgressPoint(new Point(context.getResources()
					.getInteger(R.integer.teaMashineProgressX), context
					.getResources().getInteger(R.integer.teaMashineProgressY)));
			teaMachine.setLineH(context.getResources().getInteger(
					R.integer.teaMashineProgressH));
			teaMachine.setLineW(context.getResources().getInteger(
					R.integer.teaMashineProgressW));
			if (settingsManager.getSaveGameFlag()) {
				teaMachine.parseFromString(settingsManager
						.getSaveGameMachineActive());
			}
			machines.add(teaMachine);

			// Tea uses the full selector width without the offset: two items with three equal
			// gaps. With 320 and 80-wide items the gap is 53, so items start at 53 and 186.
			int startTeaX = (bitmapManager.selector.get(0).getWidth() - 2 * bitmapManager.teaSelectorItems
					.get(0).getWidth()) / 3;
			int startTeaY = (bitmapManager.selector.get(0).getHeight() - bitmapManager.teaSelectorItems
					.get(0).getHeight()) / 2;

			ClickObject d1 = new ClickObject(null);
			d1.setLayer1(bitmapManager.teaSelectorItems.get(0));
			d1.setOnClickListener(new ClickObject.OnTouchListener() {

				@Override
				public void onClickObjectPressed(ClickObject button) {
					Machine teaMachine = getMachineFromIngr(OrderIngredients.TEA);
					teaMachine.setDrinkType(OrderIngredients.TEA_D1);
					playSound(audioStreamSelect);
					// Tea pours reuse the third coffee sample, so pauseSounds and resumeSounds
					// reach them through that sample's streams.
					playSound(audioStreamCoffee5);
					teaMachine.addGlass();
					teaMachine.startPour();

					teaSelect = false;
				}
			});
			d1.setX(selectorStartPoint.x + startTeaX);
			d1.setY(selectorStartPoint.y + startTeaY);
			Log.i("egor",
					"created D1: "
							+ "x = "
							+ (d1.getX()) + " y = " + d1.getY()
							+ " width= " + d1.getWidth() + " height = "
							+ d1.getHeight());
			teaSelectObjects.add(d1);

			ClickObject d2 = new ClickObject(null);
			d2.setLayer1(bitmapManager.teaSelectorItems.get(1));
			d2.setOnClickListener(new ClickObject.OnTouchListener() {

				@Override
				public void onClickObjectPressed(ClickObject button) {
					Machine teaMachine = getMachineFromIngr(OrderIngredients.TEA);
					teaMachine.setDrinkType(OrderIngredients.TEA_D2);
					playSound(audioStreamSelect);
					playSound(audioStreamCoffee5);
					teaMachine.addGlass();
					teaMachine.startPour();

					teaSelect = false;
				}
			});
			// Second slot: two gaps plus one item width from the selector's left.
			d2.setX(selectorStartPoint.x + 2 * startTeaX + d2.getWidth());
			d2.setY(selectorStartPoint.y + startTeaY);
			Log.i("egor",
					"created D2: "
							+ "x = " + (d2.getX())
							+ " y = " + d2.getY());
			teaSelectObjects.add(d2);

			ClickObject d3 = new ClickObject(null);
			d3.setLayer1(bitmapManager.selector.get(1));
			d3.setX(selectorStartPoint.x
					+ bitmapManager.selector.get(0).getWidth()
					- d3.getWidth() / 2);
			d3.setY(selectorStartPoint.y - d3.getHeight() / 2);
			d3.setOnClickListener(new ClickObject.OnTouchListener() {

				@Override
				public void onClickObjectPressed(ClickObject button) {
					playSound(audioStreamSelect);
					teaSelect = false;
				}
			});
			teaSelectObjects.add(d3);
		}
		// soda
		if (availOrders[5] || availOrders[6] || availOrders[7]) {
			OrderObject sm = new OrderObject(OrderIngredients.SODA);
			sm.setLayer1(bitmapManager.sodaMashineBitmap);
			sm.setOnClickListener(this);
			sm.setWidth(itemW);
			sm.setHeight(itemH * 2);
			sm.setX(canvasW - itemW);
			sm.setY((itemH));
			sm.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			Machine sodaMachine = new Machine(OrderIngredients.SODA,
					res.getDimension(R.dimen.textSize_10),
					res.getString(R.string.ready), Typeface.createFromAsset(
							context.getAssets(), "fonts/font.ttf"));
			Machine.setSelectedAnim(selectedAnim);
			sodaMachine.setClickable(sm);
			sodaMachine.setFullGlassPoint(new Point(context.getResources()
					.getInteger(R.integer.sodaMashineGlassX), context
					.getResources().getInteger(R.integer.sodaMashineGlassY)));
			sodaMachine.setProgressPoint(new Point(context.getResources()
					.getInteger(R.integer.sodaMashineProgressX), context
					.getResources().getInteger(R.integer.sodaMashineProgressY)));
			sodaMachine.setLineH(context.getResources().getInteger(
					R.integer.sodaMashineProgressH));
			sodaMachine.setLineW(context.getResources().getInteger(
					R.integer.sodaMashineProgressW));
			if (settingsManager.getSaveGameFlag()) {
				sodaMachine.parseFromString(settingsManager
						.getSaveGameMachineActive());
			}
			machines.add(sodaMachine);

			// initialize selectors
			int sodaAllW = bitmapManager.selector.get(0).getWidth()
					- (selectorOffset * 2);
			// Three soda items with four equal gaps inside the offset width: gap = (width -
			// 2*offset - 3*item) / 4. With 320, offset 10 and 60-wide items: width 300, gap 30,
			// items at 40, 130 and 220.
			int startSodaX = (sodaAllW - 3 * bitmapManager.sodaSelectorItems
					.get(0).getWidth()) / 4;
			int startSodaY = (bitmapManager.selector.get(0).getHeight() - bitmapManager.sodaSelectorItems
					.get(0).getHeight()) / 2;

			ClickObject s1 = new ClickObject(null);
			s1.setLayer1(bitmapManager.sodaSelectorItems.get(0));
			s1.setOnClickListener(new ClickObject.OnTouchListener() {

				@Override
				public void onClickObjectPressed(ClickObject button) {
					Machine sodaMachine = getMachineFromIngr(OrderIngredients.SODA);
					sodaMachine.setDrinkType(OrderIngredients.SODA_S1);
					playSound(audioStreamSelect);
					playSound(audioStreamJuice);
					sodaMachine.addGlass();
					sodaMachine.startPour();

					sodaSelect = false;
				}
			});
			s1.setX(selectorStartPoint.x + startSodaX + selectorOffset);
			s1.setY(selectorStartPoint.y + startSodaY);
			Log.i("egor", "created S1: " + "x = " + (s1.getX())
					+ " y = " + s1.getY());
			sodaSelectObjects.add(s1);

			s1 = new ClickObject(null);
			s1.setLayer1(bitmapManager.sodaSelectorItems.get(1));
			s1.setOnClickListener(new ClickObject.OnTouchListener() {

				@Override
				public void onClickObjectPressed(ClickObject button) {
					Machine sodaMachine = getMachineFromIngr(OrderIngredients.SODA);
					sodaMachine.setDrinkType(OrderIngredients.SODA_S2);
					playSound(audioStreamSelect);
					playSound(audioStreamJuice);
					sodaMachine.addGlass();
					sodaMachine.startPour();

					sodaSelect = false;
				}
			});
			s1.setX(selectorStartPoint.x + selectorOffset + 2 * startSodaX
					+ s1.getWidth());
			s1.setY(selectorStartPoint.y + startSodaY);
			Log.i("egor", "created S2: " + "x = " + (s1.getX())
					+ " y = " + s1.getY());
			sodaSelectObjects.add(s1);

			s1 = new ClickObject(null);
			s1.setLayer1(bitmapManager.sodaSelectorItems.get(2));
			s1.setOnClickListener(new ClickObject.OnTouchListener() {

				@Override
				public void onClickObjectPressed(ClickObject button) {
					Machine sodaMachine = getMachineFromIngr(OrderIngredients.SODA);
					sodaMachine.setDrinkType(OrderIngredients.SODA_S3);
					playSound(audioStreamSelect);
					playSound(audioStreamJuice);
					sodaMachine.addGlass();
					sodaMachine.startPour();

					sodaSelect = false;
				}
			});
			s1.setX(selectorStartPoint.x + selectorOffset + 3 * startSodaX
					+ 2 * s1.getWidth());
			s1.setY(selectorStartPoint.y + startSodaY);
			Log.i("egor", "created S3: " + "x = " + (s1.getX())
					+ " y = " + s1.getY());
			sodaSelectObjects.add(s1);

			s1 = new ClickObject(null);
			s1.setLayer1(bitmapManager.selector.get(1));
			s1.setOnClickListener(new ClickObject.OnTouchListener() {

				@Override
				public void onClickObjectPressed(ClickObject button) {
					playSound(audioStreamSelect);
					sodaSelect = false;
				}
			});
			s1.setX(selectorStartPoint.x
					+ bitmapManager.selector.get(0).getWidth()
					- s1.getWidth() / 2);
			s1.setY(selectorStartPoint.y - s1.getHeight() / 2);
			sodaSelectObjects.add(s1);
		}

		// Each food tile is added when any order index that needs it is available, so an
		// ingredient shared by several orders appears once. Dishes fill row 0, meats row 1 and
		// toppings row 2, each in the column passed as the second-to-last argument.
		if (availOrders[9] || availOrders[10] || availOrders[11]) {
			addClickable(OrderIngredients.HOTDOG_G1, itemW, itemH,
					bitmapManager.dishesBig.get(0), 0, 0);
		}
		if (availOrders[12] || availOrders[13] || availOrders[14]
				|| availOrders[15]) {
			addClickable(OrderIngredients.BURGER_G2, itemW, itemH,
					bitmapManager.dishesBig.get(1), 1, 0);
		}
		if (availOrders[16] || availOrders[17]) {
			addClickable(OrderIngredients.TACO_G3, itemW, itemH,
					bitmapManager.dishesBig.get(2), 2, 0);
		}
		if (availOrders[18]) {
			addClickable(OrderIngredients.ICE_CUP_G4, itemW, itemH,
					bitmapManager.dishesBig.get(3), 3, 0);
		}
		if (availOrders[8] || availOrders[16]) {
			addClickable(OrderIngredients.FRIES_G5, itemW, itemH,
					bitmapManager.dishesBig.get(4), 4, 0);
		}

		if (availOrders[12] || availOrders[14]) {
			addClickable(OrderIngredients.BEEF_M1, itemW, itemH,
					bitmapManager.meatBig.get(0), 0, 1);
		}
		if (availOrders[13] || availOrders[16]) {
			addClickable(OrderIngredients.CHICKEN_M2, itemW, itemH,
					bitmapManager.meatBig.get(1), 1, 1);
		}
		if (availOrders[15] || availOrders[17]) {
			addClickable(OrderIngredients.FISH_M3, itemW, itemH,
					bitmapManager.meatBig.get(2), 2, 1);
		}
		if (availOrders[9] || availOrders[10] || availOrders[11]) {
			addClickable(OrderIngredients.SAUSAGE_M4, itemW, itemH,
					bitmapManager.meatBig.get(3), 3, 1);
		}

		if (availOrders[10] || availOrders[11] || availOrders[13]
				|| availOrders[14] || availOrders[16]) {
			addClickable(OrderIngredients.TOMATO_T1, itemW, itemH,
					bitmapManager.topppingBig.get(0), 0, 2);
		}
		if (availOrders[14] || availOrders[16]) {
			addClickable(OrderIngredients.CHEESE_T2, itemW, itemH,
					bitmapManager.topppingBig.get(1), 1, 2);
		}
		if (availOrders[11] || availOrders[12] || availOrders[13]
				|| availOrders[15] || availOrders[17]) {
			addClickable(OrderIngredients.LETUCE_T3, itemW, itemH,
					bitmapManager.topppingBig.get(2), 2, 2);
		}
		if (availOrders[18]) {
			addClickable(OrderIngredients.ICECREAM_T4, itemW, itemH,
					bitmapManager.topppingBig.get(3), 3, 2);
		}

		Log.i("egor", "in initLevel, saveGameFlag = "
				+ settingsManager.getSaveGameFlag());
		// A saved game is loaded only outside the tutorial and after every machine and tile
		// exists; normal levels open in STATE_MESSAGE for the countdown, the tutorial straight in
		// STATE_PLAY.
		if (!tutorial) {
			if (settingsManager.getSaveGameFlag()) {
				settingsManager.loadGame(this);
			}
			setStateGame(STATE_MESSAGE);
		} else {
			setStateGame(STATE_PLAY);
		}
	}

	/**
	 * Creates one ingredient tile that reports presses to onOrderObjectPressed and appends it to
	 * allClickables.
	 */
	private void addClickable(OrderIngredients ingr, int itemW, int itemH,
			Bitmap bg, int column, int row) {
		OrderObject clObj = new OrderObject(ingr);
		clObj.setOnClickListener(this);
		clObj.setLayer1(bg);
		clObj.setWidth(itemW);
		clObj.setHeight(itemH);
		// column is 0 to 4 from five item widths left of the right edge. For example, with canvasW
		// 800 and itemW 80, column 0 is at x 400 and column 4 at x 720. row counts from the top.
		// Column 4 is used only on row 0, because soda occupies rows 1 and 2 there.
		clObj.setX(canvasW - itemW * (5 - column));
		clObj.setY(itemH * row);
		clObj.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		clObj.setPaddingBottom(itemPaddingBottom);
		allClickables.add(clObj);
	}

	/**
	 * Locks the list so an add and removeClient's removal never interleave with each other.
	 */
	public void addClient(Client cl) {
		synchronized (clients) {
			clients.add(cl);
		}
	}

	/**
	 * run calls it for clients in states 1 and 2 on each play pass, but it acts only once
	 * drawClients has slid the client to its final off-screen x. A served client (state 1) adds
	 * its food, dessert, drink and tip money to the bill totals and counts toward achievements; a
	 * client who left (state 2) counts as lost outside the tutorial. Then it is removed from the
	 * list.
	 */
	public void removeClient(Client cl) {
		// remove only clients that have fully moved off the screen
		if (cl.getState() == 1
				|| cl.getState() == 2) {
			// Exact match with the slide target in drawClients, -W - W/8 for background width W;
			// with W 200 the client is removed when x reaches -225.
			if (cl.getClick().getX() == -bitmapManager.clientBackgroundBitmap
					.getWidth()
					- bitmapManager.clientBackgroundBitmap.getWidth() / 8) {
				// Bill money comes from order_bar_prices by order id; order 18 goes to the dessert
				// total instead of food.
				if (cl.getState() == 1) {
					if (!cl.getOrder().getFood().isEmpty()) {
						if (cl.getOrder().getId() != 18) {
							levelManager.setFoodMoney(levelManager
									.getFoodMoney()
									+ res.getIntArray(R.array.order_bar_prices)[cl
											.getOrder().getId()]);
						} else {
							levelManager.setDesertMoney(levelManager
									.getDesertMoney()
									+ res.getIntArray(R.array.order_bar_prices)[18]);
						}
					}
					// Any coffee is billed at price index 0, any soda at 5 and any tea at 3,
					// whichever variant was poured.
					if (cl.getOrder().getDrink() != null) {
						if (cl.getOrder().getDrink()
								.eq(OrderIngredients.COFFEE_C1)
								|| cl.getOrder().getDrink()
										.eq(OrderIngredients.COFFEE_C2)
								|| cl.getOrder().getDrink()
										.eq(OrderIngredients.COFFEE_C3)) {
							levelManager.setDrinksMoney(levelManager
									.getDrinksMoney()
									+ res.getIntArray(R.array.order_bar_prices)[0]);
						} else if (cl.getOrder().getDrink()
								.eq(OrderIngredients.SODA_S1)
								|| cl.getOrder().getDrink()
										.eq(OrderIngredients.SODA_S2)
								|| cl.getOrder().getDrink()
										.eq(OrderIngredients.SODA_S3)) {
							levelManager.setDrinksMoney(levelManager
									.getDrinksMoney()
									+ res.getIntArray(R.array.order_bar_prices)[5]);
						} else if (cl.getOrder().getDrink()
								.eq(OrderIngredients.TEA_D1)
								|| cl.getOrder().getDrink()
										.eq(OrderIngredients.TEA_D2)) {
							levelManager.setDrinksMoney(levelManager
									.getDrinksMoney()
									+ res.getIntArray(R.array.order_bar_prices)[3]);
						}
					}
					// The money bonus shown as the second number over a paying client is counted
					// as tips.
					levelManager.setTipsMoney(levelManager.getTipsMoney()
							+ cl.getMoneyBonus());
				}

				// Achievement counters run only from level 1 up. The food checks form an else-if
				// chain, so an order with several dishes counts only the first found, in the order
				// hot dog, burger, taco, ice cream.
				if (cl.getState() == 1) {
					if (levelManager.getLevel() > 0) {

						// update achievement for drinks
						if (cl.getOrder().getDrink() != null) {
							achievements.incCounter(Achievements.DRINK_COUNTER);
							checkCounterForAchievement(Achievements.DRINK_COUNTER);
						}

						// hot dog
						if (cl.getOrder().getFood()
								.contains(OrderIngredients.HOTDOG_G1)) {
							achievements.incCounter(Achievements.HOTDOG_COUNTER);
							checkCounterForAchievement(Achievements.HOTDOG_COUNTER);
						}
						// burger
						else if (cl.getOrder().getFood()
								.contains(OrderIngredients.BURGER_G2)) {
							achievements.incCounter(Achievements.BURGER_COUNTER);
							checkCounterForAchievement(Achievements.BURGER_COUNTER);
						}
						// taco
						else if (cl.getOrder().getFood()
								.contains(OrderIngredients.TACO_G3)) {
							achievements.incCounter(Achievements.TACO_COUNTER);
							checkCounterForAchievement(Achievements.TACO_COUNTER);
						}
						// ice cream
						else if (cl.getOrder().getFood()
								.contains(OrderIngredients.ICECREAM_T4)) {
							achievements.incCounter(Achievements.DESSERT_COUNTER);
							checkCounterForAchievement(Achievements.DESSERT_COUNTER);
						}
						achievements.incCounter(Achievements.CLIENTS_COUNTER);
						checkCounterForAchievement(Achievements.CLIENTS_COUNTER);
					}
					// Step 10 advances once the served tutorial client has left the screen.
					if (tutorial) {
						if (tutorialStep == 10) {
							tutorialStep++;
						}
					}
				} else if (cl.getState() == 2 && !tutorial) {
					// Lost clients are counted outside the tutorial only.
					achievements.incCounter(Achievements.CLIENTS_LOST_COUNTER);
					checkCounterForAchievement(Achievements.CLIENTS_LOST_COUNTER);
				}

				Log.i("egor",
						"achievements counters: " + achievements.toString());
				// Removed under the same lock as addClient.
				synchronized (clients) {
					clients.remove(cl);
				}
			}
		}
	}

	/**
	 * Fires an achievement when a counter exactly equals one of its thresholds. Counters below 7
	 * have three: pos 2, for example, is tested against achievementsRecords[6], [7] and [8].
	 */
	private void checkCounterForAchievement(int pos) {
		int record = -1;
		if (pos < 7) {
			if (achievements.getCounterAtPos(pos) == achievementsRecords[pos * 3]) {
				record = pos * 3;
			} else if (achievements.getCounterAtPos(pos) == achievementsRecords[pos * 3 + 1]) {
				record = pos * 3 + 1;
			} else if (achievements.getCounterAtPos(pos) == achievementsRecords[pos * 3 + 2]) {
				record = pos * 3 + 2;
			}
		} else {
			// The other counters have one threshold each, at indices 21, 22 and 23; any other pos
			// matches nothing.
			switch (pos) {
			case Achievements.CLIENTS_LOST_COUNTER:
				if (achievements.getCounterAtPos(pos) == achievementsRecords[21]) {
					record = 21;
				}
				break;
			case Achievements.COCKTAILS_THROWN_COUNTER:
				if (achievements.getCounterAtPos(pos) == achievementsRecords[22]) {
					record = 22;
				}
				break;
			case Achievements.GOLD_MEDALS_COUNTER:
				if (achievements.getCounterAtPos(pos) == achievementsRecords[23]) {
					record = 23;
				}
				break;
			}
		}
		// record is the matched threshold index, used by addAchievement to pick the bitmap and
		// text.
		if (record != -1) {
			addAchievement(0, record);
		}
	}

	/**
	 * Queues an achievement pop-up (type 0, with the bitmap and text at index) or the goal-reached
	 * banner (any other type), then moves to STATE_MESSAGE, pauses pour and clock sounds and plays
	 * the goal sound. run's message branch plays queued pop-ups and returns to STATE_PLAY with
	 * sounds resumed once none is showing.
	 */
	private void addAchievement(int achType, int index) {
		synchronized (achievementsAnimations) {
			AchievementAnim achAnim;
			if (achType == 0) {
				achAnim = new AchievementAnim(
						res.getDimension(R.dimen.textSize_36), canvasW,
						canvasH, new Paint(gamePaint),
						bitmapManager.getAchievementBitmap(index),
						res.getStringArray(R.array.achievements_texts)[index],
						newAchievementStr,
						0);
			} else {
				achAnim = new AchievementAnim(
						res.getDimension(R.dimen.textSize_36), canvasW,
						canvasH, new Paint(gamePaint), null,
						goalReachedStr, null,
						1);
			}
			// Copy-on-write, so drawing can iterate it while a press on another thread adds to it.
			achievementsAnimations.add(achAnim);
		}
		if (stateGame != STATE_MESSAGE) {
			setStateGame(STATE_MESSAGE);
		}
		pauseSounds();
		playSound(audioStreamGoalReached);
	}

	/**
	 * The game loop. Each pass draws first, runs the logic for the current state, sleeps 66 ms,
	 * and only in STATE_PLAY adds the whole pass duration to currentLevelTime, machines and
	 * clients. A pass with 12 ms of drawing and logic adds about 78 ms, roughly 13 passes a
	 * second. When running turns false the pass finishes and clearData releases everything.
	 */
	@Override
	public void run() {
		long startTime;
		ArrayList<Client> del;

		while (running) {
			startTime = System.currentTimeMillis();

			draw();

			switch (stateGame) {
			case STATE_PLAY:

				// Clients that finished (state 1) or left (state 2) are collected first and handed
				// to removeClient after the loop; removeClient acts only once they are off screen.
				del = null;
				for (Client cl : clients) {
					switch (cl.getState()) {
					case 1:
						if (del == null) {
							del = new ArrayList<Client>();
						}
						del.add(cl);
						break;
					case 2:
						if (del == null) {
							del = new ArrayList<Client>();
						}
						del.add(cl);
						break;
					// State 5 is a client sliding in; once drawClients has brought it to x 0 it
					// becomes an active, tappable client in state 0.
					case 5:
						if (cl.getClick().getX() >= 0) {
							cl.setState(0);
							cl.getClick().setButton(true);
						}
						break;
					}
					// Tutorial step 5 ends once the first client has been given three food items;
					// the check sits inside the client loop, so it runs once per client per pass.
					if (tutorial) {
						if (tutorialStep == 5) {
							Log.i("egor",
									"step5 ++, size = "
											+ clients.get(0).getCurrentOrder()
													.getFood().size());
							if (clients.get(0).getCurrentOrder().getFood()
									.size() == 3) {
								tutorialStep++;
							}
						}
					}
				}
				if (del != null) {
					for (Client cl : del) {
						removeClient(cl);
					}
				}
				aiManager.makeMove();
				// Reaching the goal queues the goal banner and closes any open selector, outside
				// the tutorial.
				if (levelManager.isGoalReached() && !tutorial) {
					addAchievement(1, 0);
					sodaSelect = false;
					coffeeSelect = false;
					teaSelect = false;
				}
				// Starts the clock sound when 10 whole seconds remain (10000 to 10999 ms) and the
				// goal is not met. A stream ID stored by playSound blocks repeats within the
				// level; with sound off nothing is stored, so the test repeats each pass without
				// effect.
				if (getRemainLevelTime() / 1000 == 10 && audioStreamTickPlaying == 0
						&& levelManager.getCurrentMoney() < levelManager.getLevelMoney()) {
					playSound(audioStreamTick);
				}
				// The level ends when time is up and the last client has left the screen, never in
				// the tutorial.
				if (getRemainLevelTime() == 0 && clients.size() == 0 && !tutorial) {
					

					// levelBest is the larger of this run and the saved best on a pass, the saved
					// best on a failure if one exists, otherwise null, which hides the line on the
					// cheque. With goal 500, a run of 620 and a saved 700, it shows 700.
					if (levelManager.getCurrentMoney() >= levelManager.getLevelMoney()) {
						if (levelManager.getCurrentMoney() > settingsManager.getLevelMoney(levelManager.getLevel())) {
							levelBest = String.valueOf(levelManager.getCurrentMoney());
						} else {
							levelBest = String.valueOf(settingsManager.getLevelMoney(levelManager.getLevel()));
						}
					} else if (settingsManager.getLevelMoney(levelManager.getLevel()) > 0) { 
						levelBest = String.valueOf(settingsManager.getLevelMoney(levelManager.getLevel()));
					} else {
						levelBest = null;
					}
					
					
					// level passed, save all money received
					
					if (levelManager.getCurrentMoney() >= levelManager.getLevelMoney()) {

						// On a pass the saved best is raised if beaten, the level advances (so
						// Replay must step it back), and the max level follows when passed.
						if (settingsManager.getLevelMoney(
								levelManager.getLevel()) < levelManager
								.getCurrentMoney()) {
							settingsManager.saveLevelMoney(
									levelManager.getLevel(),
									levelManager.getCurrentMoney());
						}
						
						// set available level to next
						if (levelManager.getLevel() <= Constants.LEVELS_COUNT) {
							// Never advanced beyond LEVELS_COUNT + 1: once the level is past
							// LEVELS_COUNT it stays.
							levelManager.incLevel();
						}
						settingsManager.setLevel(levelManager.getLevel());
						if (settingsManager.getLevel() > settingsManager
								.getMaxLevel()) {
							settingsManager.setMaxLevel(levelManager.getLevel());
						}
					}
					// Money counts toward achievements whether or not the level was passed, and
					// the counters are saved here.
					achievements.incMoneyCounter(levelManager.getCurrentMoney());
					achievements.saveCounters();

					gameOverPaint.setTextSize(res
							.getDimension(R.dimen.textSize_12));

					// Right edge of the cheque's text area on screen; each amount is right-aligned
					// one text height inside it.
					int checkEnd = (canvasW - bitmapManager.levelOverBitmap
							.getWidth()) / 2
							+ res.getInteger(R.integer.checkX)
							+ res.getInteger(R.integer.checkW);
					int y;

					y = res.getInteger(R.integer.drinksCounterY);
					Log.i("egor", "animating bill, start Y = " + y);
					drinksAnim = new BillCounterAnim(levelManager.getDrinksMoney(),
							checkEnd - gameOverPaint.getTextSize()
									- gameOverPaint.measureText(String
											.valueOf(levelManager.getDrinksMoney())),
							y, res.getDimension(R.dimen.textSize_12),
							Typeface.MONOSPACE);

					// Rows are 1.5 text heights apart at size 12 from drinksCounterY; the total
					// sits 3 heights below tips, leaving room for the dotted rule. With size 12
					// and start 200: drinks 200, food 218, dessert 236, tips 254, total 290, drawn
					// at 291.
					y = (int) (y + gameOverPaint.getTextSize() * 1.5f);
					foodAnim = new BillCounterAnim(levelManager.getFoodMoney(),
							checkEnd - gameOverPaint.getTextSize()
									- gameOverPaint.measureText(String
											.valueOf(levelManager.getFoodMoney())),
							y, res.getDimension(R.dimen.textSize_12),
							Typeface.MONOSPACE);

					y = (int) (y + gameOverPaint.getTextSize() * 1.5f);
					desertAnim = new BillCounterAnim(levelManager
							.getDesertMoney(),
							checkEnd - gameOverPaint.getTextSize()
									- gameOverPaint.measureText(String
											.valueOf(levelManager.getDesertMoney())),
							y, res.getDimension(R.dimen.textSize_12),
							Typeface.MONOSPACE);

					y = (int) (y + gameOverPaint.getTextSize() * 1.5f);
					tipsAnim = new BillCounterAnim(levelManager.getTipsMoney(),
							checkEnd - gameOverPaint.getTextSize()
									- gameOverPaint.measureText(String
											.valueOf(levelManager.getTipsMoney())),
							y, res.getDimension(R.dimen.textSize_12),
							Typeface.MONOSPACE);

					y = (int) (y + gameOverPaint.getTextSize() * 3);
					gameOverPaint.setTextSize(res
							.getDimension(R.dimen.textSize_14));
					// The total is measured together with '/goal' at size 14, so the animated
					// amount ends where drawLevelOverCheque draws the '/goal' text.
					totalAnim = new BillCounterAnim(levelManager.getCurrentMoney(),
							checkEnd
									- gameOverPaint.getTextSize()
									- gameOverPaint
											.measureText(String
													.valueOf(levelManager.getCurrentMoney())
													+ "/"
													+ String.valueOf(levelManager.getLevelMoney())),
							y + 1, res.getDimension(R.dimen.textSize_14),
							Typeface.DEFAULT_BOLD);

					Log.i("egor", "animating bill, end Y = " + y);
					gameOverPaint.setTextSize(res
							.getDimension(R.dimen.textSize_22));

					int checkX = res.getInteger(R.integer.checkX);
					int checkY = res.getInteger(R.integer.checkY);
					int checkW = res.getInteger(R.integer.checkW);
					int checkH = res.getInteger(R.integer.checkH);
					int leftCeil = (canvasW - bitmapManager.levelOverBitmap
							.getWidth()) / 2;
					int topCeil = (canvasH - bitmapManager.levelOverBitmap
							.getHeight()) / 2;
					
					// On a failure the menu button takes the Continue slot, the right half of the
					// cheque beside Replay; init restores it on Replay.
					if (levelManager.getCurrentMoney() < levelManager
							.getLevelMoney()) {
						vMenu.setX(leftCeil + checkX + checkW / 2);
						vMenu.setWidth(checkW / 2);
						vMenu.setY((int) (topCeil + checkY + checkH - menuPaint
								.getTextSize() * 3));
					}
					// setStateGame plays the level complete or level failed sound.
					setStateGame(STATE_GAME_OVER);
				}
				break;
			case STATE_GAME_OVER:
				// The counters run one after another, each updated twice per pass; a counter
				// starts only when the one before has finished.
				if (!tutorial) {
					if (!drinksAnim.isFinished()) {
						drinksAnim.update();
						drinksAnim.update();
					}
					if (drinksAnim.isFinished()) {
						foodAnim.update();
						foodAnim.update();
					}
					if (foodAnim.isFinished()) {
						desertAnim.update();
						desertAnim.update();
					}
					if (desertAnim.isFinished()) {
						tipsAnim.update();
						tipsAnim.update();
					}
					if (tipsAnim.isFinished()) {
						totalAnim.update();
						totalAnim.update();
					}
				}
				break;
			case STATE_MESSAGE:
				// Clients still sliding in are snapped to x 0 and made tappable, so none is left
				// mid-slide while play is frozen.
				for (Client cl : clients) {
					if (cl.getState() == 5) {
						cl.getClick().setX(0);
						cl.setState(0);
						cl.getClick().setButton(true);
					}
				}
				if (freezeTime > 0) {
					Log.i("egor", "decrementing freezeTime by "
							+ (System.currentTimeMillis() - startTime));
					// freezeStart is 0 only on the first message tick. That tick starts the clock,
					// and each later tick subtracts the real time since the previous tick,
					// including draw and sleep. It stops at 0, so it never lands on the -1 below.
					if (freezeStart == 0) {
						freezeStart = System.currentTimeMillis();
					}
					freezeTime = Math.max(0, freezeTime - (System.currentTimeMillis() - freezeStart));
					freezeStart = System.currentTimeMillis();
				}
				// Countdown over: play starts and freezeTime becomes -1, so later message states,
				// such as achievement pop-ups, are not ended here.
				if (freezeTime <= 0 && stateGame == STATE_MESSAGE
						&& freezeTime != -1) {
					setStateGame(STATE_PLAY);
					freezeTime = -1;
				}
				// Only the first pop-up still showing is updated each pass, so queued pop-ups play
				// one by one; when none shows, the list is cleared, sounds resume and play
				// continues.
				if (!achievementsAnimations.isEmpty()) {
					boolean showing = false;
					for (AchievementAnim achAnim : achievementsAnimations) {
						if (achAnim.isShowing()) {
							achAnim.update();
							showing = true;
							break;
						}
					}
					if (!showing) {
						achievementsAnimations.clear();
						resumeSounds();
						stateGame = STATE_PLAY;
					}
				}
				// With the goal met, a running clock stream is paused on every message pass.
				if (levelManager.getCurrentMoney() >= levelManager.getLevelMoney()) {
					if (audioStreamTickPlaying != 0) {
						player.pause(audioStreamTickPlaying);
					}
				}
				break;
			}
			try {
				// Fixed pause whatever drawing cost; an interrupt only cuts it short.
				Thread.sleep(66);
			} catch (InterruptedException ex) {
			}
			// Elapsed time is measured from the start of the pass, so drawing and the sleep both
			// count toward level time and the machine and client timers.
			if (stateGame == STATE_PLAY) {
				int elapsedTime = (int) (System.currentTimeMillis() - startTime);
				currentLevelTime += elapsedTime;
				for (Machine mm : machines) {
					mm.update(elapsedTime);
				}

				for (Client cl : clients) {
					// Clients sliding in (5) or paid (1) are not updated, so their timers stand
					// still.
					if (cl.getState() != 5 && cl.getState() != 1) {
						cl.update(elapsedTime);
					}
				}
			}
		}
		// Reached after endThread clears running; releases players, bitmaps and references on this
		// thread.
		clearData();
	}

	/**
	 * Level time minus time played, never below 0; with 90000 ms allowed and 91234 played it
	 * returns 0.
	 */
	public long getRemainLevelTime() {
		long time = (levelManager.getLevelTime() - currentLevelTime);
		if (time <= 0) {
			time = 0;
		}
		return time;
	}

	/**
	 * Draws a rounded box with wrapped text. Width -1 fits the widest line wrapped at 1000 px; the
	 * box adds two text heights of width, text wraps at the box width less three text heights, and
	 * lines are text size + 5 apart. It changes the paint's colour, stroke and style, leaving
	 * black fill.
	 */
	private void drawWindow(Canvas canvas, String text, int x, int y,
			int width, int height, Paint paint) {
		int widthToUse = width;
		int heightToUse = height;
		if (widthToUse == -1) {
			ArrayList<String> items = wrap(text, paint, 1000);
			for (String item : items) {
				int w = (int) paint.measureText(item);
				if (w > widthToUse) {
					widthToUse = w;
				}
			}
		}
		widthToUse += paint.getTextSize() * 2;
		ArrayList<String> items = wrap(text, paint,
				(int) (widthToUse - paint.getTextSize() * 3));
		int textSize = (int) (paint.getTextSize() + 5);

		// Height -1 is one line more than the text: with size 16, line height 21 and three lines
		// the box is 84 high and the 63-pixel text block starts 10 pixels down.
		if (heightToUse == -1) {
			heightToUse = (items.size() + 1) * textSize;
		}

		RectF rect = new RectF(x, y, x + widthToUse, y + heightToUse);
		RectF rect2 = new RectF(rect.left + 2, rect.top + 2, rect.right - 2,
				rect.bottom - 2);

		paint.setColor(0xffffdfb2);
		paint.setStyle(Style.FILL);
		canvas.drawRoundRect(rect, 5, 5, paint);
		paint.setStrokeWidth(3);
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.STROKE);
		canvas.drawRoundRect(rect, 5, 5, paint);
		paint.setStrokeWidth(1);
		paint.setColor(0xffb59e7e);
		canvas.drawRoundRect(rect2, 5, 5, paint);
		paint.setStyle(Style.FILL);

		int yPos = y + (heightToUse - items.size() * textSize) / 2;

		int xPos = (int) (x + paint.getTextSize());
		// Now draw it.
		paint.setColor(0xff000000);
		for (String item : items) {
			canvas.drawText(item, xPos, yPos + paint.getTextSize(), paint);
			yPos += textSize;
		}
	}

	/**
	 * Final screen after the last phase: cheque with logo, gold cup, two centred lines, dotted
	 * rules and the wrapped congratulation text. Leaves gameOverPaint at size 14; drawGameOver
	 * sets 22 again on the next frame.
	 */
	private void drawCongratWindow(Canvas canvas) {
		int topCeil = (canvasH - bitmapManager.levelOverBitmap.getHeight()) / 2;
		int leftCeil = (canvasW - bitmapManager.levelOverBitmap.getWidth()) / 2;

		int checkX = leftCeil + res.getInteger(R.integer.checkX);
		int checkY = topCeil + res.getInteger(R.integer.checkY);
		int checkW = res.getInteger(R.integer.checkW);

		float lineH = gameOverPaint.getTextSize() * 1.5f;
		canvas.drawBitmap(
				bitmapManager.levelOverBitmap,
				(canvasW - bitmapManager.levelOverBitmap.getWidth()) / 2,
				(canvasH - bitmapManager.levelOverBitmap.getHeight()) / 2,
				null);
		canvas.drawBitmap(
				bitmapManager.logoBitmap,
				(canvasW - bitmapManager.levelOverBitmap.getWidth()) / 2
						+ (bitmapManager.levelOverBitmap.getWidth() / 2 - bitmapManager.logoBitmap
								.getWidth()) / 2,
				(canvasH - bitmapManager.logoBitmap.getHeight()) / 2, null);

		float y = checkY + lineH;
		canvas.drawBitmap(
				bitmapManager.goldCupBitmap,
				checkX + lineH,
				y - gameOverPaint.getTextSize() * 0.5f, null);

		canvas.drawText(wellDoneStr, checkX + (checkW - gameOverPaint.measureText(wellDoneStr)) / 2.0f, y,
				gameOverPaint);
		y += lineH;

		canvas.drawText(youWonStr, checkX + (checkW - gameOverPaint.measureText(youWonStr)) / 2.0f, y,
				gameOverPaint);
		y += lineH;

		gameOverPaint.setTextSize(res.getDimension(R.dimen.textSize_14));

		// line
		float dotW = gameOverPaint.measureText(".");
		float leftDot = checkX + gameOverPaint.getTextSize();
		float rightDot = checkX + (checkW - gameOverPaint.getTextSize());

		// Dotted rule: dots are drawn one dot width apart from one text height inside the left
		// edge up to one text height inside the right edge.
		while (rightDot > leftDot) {
			canvas.drawText(".", leftDot, y, gameOverPaint);
			leftDot += dotW;
		}
		y += lineH;

		ArrayList<String> items = wrap(congratStr, gameOverPaint,
				(int) (checkW - gameOverPaint.getTextSize()));
		for (String ite : items) {
			canvas.drawText(ite, checkX + gameOverPaint.getTextSize(), y,
					gameOverPaint);
			y += gameOverPaint.getTextSize() * 1.5f;
		}

		leftDot = checkX + gameOverPaint.getTextSize();
		while (rightDot > leftDot) {
			canvas.drawText(".", leftDot, y, gameOverPaint);
			leftDot += dotW;
		}
	}

	/**
	 * Panel between phases: the wrapped phase message starts a third of the way down and an eighth
	 * in, one text height per line, followed by Continue, which the press handler moved into this
	 * panel.
	 */
	private void drawPhaseCompleted(Canvas canvas) {
		int bgW = bitmapManager.pauseMenuBitmap.getWidth();
		int bgH = bitmapManager.pauseMenuBitmap.getHeight();
		int bgLeft = (canvasW - bgW) / 2;
		int bgTop = (canvasH - bgH) / 2;
		gameOverPaint.setTextSize(res.getDimension(R.dimen.textSize_16));
		ArrayList<String> items = wrap(
				res.getString(R.string.phase_completed), gameOverPaint,
				(int) (bgW - gameOverPaint.getTextSize() * 3));
		int y;
		canvas.drawBitmap(bitmapManager.pauseMenuBitmap, bgLeft, bgTop, null);

		y = bgTop + bgH / 3;
		int x = bgLeft + bgW / 8;
		for (String it : items) {
			canvas.drawText(it, x, y + gameOverPaint.getTextSize(),
					gameOverPaint);
			y += gameOverPaint.getTextSize();
		}

		// Back to 22 for the rest of drawGameOver.
		gameOverPaint.setTextSize(res.getDimension(R.dimen.textSize_22));
		vGameOverContinue.onDraw(canvas);
	}

	/**
	 * Greedy word wrap on spaces, with a newline forcing a break. A space is appended so the last
	 * word is handled; at each break character the line so far plus the word is measured, and if
	 * wider than width the line is emitted and the word starts the next one. Lines keep a trailing
	 * space: 'ab cd ef' where only 'ab cd' fits gives 'ab cd ' and 'ef '. A first word wider than
	 * width is preceded by an empty line.
	 */
	public ArrayList<String> wrap(String str, Paint p, int width) {
		String s = str + " ";
		ArrayList<String> items = new ArrayList<String>();
		StringBuilder tempStr = new StringBuilder();
		StringBuilder tempWord = new StringBuilder();
		char ch[] = s.toCharArray();
		// add words to string until string width is larger than given width
		int i = 0;
		do {
			if (ch[i] == ' ' || ch[i] == '\n') {
				if ((p.measureText(tempStr.toString() + tempWord.toString()) > width)
						|| ch[i] == '\n') {
					if (ch[i] != '\n') {
						items.add(tempStr.toString()); // add what was before
														// the word
						tempStr.setLength(0); // and start a new line
						tempStr.append(tempWord).append(" ");
					} else {
						// a new line character ends the line with the word
						items.add(tempStr.toString() + tempWord.toString());
						tempStr.setLength(0); // and start a new line
					}
					tempWord.setLength(0);
				} else {
					tempStr.append(tempWord).append(" ");
					tempWord.setLength(0); // start new word
				}
			} else {
				tempWord.append(ch[i]); // add letter to word
			}
			i++;
		} while (i != ch.length);
		// Add what is left in the Buffer
		items.add(tempStr.toString() + tempWord.toString());
		return items;
	}

	/**
	 * Locks the canvas, draws the current state and posts the frame. A null canvas, as when the
	 * surface is not ready, skips the frame; exceptions are printed and the frame is still posted
	 * in finally.
	 */
	private void draw() {
		Canvas canvas = null;
		try {
			canvas = mSurfaceHolder.lockCanvas();
			if (canvas == null)
				return;

			switch (stateGame) {
			case STATE_INIT:
				drawWait(canvas);
				break;
			case STATE_PLAY:
				drawBackground(canvas);
				drawPlayState(canvas);
				break;
			case STATE_GAME_OVER:
				drawBackground(canvas);
				drawGameOver(canvas);
				break;
			case STATE_PAUSE:
				drawBackground(canvas);
				drawPause(canvas);
				break;
			// The countdown dims the play scene and shows ready/go only while freezeTime is above
			// 0; during achievement pop-ups freezeTime is -1 and the scene is drawn undimmed.
			case STATE_MESSAGE:
				Log.i("egor", "freezeStart = " + freezeStart);
				Log.i("egor", "freezeTime = " + freezeTime);
				drawBackground(canvas);
				drawPlayState(canvas);
				if (freezeTime > 0) {
					canvas.drawColor(0xa0000000);
					drawFreeze(canvas);
				}
				break;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null)
				mSurfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Banner under a dark veil, then one of three layouts: cheque with Continue and Replay after a
	 * pass, cheque with Replay and Menu after a failure, or, once phaseCompleted, the phase panel
	 * below LEVELS_COUNT or the congratulation window at the end. The level was already advanced
	 * on a pass, so the test reads the next level.
	 */
	private void drawGameOver(Canvas canvas) {
		canvas.drawBitmap(bitmapManager.bgBanner, 0, 0, null);
		canvas.drawColor(0xa0000000);
		gameOverPaint.setTypeface(Typeface.MONOSPACE);
		gameOverPaint.setTextSize(res.getDimension(R.dimen.textSize_22));
			

		if (levelManager.getCurrentMoney() >= levelManager.getLevelMoney() && !phaseCompleted) {
			drawLevelOverCheque(canvas, levelCompleteStr);
			vGameOverContinue.onDraw(canvas);
			vGameOverReplay.onDraw(canvas);
		}

		if (levelManager.getCurrentMoney() < levelManager.getLevelMoney()) {
			drawLevelOverCheque(canvas, levelFailedStr);
			vGameOverReplay.onDraw(canvas);
			vMenu.onDraw(canvas);
		}
		
		if (phaseCompleted) {
			if (levelManager.getLevel() < Constants.LEVELS_COUNT) {
				drawPhaseCompleted(canvas);
			} else {
				drawCongratWindow(canvas);
				vGameOverContinue.onDraw(canvas);
			}
		} 
	}

	/**
	 * Draws the bill: status title, dotted rule, drinks, food, dessert and tips labels 1.5 text
	 * heights apart, a rule, the total label with '/goal', the best score and rating once the
	 * total counter finishes, and the chained amount counters. Sizes switch between 12, 14, 20 and
	 * 22 along the way.
	 */
	private void drawLevelOverCheque(Canvas canvas, String status) {
		int topCeil = (canvasH - bitmapManager.levelOverBitmap.getHeight()) / 2;
		int leftCeil = (canvasW - bitmapManager.levelOverBitmap.getWidth()) / 2;

		int checkX = leftCeil + res.getInteger(R.integer.checkX);
		int checkY = topCeil + res.getInteger(R.integer.checkY);
		int checkW = res.getInteger(R.integer.checkW);

		// lineH uses the caller's text size, 22 from drawGameOver, before it is set again.
		float lineH = gameOverPaint.getTextSize() * 1.5f;
		float y = checkY + lineH;
		gameOverPaint.setTextSize(res.getDimension(R.dimen.textSize_22));
		canvas.drawBitmap(
				bitmapManager.levelOverBitmap,
				(canvasW - bitmapManager.levelOverBitmap.getWidth()) / 2,
				(canvasH - bitmapManager.levelOverBitmap.getHeight()) / 2,
				null);
		canvas.drawBitmap(
				bitmapManager.logoBitmap,
				(canvasW - bitmapManager.levelOverBitmap.getWidth()) / 2
						+ (bitmapManager.levelOverBitmap.getWidth() / 2 - bitmapManager.logoBitmap
								.getWidth()) / 2,
				(canvasH - bitmapManager.logoBitmap.getHeight()) / 2, null);
		canvas.drawText(status, checkX + (checkW - gameOverPaint.measureText(status)) / 2.0f, y,
				gameOverPaint);
		// draw line
		gameOverPaint.setTextSize(res.getDimension(R.dimen.textSize_12));
		y += gameOverPaint.getTextSize();

		float dotW = gameOverPaint.measureText(".");
		float leftDot = checkX + gameOverPaint.getTextSize();
		float rightDot = checkX + (checkW - gameOverPaint.getTextSize());

		while (rightDot > leftDot) {
			canvas.drawText(".", leftDot, y, gameOverPaint);
			leftDot += dotW;
		}
		y += gameOverPaint.getTextSize() * 1.5f;

		// string part
		canvas.drawText(res.getString(R.string.drinks), checkX
				+ gameOverPaint.getTextSize(), y, gameOverPaint);
		y += gameOverPaint.getTextSize() * 1.5f;
		canvas.drawText(res.getString(R.string.food), checkX
				+ gameOverPaint.getTextSize(), y, gameOverPaint);
		y += gameOverPaint.getTextSize() * 1.5f;
		canvas.drawText(res.getString(R.string.dessert), checkX
				+ gameOverPaint.getTextSize(), y, gameOverPaint);
		y += gameOverPaint.getTextSize() * 1.5f;
		canvas.drawText(res.getString(R.string.tips), checkX
				+ gameOverPaint.getTextSize(), y, gameOverPaint);
		y += gameOverPaint.getTextSize() * 1.5f;

		leftDot = checkX + gameOverPaint.getTextSize();
		while (rightDot > leftDot) {
			canvas.drawText(".", leftDot, y, gameOverPaint);
			leftDot += dotW;
		}

		y += gameOverPaint.getTextSize() * 1.5f;
		gameOverPaint.setTextSize(res.getDimension(R.dimen.textSize_14));
		canvas.drawText(totalMoneyStr, checkX + gameOverPaint.getTextSize(), y,
				gameOverPaint);
		// '/goal' is right-aligned one text height inside the right edge; totalAnim draws the
		// money just left of it.
		canvas.drawText("/" + String.valueOf(levelManager.getLevelMoney()),
				checkX + checkW - gameOverPaint.getTextSize()
						- gameOverPaint.measureText(String.valueOf(levelManager.getLevelMoney()))
						- gameOverPaint.measureText("/"), y, gameOverPaint);
		
		// Best score appears only after the total has finished counting and when levelBest is not
		// null.
		if (levelBest != null && totalAnim.isFinished()
				) {
			y += gameOverPaint.getTextSize() * 1.5f;
			canvas.drawText(levelBestStr, checkX + gameOverPaint.getTextSize(), y,
					gameOverPaint);
			gameOverPaint.setTypeface(Typeface.DEFAULT_BOLD);
			canvas.drawText(levelBest, checkX + checkW - gameOverPaint.getTextSize()
					- gameOverPaint.measureText(levelBest), y, gameOverPaint);
			gameOverPaint.setTypeface(Typeface.MONOSPACE);
		} 

		gameOverPaint.setTextSize(res.getDimension(R.dimen.textSize_12));
		y += gameOverPaint.getTextSize();

		leftDot = checkX + gameOverPaint.getTextSize();

		while (rightDot > leftDot) {
			canvas.drawText(".", leftDot, y, gameOverPaint);
			leftDot += dotW;
		}

		gameOverPaint.setTextSize(res.getDimension(R.dimen.textSize_14));
		y += gameOverPaint.getTextSize() * 1.5f;

		gameOverPaint.setTextSize(res.getDimension(R.dimen.textSize_20));
		float starW = bitmapManager.starEnabledBitmap.getWidth();
		// Stars are right-aligned from one text height inside the right edge: one for bronze, two
		// for silver, three for gold, at 1.0, 2.2 and 3.6 star widths left of it, leaving gaps of
		// 0.2 and 0.4 star widths.
		float bsX = checkX + checkW - gameOverPaint.getTextSize();

		// The rating is drawn only on the passed cheque, after the total counter finishes.
		if (status.equalsIgnoreCase(levelCompleteStr) && totalAnim.isFinished()) {
			if (levelManager.getCurrentMedal() == LevelManager.MEDAL_BRONZE) {
				// draw good
				canvas.drawText(res.getString(R.string.good), checkX
						+ gameOverPaint.getTextSize(), y, gameOverPaint);
				canvas.drawBitmap(bitmapManager.starEnabledBitmap, bsX - starW,
						y - gameOverPaint.getTextSize(), null);
			} else if (levelManager.getCurrentMedal() == LevelManager.MEDAL_SILVER) {
				canvas.drawText(res.getString(R.string.great), checkX
						+ gameOverPaint.getTextSize(), y, gameOverPaint);
				canvas.drawBitmap(bitmapManager.starEnabledBitmap, bsX - starW,
						y - gameOverPaint.getTextSize(), null);
				canvas.drawBitmap(bitmapManager.starEnabledBitmap, bsX - 2.2f
						* starW, y - gameOverPaint.getTextSize(), null);
			} else if (levelManager.getCurrentMedal() == LevelManager.MEDAL_GOLD) {
				canvas.drawText(res.getString(R.string.perfect), checkX
						+ gameOverPaint.getTextSize(), y, gameOverPaint);
				canvas.drawBitmap(bitmapManager.starEnabledBitmap, bsX - 3.6f
						* starW, y - gameOverPaint.getTextSize(), null);
				canvas.drawBitmap(bitmapManager.starEnabledBitmap, bsX - 2.2f
						* starW, y - gameOverPaint.getTextSize(), null);
				canvas.drawBitmap(bitmapManager.starEnabledBitmap, bsX - starW,
						y - gameOverPaint.getTextSize(), null);
			}
			Log.i("egor", "current medal = " + levelManager.getCurrentMedal());
		}

		// Each amount appears when the one above has finished counting, matching the update chain
		// in run.
		drinksAnim.onDraw(canvas);
		if (drinksAnim.isFinished()) {
			foodAnim.onDraw(canvas);
		}
		if (foodAnim.isFinished()) {
			desertAnim.onDraw(canvas);
		}
		if (desertAnim.isFinished()) {
			tipsAnim.onDraw(canvas);
		}
		if (tipsAnim.isFinished()) {
			totalAnim.onDraw(canvas);
		}

	}

	/**
	 * Loading screen: centred image and logo, the loading text, and a bar of 20 cells centred on
	 * the canvas. Cell i lights when loadingProcent is at least 5*i, so 37 lights seven cells.
	 */
	private void drawWait(Canvas canvas) {
		canvas.drawBitmap(bitmapManager.loadingScreenBitmap,
				(canvasW - bitmapManager.loadingScreenBitmap.getWidth()) / 2,
				0, null);
		canvas.drawBitmap(
				bitmapManager.loadingLogoBitmap,
				(canvasW - bitmapManager.loadingLogoBitmap.getWidth()) / 2,
				canvasH / 6,
				null);
		canvas.drawText(loadingStr, (canvasW - loadingPaint.measureText(loadingStr)) / 2.0f, canvasH / 6
				+ bitmapManager.loadingLogoBitmap.getHeight()
				+ loadingPaint.getTextSize(), loadingPaint);
		int cellW = bitmapManager.neonOffBitmap.getWidth();
		int cellH = bitmapManager.neonOffBitmap.getHeight();
		float cellX = (canvasW / 2 - cellW * 10);
		float cellY = canvasH - canvasH / 5 - cellH;

		for (int i = 1; i <= 20; i++) {
			if (loadingProcent >= i * 5) {
				canvas.drawBitmap(bitmapManager.neonOnBitmap, cellX, cellY, null);
			} else {
				canvas.drawBitmap(bitmapManager.neonOffBitmap, cellX, cellY, null);
			}
			cellX += cellW;
		}
	}

	/**
	 * Ready above 1000 ms left, go for the final second; from the 1999 ms start each shows for
	 * about a second.
	 */
	private void drawFreeze(Canvas canvas) {
		gamePaint.setTextSize(res.getDimension(R.dimen.textSize_36));
		if (freezeTime > 1000) {
			canvas.drawText(readyStr, (canvasW - gamePaint.measureText(readyStr)) / 2.0f,
					(canvasH - gamePaint.getTextSize()) / 2.0f, gamePaint);
		} else {
			canvas.drawText(goStr, (canvasW - gamePaint.measureText(goStr)) / 2.0f,
					(canvasH - gamePaint.getTextSize()) / 2.0f, gamePaint);
		}
		// Restores size 16, since achievement pop-ups copy gamePaint.
		gamePaint.setTextSize(res.getDimension(R.dimen.textSize_16));
	}

	/**
	 * Pause menu: a dimmed scene behind the centred panel and its four buttons; the background is
	 * drawn again here after draw() already drew it.
	 */
	private void drawPause(Canvas canvas) {
		drawBackground(canvas);
		canvas.drawColor(0xa0000000);
		canvas.drawBitmap(
				bitmapManager.pauseMenuBitmap,
				(canvasW - bitmapManager.pauseMenuBitmap.getWidth()) / 2,
				(canvasH - bitmapManager.pauseMenuBitmap.getHeight()) / 2,
				null);
		vContinue.onDraw(canvas);
		vSound.onDraw(canvas);
		vMenu.onDraw(canvas);
		vMusic.onDraw(canvas);
	}

	/**
	 * The background is right-aligned; if wider than the canvas its left part is cut off.
	 */
	private void drawBackground(Canvas canvas) {
		canvas.drawBitmap(bitmapManager.bgBitmap,
				canvasW - bitmapManager.bgBitmap.getWidth(), 0, null);
	}

	/**
	 * Scene order, back to front: level info, clients, machines, tiles with the selection
	 * highlight, bin, tutorial window, any open selector over a dark veil, achievement pop-ups,
	 * and the pause button on top.
	 */
	private void drawPlayState(Canvas canvas) {
		drawLevelInfo(canvas, scorePaint);
		drawClients(canvas);

		for (Machine mm : machines) {
			mm.onDraw(canvas);
		}

		int selY;
		// The selected tile gets SelectedAnim drawn behind it (onDraw) and again in front
		// (onDraw2), bottom-aligned in the tile's row and centred across it.
		for (OrderObject clobj : allClickables) {
			if (selectedIngredient != null
					&& selectedIngredient.eq(clobj.ingridient)) {
				selY = clobj.getY() + (itemH - selectedAnim.getHeight());
				selectedAnim.setX(clobj.getX()
						+ (clobj.getWidth() - selectedAnim.getWidth()) / 2);
				selectedAnim.setY(selY);
				selectedAnim.onDraw(canvas);
			}
			clobj.onDraw(canvas);
			if (selectedIngredient != null
					&& selectedIngredient.eq(clobj.ingridient)) {
				selectedAnim.onDraw2(canvas);
			}
		}

		recycle.onDraw(canvas);

		if (tutorial) {
			drawTutorial(canvas);
		}

		// Only one selector flag is true at a time, so at most one pop-up is drawn.
		if (sodaSelect) {
			// Half-transparent black dims the game under the open selector.
			canvas.drawColor(Constants.COLOR_BLACK80);
			canvas.drawBitmap(bitmapManager.selector.get(0), selectorStartPoint.x, selectorStartPoint.y,
					null);
			for (ClickObject s : sodaSelectObjects) {
				s.onDraw(canvas);
			}
		}
		if (coffeeSelect) {
			canvas.drawColor(Constants.COLOR_BLACK80);
			canvas.drawBitmap(bitmapManager.selector.get(0), selectorStartPoint.x, selectorStartPoint.y,
					null);
			for (ClickObject c : coffeeSelectObjects) {
				c.onDraw(canvas);
			}
		}
		if (teaSelect) {
			canvas.drawColor(Constants.COLOR_BLACK80);
			canvas.drawBitmap(bitmapManager.selector.get(0), selectorStartPoint.x, selectorStartPoint.y,
					null);
			for (ClickObject t : teaSelectObjects) {
				t.onDraw(canvas);
			}
		}

		if (!achievementsAnimations.isEmpty()) {
			for (AchievementAnim achAnim : achievementsAnimations) {
				if (achAnim.isShowing()) {
					achAnim.onDraw(canvas);
				}
			}
		}

		vPause.onDraw(canvas);
	}

	/**
	 * Draws the text for the current step in a box 2.5 item widths wide, then an arrow: under the
	 * first client for steps 1, 3, 5, 7 and 8, right of the first machine for 2 and 6, and under
	 * the first tile for 4.
	 */
	private void drawTutorial(Canvas canvas) {

		drawWindow(canvas, tutorialText[tutorialStep], tutorialStartPoint.x,
				tutorialStartPoint.y, (int) (itemW * 2.5), -1, tutorialPaint);

		ClickObject cl;
		int arW = bitmapManager.tutorialArrowBitmap.getWidth();
		switch (tutorialStep) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
			if (clients.get(0) != null) {
				cl = clients.get(0).getClick();
				if (cl != null) {
					canvas.drawBitmap(bitmapManager.tutorialArrowBitmap,
							cl.getX() + (cl.getWidth() - arW) / 2, cl.getY()
									+ cl.getHeight(), null);
				}
			}
			break;
		case 2:
		case 6:
			cl = machines.get(0).getClickable();
			if (cl != null) {
				// The arrow is rotated 270 degrees, which swaps its width and height, so the
				// vertical centring below uses the original width.
				Matrix matrix = new Matrix();
				matrix.postScale(1.0f, 1.0f);
				matrix.postRotate(270);
				Bitmap resizedBitmap = Bitmap.createBitmap(
						bitmapManager.tutorialArrowBitmap, 0, 0,
						bitmapManager.tutorialArrowBitmap.getWidth(),
						bitmapManager.tutorialArrowBitmap.getHeight(), matrix, true);

				canvas.drawBitmap(resizedBitmap, cl.getX() + cl.getWidth(),
						cl.getY()
								+ (cl.getHeight() - bitmapManager.tutorialArrowBitmap
										.getWidth()) / 2, null);
			}
			break;
		case 4:
			OrderObject cll = allClickables.get(0);
			if (cll != null) {
				canvas.drawBitmap(bitmapManager.tutorialArrowBitmap,
						cll.getX() + (cll.getWidth() - arW) / 2, cll.getY()
								+ cll.getHeight(), null);
			}
			break;
		}
	}

	/**
	 * Draws each client with its wait bar and, by state, the order icons (0 and 5), the slide out
	 * (1 and 2), the wrong-ingredient mark (3) or the coins and payment text (4). Positions also
	 * change here: entering clients slide right and leaving ones slide left by an eighth of the
	 * background width per frame.
	 */
	private void drawClients(Canvas canvas) {
		int foodX = 0, foodDX = 0, drinkX = 0, foodY = 0, drinkY = 0;
		int progress;
		int slideStep;
		OrderIngredients ing;
		for (Client cl : clients) {
			// Wait as a percentage of the client's time; 3000 ms of 12000 gives 25.
			progress = cl.getWaitTime() * 100 / cl.getTime();
			// An entering client shows a full bar and moves right by W/8 per frame, with any x
			// past 0 clamped to 0; with W 200 it steps 25 pixels.
			if (cl.getState() == 5) {
				Utils.showHorizontalProgress(canvas, clientProgressX + cl.getClick().getX(),
						clientProgressY + cl.getClick().getY(),
						clientProgressWidth, clientProgressHeight, 0,
						Constants.COLOR_CLIENT_PROGRESS, 100);

				slideStep = bitmapManager.clientBackgroundBitmap.getWidth() / 8;
				if (bitmapManager.clientBackgroundBitmap.getWidth() % 8 != 0
						&& cl.getClick().getX() < slideStep
						|| cl.getClick().getX() > 0) {
					cl.getClick().setX(0);
				} else {
					cl.getClick().setX(
							cl.getClick().getX()
									+ bitmapManager.clientBackgroundBitmap
											.getWidth() / 8);
				}
			}
			// Icon layout inside the client's background: food only, drink only, or a food row
			// above a drink.
			int food = cl.getOrder().getFood().size();
			if (cl.getOrder().getDrink() == null) {
				// Food icons are spread with equal gaps: gap = (W - n*w) / (n + 1), step = gap +
				// w. With W 200, w 40 and three items the gap is 20 and the icons sit at 20, 80
				// and 140.
				foodX = (bitmapManager.clientBackgroundBitmap.getWidth() - bitmapManager.dishesSmall
						.get(0).getWidth() * cl.getOrder().getFood().size())
						/ (cl.getOrder().getFood().size() + 1);
				foodDX = foodX + bitmapManager.dishesSmall.get(0).getWidth();
				foodY = (bitmapManager.clientBackgroundBitmap.getHeight() - bitmapManager.dishesSmall
						.get(0).getHeight()) / 2;
			} else if (food == 0) {
				// A lone drink is centred both ways.
				drinkX = (bitmapManager.clientBackgroundBitmap.getWidth() - bitmapManager.dishesSmall
						.get(0).getWidth()) / 2;
				drinkY = (bitmapManager.clientBackgroundBitmap.getHeight() - bitmapManager.dishesSmall
						.get(0).getHeight()) / 2;
			} else {
				// Food row and drink row split the height into three equal gaps: foodY = (H - 2h)
				// / 3 and the drink at h + 2*foodY. With H 150 and h 40, foodY is 23 and the drink
				// starts at 86.
				foodX = (bitmapManager.clientBackgroundBitmap.getWidth() - bitmapManager.dishesSmall
						.get(0).getWidth() * cl.getOrder().getFood().size())
						/ (cl.getOrder().getFood().size() + 1);
				foodDX = foodX + bitmapManager.dishesSmall.get(0).getWidth();
				foodY = (bitmapManager.clientBackgroundBitmap.getHeight() - bitmapManager.dishesSmall
						.get(0).getHeight() * 2) / 3;
				drinkX = (bitmapManager.clientBackgroundBitmap.getWidth() - bitmapManager.dishesSmall
						.get(0).getWidth()) / 2;
				drinkY = bitmapManager.dishesSmall.get(0).getHeight() + foodY * 2;
			}

			Utils.showHorizontalProgress(canvas, clientProgressX + cl.getClick().getX(),
					clientProgressY + cl.getClick().getY(),
					clientProgressWidth, clientProgressHeight, 0,
					Constants.COLOR_CLIENT_PROGRESS, progress);
			canvas.drawBitmap(bitmapManager.clientBackgroundBitmap, cl.getClick().getX(),
					cl.getClick().getY(), null);

			switch (cl.getState()) {
			case 0:
			case 5:
				int x1, y1;
				for (Iterator<OrderIngredients> iterator = cl.getOrder()
						.getFood().iterator(); iterator.hasNext();) {
					ing = iterator.next();
					x1 = cl.getClick().getX() + foodX;
					y1 = cl.getClick().getY() + foodY;
					if (ing.eq(OrderIngredients.HOTDOG_G1)) {
						canvas.drawBitmap(bitmapManager.dishesSmall.get(0), x1,
								y1, null);
					} else if (ing.eq(OrderIngredients.BURGER_G2)) {
						canvas.drawBitmap(bitmapManager.dishesSmall.get(1), x1,
								y1, null);
					} else if (ing.eq(OrderIngredients.TACO_G3)) {
						canvas.drawBitmap(bitmapManager.dishesSmall.get(2), x1,
								y1, null);
					} else if (ing.eq(OrderIngredients.ICE_CUP_G4)) {
						canvas.drawBitmap(bitmapManager.dishesSmall.get(3), x1,
								y1, null);
					} else if (ing.eq(OrderIngredients.FRIES_G5)) {
						canvas.drawBitmap(bitmapManager.dishesSmall.get(4), x1,
								y1, null);
					} else if (ing.eq(OrderIngredients.BEEF_M1)) {
						canvas.drawBitmap(bitmapManager.meatSmall.get(0), x1,
								y1, null);
					} else if (ing.eq(OrderIngredients.CHICKEN_M2)) {
						canvas.drawBitmap(bitmapManager.meatSmall.get(1), x1,
								y1, null);
					} else if (ing.eq(OrderIngredients.FISH_M3)) {
						canvas.drawBitmap(bitmapManager.meatSmall.get(2), x1,
								y1, null);
					} else if (ing.eq(OrderIngredients.SAUSAGE_M4)) {
						canvas.drawBitmap(bitmapManager.meatSmall.get(3), x1,
								y1, null);
					} else if (ing.eq(OrderIngredients.TOMATO_T1)) {
						canvas.drawBitmap(bitmapManager.toppingsSmall.get(0),
								x1, y1, null);
					} else if (ing.eq(OrderIngredients.CHEESE_T2)) {
						canvas.drawBitmap(bitmapManager.toppingsSmall.get(1),
								x1, y1, null);
					} else if (ing.eq(OrderIngredients.LETUCE_T3)) {
						canvas.drawBitmap(bitmapManager.toppingsSmall.get(2),
								x1, y1, null);
					} else if (ing.eq(OrderIngredients.ICECREAM_T4)) {
						canvas.drawBitmap(bitmapManager.toppingsSmall.get(3),
								x1, y1, null);
					}

					// Every delivered item matching this icon gets the added overlay.
					for (OrderIngredients ordIng : cl.getCurrentOrder()
							.getFood()) {
						if (ing.eq(ordIng)) {
							canvas.drawBitmap(
									bitmapManager.ingredientAddedBitmap, x1,
									y1, null);
						}
					}
					// foodX is the running x for the next icon; it is set again for each client
					// that has food.
					foodX += foodDX;
				}

				if (cl.getOrder().getDrink() != null) {
					ing = cl.getOrder().getDrink();
					x1 = cl.getClick().getX() + drinkX;
					y1 = cl.getClick().getY() + drinkY;
					if (ing.eq(OrderIngredients.COFFEE_C1)) {
						canvas.drawBitmap(bitmapManager.coffee.get(0), x1, y1,
								null);
					} else if (ing.eq(OrderIngredients.COFFEE_C2)) {
						canvas.drawBitmap(bitmapManager.coffee.get(1), x1, y1,
								null);
					} else if (ing.eq(OrderIngredients.COFFEE_C3)) {
						canvas.drawBitmap(bitmapManager.coffee.get(2), x1, y1,
								null);
					} else if (ing.eq(OrderIngredients.TEA_D1)) {
						canvas.drawBitmap(bitmapManager.tea.get(0), x1, y1,
								null);
					} else if (ing.eq(OrderIngredients.TEA_D2)) {
						canvas.drawBitmap(bitmapManager.tea.get(1), x1, y1,
								null);
					} else if (ing.eq(OrderIngredients.SODA_S1)) {
						canvas.drawBitmap(bitmapManager.sodaSmall.get(0), x1,
								y1, null);
					} else if (ing.eq(OrderIngredients.SODA_S2)) {
						canvas.drawBitmap(bitmapManager.sodaSmall.get(1), x1,
								y1, null);
					} else if (ing.eq(OrderIngredients.SODA_S3)) {
						canvas.drawBitmap(bitmapManager.sodaSmall.get(2), x1,
								y1, null);
					}

					// The drink gets the overlay when the delivered drink matches.
					if (ing.eq(cl.getCurrentOrder().getDrink())) {
						canvas.drawBitmap(bitmapManager.ingredientAddedBitmap,
								x1, y1, null);
					}
				}
				break;
			case 1:
			case 2:
				// slide the client off the screen to the left
				if (cl.getClick().getX() > -bitmapManager.clientBackgroundBitmap
						.getWidth()
						- bitmapManager.clientBackgroundBitmap.getWidth() / 8) {
					slideStep = bitmapManager.clientBackgroundBitmap.getWidth() / 8;
					if (bitmapManager.clientBackgroundBitmap.getWidth() % 8 != 0
							&& bitmapManager.clientBackgroundBitmap.getWidth()
									+ cl.getClick().getX()
									+ bitmapManager.clientBackgroundBitmap
											.getWidth()
									/ 8 < slideStep) {
						cl.getClick().setX(
								-bitmapManager.clientBackgroundBitmap
										.getWidth()
										- bitmapManager.clientBackgroundBitmap
												.getWidth() / 8);
					} else {
						// With W divisible by 8, x steps down by W/8 per frame from 0 until it
						// lands exactly on -W - W/8, the value removeClient waits for.
						cl.getClick()
								.setX(cl.getClick().getX()
										- bitmapManager.clientBackgroundBitmap
												.getWidth() / 8);
					}
				}
				break;
			case 3:
				// wrong ingredient
				canvas.drawBitmap(
						bitmapManager.ingredientErrorBitmap,
						(bitmapManager.clientBackgroundBitmap.getWidth()
								- bitmapManager.ingredientErrorBitmap
										.getWidth() - drawingSurfaceOffset) / 2,
						cl.getClick().getY()
								+ (bitmapManager.clientBackgroundBitmap
										.getHeight() - bitmapManager.ingredientErrorBitmap
										.getHeight()) / 2, null);
				break;
			// A client ready to pay shows coins and 'money+bonus'; tapping it pays and moves it to
			// state 1.
			case 4:
				String cashString = cl.getMoney() + "+" + cl.getMoneyBonus();
				float itemSize = bitmapManager.coinsBitmap.getHeight() + 5
						+ levelInfoPaint.getTextSize();
				canvas.drawBitmap(
						bitmapManager.coinsBitmap,
						(bitmapManager.clientBackgroundBitmap.getWidth() - bitmapManager.coinsBitmap
								.getWidth()) / 2,
						cl.getClick().getY()
								+ (bitmapManager.clientBackgroundBitmap
										.getHeight() - itemSize) / 2, null);
				levelInfoPaint.setColor(Color.WHITE);
				canvas.drawText(
						cashString,
						(bitmapManager.clientBackgroundBitmap.getWidth() - levelInfoPaint
								.measureText(cashString)) / 2,
						cl.getClick().getY()
								+ bitmapManager.clientBackgroundBitmap
										.getHeight() - levelInfoPaint.getTextSize(),
						levelInfoPaint);
				break;
			}
		}
	}

	/**
	 * Top-left shows the money as 'current/goal', current in yellow, with a coin icon centred over
	 * it; the clock icon and remaining time are right-aligned to the client background width. The
	 * time turns red at 10 whole seconds or less while the goal is unmet.
	 */
	public void drawLevelInfo(Canvas c, Paint paint) {
		String moneyStr = levelManager.getCurrentMoney() + "/"
				+ levelManager.getLevelMoney();
		float textPosY = bitmapManager.coinsSmallBitmap.getHeight() * 2 + 5;
		c.drawBitmap(bitmapManager.coinsSmallBitmap, (levelInfoPaint
				.measureText(moneyStr) - bitmapManager.coinsSmallBitmap.getWidth())/2f + 3, 10, null);
		levelInfoPaint.setColor(Constants.COLOR_YELLOW_LEVEL_INFO);
		c.drawText(Integer.toString(levelManager.getCurrentMoney()), 3, textPosY,
				levelInfoPaint);
		levelInfoPaint.setColor(Color.WHITE);
		c.drawText("/" + levelManager.getLevelMoney(),
				3 + levelInfoPaint.measureText(Integer.toString(levelManager.getCurrentMoney())),
				textPosY, levelInfoPaint);
		c.drawBitmap(
				bitmapManager.clockBitmap,
				bitmapManager.clientBackgroundBitmap.getWidth()
						- levelInfoPaint.measureText(Utils
								.formatTime(getRemainLevelTime()))
						+ (levelInfoPaint.measureText(Utils
								.formatTime(getRemainLevelTime())) - bitmapManager.clockBitmap
								.getWidth()) / 2,
				(bitmapManager.coinsSmallBitmap.getHeight() - bitmapManager.clockBitmap
						.getHeight()) / 2 + 10, null);
		if (levelManager.getCurrentMoney() >= levelManager.getLevelMoney()
				|| getRemainLevelTime() / 1000 > 10) {
			levelInfoPaint.setColor(Color.WHITE);
		} else {
			levelInfoPaint.setColor(Color.RED);
		}
		c.drawText(Utils.formatTime(getRemainLevelTime()),
				bitmapManager.clientBackgroundBitmap.getWidth()
						- levelInfoPaint.measureText(Utils
								.formatTime(getRemainLevelTime())), textPosY,
				levelInfoPaint);
	}

	/**
	 * Only records the new surface size; layouts computed earlier are not redone here.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		initDisplay(width, height);
	}

	/**
	 * Plays a sample at full volume without looping when sound is on and keeps the last three
	 * stream IDs per sample, dropping the oldest: a fourth coffee pour forgets the first. The
	 * clock's stream ID also goes to audioStreamTickPlaying. Errors, such as no pool yet, are
	 * printed and ignored.
	 */
	public void playSound(int soundID) {
		ArrayList<Integer> vals;
		int streamID;

		try {
			if (isSoundEnabled) {
				Log.i("egor", "playing sound " + soundID);
				vals = playStreamID.get(new Integer(soundID));
				if (vals == null) {
					vals = new ArrayList<Integer>();
				}
				streamID = player.play(soundID, 1f, 1f, 0, 0, 1f);
				if (soundID == audioStreamTick) {
					audioStreamTickPlaying = streamID;
				}
				vals.add(streamID);
				if (vals.size() > 3) {
					vals.remove(0);
				}
				playStreamID.put(soundID, vals);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pauses the recorded streams of the three coffee samples, which tea pours reuse, and the
	 * juice sample, plus the oldest recorded clock stream. Nothing happens without a pool.
	 */
	public void pauseSounds() {
		int i;

		if (player != null) {
			if (playStreamID.get(audioStreamCoffee3) != null
					&& playStreamID.get(audioStreamCoffee3).size() > 0) {
				for (i = 0; i < playStreamID.get(audioStreamCoffee3).size()
						&& player != null; i++) {
					player.pause(playStreamID.get(audioStreamCoffee3).get(i));
				}
			}
			if (playStreamID.get(audioStreamCoffee4) != null
					&& playStreamID.get(audioStreamCoffee4).size() > 0) {
				for (i = 0; i < playStreamID.get(audioStreamCoffee4).size()
						&& player != null; i++) {
					player.pause(playStreamID.get(audioStreamCoffee4).get(i));
				}
			}
			if (playStreamID.get(audioStreamCoffee5) != null
					&& playStreamID.get(audioStreamCoffee5).size() > 0) {
				for (i = 0; i < playStreamID.get(audioStreamCoffee5).size()
						&& player != null; i++) {
					player.pause(playStreamID.get(audioStreamCoffee5).get(i));
				}
			}
			if (playStreamID.get(audioStreamTick) != null
					&& playStreamID.get(audioStreamTick).size() > 0
					&& player != null) {
				player.pause(playStreamID.get(audioStreamTick).get(0));
			}
			if (playStreamID.get(audioStreamJuice) != null
					&& playStreamID.get(audioStreamJuice).size() > 0) {
				for (i = 0; i < playStreamID.get(audioStreamJuice).size()
						&& player != null; i++) {
					player.pause(playStreamID.get(audioStreamJuice).get(i));
				}
			}
		}
	}

	/**
	 * Mirrors pauseSounds, resuming the same streams.
	 */
	public void resumeSounds() {
		int i;

		Log.i("egor", "resuming sounds");
		if (playStreamID.get(audioStreamCoffee3) != null
				&& playStreamID.get(audioStreamCoffee3).size() > 0) {
			for (i = 0; i < playStreamID.get(audioStreamCoffee3).size()
					&& player != null; i++) {
				player.resume(playStreamID.get(audioStreamCoffee3).get(i));
			}
		}
		if (playStreamID.get(audioStreamCoffee4) != null
				&& playStreamID.get(audioStreamCoffee4).size() > 0) {
			for (i = 0; i < playStreamID.get(audioStreamCoffee4).size()
					&& player != null; i++) {
				player.resume(playStreamID.get(audioStreamCoffee4).get(i));
			}
		}
		if (playStreamID.get(audioStreamCoffee5) != null
				&& playStreamID.get(audioStreamCoffee5).size() > 0) {
			for (i = 0; i < playStreamID.get(audioStreamCoffee5).size()
					&& player != null; i++) {
				player.resume(playStreamID.get(audioStreamCoffee5).get(i));
			}
		}
		if (playStreamID.get(audioStreamTick) != null
				&& playStreamID.get(audioStreamTick).size() > 0
				&& player != null) {
			player.resume(playStreamID.get(audioStreamTick).get(0));
		}
		if (playStreamID.get(audioStreamJuice) != null
				&& playStreamID.get(audioStreamJuice).size() > 0) {
			for (i = 0; i < playStreamID.get(audioStreamJuice).size()
					&& player != null; i++) {
				player.resume(playStreamID.get(audioStreamJuice).get(i));
			}
		}
	}
	
	/**
	 * Starts the looping music when enabled; a failure, such as no player having been created,
	 * turns music off.
	 */
	public void playMusic() {
		try {
			if (isMusicEnabled) {
				musicPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			isMusicEnabled = false;
		}
	}
	
	/**
	 * Pauses rather than stops, so start() in playMusic can continue it.
	 */
	public void stopMusic() {
		try {
			if (musicPlayer != null) {
				if (musicPlayer.isPlaying()) {
					musicPlayer.pause();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isMusicEnabled = false;
		}
	}

	/**
	 * Routes a touch by state: play goes to the gesture detector (onDown) and the pause button,
	 * pause to its four buttons, game over to its buttons on ACTION_DOWN only. Other states ignore
	 * touches. Returns true so the view keeps receiving the gesture.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (stateGame) {
		case STATE_PLAY:
			gestureDetector.onTouchEvent(event);
			vPause.onTouch(event);
			break;
		case STATE_PAUSE:
			vContinue.onTouch(event);
			vSound.onTouch(event);
			vMenu.onTouch(event);
			vMusic.onTouch(event);
			break;
		case STATE_GAME_OVER:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Replay is gone once the phase panel shows; Continue answers after a pass and
				// Menu after a failure, matching drawGameOver.
				if (!phaseCompleted) {
					vGameOverReplay.onTouch(event);
				}
				if (levelManager.getCurrentMoney() >= levelManager.getLevelMoney()) {
					vGameOverContinue.onTouch(event);
				} else {
					vMenu.onTouch(event);
				}
				
			}
			break;
		}
		return true;
	}

	/**
	 * Menu and Back toggle between play and pause; every key is reported as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_BACK) {
			if (stateGame == STATE_PLAY) {
				pauseSounds();
				stateGame = STATE_PAUSE;
			} else if (stateGame == STATE_PAUSE) {
				resumeSounds();
				stateGame = STATE_PLAY;
			}
		}
		return true;
	}

	/**
	 * Only shrinks: a scale of 1 or more returns the source bitmap itself; 0.5 turns 200x100 into
	 * 100x50 with filtering.
	 */
	public static Bitmap scaleBitmap(Bitmap src, float scale) {
		if (scale >= 1) {
			return src;
		}
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
				m, true);
	}

	/**
	 * Handles each touch-down. The tutorial first consumes taps on steps 0, 1 and 3 as 'next' and
	 * sets exit to the menu on step 9. In play an open selector takes the touch alone; otherwise
	 * the first client that accepts it ends the client search, and every tile, machine and the bin
	 * are offered it too.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		if (tutorial) {
			switch (tutorialStep) {
			case 0:
			case 1:
			case 3:
				tutorialStep++;
				return true;
			case 9:
				exit = EXIT_TO_MENU;
				return false;
			}
		}

		if (stateGame == STATE_PLAY) {
			if (sodaSelect) {
				for (ClickObject s : sodaSelectObjects) {
					s.onTouch(e);
				}
				return true;
			}
			if (teaSelect) {
				for (ClickObject t : teaSelectObjects) {
					t.onTouch(e);
				}
				return true;
			}
			if (coffeeSelect) {
				for (ClickObject c : coffeeSelectObjects) {
					c.onTouch(e);
				}
				return true;
			}

			for (Client cl : clients) {
				if (cl.getClick().onTouch(e)) {
					break;
				}
			}

			for (OrderObject clobj : allClickables) {
				clobj.onTouch(e);
			}

			for (Machine mm : machines) {
				mm.getClickable().onTouch(e);
			}

			recycle.onTouch(e);
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	public void onPause() {
	}

	public void onStop() {

	}

	/**
	 * Saves the level when leaving during play, or during a pause that is not ending in the menu,
	 * saves achievement counters, and stops the loop; it shares this object's lock with
	 * setStateGame and clearData.
	 */
	public synchronized void onDestroy() {
		if (stateGame == STATE_PLAY
				|| (stateGame == STATE_PAUSE && exit != EXIT_TO_MENU)) {
			// save
			Log.i("egor", "saving game");
			Log.i("egor", "level is " + settingsManager.getLevel());
			settingsManager.saveGame(clients, machines, currentLevelTime,
					levelManager.getCurrentMoney(),
					levelManager.getOrderSetInd());
		}

		// Counters are saved on every destroy, whatever the state.
		achievements.saveCounters();

		endThread();
	}

	/**
	 * running is volatile, so the loop sees endThread clear it.
	 */
	private void startThread() {
		running = true;
		new Thread(this).start();
	}

	/**
	 * Handles presses from the bin, clients, machines and tiles, ignored while a selector is open.
	 * The bin discards the held ingredient and any selected machine glass. A client in state 0
	 * takes the held ingredient or drink, and in state 4 pays. A machine without a glass opens its
	 * selector, and with a full glass hands its drink over as selectedOrder. A tile makes its
	 * ingredient the held one.
	 */
	@Override
	public void onOrderObjectPressed(OrderObject button) {
		Log.i("egor",
				"_________object pressed, ingr = "
						+ button.ingridient.toString());
		if (!teaSelect && !coffeeSelect && !sodaSelect) {
			OrderIngredients selectedObject = null;
			boolean deleleIngridient = false;

			if (OrderIngredients.RECYCLE.eq(button.ingridient)) {
				// update achievement for recycle
				if (!tutorial) {
					// The throw counter rises with every bin press outside the tutorial, even with
					// nothing held.
					achievements.incCounter(Achievements.COCKTAILS_THROWN_COUNTER);
					checkCounterForAchievement(Achievements.COCKTAILS_THROWN_COUNTER);
				}

				if (tutorial && tutorialStep == 7) {
					return;
				}
				deleleIngridient = true;
				for (Machine mm : machines) {
					if (mm.isSelected()) {
						mm.clean();
					}
				}

				// The bin sound plays only when something was held.
				if (selectedIngredient != null || selectedOrder != null) {
					playSound(audioStreamBin);
				}
			} else if (OrderIngredients.CLIENT.eq(button.ingridient)) {
				if (tutorial && (tutorialStep == 2 || tutorialStep == 6)) {
					return;
				}
				Client cl;
				for (Iterator<Client> iterator = clients.iterator(); iterator
						.hasNext();) {
					cl = iterator.next();
					// Clients are matched by button name, and only the first match is handled.
					if (cl.getClick().getButtonName()
							.equals(button.getButtonName())) {
						switch (cl.getState()) {
						case 0:
							// give the selected ingredient or drink to the client
							if (selectedIngredient != null) {
								playSound(audioStreamSelect);
								// After the ingredient is added, equalsOrders compares the orders
								// and may set state 3, which gets the error sound.
								cl.addCurrentIngridient(selectedIngredient);
								Log.i("egor",
										"setting curr ing to "
												+ selectedIngredient);
								cl.getCurrentOrder().setCurrentIngredient(
										selectedIngredient);
								cl.equalsOrders();
								if (cl.getState() == 3) {
									playSound(audioStreamErrorIngredient);
								}
								
								if (tutorial && tutorialStep == 4) {
									tutorialStep++;
								}
							} else if (selectedOrder != null) {
								playSound(audioStreamSelect);
								cl.addCurrentOrder(selectedOrder);
								if (tutorial && tutorialStep == 7) {
									tutorialStep++;
								}
								selectedOrder = null;
							}

							// Any selected machine is cleaned after a hand-over.
							for (Machine mm : machines) {
								if (mm.isSelected()) {
									mm.clean();
								}
							}
							deleleIngridient = true;
							break;
						case 4:
							playSound(audioStreamMoney);
							if (tutorial && tutorialStep == 8) {
								tutorialStep++;
								tutorialClientServed = true;
							}
							// Payment adds money plus bonus to the level total; removeClient later
							// splits the same amounts into the bill lines.
							levelManager.addCurrentMoney(cl.getMoney()
									+ cl.getMoneyBonus());
							cl.setState(1);
							break;
						}
						break;
					}
				}
			} else {
				selectedObject = button.ingridient;
				if (OrderIngredients.COFFEE.eq(selectedObject)) {
					if (tutorial && (tutorialStep == 4 || tutorialStep == 5)) {
						return;
					}
					Machine coffeeMachine = getMachineFromIngr(OrderIngredients.COFFEE);
					// No glass yet: open this machine's selector and close the others.
					if (!coffeeMachine.isGlass()) {
						coffeeSelect = true;
						teaSelect = false;
						sodaSelect = false;
						playSound(audioStreamSelect);
					} else if (coffeeMachine.isActive()
							&& coffeeMachine.isFullGlass()) {
						// select coffee if ready
						selectedOrder = coffeeMachine.getOrder();
						// Other machines are deselected; a lookup returns null when the level has
						// no such machine.
						Machine m = getMachineFromIngr(OrderIngredients.TEA);
						Machine m1 = getMachineFromIngr(OrderIngredients.SODA);
						if (m != null) {
							m.setSelected(false);
						}
						if (m1 != null) {
							m1.setSelected(false);
						}
						if (tutorial && tutorialStep == 6) {
							tutorialStep++;
						}
						playSound(audioStreamSelect);
					}
					// Any press on this machine drops the held ingredient.
					deleleIngridient = true;
				} else if (OrderIngredients.TEA.eq(selectedObject)) {
					Machine teaMachine = getMachineFromIngr(OrderIngredients.TEA);
					if (!teaMachine.isGlass()) {
						coffeeSelect = false;
						teaSelect = true;
						sodaSelect = false;
						playSound(audioStreamSelect);
					} else if (teaMachine.isActive()
							&& teaMachine.isFullGlass()) {
						// select tea if ready
						selectedOrder = teaMachine.getOrder();
						Machine m = getMachineFromIngr(OrderIngredients.COFFEE);
						Machine m1 = getMachineFromIngr(OrderIngredients.SODA);
						if (m != null) {
							m.setSelected(false);
						}
						if (m1 != null) {
							m1.setSelected(false);
						}
						playSound(audioStreamSelect);
					}
					deleleIngridient = true;
				} else if (OrderIngredients.SODA.eq(selectedObject)) {
					Machine sodaMachine = getMachineFromIngr(OrderIngredients.SODA);
					if (!sodaMachine.isGlass()) {
						coffeeSelect = false;
						teaSelect = false;
						sodaSelect = true;
						playSound(audioStreamSelect);
					} else if (sodaMachine.isActive()
							&& sodaMachine.isFullGlass()) {
						// select soda if ready
						selectedOrder = sodaMachine.getOrder();
						Machine m = getMachineFromIngr(OrderIngredients.COFFEE);
						Machine m1 = getMachineFromIngr(OrderIngredients.TEA);
						if (m != null) {
							m.setSelected(false);
						}
						if (m1 != null) {
							m1.setSelected(false);
						}
						playSound(audioStreamSelect);
					}
					deleleIngridient = true;
				} else {
					// Tutorial gating: food is refused on steps 2 and 6, and on step 4 only the
					// burger is accepted.
					if (tutorial && (tutorialStep == 2 || tutorialStep == 6 || (tutorialStep == 4 && !selectedObject.eq(OrderIngredients.BURGER_G2)))) {
						return;
					}
					playSound(audioStreamSelect);
					Log.i("egor", "tea select = " + teaSelect);
					Log.i("egor", "selecting ingredient");
					// Stays held across presses until handed over, binned or dropped by a machine
					// press.
					selectedIngredient = selectedObject;
					for (Machine mm : machines) {
						if (mm.isSelected()) {
							mm.setSelected(false);
						}
					}
					// do not delete ingridient here
					// select it by keeping selected link
				}
			}

			if (deleleIngridient) {
				selectedIngredient = null;
			}
		}
	}

	/**
	 * Linear scan of machines by type, returning the last match or null when the level built no
	 * such machine.
	 */
	private Machine getMachineFromIngr(OrderIngredients ingr) {
		Machine machine = null;
		for (Machine mas : machines) {
			if (ingr.eq(mas.getMachineType())) {
				machine = mas;
			}
		}
		return machine;
	}

	private void endThread() {
		running = false;
	}

	public int getCenterXOfDisplay() {
		return centerXOfDisplay;
	}

	public void setCenterXOfDisplay(int centerXOfDisplay) {
		this.centerXOfDisplay = centerXOfDisplay;
	}

	public int getCenterYOfDisplay() {
		return centerYOfDisplay;
	}

	public void setCenterYOfDisplay(int centerYOfDisplay) {
		this.centerYOfDisplay = centerYOfDisplay;
	}

	/**
	 * Releases both players, frees the game bitmaps and drops the lists, managers, paints and
	 * strings; an exception stops the clean-up without a trace. Afterwards most fields are null.
	 */
	private synchronized void clearData() {
		try {
			stopMusic();
			try {
				if (musicPlayer != null) {
					musicPlayer.release();
					musicPlayer = null;
				}
				player.release();
				player = null;
			} catch (Exception e) {
			}
			bitmapManager.clear(BitmapManager.GAME);
			aiManager = null;
			levelManager = null;
			clients.clear();
			clients = null;
			res = null;
			allClickables.clear();
			allClickables = null;
			recycle = null;
			machines.clear();
			machines = null;
			loadingPaint = null;
			menuPaint = null;
			gameOverPaint = null;
			gamePaint = null;
			scorePaint = null;
			levelInfoPaint = null;
			tutorialPaint = null;
			selectorStartPoint = null;

			achievementsAnimations.clear();
			achievements = null;

			selectedIngredient = null;
			selectedOrder = null;
			availOrders = null;

			teaSelectObjects.clear();
			teaSelectObjects = null;
			coffeeSelectObjects.clear();
			coffeeSelectObjects = null;
			sodaSelectObjects.clear();
			sodaSelectObjects = null;
			selectedAnim = null;

			medals.clear();
			medals = null;
			achievementsRecords = null;
			levelCompleteStr = null;
			totalMoneyStr = null;
			levelFailedStr = null;
			goalReachedStr = null;

			System.gc();
		} catch (Exception e) {
		}
	}

	/**
	 * Progress 0 to 100 for the loading bar.
	 */
	public void setLoadingProcent(int loadingProcent) {
		this.loadingProcent = loadingProcent;
	}

	public CopyOnWriteArrayList<Client> getClients() {
		return clients;
	}

	public LevelManager getLevelManager() {
		return levelManager;
	}

	public int getStateGame() {
		return stateGame;
	}

	/**
	 * Sets the state with side effects: STATE_INIT frees level-view bitmaps, STATE_PLAY frees
	 * loading bitmaps and, outside the tutorial, the tutorial text, and STATE_GAME_OVER plays the
	 * complete or failed sound. Direct assignments to stateGame elsewhere skip these.
	 */
	public synchronized void setStateGame(int stateGame) {
		this.stateGame = stateGame;
		switch (stateGame) {
		case STATE_INIT:
			bitmapManager.clear(BitmapManager.LEVEL_VIEW);
			break;
		case STATE_PLAY:
			bitmapManager.clear(BitmapManager.LOADING);
			if (!tutorial) {
				tutorialText = null;
				tutorialStartPoint = null;
			}
			break;
		case STATE_GAME_OVER:
			if (levelManager.getCurrentMoney() >= levelManager.getLevelMoney()) {
				playSound(audioStreamLevelComplete);
			} else {
				playSound(audioStreamLevelFailed);
			}

			break;
		}
	}

	public SettingsManager getSettingsManager() {
		return settingsManager;
	}

	public void setSettingsManager(SettingsManager settingsManager) {
		this.settingsManager = settingsManager;
	}

	public int getCanvasW() {
		return canvasW;
	}

	public int getCanvasH() {
		return canvasH;
	}

	/**
	 * -1 until a button picks the next screen.
	 */
	public int getExit() {
		return exit;
	}

	public boolean isTutorial() {
		return tutorial;
	}

	public int getTutorialStep() {
		return tutorialStep;
	}

	/**
	 * Replaces the list the loop iterates; addClient and removeClient lock whichever list is
	 * current.
	 */
	public void setClients(CopyOnWriteArrayList<Client> clients) {
		this.clients = clients;
	}

	public ArrayList<Machine> getMachines() {
		return machines;
	}

	public Resources getRes() {
		return res;
	}

	public Context getContext() {
		return context;
	}

	public long getCurrentLevelTime() {
		return currentLevelTime;
	}

	public void setCurrentLevelTime(long currentLevelTime) {
		this.currentLevelTime = currentLevelTime;
	}

	public boolean isTutorialClientServed() {
		return tutorialClientServed;
	}

	public void setTutorialClientServed(boolean tutorialClientServed) {
		this.tutorialClientServed = tutorialClientServed;
	}

}
