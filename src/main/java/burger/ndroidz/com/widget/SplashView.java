/*
 * Draws the app name centred in orange on black, at twice the textSize_36 dimension. It calls its
 * listener 2000 ms after the listener is set, by posting a Runnable to the view.
 */
package burger.ndroidz.com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import burger.ndroidz.com.Main;
import burger.ndroidz.com.R;

/**
 * Shows the game's name for a moment, then tells its listener once.
 */
public class SplashView extends View {

    private static final int SPLASH_TIME = 2000;

    private OnSplashFinish onSplashFinish;
    private Paint paint;

    private Runnable finish = new Runnable() {
        @Override
        public void run() {
            // The listener is read when the Runnable runs, so the one most recently set is called.
            onSplashFinish.onFinish();
        }
    };

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffff9800);
        paint.setTypeface(Main.typeFacePastelCrayon);
        paint.setTextSize(context.getResources().getDimension(R.dimen.textSize_36) * 2);
    }

    public void setOnSplashFinish(OnSplashFinish onSplashFinish) {
        this.onSplashFinish = onSplashFinish;
        // The 2000 ms are counted from this call, and each call posts its own run of finish.
        postDelayed(finish, SPLASH_TIME);
    }

    @Override
    protected void onDetachedFromWindow() {
        // a splash that is left early never calls back
        removeCallbacks(finish);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        String title = getResources().getString(R.string.app_name);
        // A baseline of (height - ascent - descent) / 2 centres the glyphs. With height 800,
        // ascent -60 and descent 15, it is 422.5.
        canvas.drawText(title, (getWidth() - paint.measureText(title)) / 2,
                (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
    }

    public interface OnSplashFinish {
        public void onFinish();
    }
}
