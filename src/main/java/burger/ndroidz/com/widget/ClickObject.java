/*
 * Keeps a rectangle (x, y, width, height), an optional image and an optional name. onDraw places
 * the image within the box by its gravity. When drawName is set, it also stretches the menu button
 * bitmap over the box and centres the name on it, using the Paint from setPaint. onTouch tests an
 * event against the box and calls the listener from setOnClickListener; setButton(false) turns
 * this off while drawing goes on.
 */
package burger.ndroidz.com.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;

import burger.ndroidz.com.core.BitmapManager;

/**
 * A box on the game canvas that draws its image or its name and reports presses inside it.
 */
public class ClickObject {

    private String buttonName;
    private int x;
    private int y;
    private int width;
    private int height;
    private Bitmap layer1;
    private int gravity;
    private int paddingBottom;
    private Paint paint;
    private boolean drawName;
    private boolean button = true;
    private OnTouchListener listener;

    public ClickObject(String name) {
        this.buttonName = name;
    }

    public ClickObject(String name, int x, int y, int width, int height) {
        this(name);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void onDraw(Canvas canvas) {
        if (layer1 != null) {
            int left = x;
            int top = y;
            // Only CENTER_HORIZONTAL and BOTTOM move the image. With gravity 0 the image is drawn
            // at the box's top-left corner.
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                left = x + (width - layer1.getWidth()) / 2;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                // Example: a box at y 200 of height 100, with a 60-high image and paddingBottom
                // 10, draws the image from y 230. Its bottom then sits 10 above the box's bottom.
                top = y + height - layer1.getHeight() - paddingBottom;
            }
            canvas.drawBitmap(layer1, left, top, null);
        }
        // This branch needs setPaint to have been called, since the name is measured and drawn
        // with that Paint.
        if (drawName && buttonName != null) {
            canvas.drawBitmap(BitmapManager.getInstance().menuButtonNormalBitmap, null,
                    new Rect(x, y, x + width, y + height), null);
            // ascent is negative and descent positive, so subtracting half their sum centres the
            // glyphs vertically. Ascent -20 and descent 5 put the baseline 7.5 below the box's
            // middle.
            canvas.drawText(buttonName, x + (width - paint.measureText(buttonName)) / 2,
                    y + height / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    /**
     * A press inside the box fires the listener once, on ACTION_DOWN.
     */
    public boolean onTouch(MotionEvent event) {
        // The right and bottom edges are excluded, so a box at x 0 of width 100 takes presses
        // below 100 but not at 100. Events other than ACTION_DOWN do not fire it.
        if (button && event.getAction() == MotionEvent.ACTION_DOWN
                && event.getX() >= x && event.getX() < x + width
                && event.getY() >= y && event.getY() < y + height) {
            listener.onClickObjectPressed(this);
            return true;
        }
        return false;
    }

    public void setOnClickListener(OnTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the image and makes the box the image's size.
     */
    public void setLayer1(Bitmap layer1) {
        this.layer1 = layer1;
        // Any earlier size is replaced. Call setWidth or setHeight after this to keep a different
        // box.
        this.width = layer1.getWidth();
        this.height = layer1.getHeight();
    }

    public Bitmap getLayer1() {
        return layer1;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setDrawName(boolean drawName) {
        this.drawName = drawName;
    }

    public void setButton(boolean button) {
        this.button = button;
    }

    public interface OnTouchListener {
        public void onClickObjectPressed(ClickObject button);
    }
}
