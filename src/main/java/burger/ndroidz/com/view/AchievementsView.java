/*
 * Fills the two columns of the achievements layout with one row per achievement, each an image and
 * a line of text. For each of the ten positions it reads the counter from the Achievements
 * singleton and compares it with thresholds from the resources. That comparison picks both the
 * image, from the BitmapManager singleton loaded first, and the text. cleanComponents drops those
 * bitmaps from the singleton along with this view's own references, so the view is not used again
 * afterwards.
 */
package burger.ndroidz.com.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import burger.ndroidz.com.Main;
import burger.ndroidz.com.R;
import burger.ndroidz.com.core.Achievements;
import burger.ndroidz.com.core.BitmapManager;

/**
 * The Scores screen: each achievement's highest tier reached, its text and its counter.
 */
public class AchievementsView {

    private static final int ACHIEVEMENTS_COUNT = 10;

    private Main activity;
    private BitmapManager bitmapManager;

    public AchievementsView(Main activity) {
        this.activity = activity;
        bitmapManager = BitmapManager.getInstance();
    }

    public void loadComponents(Main main) {
        Resources res = main.getResources();
        bitmapManager.loadLevelBitmaps(BitmapManager.ACHIEVEMENTS);
        Achievements achievements = Achievements.getInstance();
        achievements.init();
        // The records array holds three thresholds for each of positions 0 to 6 (indices 0 to 20)
        // and one for each of positions 7 to 9 (indices 21 to 23). The texts array is indexed the
        // same way.
        int[] records = res.getIntArray(R.array.achievements_records);
        String[] texts = res.getStringArray(R.array.achievements_texts);

        ((TextView) main.findViewById(R.id.achievements_title)).setTypeface(Main.typeFacePastelCrayon);
        LinearLayout[] columns = { (LinearLayout) main.findViewById(R.id.achievements_left),
                (LinearLayout) main.findViewById(R.id.achievements_right) };
        for (int pos = 0; pos < ACHIEVEMENTS_COUNT; pos++) {
            int counter = pos == Achievements.GOLD_MEDALS_COUNTER ? achievements.getGoldMedalsCounter()
                    : achievements.getCounterAtPos(pos);
            Bitmap image = bitmapManager.achievementClosedBitmap;
            int record;
            // Tiers are tried gold first, so the highest threshold reached wins. If none is
            // reached, record keeps the bronze entry's text and the closed image stays. Example:
            // counter 25 with a first threshold of 20 and higher ones above 25 picks tier 0, index
            // pos*3.
            if (pos < 7) {
                record = pos * 3;
                for (int tier = 2; tier >= 0; tier--) {
                    if (counter >= records[pos * 3 + tier]) {
                        record = pos * 3 + tier;
                        image = tier == 0 ? bitmapManager.bronzeAchievementsBitmap.get(pos)
                                : tier == 1 ? bitmapManager.silverAchievementsBitmap.get(pos)
                                : bitmapManager.goldAchievementsBitmap.get(pos);
                        break;
                    }
                }
            } else {
                // Positions 7, 8 and 9 map to indices 21, 22 and 23, right after the 21 tiered
                // entries.
                record = 14 + pos;
                if (counter >= records[record]) {
                    image = bitmapManager.uniqueAchievementsBitmap.get(pos - 7);
                }
            }
            LinearLayout row = new LinearLayout(main);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView imageView = new ImageView(main);
            imageView.setImageBitmap(image);
            row.addView(imageView);
            TextView textView = new TextView(main);
            textView.setTypeface(Main.typeFacePastelCrayon);
            textView.setTextColor(0xffffffff);
            textView.setTextSize(16);
            textView.setPadding(12, 0, 0, 0);
            textView.setText(texts[record] + ": " + counter);
            row.addView(textView);
            // Even positions go to the left column and odd ones to the right. A zero height with
            // weight 1 shares each column's height equally among its rows.
            columns[pos % 2].addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public void cleanComponents() {
        bitmapManager.achievementClosedBitmap = null;
        bitmapManager.bronzeAchievementsBitmap = null;
        bitmapManager.silverAchievementsBitmap = null;
        bitmapManager.goldAchievementsBitmap = null;
        bitmapManager.uniqueAchievementsBitmap = null;
        bitmapManager = null;
        activity = null;
    }
}
