/*
 * Robolectric tests of the Main activity's menu. They cover the splash giving way to the menu, the
 * sound and music toggles kept in shared preferences, and the free version's level cap, which
 * offers the full version in the store. Each test starts fresh activities through the driver, then
 * checks views, background resource ids, stored settings and started intents.
 */
package burger.ndroidz.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import burger.ndroidz.com.core.SettingsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends AppDriver {

    /**
     * Compares icons by the resource id Robolectric recorded when the background drawable was
     * created, not by drawable object.
     */
    private static int backgroundOf(Main main, int id) {
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheMenuOnceTheSplashHasFinished() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals("splash", name(main));
        // Back on the splash is reported as handled, yet the activity keeps running, so the splash
        // swallows the key.
        assertTrue(key(main, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());

        // Advancing idle time by 3000 lets the splash hand over to the menu.
        idle(3000);
        assertEquals("main menu", name(main));
        // The buttons and words arrays are parallel: index i pairs a button id with its expected
        // label.
        int[] buttons = { R.id.menu_play_btn, R.id.menu_scores_btn, R.id.menu_tutorial_btn, R.id.menu_buy_full_btn };
        String[] words = { "Play", "Scores", "Tutorial", "Buy full version" };
        for (int i = 0; i < buttons.length; i++) {
            Button button = (Button) main.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(words[i], button.getText().toString());
        }
        // With no stored preference, both icons start in their on state.
        assertEquals(R.drawable.sound_on, backgroundOf(main, R.id.menu_sound_button));
        assertEquals(R.drawable.music_on, backgroundOf(main, R.id.menu_music_button));
    }

    @Test
    public void soundAndMusicIconsFlipTheSettingsAndStayAsLeft() {
        Main main = start().get();
        main.findViewById(R.id.menu_sound_button).performClick();
        main.findViewById(R.id.menu_music_button).performClick();
        // The default passed is true, so reading false proves the click wrote false rather than
        // leaving the key unset.
        assertFalse(prefs().getBoolean(SettingsManager.PREFS_SOUND, true));
        assertFalse(prefs().getBoolean(SettingsManager.PREFS_MUSIC, true));
        assertEquals(R.drawable.sound_off, backgroundOf(main, R.id.menu_sound_button));
        assertEquals(R.drawable.music_off, backgroundOf(main, R.id.menu_music_button));

        // A new activity reads the stored values back, so the icons follow the preferences, not
        // leftover view state.
        Main again = start().get();
        assertEquals(R.drawable.sound_off, backgroundOf(again, R.id.menu_sound_button));
        assertEquals(R.drawable.music_off, backgroundOf(again, R.id.menu_music_button));
        again.findViewById(R.id.menu_sound_button).performClick();
        // Here the default is false, so reading true proves this click wrote true.
        assertTrue(prefs().getBoolean(SettingsManager.PREFS_SOUND, false));
        assertEquals(R.drawable.sound_on, backgroundOf(again, R.id.menu_sound_button));
    }

    /**
     * Both buy paths must start a VIEW intent to the full version's store page and finish the
     * menu.
     */
    private static void assertStoreOpenedAndFinished(Main main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=burgerfull.ndroidz.com", intent.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void freeVersionStopsAtLevel13AndSendsBuyersToTheStore() {
        // Level and max level 14 sit past the free version's last level.
        prefs().edit().putInt(SettingsManager.PREFS_LEVEL, 14).putInt(SettingsManager.PREFS_MAX_LEVEL, 14).commit();
        Main main = start().get();
        assertEquals("main menu", name(main));
        // Starting the app lowers the stored max level to 13 and shows the buy dialog.
        assertEquals(13, prefs().getInt(SettingsManager.PREFS_MAX_LEVEL, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_buy_button).performClick();
        assertStoreOpenedAndFinished(main);

        Main second = start().get();
        // The dialog's plain button closes it without leaving, while the menu's own buy button
        // still reaches the store.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
        assertFalse(second.isFinishing());
        second.findViewById(R.id.menu_buy_full_btn).performClick();
        assertStoreOpenedAndFinished(second);

        Main third = start().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
        // Back from the menu finishes the activity, unlike back on the splash.
        key(third, KeyEvent.KEYCODE_BACK);
        assertTrue(third.isFinishing());
    }
}
