/*
 * Pages a level-select screen sideways: children are laid out left to right, each measured to the
 * full view size, so page n starts at n times the width. Drags move the scroll offset directly. On
 * release, a fast fling or the nearest page picks the target, and a Scroller animation that
 * computeScroll advances frame by frame carries the view there. After inflation, the level tiles,
 * star images, money labels, upgrade buttons and arrows are found by id and wired to the
 * LevelManager and SettingsManager singletons. Their click and touch handlers call the static
 * activity, which setActivity must supply first.
 */
package burger.ndroidz.com.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import burger.ndroidz.com.Main;
import burger.ndroidz.com.R;
import burger.ndroidz.com.core.Constants;
import burger.ndroidz.com.core.LevelManager;
import burger.ndroidz.com.core.SettingsManager;

public class LevelView extends ViewGroup {
	private static final String LOG_TAG = "DragableSpace";

	/**
	 * Used twice: as the units for computeCurrentVelocity, so velocities come out in pixels per
	 * second, and as the minimum fling speed in pixels per second that changes page.
	 */
	private static final int SNAP_VELOCITY = 1000;

	/**
	 * Only the scrolling state makes onInterceptTouchEvent take the gesture away from the child
	 * tiles.
	 */
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	
	/**
	 * Cached horizontal scroll offset, resynced from getScrollX after each touch event, in
	 * onMeasure and in computeScroll; snapToScreen animates from this value, so a stale copy would
	 * make the page jump.
	 */
	private int mScrollX = 0;
	/**
	 * Index of the page shown or being animated to; snapToScreen stores whatever it is given, so
	 * callers keep it within 0 to childCount - 1.
	 */
	private int mCurrentScreen = 0;
	
	/**
	 * Static, so every instance shares the one activity; the tile, upgrade and arrow handlers
	 * dereference it when clicked.
	 */
	private static Main activity;
	
	/**
	 * X of the previous event, the base for both the slop test and each drag step.
	 */
	private float mLastMotionX;
	private int mTouchState = TOUCH_STATE_REST;
	/**
	 * Scaled distance a finger may drift before a press counts as a drag.
	 */
	private int mTouchSlop = 0;
	
	private Typeface typeFace; 
	private SettingsManager settingsManager;
	private LevelManager levelManager;
	
	public LevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.FILL_PARENT)); 
		typeFace = Main.typeFacePastelCrayon;
		settingsManager = SettingsManager.getInstance();
		levelManager = LevelManager.getInstance();
		
		// Opens on the page holding the furthest unlocked level, 12 levels per page: max level 1
		// gives 0, 13 gives 1, 25 gives 2, 36 gives 35 / 12 = 2; a max of 0 gives -1 / 12 = 0
		// because integer division truncates toward zero.
		mCurrentScreen = (settingsManager.getMaxLevel() - 1) / 12;
		// Caps the result at 2, the third page, so a higher max level cannot point past the last
		// page.
		if(mCurrentScreen > 2) {
			mCurrentScreen = 2;
		}
	}
	
	/**
	 * Unlike the attribute constructor, this one leaves mCurrentScreen at 0 instead of reading the
	 * max level.
	 */
	public LevelView(Context context) {
		super(context);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.FILL_PARENT));
		typeFace = Main.typeFacePastelCrayon;
		settingsManager = SettingsManager.getInstance();
		levelManager = LevelManager.getInstance();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
	    // Once a drag is under way, every further move is taken at once without redoing the slop
	    // test.
	    if ((action == MotionEvent.ACTION_MOVE) &&
	        (mTouchState != TOUCH_STATE_REST)) return true;
	    
	    final float x = ev.getX();
	    
	    switch (action) {
	        case MotionEvent.ACTION_MOVE:
	            // A move counts as a drag only when it has travelled more than mTouchSlop from the
	            // down position; until then the tile under the finger keeps the events, so taps
	            // still reach it.
	            final int xDiff = (int) Math.abs(x - mLastMotionX);
	            boolean xMoved = xDiff > mTouchSlop;
	            if (xMoved) { 
	                mTouchState = TOUCH_STATE_SCROLLING;
	            }
	           
	            break;
	           
	        case MotionEvent.ACTION_DOWN:
	            mLastMotionX = x;
	            // A press that lands while the Scroller is still animating is treated as a drag at
	            // once, so the finger catches the moving page instead of tapping a tile.
	            mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
	            break;
	           
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_UP:
	            mTouchState = TOUCH_STATE_REST;
	                
	            break;
	    }
	    
	    return mTouchState != TOUCH_STATE_REST;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// The tracker is obtained lazily and released on ACTION_UP, so each gesture starts with a
		// fresh one.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		
		final int action = event.getAction();
		final float x = event.getX();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Log.i(LOG_TAG, "event : down");
			if (!mScroller.isFinished()){
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			
			// Finger moving right gives a negative delta; it is clamped so the offset never goes
			// below 0, e.g. mScrollX 30 and deltaX -50 scroll by only -30.
			if (deltaX < 0) {
				if (mScrollX > 0) {					
					scrollBy(Math.max(-mScrollX, deltaX), 0);
				}
			} else if (deltaX > 0) {
				// Room left before the last child's right edge reaches the view's right edge: with
				// three 480-wide pages, right = 1440, mScrollX 900 and width 480 give 60, so a
				// deltaX of 100 scrolls by 60.
				final int availableToScroll = getChildAt(getChildCount() - 1).getRight() - 
					mScrollX - getWidth(); 
				if (availableToScroll > 0) {					
					scrollBy(Math.min(availableToScroll, deltaX), 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			Log.i(LOG_TAG, "event : up");
				final VelocityTracker velocityTracker = mVelocityTracker;
				// Units of 1000 give pixels per second for the threshold test below.
				velocityTracker.computeCurrentVelocity(SNAP_VELOCITY);
				int velocityX = (int) velocityTracker.getXVelocity();
				
				// A positive velocity means the finger moved right, so a fast fling goes back a
				// page; the page bounds are checked here because snapToScreen does no checking.
				if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
					// 可以跳转到 mCurrentScreen -1
					snapToScreen(mCurrentScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
					// 可以跳转到 mCurrentScreen + 1
					snapToScreen(mCurrentScreen + 1);
				} else {
					// A slow release, or a fling past the first or last page, settles on whichever
					// page is nearest.
					snapToDestination();
				}
				
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			Log.i(LOG_TAG, "event : cancel");
			// A cancelled gesture only resets the state and leaves the page wherever the drag
			// stopped.
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		
		// Resyncs the cache after any scrollBy above, so the next step and any snap start from the
		// real offset.
		mScrollX = getScrollX();
		
		return true;
	}
		
	/**
	 * Rounds to the nearest page by adding half a width: width 480 and mScrollX 700 give 940 / 480
	 * = 1, while 730 gives 970 / 480 = 2.
	 */
	private void snapToDestination() {
		final int screenWidth = getWidth();
		final int whichScreen = (mScrollX + (screenWidth / 2)) / screenWidth;
		Log.i(LOG_TAG, "from des");
		snapToScreen(whichScreen);
	}
	
	/**
	 * Animates from the cached offset to the page's left edge, taking 2 ms per pixel: a one-page
	 * move of 480 pixels runs for 960 ms. The arrow handlers pass mCurrentScreen plus or minus 1
	 * with no check.
	 */
	public void snapToScreen(int whichScreen) {
		Log.i(LOG_TAG, "snap To Screen " + whichScreen);
		mCurrentScreen = whichScreen;
		int newX = whichScreen * getWidth();
		int delta = newX - mScrollX;
		mScroller.startScroll(mScrollX, 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}
	
	/**
	 * Starts a 10 ms animation with zero distance at the target, so the next computeScroll jumps
	 * straight there without sliding.
	 */
	public void setToScreen(int whichScreen) {
		Log.i(LOG_TAG, "set To Screen " + whichScreen);
		mCurrentScreen = whichScreen;
		int newX = whichScreen * getWidth();
		mScroller.startScroll(newX, 0, 0, 0, 10);
		invalidate();
	}
	
	/**
	 * Runs once the XML children have been added, which findViewById inside getLevelImages needs.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getLevelImages();
	}
	
	/**
	 * Lays visible children out left to right, each starting where the previous one ended; GONE
	 * children take no space.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int count = getChildCount();
		
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("error mode.");
		}
		
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY){
			throw new IllegalStateException("error mode.");
		}
		
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		Log.i(LOG_TAG, "moving to screen " + mCurrentScreen);
		// Each measure re-scrolls to the current page at the new width, so a size change keeps the
		// same page in view.
		scrollTo(mCurrentScreen * width, 0);
		mScrollX = getScrollX();
	}
	
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mScrollX  = mScroller.getCurrX();
			scrollTo(mScrollX, 0);
			postInvalidate();
		}
	}
	
	/**
	 * Needs every listed id to be present among the inflated children, since each result is used
	 * without a null check.
	 */
	private void getLevelImages() {
		// set typeface for money counts
		TextView moneyCountTv1 = (TextView) findViewById(R.id.levels_money_count_tv_1);
		TextView moneyTv1 = (TextView) findViewById(R.id.levels_money_tv_1);
		TextView moneyCountTv2 = (TextView) findViewById(R.id.levels_money_count_tv_2);
		TextView moneyTv2 = (TextView) findViewById(R.id.levels_money_tv_2);
		TextView moneyCountTv3 = (TextView) findViewById(R.id.levels_money_count_tv_3);
		TextView moneyTv3 = (TextView) findViewById(R.id.levels_money_tv_3);
		Log.i("dev", "moneyCount " + moneyCountTv1.toString());
		moneyCountTv1.setTypeface(typeFace);
		moneyTv1.setTypeface(typeFace);
		moneyCountTv2.setTypeface(typeFace);
		moneyTv2.setTypeface(typeFace);
		moneyCountTv3.setTypeface(typeFace);
		moneyTv3.setTypeface(typeFace);
		// All three pages show the same total; a total of 0 shows only the "o" suffix.
		if(settingsManager.getLevelMoneyAll() == 0) {
			moneyCountTv1.setText("o");
			moneyCountTv2.setText("o");
			moneyCountTv3.setText("o");
		} else {
			moneyCountTv1.setText(String.valueOf(settingsManager.getLevelMoneyAll()) + "o");
			moneyCountTv2.setText(String.valueOf(settingsManager.getLevelMoneyAll()) + "o");
			moneyCountTv3.setText(String.valueOf(settingsManager.getLevelMoneyAll()) + "o");
		}
		
		FrameLayout showUpgradeBtn1 = (FrameLayout) findViewById(R.id.levels_show_upgrade_1);
		FrameLayout showUpgradeBtn2 = (FrameLayout) findViewById(R.id.levels_show_upgrade_2);
		FrameLayout showUpgradeBtn3 = (FrameLayout) findViewById(R.id.levels_show_upgrade_3);
		// All three buttons open the same upgrade view through the static activity.
		showUpgradeBtn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showUpgradeView();
			}
		});
		showUpgradeBtn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showUpgradeView();
			}
		});
		showUpgradeBtn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showUpgradeView();
			}
		});
		
		TextView showUpgradeTv1 = (TextView) findViewById(R.id.levels_show_upgrade_tv_1);
		showUpgradeTv1.setTypeface(typeFace);
		TextView showUpgradeTv2 = (TextView) findViewById(R.id.levels_show_upgrade_tv_2);
		showUpgradeTv2.setTypeface(typeFace);
		TextView showUpgradeTv3 = (TextView) findViewById(R.id.levels_show_upgrade_tv_3);
		showUpgradeTv3.setTypeface(typeFace);
		
		final ImageView[] levelsIv = new ImageView[Constants.LEVELS_COUNT];
		final ImageView[] levelsBronzeStarsIv = new ImageView[Constants.LEVELS_COUNT];
		final ImageView[] levelsSilverStarsIv = new ImageView[Constants.LEVELS_COUNT];
		final ImageView[] levelsGoldStarsIv = new ImageView[Constants.LEVELS_COUNT];
		// Sized by a literal 36 while the other arrays use LEVELS_COUNT; each id array also has 36
		// entries, so the loop below needs LEVELS_COUNT to be at most 36.
		final TextView[] levelsTv = new TextView[36];
		
		final Integer[] levelsIvIds = new Integer[] {R.id.level_1_iv, R.id.level_2_iv, R.id.level_3_iv, R.id.level_4_iv, R.id.level_5_iv,
				R.id.level_6_iv, R.id.level_7_iv, R.id.level_8_iv, R.id.level_9_iv, R.id.level_10_iv,
				R.id.level_11_iv, R.id.level_12_iv, R.id.level_13_iv, R.id.level_14_iv, R.id.level_15_iv, 
				R.id.level_16_iv, R.id.level_17_iv, R.id.level_18_iv, R.id.level_19_iv, R.id.level_20_iv, 
				R.id.level_21_iv, R.id.level_22_iv, R.id.level_23_iv, R.id.level_24_iv, R.id.level_25_iv, 
				R.id.level_26_iv, R.id.level_27_iv, R.id.level_28_iv, R.id.level_29_iv, R.id.level_30_iv,
				R.id.level_31_iv, R.id.level_32_iv, R.id.level_33_iv, R.id.level_34_iv, R.id.level_35_iv,
				R.id.level_36_iv};
		final Integer[] levelsBronzeStarsIds = new Integer[] {R.id.level_1_star_1, R.id.level_2_star_1, R.id.level_3_star_1, R.id.level_4_star_1, R.id.level_5_star_1,
				R.id.level_6_star_1, R.id.level_7_star_1, R.id.level_8_star_1, R.id.level_9_star_1, R.id.level_10_star_1,
				R.id.level_11_star_1, R.id.level_12_star_1, R.id.level_13_star_1, R.id.level_14_star_1, R.id.level_15_star_1, 
				R.id.level_16_star_1, R.id.level_17_star_1, R.id.level_18_star_1, R.id.level_19_star_1, R.id.level_20_star_1, 
				R.id.level_21_star_1, R.id.level_22_star_1, R.id.level_23_star_1, R.id.level_24_star_1, R.id.level_25_star_1, 
				R.id.level_26_star_1, R.id.level_27_star_1, R.id.level_28_star_1, R.id.level_29_star_1, R.id.level_30_star_1,
				R.id.level_31_star_1, R.id.level_32_star_1, R.id.level_33_star_1, R.id.level_34_star_1, R.id.level_35_star_1,
				R.id.level_36_star_1};
		final Integer[] levelsSilverStarsIds = new Integer[] {R.id.level_1_star_2, R.id.level_2_star_2, R.id.level_3_star_2, R.id.level_4_star_2, R.id.level_5_star_2,
				R.id.level_6_star_2, R.id.level_7_star_2, R.id.level_8_star_2, R.id.level_9_star_2, R.id.level_10_star_2,
				R.id.level_11_star_2, R.id.level_12_star_2, R.id.level_13_star_2, R.id.level_14_star_2, R.id.level_15_star_2, 
				R.id.level_16_star_2, R.id.level_17_star_2, R.id.level_18_star_2, R.id.level_19_star_2, R.id.level_20_star_2, 
				R.id.level_21_star_2, R.id.level_22_star_2, R.id.level_23_star_2, R.id.level_24_star_2, R.id.level_25_star_2, 
				R.id.level_26_star_2, R.id.level_27_star_2, R.id.level_28_star_2, R.id.level_29_star_2, R.id.level_30_star_2,
				R.id.level_31_star_2, R.id.level_32_star_2, R.id.level_33_star_2, R.id.level_34_star_2, R.id.level_35_star_2,
				R.id.level_36_star_2};
		final Integer[] levelsGoldStarsIds = new Integer[] {R.id.level_1_star_3, R.id.level_2_star_3, R.id.level_3_star_3, R.id.level_4_star_3, R.id.level_5_star_3,
				R.id.level_6_star_3, R.id.level_7_star_3, R.id.level_8_star_3, R.id.level_9_star_3, R.id.level_10_star_3,
				R.id.level_11_star_3, R.id.level_12_star_3, R.id.level_13_star_3, R.id.level_14_star_3, R.id.level_15_star_3, 
				R.id.level_16_star_3, R.id.level_17_star_3, R.id.level_18_star_3, R.id.level_19_star_3, R.id.level_20_star_3,
				R.id.level_21_star_3, R.id.level_22_star_3, R.id.level_23_star_3, R.id.level_24_star_3, R.id.level_25_star_3, 
				R.id.level_26_star_3, R.id.level_27_star_3, R.id.level_28_star_3, R.id.level_29_star_3, R.id.level_30_star_3,
				R.id.level_31_star_3, R.id.level_32_star_3, R.id.level_33_star_3, R.id.level_34_star_3, R.id.level_35_star_3,
				R.id.level_36_star_3};
		final Integer[] levelsTvIds = new Integer[] {R.id.level_1_tv, R.id.level_2_tv, R.id.level_3_tv, R.id.level_4_tv, R.id.level_5_tv, R.id.level_6_tv,
				R.id.level_7_tv, R.id.level_8_tv, R.id.level_9_tv, R.id.level_10_tv, R.id.level_11_tv, R.id.level_12_tv,
				R.id.level_13_tv, R.id.level_14_tv, R.id.level_15_tv, R.id.level_16_tv, R.id.level_17_tv, R.id.level_18_tv,
				R.id.level_19_tv, R.id.level_20_tv, R.id.level_21_tv, R.id.level_22_tv, R.id.level_23_tv, R.id.level_24_tv,
				R.id.level_25_tv, R.id.level_26_tv, R.id.level_27_tv, R.id.level_28_tv, R.id.level_29_tv, R.id.level_30_tv,
				R.id.level_31_tv, R.id.level_32_tv, R.id.level_33_tv, R.id.level_34_tv, R.id.level_35_tv, R.id.level_36_tv};
		
		ImageView arrowLeft2 = (ImageView) findViewById(R.id.levels_arrow_left_2);
		ImageView arrowRight1 = (ImageView) findViewById(R.id.levels_arrow_right_1);
		ImageView arrowLeft3 = (ImageView) findViewById(R.id.levels_arrow_left_3);
		ImageView arrowRight2 = (ImageView) findViewById(R.id.levels_arrow_right_2);
		// These handlers read mCurrentScreen when clicked, so they step from whatever page is
		// current at that moment.
		OnClickListener prevScreenClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				snapToScreen(mCurrentScreen - 1);
			}
		};
		OnClickListener nextScreenClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				snapToScreen(mCurrentScreen + 1);
			}
		};
		arrowLeft2.setOnClickListener(prevScreenClickListener);
		arrowLeft3.setOnClickListener(prevScreenClickListener);
		arrowRight1.setOnClickListener(nextScreenClickListener);
		arrowRight2.setOnClickListener(nextScreenClickListener);
		
		for(int i = 0; i < Constants.LEVELS_COUNT; i++) {
			levelsIv[i] = (ImageView) findViewById(levelsIvIds[i]);
			levelsBronzeStarsIv[i] = (ImageView) findViewById(levelsBronzeStarsIds[i]);
			levelsSilverStarsIv[i] = (ImageView) findViewById(levelsSilverStarsIds[i]);
			levelsGoldStarsIv[i] = (ImageView) findViewById(levelsGoldStarsIds[i]);
			levelsTv[i] = (TextView) findViewById(levelsTvIds[i]);
			levelsTv[i].setTypeface(typeFace);
			// Levels up to the saved max are unlocked: with a max of 5, indexes 0 to 4 turn green
			// and become playable.
			if( i + 1 <= settingsManager.getMaxLevel()) {
				levelsIv[i].setImageResource(R.drawable.level_green);
				levelsTv[i].setTextColor(Constants.COLOR_TEXT_GREEN);
				Log.i("dev", "medal for level " + (i+1) + ": " + levelManager.getLevelMedal(i+1));
				// Stars add up: bronze lights one, silver two, gold three; any other medal value
				// leaves the stars' layout images as they are.
				if(levelManager.getLevelMedal(i+1) == LevelManager.MEDAL_BRONZE) {
					levelsBronzeStarsIv[i].setImageResource(R.drawable.level_star_enabled);
				} else if(levelManager.getLevelMedal(i+1) == LevelManager.MEDAL_SILVER) {
					levelsBronzeStarsIv[i].setImageResource(R.drawable.level_star_enabled);
					levelsSilverStarsIv[i].setImageResource(R.drawable.level_star_enabled);
				} else if(levelManager.getLevelMedal(i+1) == LevelManager.MEDAL_GOLD) {
					levelsBronzeStarsIv[i].setImageResource(R.drawable.level_star_enabled);
					levelsSilverStarsIv[i].setImageResource(R.drawable.level_star_enabled);
					levelsGoldStarsIv[i].setImageResource(R.drawable.level_star_enabled);
				}
				// A final copy of the loop index for the anonymous listener to capture.
				final int ind = i;
				// Returns true for every action so the tile keeps receiving the gesture through
				// ACTION_UP; if the parent intercepts for a drag, the tile gets a cancel instead,
				// so swiping across a tile does not start its level.
				levelsIv[i].setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						Log.i("dev", "level's onTouch, action is " + event.getAction() + " v = " + v.toString());
						if(event.getAction() == MotionEvent.ACTION_UP) {
							activity.showGameView(ind + 1);
						}
						return true;
					}
				});
			} else {
				// A locked level hides its stars and number and gets no listener, so touching it
				// does nothing.
				levelsBronzeStarsIv[i].setVisibility(View.GONE);
				levelsSilverStarsIv[i].setVisibility(View.GONE);
				levelsGoldStarsIv[i].setVisibility(View.GONE);
				levelsTv[i].setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Must be called before any tile, arrow or upgrade button is pressed; the handlers read this
	 * shared field at click time.
	 */
	public static void setActivity(Main activity) {
		LevelView.activity = activity;		
	}
}
