package burger.ndroidz.com.widget;

import android.graphics.Canvas;

/**
 * Something drawn on the game canvas at x, y that changes from frame to frame.
 */
public abstract class AbstractAnimation {

    protected int x;
    protected int y;
    protected int width;
    protected int height;

    public abstract void onDraw(Canvas canvas);

    public abstract void update();

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
