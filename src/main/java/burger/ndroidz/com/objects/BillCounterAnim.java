/*
 * Holds a target value and a shown value. Each update raises the shown value by a twentieth of the
 * target, at least 1, capped at the target. onDraw prints the shown value in black at x, y.
 */
package burger.ndroidz.com.objects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import burger.ndroidz.com.widget.AbstractAnimation;

/**
 * One figure of the level's bill, counting up from 0 to its value.
 */
public class BillCounterAnim extends AbstractAnimation {

    private static final int STEPS = 20;

    private int value;
    private int shown;
    private Paint paint;

    public BillCounterAnim(int value, float x, int y, float textSize, Typeface face) {
        this.value = value;
        this.x = (int) x;
        this.y = y;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.setTypeface(face);
    }

    @Override
    public void update() {
        // Example: value 45 steps by 2, reaches 44 after 22 updates and 45 on the 23rd. A value of
        // 0 or less is finished from the start.
        shown = Math.min(value, shown + Math.max(1, value / STEPS));
    }

    public boolean isFinished() {
        return shown >= value;
    }

    public void setFinalValues() {
        shown = value;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawText(String.valueOf(shown), x, y, paint);
    }
}
