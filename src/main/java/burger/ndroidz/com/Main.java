/*
 * Runs the game as one activity that swaps whole layouts with setContentView: a splash on every
 * resume, then the main menu, level list, game screen, upgrade menu, achievements or banner. The
 * int currentView records which screen is up. onPause and onStop save it through SettingsManager,
 * and the splash's finish callback reads it back to pick the screen to reopen. The managers and
 * resources are built in onResume and partly dropped in onStop, so the screen methods rely on
 * onResume having run first. A static screen-bright wake lock keeps the display on while the
 * activity is visible, and key presses are routed by currentView.
 */
package burger.ndroidz.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import burger.ndroidz.com.core.BitmapManager;
import burger.ndroidz.com.core.Constants;
import burger.ndroidz.com.core.GameController;
import burger.ndroidz.com.core.LevelManager;
import burger.ndroidz.com.core.SettingsManager;
import burger.ndroidz.com.view.AchievementsView;
import burger.ndroidz.com.view.BannerView;
import burger.ndroidz.com.view.GameView;
import burger.ndroidz.com.view.LevelView;
import burger.ndroidz.com.widget.SplashView;

import java.util.ArrayList;

// contains all parts of game
public class Main extends Activity
{
	/**
	 * Screen codes kept in currentView and saved as the exit view. The splash callback maps 1 to 5
	 * back to their screens, while 6 and 7 fall to its default, the main menu.
	 */
	public static final int MAIN_VIEW 				= 1;
	public static final int GAME_VIEW 				= 2;
	public static final int DRINKS_MENU_VIEW		= 3; 
	public static final int BANNER_VIEW				= 4; 
	public static final int ACHIEVEMENTS_VIEW 		= 5;
	private static final int INIT_VIEW 				= 6;
	public static final int LEVEL_VIEW 				= 7;
	/**
	 * Stored level at which showMenu pulls the max level back to one less and opens the free-game
	 * dialog.
	 */
	public static final int MAX_LEVEL 				= 14; 
	
	/**
	 * Static so other views can reach the font; it is loaded again from assets on every onResume.
	 */
	public static Typeface typeFacePastelCrayon;
	private static PowerManager.WakeLock wakeLock;
	/**
	 * Set by each show method; onKeyDown reads it to route keys, and onPause and onStop save it as
	 * the exit view.
	 */
	private int currentView; 
	private Resources res;
	private SettingsManager settingsManager;
	private LevelManager levelManager;
	private BitmapManager bitmapManager;
	/**
	 * Holds whichever dialog was built last, the free-game dialog or the unlock popup; the upgrade
	 * menu's continue button dismisses it if it is still showing.
	 */
	private Dialog dialog;
	private AchievementsView achievementsView;
	/**
	 * Set in showGameView and kept after leaving the game screen; pause, stop and key handling use
	 * it only while currentView is GAME_VIEW.
	 */
	public GameView gameView;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState); 
		
		// Stays INIT_VIEW until the splash finishes and a screen is chosen; back presses are
		// swallowed in this state.
		currentView = INIT_VIEW;
		
		// Window features must be requested before any content is set, which first happens in
		// onResume.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN );
        
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    	// The screen bright wake lock is static. It is acquired here and released in onStop, and
    	// acquired again when onResume finds it released.
    	wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "burgerfree"); 
        wakeLock.acquire(); 
	}
	
	protected void onResume() 
	{
		super.onResume();
		
		// Resources, managers and the font are rebuilt on each resume, because onStop nulls the
		// level and bitmap managers.
		res = getResources();
		if (!wakeLock.isHeld())
		{
			wakeLock.acquire();
		}
		typeFacePastelCrayon = Typeface.createFromAsset(getAssets(), "fonts/pastel_crayon.ttf");

		settingsManager = new SettingsManager(this);
		levelManager = new LevelManager(this);
		bitmapManager = new BitmapManager(this);
		
		// init runs before the splash callback below reads the exit view and level from settings.
		settingsManager.init();
		
		// splash
		setContentView(R.layout.splash);
		SplashView splashView = (SplashView)findViewById(R.id.splashView);
		splashView.setOnSplashFinish(new SplashView.OnSplashFinish() 
		{
			@Override
			public void onFinish() 
			{
				// Reopens the screen saved on the last pause. For example, a saved GAME_VIEW (2)
				// resumes the stored level, while a saved LEVEL_VIEW (7) falls to the default and
				// opens the menu.
				int exitView = settingsManager.getExitView();
				switch (exitView)
				{
					case MAIN_VIEW : 
						showMenu();
					break;
					case GAME_VIEW : 
						showGameView(settingsManager.getLevel());	
					break;
					case DRINKS_MENU_VIEW :
						showUpgradeView();
					break;
					case BANNER_VIEW :
						showBannerView(); 
					break;
					case ACHIEVEMENTS_VIEW :
						showAchievements();
					break;
					default : 
						showMenu();
					break;
				}
			}
		});
	}
	
	protected void onPause() 
	{
		// Outside the game the save-game flag is cleared. In the game, a finished game is recorded
		// as LEVEL_VIEW, so the next resume shows the menu instead of the game.
		if (currentView != GAME_VIEW)
		{
			settingsManager.setSaveGameFlag(false);
		}
		else
		{
			if (gameView != null)
			{
				if (gameView.getGameController().getStateGame() == GameController.STATE_GAME_OVER)
				{
					currentView = LEVEL_VIEW;
				}
			}
		}
		settingsManager.setExitView(currentView);
		super.onPause();
	}
	
	protected void onStop() 
	{
		// If onPause already turned a finished game into LEVEL_VIEW, currentView is no longer
		// GAME_VIEW here, so this branch also clears the save-game flag.
		if (currentView != GAME_VIEW)
		{
			settingsManager.setSaveGameFlag(false);
		}
		else
		{
			if (gameView != null)
			{
				if (gameView.getGameController().getStateGame() == GameController.STATE_GAME_OVER)
				{
					currentView = LEVEL_VIEW;
				}
			}
		}
		settingsManager.setExitView(currentView);
		// Dropped here and recreated in onResume.
		levelManager = null;
		// Wake lock release and bitmap cleanup share one try. If the release throws, onRemove is
		// skipped, the trace is printed, and super.onStop still runs.
		try 
		{
			if (wakeLock != null &&  wakeLock.isHeld())
			{
				wakeLock.release(); 
			}
			bitmapManager.onRemove();
			bitmapManager = null;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		super.onStop();
	}
	
	public void showMenu()
	{
		setContentView(R.layout.main);
		currentView = MAIN_VIEW;
		
		// The level itself is left unchanged. A stored level of 14 sets the max level to 13 and
		// shows the dialog, and it shows again on each later menu visit while the level stays at
		// 14 or above.
		if (settingsManager.getLevel() >= MAX_LEVEL)
		{
			settingsManager.setMaxLevel(MAX_LEVEL - 1);
			showFreeGameDialog();
		}
		
		// menu items 
		Button playBtn = (Button)findViewById(R.id.menu_play_btn);
		playBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Clears any saved game before the level list is shown.
				settingsManager.setSaveGameFlag(false);
				changeSettings();
				showLevelView();
			}
		});
		
		Button scoresBtn = (Button)findViewById(R.id.menu_scores_btn);
		scoresBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showAchievements();
			}
		});
		
		Button tutorialBtn = (Button)findViewById(R.id.menu_tutorial_btn);
		tutorialBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The tutorial flag is set before the game screen is built, and the tutorial runs
				// as level 0.
				settingsManager.setTutorial(true);
				showGameView(0);
			}
		});
		
		Button buyFullBtn = (Button)findViewById(R.id.menu_buy_full_btn);
		buyFullBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Opens the store page, then closes the activity.
				buyFullVersion();
				finish();
			}
		});
		
		// sound on/off button
		final ImageView sound = (ImageView)findViewById(R.id.menu_sound_button);
		// The icon starts from the stored setting, and the click handler flips the setting and the
		// icon together so they stay in step.
		if (settingsManager.getSound())
		{
			sound.setBackgroundResource(R.drawable.sound_on);
		}
		else
		{
			sound.setBackgroundResource(R.drawable.sound_off);
		}
		sound.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (settingsManager.getSound())
				{
					settingsManager.setSound(false);
					sound.setBackgroundResource(R.drawable.sound_off);
				}
				else
				{
					settingsManager.setSound(true);
					sound.setBackgroundResource(R.drawable.sound_on);
				}
			}
		});
		
		// music on/off button
		final ImageView music = (ImageView)findViewById(R.id.menu_music_button);
		// Same pattern as the sound toggle, on the music setting.
		if (settingsManager.getMusic())
		{
			music.setBackgroundResource(R.drawable.music_on);
		}
		else
		{
			music.setBackgroundResource(R.drawable.music_off);
		}
		music.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (settingsManager.getMusic())
				{
					settingsManager.setMusic(false);
					music.setBackgroundResource(R.drawable.music_off);
				}
				else
				{
					settingsManager.setMusic(true);
					music.setBackgroundResource(R.drawable.music_on);
				}
			}
		});
		
		
		// Removes the buy button's background so only its text shows.
		buyFullBtn.setBackgroundDrawable(null);
		tutorialBtn.setTypeface(typeFacePastelCrayon);
		playBtn.setTypeface(typeFacePastelCrayon);
		scoresBtn.setTypeface(typeFacePastelCrayon);
		buyFullBtn.setTypeface(typeFacePastelCrayon);
	}
	
	public void showLevelView()
	{
		currentView = LEVEL_VIEW;
		// LevelView gets this activity through a static setter once its layout is in place.
		setContentView(R.layout.level_view);
		LevelView.setActivity(this);
	}
	
	public void showGameView(int level)
	{
		// The level is stored before the game layout is inflated.
		settingsManager.setLevel(level);
		setContentView(R.layout.game);		
		currentView = GAME_VIEW;
   
		gameView = (GameView) findViewById(R.id.gameView);
		
		// On finger up, the exit code reported by the game view picks the next screen. The event
		// is then passed to the game view's own onTouchEvent in every case, and that result is
		// returned.
		gameView.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				int action = event.getAction();
				GameView gm = (GameView)v;
				if(action == MotionEvent.ACTION_UP) 
				{
					// isExit is asked once per check; a code matching none of the four keeps the
					// game screen.
					if (gm.isExit() == GameController.EXIT_TO_MENU)
					{
						showMenu();
					}
					if (gm.isExit() == GameController.EXIT_TO_BANNER)
					{
						showBannerView();
					}
					if (gm.isExit() == GameController.EXIT_TO_LEVEL_VIEW)
					{
						showLevelView();
					}
					if (gm.isExit() == GameController.EXIT_TO_UPGRADE)
					{
						showUpgradeView();
					}
				}
				return gm.onTouchEvent(event);
			}
		});
	}
	
	public void showAchievements()
	{
		changeSettings();
		currentView = ACHIEVEMENTS_VIEW;
		// The view object is made before setContentView, but loadComponents is only called once
		// the achievements layout is set.
		achievementsView = new AchievementsView(this);
		setContentView(R.layout.achievements);
		achievementsView.loadComponents(this);
	}
	
	public void showUpgradeView()
	{
		setContentView(R.layout.drinks_menu);
		
		currentView = DRINKS_MENU_VIEW;
		
		// upgrade items names IDs
		Integer[] textViewIds = new Integer[] 
		{ 
				R.id.menu_upgrade_item1_tv, R.id.menu_upgrade_item2_tv, R.id.menu_upgrade_item3_tv, R.id.menu_upgrade_item4_tv,
				R.id.menu_upgrade_item5_tv, R.id.menu_upgrade_item6_tv, R.id.menu_upgrade_item7_tv, R.id.menu_upgrade_item8_tv, R.id.menu_upgrade_item9_tv
		};
		// upgrade items icons IDs
		Integer[] imagesIds = new Integer[]
		{
				R.id.menu_upgrade_item1_status, R.id.menu_upgrade_item2_status, R.id.menu_upgrade_item3_status, R.id.menu_upgrade_item4_status,
				R.id.menu_upgrade_item5_status, R.id.menu_upgrade_item6_status, R.id.menu_upgrade_item7_status, R.id.menu_upgrade_item8_status, R.id.menu_upgrade_item9_status
		};
		
		TextView upgrade =  (TextView)findViewById(R.id.menu_upgrade_tv);
		upgrade.setTypeface(typeFacePastelCrayon);
		TextView continueTv =  (TextView)findViewById(R.id.menu_upgrade_continue_tv);
		continueTv.setTypeface(typeFacePastelCrayon);
		
		ArrayList<TextView> textViews = new ArrayList<TextView>();
		ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
		
		// The two ID arrays are parallel, so index i pairs an order's name view with its status
		// icon; both have nine entries.
		for (int i = 0; i < textViewIds.length; i++) 
		{
			textViews.add((TextView)findViewById(textViewIds[i]));
			textViews.get(i).setTypeface(typeFacePastelCrayon);
			imageViews.add((ImageView)findViewById(imagesIds[i]));
		}
		
		// continue to the game
		FrameLayout continueBtn =  (FrameLayout)findViewById(R.id.menu_upgrade_continue);
		continueBtn.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Starts the game at the stored level, then closes any unlock popup that
				// checkOrders left open.
				showGameView(settingsManager.getLevel());
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
			}
		});
		
		// Each entry is compared against the stored max level in checkOrders. Its length drives
		// that loop and must not exceed the nine views.
		int[] upgradeLevels = res.getIntArray(R.array.upgrade_levels);
		checkOrders(upgradeLevels, textViews, imageViews);
	}
	
	/**
	 * Compares the stored max level with each entry of upgradeLevels. Equal marks the order as
	 * new: buy icon, green name, and an unlock popup with the ID from orders_unlock. Greater marks
	 * it available: available icon and white name. Less marks it locked, with darkened
	 * ingredients. For example, with max level 6 and entries 4, 6 and 8, order 0 is available,
	 * order 1 is new and order 2 is locked. The view lists and string arrays are read at the same
	 * index i.
	 */
	public void checkOrders(int[] upgradeLevels, ArrayList<TextView> textView, ArrayList<ImageView> imageView)
	{
		// names
		String[] orderNames = res.getStringArray(R.array.order_names);
		for (int i = 0; i < upgradeLevels.length; i++) 
		{
			ArrayList<ImageView> orderIngredients = getOrderIngredientsImages(i);
			textView.get(i).setText(orderNames[i]);
			if (settingsManager.getMaxLevel() == upgradeLevels[i])
			{
				imageView.get(i).setImageDrawable(res.getDrawable(R.drawable.upgrade_buy));
				textView.get(i).setTextColor(Constants.COLOR_TEXT_GREEN);
				int[] orders = res.getIntArray(R.array.orders_unlock);  // i'th order ID
				showNewItemDialog(orders[i], i);
				for (ImageView img : orderIngredients)
				{
					// mutate gives this view its own drawable state, so changing the filter does
					// not reach other users of that drawable; a null filter leaves the icon in its
					// plain colors.
					img.getDrawable().mutate().setColorFilter(null);
				}
			}
			else if (settingsManager.getMaxLevel() > upgradeLevels[i])
			{
				imageView.get(i).setImageDrawable(res.getDrawable(R.drawable.upgrade_available));
				textView.get(i).setTextColor(Color.WHITE);
				for (ImageView img : orderIngredients)
				{
					img.getDrawable().mutate().setColorFilter(null);
				}
			}
			else 
			{
				// darken ingredients of locked orders
				for (ImageView img : orderIngredients)
				{
					// COLOR_BLACK80 is black at about half alpha, drawn over the ingredient's own
					// pixels only.
					img.getDrawable().mutate().setColorFilter(Constants.COLOR_BLACK80, PorterDuff.Mode.SRC_ATOP);
				}
			}
		}
	}
	
	// get the ingredient images of an order in the upgrade menu
	private ArrayList<ImageView> getOrderIngredientsImages(int orderInd)
	{
		ArrayList<ImageView> ingredientsImg = new ArrayList<ImageView>();
		// Orders 0 to 8 have two to five ingredient views. Any other index returns an empty list,
		// so the icon loops in checkOrders do nothing for it.
		switch(orderInd)
		{
			case 0 : {
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item1_ing1));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item1_ing2));
			} break;
			case 1 : {
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item2_ing1));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item2_ing2));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item2_ing3));
			} break;
			case 2 : {
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item3_ing1));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item3_ing2));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item3_ing3));
			} break;
			case 3 : {
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item4_ing1));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item4_ing2));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item4_ing3));
			} break;
			case 4 : {
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item5_ing1));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item5_ing2));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item5_ing3));
			} break;
			case 5 : {
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item6_ing1));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item6_ing2));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item6_ing3));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item6_ing4));
			} break;	
			case 6 : {
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item7_ing1));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item7_ing2));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item7_ing3));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item7_ing4));
			} break;	
			case 7 : {
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item8_ing1));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item8_ing2));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item8_ing3));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item8_ing4));
			} break;	
			case 8 : {
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item9_ing1));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item9_ing2));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item9_ing3));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item9_ing4));
				ingredientsImg.add((ImageView)findViewById(R.id.menu_upgrade_item9_ing5));
			} break;	
		}
		return ingredientsImg;
	}
	
	public void showBannerView()
	{
		currentView = Main.BANNER_VIEW;
		BannerView bannerView = new BannerView(this);
		bannerView.setListener(new BannerView.IBannerListener() 
		{
			@Override
			public void onButtonClicked(Button button) 
			{
				switch (button.getId()) 
				{
					case R.id.banner_view_buy_button :
						buyFullVersion();
						finish();
						break;
					case R.id.banner_view_continue_button :
					{
						// check if new upgrades available
						int[] upgradeLevels = res.getIntArray(R.array.upgrade_levels);
						// Opens the upgrade menu instead of the game only when the max level
						// equals an unlock level, the current level is that max level, and no
						// money is recorded for it. For example, with 5 in upgrade_levels, level
						// 5, max level 5 and money 0, the upgrade menu opens; with money above 0,
						// level 5 starts directly.
						for (int i = 0; i < upgradeLevels.length; i++)
						{
							if ((settingsManager.getMaxLevel() == upgradeLevels[i]) && 
							    (settingsManager.getMaxLevel() == settingsManager.getLevel()) && 
							    settingsManager.getLevelMoney(settingsManager.getLevel()) == 0)
							{
								showUpgradeView();
								// Returning here leaves the listener, so showGameView below is
								// skipped.
								return;
							}
						}
						showGameView(settingsManager.getLevel());
						break;
					}

					default :
						break;
				}
			}
		});
		bannerView.show();
	}
	
	// show ad alert
	public void showFreeGameDialog()
	{
		// The dialog is cancelable, so the back key closes it just like the close button.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		
		TextView tv = (TextView)dialog.findViewById(R.id.dialog_text);
		tv.setTypeface(typeFacePastelCrayon);
		
		Button btn = (Button)dialog.findViewById(R.id.dialog_button);
		btn.setTypeface(typeFacePastelCrayon);
		btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.cancel();
			}
		});
		
		Button btnBuy = (Button)dialog.findViewById(R.id.dialog_buy_button);
		btnBuy.setTypeface(typeFacePastelCrayon);
		btnBuy.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Opens the store page first, then cancels the dialog and finishes the activity.
				buyFullVersion();
				dialog.cancel();
				finish();
			}
		});
		
		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// While the banner is up, every key is consumed, back included.
		if (currentView == Main.BANNER_VIEW)
		{
			return true;
		}
		else
		{
			// The menu key goes to the game view in the game, returns to the main menu from the
			// upgrade menu, and falls to the superclass elsewhere.
			if (keyCode == KeyEvent.KEYCODE_MENU)
			{
				if (currentView == GAME_VIEW)
				{
					if (gameView != null)
					{
						return gameView.onKeyDown(keyCode, event);
					}
				}
				if (currentView == DRINKS_MENU_VIEW)
				{
					showMenu();
					return true;
				}
			} 
				else if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				// The splash replayed on resume swallows back too, whatever screen was left.
				if (findViewById(R.id.splashView) != null)
				{
					return true;
				}
				// currentView picks the back action, and returning true marks the key as handled.
				// MAIN_VIEW finishes and still passes the key to the superclass.
				switch (currentView)
				{
					case MAIN_VIEW : 
						finish();
						break;
					case GAME_VIEW : 
						// With no game view, the key goes on to the superclass.
						if (gameView != null)
						{
							return gameView.onKeyDown(keyCode, event);
						}
					break;
					case DRINKS_MENU_VIEW : 
						showLevelView();
						return true;
					case ACHIEVEMENTS_VIEW : 
						if (achievementsView != null)
						{
							achievementsView.cleanComponents();
							achievementsView = null;
						}
						showMenu();
						return true;
					case INIT_VIEW : 
						return true;
					case LEVEL_VIEW : 
						showMenu();
						return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void buyFullVersion()
	{
		// Opens the store listing through an ACTION_VIEW intent; if no app can handle it,
		// startActivity throws.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=burgerfull.ndroidz.com"));
		startActivity(intent);
	}
	
	
	// popup for new level/upgrade unlocked
	public void showNewItemDialog(int orderID, int index)
	{
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_unlocked_popup);
		dialog.setCancelable(true);
		
		TextView tv = (TextView)dialog.findViewById(R.id.unlock_item_name);
		// set longer names smaller
		if (orderID == 14)
		{
			// Order IDs 14 and 13 get the sizes textSize_12 and textSize_10. With COMPLEX_UNIT_PX,
			// setTextSize takes the dimension already converted to pixels.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.textSize_12));
		}
		else if (orderID == 13)
		{
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.textSize_10));	
		}
		// The name is looked up in order_names by index, not by orderID.
		tv.setText(res.getStringArray(R.array.order_names)[index]);
		
		// ingredients icons
		ImageView[] ingredients = new ImageView[]{
				(ImageView)dialog.findViewById(R.id.unlock_item_ing1),
				(ImageView)dialog.findViewById(R.id.unlock_item_ing2),
				(ImageView)dialog.findViewById(R.id.unlock_item_ing3),
				(ImageView)dialog.findViewById(R.id.unlock_item_ing4),
				(ImageView)dialog.findViewById(R.id.unlock_item_ing5)
		};
		
		// ingQ counts the icons set as the blocks below fill slots 0 to 4 by orderID. For example,
		// ID 16 sets g3_2, m2_2, t1_2, t2_2 and g5_2 for a count of 5, while ID 9 sets only slots
		// 0 and 1 for a count of 2.
		int ingQ = 0;
		
		// bread
		if (orderID >= 9 && orderID <= 11)
		{
			// IDs 9 to 11 fill slots 0 and 1 together here; the meat blocks cover only IDs 12 to
			// 17.
			ingredients[0].setImageResource(R.drawable.g1_2);
			ingredients[1].setImageResource(R.drawable.m4_2);
			ingQ += 2;
		}
		if (orderID >= 12 && orderID <= 15)
		{
			ingredients[0].setImageResource(R.drawable.g2_2);
			ingQ++;
		}
		if (orderID >= 16 && orderID <= 17)
		{
			ingredients[0].setImageResource(R.drawable.g3_2);
			ingQ++;
		}
		if (orderID == 18)
		{
			// ID 18 fills slots 0 and 1 here and matches no later block, so it ends with a count
			// of 2.
			ingredients[0].setImageResource(R.drawable.g4_2);
			ingredients[1].setImageResource(R.drawable.t4_2);
			ingQ += 2;
		}
		
		// meat
		if (orderID == 12 || orderID == 14)
		{
			ingredients[1].setImageResource(R.drawable.m1_2);
			ingQ++;
		}
		if (orderID == 13 || orderID == 16)
		{
			ingredients[1].setImageResource(R.drawable.m2_2);
			ingQ++;
		}
		if (orderID == 15 || orderID == 17)
		{
			ingredients[1].setImageResource(R.drawable.m3_2);
			ingQ++;
		}
		
		// topping
		if (orderID == 10 || orderID == 11 || orderID == 13 || orderID == 14 || orderID == 16)
		{
			ingredients[2].setImageResource(R.drawable.t1_2);
			ingQ++;
		}
		if (orderID == 12 || orderID == 15 || orderID == 17)
		{
			ingredients[2].setImageResource(R.drawable.t3_2);
			ingQ++;
		}
		if (orderID == 14 || orderID == 16)
		{
			ingredients[3].setImageResource(R.drawable.t2_2);
			ingQ++;
		}
		if (orderID == 11 || orderID == 13)
		{
			ingredients[3].setImageResource(R.drawable.t3_2);
			ingQ++;
		}
		if (orderID == 16)
		{
			ingredients[4].setImageResource(R.drawable.g5_2);
			ingQ++;
		}
		
		// hide unused components in dialog
		switch (ingQ) 
		{
			// Slots beyond the count are removed from the layout; for example, a count of 3 hides
			// slots 3 and 4, and a count of 5 hides none.
			case 2 : 
				ingredients[2].setVisibility(View.GONE);
				ingredients[3].setVisibility(View.GONE);
				ingredients[4].setVisibility(View.GONE);
				break;
			case 3 : 
				ingredients[3].setVisibility(View.GONE);
				ingredients[4].setVisibility(View.GONE);
				break;
			case 4 : 
				ingredients[4].setVisibility(View.GONE);
				break;
		}
		
		TextView continueTv = (TextView)dialog.findViewById(R.id.unlock_item_continue);
		continueTv.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Closes only the popup; the upgrade menu behind it stays.
				dialog.dismiss();
			}
		});
		dialog.show();
		
	}
	
	/**
	 * Returns the shared static font, which stays null until the first onResume loads it.
	 */
	public Typeface getTypeFacePastel_crayon()
	{
		return typeFacePastelCrayon;
	}
	
	private void changeSettings()
	{
	}
}
