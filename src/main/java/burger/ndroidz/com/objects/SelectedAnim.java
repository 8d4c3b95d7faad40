/*
 * A looping frame animation drawn in two halves. onDraw advances the frame and draws its top
 * image, and onDraw2 draws the matching bottom image just below it, so a caller can draw something
 * in between.
 */
package burger.ndroidz.com.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import burger.ndroidz.com.widget.AbstractAnimation;

import java.util.ArrayList;

public class SelectedAnim extends AbstractAnimation {
    
    private ArrayList<Bitmap> images;
    private int index;
    private int step = 1;
    
    @Override
    public void onDraw(Canvas canvas) {
        update();
        canvas.drawBitmap(images.get(index * 2), x, y, null);
    }
    
    public void onDraw2(Canvas canvas) {
        canvas.drawBitmap(images.get(index * 2 + 1), x, y + images.get(index * 2).getHeight(), null);
    }
    
    /**
     * index bounces 0,1,2,3,2,1,0,1…, and because onDraw updates before drawing, the first frame
     * shown is 1. Since index reaches 3, images needs 8 bitmaps in top/bottom pairs.
     */
    @Override
    public void update() {
        if (index >= 3 && step == 1) {
            step = -1;
        } else if (step == -1 && index == 0) {
            step = 1;
        }
        index += step;
    }

    /**
     * The size comes from the first pair: the top image's width, and the top plus bottom heights.
     */
    public void setImages(ArrayList<Bitmap> images) {
        this.images = images;
        width = images.get(0).getWidth();
        height = images.get(0).getHeight();
        height += images.get(1).getHeight();
    }
}
