/*
 * Seeds the saved counters and level progress, starts the app and opens the Scores screen from the
 * main menu. It checks the image and text of several rows, then goes back and checks that the
 * screen released its achievement bitmaps.
 */
package burger.ndroidz.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import burger.ndroidz.com.core.BitmapManager;
import burger.ndroidz.com.core.SettingsManager;

import org.junit.Test;

public class AchievementsTest extends AppDriver {

    private static ViewGroup row(Main main, int pos) {
        // Mirrors AchievementsView's placement: even positions go in the left column, odd ones in
        // the right, pos / 2 rows down.
        ViewGroup column = (ViewGroup) main.findViewById(pos % 2 == 0 ? R.id.achievements_left : R.id.achievements_right);
        return (ViewGroup) column.getChildAt(pos / 2);
    }

    private static void assertRow(Main main, int pos, android.graphics.Bitmap image, String text) {
        ViewGroup row = row(main, pos);
        // assertSame checks that the row shows the very Bitmap object held by BitmapManager, not
        // an equal one.
        assertSame("image of " + pos, image, ((BitmapDrawable) ((ImageView) row.getChildAt(0)).getDrawable()).getBitmap());
        assertEquals(text, ((TextView) row.getChildAt(1)).getText().toString());
    }

    @Test
    public void scoresShowTheTierEachCounterReached() {
        // 25 drinks passes the first threshold (20); one gold medal is short of 12
        prefs().edit().putString(SettingsManager.PREFS_ACHIEVEMENTS_COUNTERS, "25,0,0,0,0,0,0,0,0,")
                .putInt(SettingsManager.PREFS_LEVEL, 2).putInt(SettingsManager.PREFS_MAX_LEVEL, 2)
                .putInt(SettingsManager.PREFS_LEVEL_MONEY + 1, 40).commit();
        Main main = start().get();
        main.findViewById(R.id.menu_scores_btn).performClick();
        assertEquals("achievements", name(main));
        BitmapManager bitmaps = BitmapManager.getInstance();
        assertRow(main, 0, bitmaps.bronzeAchievementsBitmap.get(0), "Serve 20 drinks: 25");
        assertRow(main, 2, bitmaps.achievementClosedBitmap, "Sell 10 burgers: 0");
        assertRow(main, 8, bitmaps.achievementClosedBitmap, "Throw away 50 items: 0");
        // The counter of 1 does not come from the counters string, whose entries past the first
        // are 0. It comes from the seeded level progress, and with 1 below the threshold the image
        // stays closed.
        assertRow(main, 9, bitmaps.achievementClosedBitmap, "Win 12 gold medals: 1");

        key(main, KeyEvent.KEYCODE_BACK);
        assertEquals("main menu", name(main));
        // A null list here shows that leaving the screen released the shared bitmaps, as
        // cleanComponents does.
        assertNull(bitmaps.bronzeAchievementsBitmap);
    }
}
