package burger.ndroidz.com;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import burger.ndroidz.com.core.Achievements;
import burger.ndroidz.com.core.GameController;
import burger.ndroidz.com.core.SettingsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Base of the tests and the start: drives the app as a player would, on the host's surface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurfaceShadow.class)
public abstract class AppDriver {

    private final List<Main> started = new ArrayList<>();
    /** The app the last start() started. */
    protected ActivityController<Main> app;

    @Before
    public void forgetEarlierApp() throws Exception {
        // the app keeps its settings and counters in statics, which outlive one test's sandbox
        setStatic(SettingsManager.class, "prefs", null);
        setStatic(SettingsManager.class, "instance", null);
        setStatic(Achievements.class, "instance", null);
    }

    @After
    public void stopGameLoops() throws InterruptedException {
        for (Main main : started) {
            // a game view still on screen still runs its loop
            if (main.gameView != null && main.gameView.isAttachedToWindow()
                    && main.gameView.getGameController() != null) {
                main.gameView.getGameController().onDestroy();
            }
        }
        Thread.sleep(200);
    }

    /** Starts Main as Android would (create, start, resume) and lets the splash finish. */
    protected ActivityController<Main> start() {
        // the host plays the sounds: Robolectric's MediaPlayer needs to be told each one's length
        // (an hour, so that the looping music never restarts within a test)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        app = Robolectric.buildActivity(Main.class).setup();
        started.add(app.get());
        idle(3000);
        return app;
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(SettingsManager.PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper while the game loop runs on its own thread, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(50);
            Thread.sleep(20);
        }
    }

    /** Waits until the game screen's level is loaded (in its countdown, or at once in play). */
    protected static GameController loaded(Main main) throws InterruptedException {
        waitFor("the game controller", () -> main.gameView.getGameController() != null);
        GameController game = main.gameView.getGameController();
        waitFor("the level", () -> game.getStateGame() == GameController.STATE_MESSAGE
                || game.getStateGame() == GameController.STATE_PLAY);
        return game;
    }

    /** Waits until the game screen's level is in play. */
    protected static GameController play(Main main) throws InterruptedException {
        GameController game = loaded(main);
        waitFor("play", () -> game.getStateGame() == GameController.STATE_PLAY);
        return game;
    }

    /** A tap (down, up) on the game view at x, y, through Main's touch listener. */
    protected static void tap(Main main, float x, float y) {
        View view = main.gameView;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(10);
    }

    protected static void tap(Main main, int[] at) {
        tap(main, at[0], at[1]);
    }

    protected static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(10);
    }

    protected static boolean key(Main main, int keyCode) {
        boolean handled = main.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle(10);
        return handled;
    }

    protected static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static String name(Main main) {
        if (main.findViewById(R.id.menu_play_btn) != null) return "main menu";
        if (main.findViewById(R.id.level_1_iv) != null) return "level selection";
        if (main.findViewById(R.id.menu_upgrade_tv) != null) return "upgrade screen";
        if (main.findViewById(R.id.gameView) != null) return "game";
        if (main.findViewById(R.id.banner_view_buy_button) != null) return "banner";
        if (main.findViewById(R.id.achievements_title) != null) return "achievements";
        if (main.findViewById(R.id.splashView) != null) return "splash";
        return "unknown";
    }

    /** Writes the screen, the game's last frame included, to target/run/name and returns its path. */
    public static String snap(Main main, String name) throws Exception {
        View root = main.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        root.draw(canvas);
        View game = main.findViewById(R.id.gameView);
        if (game != null) {
            Bitmap frame = ((BitmapSurfaceShadow) Shadow.extract(game)).getPostedFrame();
            if (frame != null) {
                int[] at = new int[2];
                game.getLocationInWindow(at);
                canvas.drawBitmap(frame, at[0], at[1], null);
            }
        }
        File dir = new File("target/run");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
