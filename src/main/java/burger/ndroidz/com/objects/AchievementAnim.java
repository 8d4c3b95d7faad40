/*
 * Sizes a pop-up box once in the constructor from the text, plus the title and image for type 0,
 * and centres it in the canvas. onDraw then draws it as a dark rounded box with each line centred
 * horizontally. Each update advances the frame counter, and isShowing turns false after 30
 * updates, so the caller drives both calls and stops drawing it then.
 */
package burger.ndroidz.com.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import burger.ndroidz.com.core.Constants;
import burger.ndroidz.com.widget.AbstractAnimation;

/**
 * A pop-up over the game, centred in the canvas: type 0 a new achievement (title, image, text),
 * type 1 the goal reached (text only). It shows for a fixed number of frames.
 */
public class AchievementAnim extends AbstractAnimation {

    private static final int SHOW_FRAMES = 30;

    private Paint paint;
    private Bitmap image;
    private String text;
    private String title;
    private int type;
    private float textSize;
    private int frame;

    public AchievementAnim(float textSize, int canvasW, int canvasH, Paint paint, Bitmap image,
            String text, String title, int type) {
        this.textSize = textSize;
        this.paint = paint;
        this.image = image;
        this.text = text;
        this.title = title;
        this.type = type;
        // The size goes onto the passed Paint before measuring, since measureText depends on it.
        // onDraw also leaves that Paint's colour changed for its owner.
        paint.setTextSize(textSize);
        // Example: textSize 20 and text measuring 100 give width 140 and height 40. Type 0 then
        // adds 30 plus the image height, and widens the box if the title is wider.
        width = (int) (paint.measureText(text) + textSize * 2);
        height = (int) (textSize * 2);
        if (type == 0) {
            width = Math.max(width, (int) (paint.measureText(title) + textSize * 2));
            height += textSize * 1.5f + image.getHeight();
        }
        x = (canvasW - width) / 2;
        y = (canvasH - height) / 2;
    }

    @Override
    public void update() {
        frame++;
    }

    public boolean isShowing() {
        return frame < SHOW_FRAMES;
    }

    @Override
    public void onDraw(Canvas canvas) {
        RectF rect = new RectF(x, y, x + width, y + height);
        paint.setColor(0xd0000000);
        canvas.drawRoundRect(rect, 10, 10, paint);
        paint.setColor(Constants.COLOR_TEXT_YELLOW);
        // The first baseline sits 1.25 text sizes below the top. For type 0 it then moves down by
        // the same 1.5 text sizes plus image height that the constructor added.
        float top = y + textSize * 1.25f;
        if (type == 0) {
            canvas.drawText(title, x + (width - paint.measureText(title)) / 2, top, paint);
            canvas.drawBitmap(image, x + (width - image.getWidth()) / 2, top + textSize * 0.5f, null);
            top += textSize * 1.5f + image.getHeight();
            paint.setColor(0xffffffff);
        }
        canvas.drawText(text, x + (width - paint.measureText(text)) / 2, top, paint);
    }
}
