/*
 * Creates a new GameController each time the surface is created, and forwards size changes,
 * teardown, touches and keys to it. On a size change while the controller is in state 0, it loads
 * the loading-screen bitmaps, moves to STATE_INIT and calls onInit. The game bitmaps are then
 * loaded in loadHandler on the main looper, reporting progress to the controller before onShow.
 */
package burger.ndroidz.com.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import burger.ndroidz.com.core.BitmapManager;
import burger.ndroidz.com.core.GameController;

/**
 * The game screen: its surface is drawn by GameController's loop, which this view starts once
 * the surface exists and stops when it goes.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

    private GameController gameController;

    /**
     * Message 0, posted by GameController.onInit: loads the game's bitmaps and shows the level.
     */
    public Handler loadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BitmapManager bitmapManager = BitmapManager.getInstance();
            bitmapManager.setLoading(new BitmapManager.Loading() {
                @Override
                public void update(int progress) {
                    gameController.setLoadingProcent(progress);
                }
            });
            // The progress callback is set before loading starts, so the controller's loading
            // percentage follows the load. onShow runs only once loadLevelBitmaps has returned.
            bitmapManager.loadLevelBitmaps(BitmapManager.GAME);
            gameController.onShow();
        }
    };

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new controller is made per surface, so state held in an earlier controller does not
        // carry over when the surface is recreated.
        gameController = new GameController(this, holder, getContext());
        gameController.initSound();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        gameController.surfaceChanged(holder, format, width, height);
        // Once the state has moved on from 0, later size changes only resize and do not start
        // initialisation again.
        if (gameController.getStateGame() == 0) {
            BitmapManager.getInstance().loadLevelBitmaps(BitmapManager.LOADING);
            gameController.setStateGame(GameController.STATE_INIT);
            gameController.onInit();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        gameController.onDestroy();
    }

    public GameController getGameController() {
        return gameController;
    }

    public int isExit() {
        return gameController.getExit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gameController.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return gameController.onKeyDown(keyCode, event);
    }
}
