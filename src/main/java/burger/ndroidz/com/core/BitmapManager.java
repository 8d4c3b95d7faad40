/*
 * Decodes the game's drawable resources into shared Bitmap fields and lists in named batches, and
 * releases them batch by batch. A screen constructs the manager, which registers itself as the
 * process-wide instance that getInstance returns until onRemove. loadLevelBitmaps(key) fills one
 * batch and clear(key) drops the same batch. The GAME batch reports progress through the Loading
 * callback, so setLoading has to be called first. loadBg and getAchievementBitmap decode single
 * images on demand: the background is cached in bgBitmap, while achievement images are decoded
 * fresh on every call.
 */
package burger.ndroidz.com.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import burger.ndroidz.com.R;

import java.util.ArrayList;

public class BitmapManager {

	/**
	 * Progress callback used only by the GAME batch, which calls update with increasing values
	 * from 10 to 100.
	 */
	public interface Loading {
		void update(int progress);
	}

	/**
	 * Loading, levels etc. - Level view, Achievements view, Game and tutorial level
	 */
	public static final int LOADING = 0, LEVEL_VIEW = 1, TUTORIAL = 2,
							GAME = 3, ACHIEVEMENTS = 4;
	/**
	 * Holds whichever manager was constructed last. onRemove sets it back to null.
	 */
	private static BitmapManager instance;
	
	/**
	 * This list and the others down to selectedBitmap are created only by loadLevelBitmaps(GAME)
	 * and dropped by clear(GAME). Outside that window they are null.
	 */
	public ArrayList<Bitmap> dishesBig;
	public ArrayList<Bitmap> meatBig;
	public ArrayList<Bitmap> topppingBig;
	public ArrayList<Bitmap> dishesSmall;
	public ArrayList<Bitmap> meatSmall;
	public ArrayList<Bitmap> toppingsSmall;
	public ArrayList<Bitmap> coffee;
	public ArrayList<Bitmap> tea;
	public ArrayList<Bitmap> sodaSmall;
	public ArrayList<Bitmap> sodaBig;
	public ArrayList<Bitmap> selector;

	public ArrayList<Bitmap> coffeeSelectorItems;
	public ArrayList<Bitmap> teaSelectorItems;
	public ArrayList<Bitmap> sodaSelectorItems;
	
	/**
	 * Filled in pairs, so even indices hold selected_N and odd indices hold selected_N_2, for N
	 * from 1 to 4.
	 */
	public ArrayList<Bitmap> selectedBitmap;
	
	public Bitmap clientBackgroundBitmap;
	public Bitmap recycleBitmap;
	public Bitmap ingredientAddedBitmap;
	public Bitmap ingredientErrorBitmap;
	public Bitmap coinsBitmap;
	public Bitmap coinsSmallBitmap;
	public Bitmap clockBitmap;
	public Bitmap menuButtonNormalBitmap;
	public Bitmap menuButtonPressedBitmap;
	
	public Bitmap coffeeMashineBitmap;
	public Bitmap teaMashineBitmap;
	public Bitmap sodaMashineBitmap;
	
	/**
	 * Assigned only by loadBg and reset by clear(GAME), which makes the next loadBg choose by
	 * level range again.
	 */
	public Bitmap bgBitmap;
	public Bitmap loadingScreenBitmap;
	public Bitmap loadingLogoBitmap;
	public Bitmap levelOverBitmap;
	public Bitmap bgBanner;
	public Bitmap logoBitmap;
	public Bitmap starEnabledBitmap;
	
	public Bitmap pauseMenuBitmap;
	public Bitmap pauseBtnBitmap;
	public Bitmap neonOnBitmap;
	public Bitmap neonOffBitmap;
	public Bitmap tutorialArrowBitmap;
	public Bitmap goldCupBitmap;
	
	public Bitmap achievementClosedBitmap;
	/**
	 * Each achievement list is filled only by loadLevelBitmaps(ACHIEVEMENTS). Index i holds
	 * ach_(i+1), and no clear key releases these lists.
	 */
	public ArrayList<Bitmap> bronzeAchievementsBitmap;
	public ArrayList<Bitmap> silverAchievementsBitmap;
	public ArrayList<Bitmap> goldAchievementsBitmap;
	public ArrayList<Bitmap> uniqueAchievementsBitmap;
	
	/**
	 * Must be non-null before loadLevelBitmaps(GAME), because that batch calls update on it
	 * directly.
	 */
	private Loading loading;
	
	private Context context;
	
	
	/**
	 * The constructor stores itself as the singleton, replacing any earlier instance, and keeps
	 * the Context so it can read resources later.
	 */
	public BitmapManager(Context context) {
		this.context = context;
		instance = this;
	}
	
	/**
	 * Throws NullPointerException when no manager has been constructed yet, or after onRemove has
	 * cleared the instance.
	 */
	public static BitmapManager getInstance() {
		if (instance == null)
			throw new NullPointerException("BitmapManager is null");
		return instance; 
	}
	
	public void onRemove() {
		instance = null;
	}
	
	/**
	 * @param key
	 *		LOADING, LEVEL_VIEW, TUTORIAL, GAME, ACHIEVEMENTS
	 */
	public void loadLevelBitmaps(int key) {
		// Resources are read through the stored Context, so loading works only while that context
		// is usable.
		Resources r = context.getResources();
		 // Asks the VM to collect garbage before decoding, so bitmaps dropped by an earlier clear
		 // can be reclaimed first.
		 System.gc();
		 try {
			 switch (key) {
			 case LOADING :
				 // The null check makes repeated LOADING calls decode nothing. After
				 // clear(LOADING) nulls loadingScreenBitmap, the next call decodes all four images
				 // again.
				 if (loadingScreenBitmap == null) {
					 loadingScreenBitmap = BitmapFactory.decodeResource(r, R.drawable.bg_upgrade);
					 loadingLogoBitmap = BitmapFactory.decodeResource(r, R.drawable.loading_logo);
					 neonOnBitmap = BitmapFactory.decodeResource(r, R.drawable.neon_on);
					 neonOffBitmap = BitmapFactory.decodeResource(r, R.drawable.neon_off);
				 }	
				break;
				
			 // This batch loads nothing, and clear(LEVEL_VIEW) correspondingly frees nothing.
			 case LEVEL_VIEW:
				
				break;
				
			 case TUTORIAL :
				 tutorialArrowBitmap = BitmapFactory.decodeResource(r, R.drawable.arrow);
				break;	
	  
			 case GAME :
					// Every GAME call allocates new lists, so a second call replaces all earlier
					// GAME bitmaps instead of appending to them.
					dishesBig = new ArrayList<>();
					meatBig = new ArrayList<>();
					topppingBig = new ArrayList<>();
					dishesSmall = new ArrayList<>();
					meatSmall = new ArrayList<>();
					toppingsSmall = new ArrayList<>();
					coffee = new ArrayList<>();
					tea = new ArrayList<>();
					sodaSmall = new ArrayList<>();
					sodaBig = new ArrayList<>();
					selector = new ArrayList<>();
					coffeeSelectorItems = new ArrayList<>();
					teaSelectorItems = new ArrayList<>();
					sodaSelectorItems = new ArrayList<>();
					selectedBitmap = new ArrayList<>();
					
					clientBackgroundBitmap = BitmapFactory.decodeResource(r, R.drawable.client_bg);
					recycleBitmap = BitmapFactory.decodeResource(r, R.drawable.recycle);
					ingredientAddedBitmap =  BitmapFactory.decodeResource(r, R.drawable.tick);
					ingredientErrorBitmap = BitmapFactory.decodeResource(r, R.drawable.tick2);
					logoBitmap = BitmapFactory.decodeResource(r, R.drawable.menu_logo);
					bgBanner = BitmapFactory.decodeResource(r, R.drawable.bg_banner);					
					
					levelOverBitmap = BitmapFactory.decodeResource(r, R.drawable.receipt_bg);
					pauseMenuBitmap = BitmapFactory.decodeResource(r, R.drawable.popup_bg);
					pauseBtnBitmap = BitmapFactory.decodeResource(r, R.drawable.pause);
					// Progress goes out in fixed steps between decode groups: 10 after the frame
					// images, up to 90 before the star and cup, then 95 and 100 with nothing
					// decoded between them.
					loading.update(10);
					selectedBitmap.add(BitmapFactory.decodeResource(r, R.drawable.selected_1));
					selectedBitmap.add(BitmapFactory.decodeResource(r, R.drawable.selected_1_2));
					selectedBitmap.add(BitmapFactory.decodeResource(r, R.drawable.selected_2));
					selectedBitmap.add(BitmapFactory.decodeResource(r, R.drawable.selected_2_2));
					selectedBitmap.add(BitmapFactory.decodeResource(r, R.drawable.selected_3));
					selectedBitmap.add(BitmapFactory.decodeResource(r, R.drawable.selected_3_2));
					selectedBitmap.add(BitmapFactory.decodeResource(r, R.drawable.selected_4));
					selectedBitmap.add(BitmapFactory.decodeResource(r, R.drawable.selected_4_2));

					loading.update(20);
					
					coinsBitmap = BitmapFactory.decodeResource(r, R.drawable.cash);
					coinsSmallBitmap = BitmapFactory.decodeResource(r, R.drawable.cash2);	
					clockBitmap = BitmapFactory.decodeResource(r, R.drawable.clock);
					menuButtonNormalBitmap = BitmapFactory.decodeResource(r, R.drawable.menu_button_normal);	
					menuButtonPressedBitmap = BitmapFactory.decodeResource(r, R.drawable.menu_button_pressed);	
			
					loading.update(30);
					
					coffeeMashineBitmap = BitmapFactory.decodeResource(r, R.drawable.coffee_machine);
					coffee.add(BitmapFactory.decodeResource(r, R.drawable.c1));
					coffee.add(BitmapFactory.decodeResource(r, R.drawable.c2));
					coffee.add(BitmapFactory.decodeResource(r, R.drawable.c3));
					// In selector, index 0 is the background (soda_select_bg) and index 1 is the
					// close image (select_close).
					selector.add(BitmapFactory.decodeResource(r, R.drawable.soda_select_bg));
					selector.add(BitmapFactory.decodeResource(r, R.drawable.select_close));
					coffeeSelectorItems.add(BitmapFactory.decodeResource(r, R.drawable.coffee_select_c1));
					coffeeSelectorItems.add(BitmapFactory.decodeResource(r, R.drawable.coffee_select_c2));
					coffeeSelectorItems.add(BitmapFactory.decodeResource(r, R.drawable.coffee_select_c3));
					
				
					loading.update(40);
					dishesBig.add(BitmapFactory.decodeResource(r, R.drawable.g1));
					dishesBig.add(BitmapFactory.decodeResource(r, R.drawable.g2));
					dishesBig.add(BitmapFactory.decodeResource(r, R.drawable.g3));
					dishesBig.add(BitmapFactory.decodeResource(r, R.drawable.g4));
					dishesBig.add(BitmapFactory.decodeResource(r, R.drawable.g5));
					dishesSmall.add(BitmapFactory.decodeResource(r, R.drawable.g1_2));
					dishesSmall.add(BitmapFactory.decodeResource(r, R.drawable.g2_2));
					dishesSmall.add(BitmapFactory.decodeResource(r, R.drawable.g3_2));				
					dishesSmall.add(BitmapFactory.decodeResource(r, R.drawable.g4_2));
					dishesSmall.add(BitmapFactory.decodeResource(r, R.drawable.g5_2));
					
					
					loading.update(50);
					// The big and small meat images are added alternately, so index i in meatBig
					// and index i in meatSmall both come from image m(i+1). The toppings below
					// follow the same pattern.
					meatBig.add(BitmapFactory.decodeResource(r, R.drawable.m1));
					meatSmall.add(BitmapFactory.decodeResource(r, R.drawable.m1_2));
					meatBig.add(BitmapFactory.decodeResource(r, R.drawable.m2));
					meatSmall.add(BitmapFactory.decodeResource(r, R.drawable.m2_2));
					meatBig.add(BitmapFactory.decodeResource(r, R.drawable.m3));
					meatSmall.add(BitmapFactory.decodeResource(r, R.drawable.m3_2));
					meatBig.add(BitmapFactory.decodeResource(r, R.drawable.m4));
					meatSmall.add(BitmapFactory.decodeResource(r, R.drawable.m4_2));
				
					
					loading.update(60);
					topppingBig.add(BitmapFactory.decodeResource(r, R.drawable.t1));
					toppingsSmall.add(BitmapFactory.decodeResource(r, R.drawable.t1_2));
					topppingBig.add(BitmapFactory.decodeResource(r, R.drawable.t2));
					toppingsSmall.add(BitmapFactory.decodeResource(r, R.drawable.t2_2));
					topppingBig.add(BitmapFactory.decodeResource(r, R.drawable.t3));
					toppingsSmall.add(BitmapFactory.decodeResource(r, R.drawable.t3_2));
					topppingBig.add(BitmapFactory.decodeResource(r, R.drawable.t4));
					toppingsSmall.add(BitmapFactory.decodeResource(r, R.drawable.t4_2));
				
					
					loading.update(70);
					sodaMashineBitmap = BitmapFactory.decodeResource(r, R.drawable.soda_machine);
					sodaSmall.add(BitmapFactory.decodeResource(r, R.drawable.s1_2));
					sodaSmall.add(BitmapFactory.decodeResource(r, R.drawable.s2_2));
					sodaSmall.add(BitmapFactory.decodeResource(r, R.drawable.s3_2));					
					sodaBig.add(BitmapFactory.decodeResource(r, R.drawable.s1));
					sodaBig.add(BitmapFactory.decodeResource(r, R.drawable.s2));
					sodaBig.add(BitmapFactory.decodeResource(r, R.drawable.s3));		
					sodaSelectorItems.add(BitmapFactory.decodeResource(r, R.drawable.soda_select_s1));
					sodaSelectorItems.add(BitmapFactory.decodeResource(r, R.drawable.soda_select_s2));
					sodaSelectorItems.add(BitmapFactory.decodeResource(r, R.drawable.soda_select_s3));
			
					
					loading.update(80);
					teaMashineBitmap = BitmapFactory.decodeResource(r, R.drawable.tea_machine);				
					tea.add(BitmapFactory.decodeResource(r, R.drawable.d1));
					tea.add(BitmapFactory.decodeResource(r, R.drawable.d2));
					teaSelectorItems.add(BitmapFactory.decodeResource(r, R.drawable.tea_select_d1));
					teaSelectorItems.add(BitmapFactory.decodeResource(r, R.drawable.tea_select_d2));
					
					
					loading.update(90);
					starEnabledBitmap = BitmapFactory.decodeResource(r, R.drawable.star);
					goldCupBitmap = BitmapFactory.decodeResource(r, R.drawable.level_gold);	
				
					loading.update(95);
	
					loading.update(100);					
				break;

				
			 case ACHIEVEMENTS :
					achievementClosedBitmap = BitmapFactory.decodeResource(r, R.drawable.ach_0);	
					
					bronzeAchievementsBitmap = new ArrayList<>();
					bronzeAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_1_3));
					bronzeAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_2_3));
					bronzeAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_3_3));
					bronzeAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_4_3));
					bronzeAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_5_3));
					bronzeAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_6_3));
					bronzeAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_7_3));				
				
					silverAchievementsBitmap = new ArrayList<>();
					silverAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_1_2));
					silverAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_2_2));
					silverAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_3_2));
					silverAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_4_2));
					silverAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_5_2));
					silverAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_6_2));
					silverAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_7_2));
					
					goldAchievementsBitmap = new ArrayList<>();
					goldAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_1_1));
					goldAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_2_1));
					goldAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_3_1));
					goldAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_4_1));
					goldAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_5_1));
					goldAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_6_1));
					goldAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_7_1));				
		
					uniqueAchievementsBitmap = new ArrayList<>();
					uniqueAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_8_3));
					uniqueAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_8_2));
					uniqueAchievementsBitmap.add(BitmapFactory.decodeResource(r, R.drawable.ach_8_1));
				
				break;
			 }
			
		} catch (Exception e) {
			// Any exception during decoding is only logged. Fields assigned before the failure
			// keep their values, and the rest stay as they were.
			e.printStackTrace();
		}
	}	
	
	/**
	 * 
	 * @param r Resources
	 * @param level current level
	 */
	public void loadBg(Resources r, int level) {
		// The first load picks the image by range. For example, level 30 gives bg_game3, level 14
		// gives bg_game2, and level 5 gives bg_game.
		if (bgBitmap == null) {
			if (level > 24) 
				bgBitmap = BitmapFactory.decodeResource(r, R.drawable.bg_game3);
			else if (level > 12)
				bgBitmap = BitmapFactory.decodeResource(r, R.drawable.bg_game2);
			else 
				bgBitmap = BitmapFactory.decodeResource(r, R.drawable.bg_game);
		} else {
			// Once a background is cached, it is replaced only at exactly level 25 or level 13.
			// For example, moving to level 26 keeps the image that is already loaded.
			if (level == 25 ) {
				bgBitmap = null;
				bgBitmap = BitmapFactory.decodeResource(r, R.drawable.bg_game3);
			} else if (level == 13 ) {
				bgBitmap = null;
				bgBitmap = BitmapFactory.decodeResource(r, R.drawable.bg_game2);
			} 
		}
	}
	
	/**
	 * Maps id to achievement (id / 3) + 1, with suffix _3, _2, then _1 as id % 3 goes 0, 1, 2. For
	 * example, id 7 gives achievement 3, suffix _2, so ach_3_2 is decoded.
	 */
	public Bitmap getAchievementBitmap(int id) {
		Resources r = context.getResources();
		Bitmap bmp = null;
		// The image is decoded fresh on every call and never cached, so callers own the returned
		// bitmap.
		switch (id) {
		case 0 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_1_3);
			break;
		case 1 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_1_2);
			break;
		case 2 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_1_1);
			break;
		case 3 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_2_3);
			break;
		case 4 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_2_2);
			break;
		case 5 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_2_1);
			break;
		case 6 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_3_3);
			break;
		case 7 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_3_2);
			break;
		case 8 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_3_1);
			break;
		case 9 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_4_3);
			break;
		case 10 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_4_2);
			break;
		case 11 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_4_1);
			break;
		case 12 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_5_3);
			break;
		case 13 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_5_2);
			break;
		case 14 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_5_1);
			break;
		case 15 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_6_3);
			break;
		case 16 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_6_2);
			break;
		case 17 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_6_1);
			break;
		case 18 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_7_3);
			break;
		case 19 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_7_2);
			break;
		case 20 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_7_1);
			break;
		case 21 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_8_3);
			break;
		case 22 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_8_2);
			break;
		case 23 :
			bmp = BitmapFactory.decodeResource(r, R.drawable.ach_8_1);
			break;
		}		
		// Any id outside 0 to 23 leaves bmp null, and null is returned.
		return bmp;
	}
	
	/**
	 * Clears and nulls every GAME list and the GAME single bitmaps, plus bgBitmap. It dereferences
	 * the lists, so GAME must have been loaded beforehand.
	 */
	private void clearAll() {
		dishesBig.clear();
		meatBig.clear();
		topppingBig.clear();
		dishesSmall.clear();
		coffee.clear();
		tea.clear();
		sodaSmall.clear();
		sodaBig.clear();
		selector.clear();
		coffeeSelectorItems.clear();
		teaSelectorItems.clear();
		
		meatSmall.clear();
		toppingsSmall.clear();

		selectedBitmap.clear();
		
		// Nulling the fields after clearing them leaves nothing in this manager referencing the
		// decoded bitmaps, and a later GAME load recreates the lists.
		dishesBig = null;
		meatBig = null;
		topppingBig = null;
		dishesSmall = null;
		coffee = null;
		tea = null;
		sodaSmall = null;
		sodaBig = null;
		selector = null;
		coffeeSelectorItems = null;
		teaSelectorItems = null;
		sodaSelectorItems = null;

		meatSmall = null;
		toppingsSmall = null;
		selectedBitmap = null;
		
		clientBackgroundBitmap = null;		
		recycleBitmap = null;		
		ingredientAddedBitmap = null;		
		ingredientErrorBitmap = null;		
		coinsBitmap = null;
		coinsSmallBitmap = null;		
		clockBitmap = null;		
		menuButtonNormalBitmap = null;		
		menuButtonPressedBitmap = null;
	
		coffeeMashineBitmap = null;
		teaMashineBitmap = null;
		sodaMashineBitmap = null;
		
		bgBitmap = null;
		levelOverBitmap = null;
		bgBanner = null;
		logoBitmap = null;
		
		pauseMenuBitmap = null;
		pauseBtnBitmap = null;
	}
	
	/**
	 * @param key
	 *		LOADING, LEVEL_VIEW, TUTORIAL, GAME, ACHIEVEMENTS
	 */
	public void clear(int key) {
		// The key values match those of loadLevelBitmaps. LEVEL_VIEW and ACHIEVEMENTS release
		// nothing here.
		switch (key) {
		 case LOADING :		
			 loadingScreenBitmap = null;
			 neonOffBitmap = null;
			 neonOnBitmap = null;
			 break;
		case LEVEL_VIEW :		
			break;
		case TUTORIAL :
			tutorialArrowBitmap = null;
			break;
		case GAME :	
			clearAll();
			break;	
		case ACHIEVEMENTS :
			break;
		}
		// Requests a collection once the references have been dropped, so the released bitmaps can
		// be reclaimed before the next batch loads.
		System.gc();
	}

	public Loading getLoading() {
		return loading;
	}

	/**
	 * Set this before loadLevelBitmaps(GAME). The manager stores the callback and does not copy
	 * it.
	 */
	public void setLoading(Loading loading) {
		this.loading = loading;
	}
	
}
