/*
 * Checks the level selection and upgrade screens built from the stored progress. Levels and
 * per-level money are written to the preferences before start, and the screens are opened by
 * clicking the menu's views. Images are compared by the drawable resource they were created from,
 * through imageOf. Page changes are checked through the scroll position of the content view's
 * first child, and showFrames draws that view while advancing the clock. Locked levels, the
 * upgrade popup, and the BACK and MENU keys are followed to the screen each one leads to.
 */
package burger.ndroidz.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import burger.ndroidz.com.core.SettingsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LevelSelectionTest extends AppDriver {

    private static int imageOf(View view) {
        // Robolectric records the resource id a drawable was inflated from, so the image can be
        // matched against R.drawable.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static void assertStars(Main main, int level, int lit) {
        for (int i = 0; i < 3; i++) {
            // Star views are found by name; level 2's first star is "level_2_star_1".
            int id = main.getResources().getIdentifier("level_" + level + "_star_" + (i + 1), "id", main.getPackageName());
            assertEquals("level " + level + " star " + (i + 1), i < lit ? R.drawable.level_star_enabled
                    : R.drawable.level_star_disabled, imageOf(main.findViewById(id)));
        }
    }

    /** Draws the screen frame by frame, as the display would while a page slides. */
    private static void showFrames(Main main, int millis) {
        View root = main.getWindow().getDecorView();
        // Each step advances the looper 50 ms and draws, and the drawing is what moves a scroll
        // animation on.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int t = 0; t < millis; t += 50) {
            idle(50);
            root.draw(new Canvas(frame));
        }
    }

    @Test
    public void levelViewShowsProgressAndOpensUnlockedLevels() throws Exception {
        // goals 20, 25, 30 with medal steps of 5: gold, silver, bronze
        prefs().edit().putInt(SettingsManager.PREFS_LEVEL, 13).putInt(SettingsManager.PREFS_MAX_LEVEL, 13)
                .putInt(SettingsManager.PREFS_LEVEL_MONEY + 1, 30)
                .putInt(SettingsManager.PREFS_LEVEL_MONEY + 2, 31)
                .putInt(SettingsManager.PREFS_LEVEL_MONEY + 3, 30).commit();
        Main main = start().get();
        main.findViewById(R.id.menu_play_btn).performClick();
        idle(100);
        assertEquals("level selection", name(main));
        View levels = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // Pages are 800 wide, so a scroll of 800 shows the second page, the one holding level 13.
        assertEquals(800, levels.getScrollX());
        assertEquals("91o", ((TextView) main.findViewById(R.id.levels_money_count_tv_2)).getText().toString());

        assertEquals(R.drawable.level_green, imageOf(main.findViewById(R.id.level_1_iv)));
        assertStars(main, 1, 3);
        assertStars(main, 2, 2);
        assertStars(main, 3, 1);
        assertStars(main, 13, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.level_13_tv).getVisibility());
        assertEquals(R.drawable.level_locked, imageOf(main.findViewById(R.id.level_14_iv)));
        // A locked level shows neither its number nor its stars.
        assertEquals(View.GONE, main.findViewById(R.id.level_14_tv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.level_14_star_1).getVisibility());

        main.findViewById(R.id.levels_arrow_right_2).performClick();
        // the page slides on from the second screen, not back from the first
        showFrames(main, 100);
        // A scroll past 800 after 100 ms means the page moves on from the second page rather than
        // jumping back to the first.
        assertTrue(levels.getScrollX() > 800);
        showFrames(main, 4000);
        assertEquals(1600, levels.getScrollX());
        main.findViewById(R.id.levels_arrow_left_3).performClick();
        showFrames(main, 4000);
        assertEquals(800, levels.getScrollX());

        // a locked level does not open
        tap(main.findViewById(R.id.level_14_iv));
        assertEquals("level selection", name(main));
        key(main, KeyEvent.KEYCODE_BACK);
        assertEquals("main menu", name(main));

        // Reopening the level view and tapping unlocked level 2 starts it and stores it as the
        // current level.
        main.findViewById(R.id.menu_play_btn).performClick();
        idle(100);
        tap(main.findViewById(R.id.level_2_iv));
        assertEquals("game", name(main));
        assertEquals(2, prefs().getInt(SettingsManager.PREFS_LEVEL, 0));
        assertEquals(2, loaded(main).getLevelManager().getLevel());
    }

    @Test
    public void upgradeScreenShowsTheNewOrderAndContinuesToTheGame() throws Exception {
        // level 4 unlocks the second order of the upgrade menu, the burger
        prefs().edit().putInt(SettingsManager.PREFS_LEVEL, 4).putInt(SettingsManager.PREFS_MAX_LEVEL, 4).commit();
        Main main = start().get();
        main.findViewById(R.id.menu_play_btn).performClick();
        idle(100);
        main.findViewById(R.id.levels_show_upgrade_2).performClick();
        idle(100);
        assertEquals("upgrade screen", name(main));

        // The first item is already available and shown in white, while the newly unlocked second
        // item is shown with the buy image and a green text colour.
        assertEquals(R.drawable.upgrade_available, imageOf(main.findViewById(R.id.menu_upgrade_item1_status)));
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.menu_upgrade_item1_tv)).getCurrentTextColor());
        assertEquals(R.drawable.upgrade_buy, imageOf(main.findViewById(R.id.menu_upgrade_item2_status)));
        TextView burger = (TextView) main.findViewById(R.id.menu_upgrade_item2_tv);
        assertEquals("Burger", burger.getText().toString());
        assertEquals(0xffa0ff99, burger.getCurrentTextColor());
        // The burger's third ingredient icon has no colour filter, while ingredients of later
        // items have one.
        assertNull(((ImageView) main.findViewById(R.id.menu_upgrade_item2_ing3)).getDrawable().getColorFilter());
        assertNotNull(((ImageView) main.findViewById(R.id.menu_upgrade_item3_ing1)).getDrawable().getColorFilter());
        assertNotNull(((ImageView) main.findViewById(R.id.menu_upgrade_item9_ing5)).getDrawable().getColorFilter());

        // The popup opened with the upgrade screen names the burger and shows its three ingredient
        // icons, with the two spare slots gone.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Burger", ((TextView) popup.findViewById(R.id.unlock_item_name)).getText().toString());
        int[] icons = { R.drawable.g2_2, R.drawable.m1_2, R.drawable.t3_2 };
        int[] slots = { R.id.unlock_item_ing1, R.id.unlock_item_ing2, R.id.unlock_item_ing3 };
        for (int i = 0; i < 3; i++) {
            assertEquals(icons[i], imageOf(popup.findViewById(slots[i])));
        }
        assertEquals(View.GONE, popup.findViewById(R.id.unlock_item_ing4).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.unlock_item_ing5).getVisibility());
        popup.findViewById(R.id.unlock_item_continue).performClick();
        assertFalse(popup.isShowing());

        // BACK on the upgrade screen returns to level selection, while MENU goes to the main menu.
        key(main, KeyEvent.KEYCODE_BACK);
        assertEquals("level selection", name(main));
        main.findViewById(R.id.levels_show_upgrade_2).performClick();
        key(main, KeyEvent.KEYCODE_MENU);
        assertEquals("main menu", name(main));

        main.findViewById(R.id.menu_play_btn).performClick();
        main.findViewById(R.id.levels_show_upgrade_2).performClick();
        // Continue starts the level that was set, and the unlock popup is not shown again.
        main.findViewById(R.id.menu_upgrade_continue).performClick();
        assertEquals("game", name(main));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, loaded(main).getLevelManager().getLevel());
    }
}
