package burger.ndroidz.com;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import burger.ndroidz.com.core.GameController;
import burger.ndroidz.com.view.GameView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Test helper: drives the app as a player would, and names and photographs its screen.
 */
public class Player {

    /** Starts Main as Android would (create, start, resume) and lets the splash finish. */
    public static ActivityController<Main> start() {
        // the host plays the sounds: Robolectric's MediaPlayer needs to be told each one's length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        idle(3000);
        return controller;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper while the game loop runs on its own thread, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(50);
            Thread.sleep(20);
        }
    }

    public static GameController game(Main main) {
        return main.gameView.getGameController();
    }

    /** Opens the game view's level and waits until it is in play. */
    public static GameController play(Main main) throws InterruptedException {
        waitFor("the game controller", () -> main.gameView.getGameController() != null);
        GameController game = game(main);
        waitFor("play", () -> game.getStateGame() == GameController.STATE_PLAY);
        return game;
    }

    /** A tap (down, up) on the game view at x, y, through Main's touch listener. */
    public static void tap(Main main, float x, float y) {
        GameView view = main.gameView;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        idle(10);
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
