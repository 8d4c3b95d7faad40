/*
 * Gives Robolectric's SurfaceView a drawable surface, so a render loop can run and tests can check
 * its pixels. The single holder from getHolder hands out canvases over one working Bitmap.
 * unlockCanvasAndPost copies that Bitmap into a second one, and getPostedFrame copies it again for
 * the caller. The attach hook posts a task that sets the created flag that lockCanvas checks, so
 * drawing can only start on a later looper turn. The detach hook clears the flag.
 */
package burger.ndroidz.com;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test-only host part: Robolectric gives a SurfaceView no surface. This one hands out a Canvas
 * over a Bitmap of the view's size, fires surfaceCreated/Changed after the first layout and
 * surfaceDestroyed when the view leaves its window, and keeps a copy of the last posted frame.
 */
@Implements(SurfaceView.class)
public class BitmapSurfaceShadow extends ShadowSurfaceView {
    @RealObject SurfaceView real;
    /**
     * Filled through the holder's addCallback and removeCallback. Notification loops go over
     * copies, so a callback may add or remove callbacks while being called without disturbing the
     * loop.
     */
    final List<SurfaceHolder.Callback> callbacks = new ArrayList<>();
    /**
     * Working bitmap behind every canvas from lockCanvas. It is replaced whenever the view's size
     * differs from its own.
     */
    private Bitmap frame;
    /**
     * Snapshot of the last posted frame. It is written in unlockCanvasAndPost and read in
     * getPostedFrame, both holding this shadow's monitor, so a reader never sees a half-drawn
     * copy.
     */
    private Bitmap posted;
    /**
     * volatile so a lockCanvas on another thread sees the value written by the attach task and
     * detach hook.
     */
    private volatile boolean created;

    final SurfaceHolder holder = new SurfaceHolder() {
        @Override public void addCallback(Callback c) { callbacks.add(c); }
        @Override public void removeCallback(Callback c) { callbacks.remove(c); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int t) {}
        @Override public void setFixedSize(int w, int h) {}
        @Override public void setSizeFromLayout() {}
        @Override public void setFormat(int f) {}
        @Override public void setKeepScreenOn(boolean b) {}
        @Override public Canvas lockCanvas() { return lockCanvas(null); }
        @Override public Canvas lockCanvas(Rect dirty) {
            // Returning null before surfaceCreated, or while the view has no width, is the
            // holder's way of saying there is nothing to draw on.
            if (!created || real.getWidth() == 0) return null;
            // On an 800x480 view the first lock allocates an 800x480 ARGB_8888 bitmap; later locks
            // reuse it until the size changes.
            if (frame == null || frame.getWidth() != real.getWidth() || frame.getHeight() != real.getHeight())
                frame = Bitmap.createBitmap(real.getWidth(), real.getHeight(), Bitmap.Config.ARGB_8888);
            return new Canvas(frame);
        }
        @Override public void unlockCanvasAndPost(Canvas c) {
            synchronized (BitmapSurfaceShadow.this) {
                // Resized to match frame, then overwritten by drawing frame at (0, 0).
                if (posted == null || posted.getWidth() != frame.getWidth() || posted.getHeight() != frame.getHeight())
                    posted = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
                new Canvas(posted).drawBitmap(frame, 0, 0, null);
            }
        }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, real.getWidth(), real.getHeight()); }
        @Override public Surface getSurface() { return null; }
    };

    /** A copy of the last frame the game posted, or null before the first one. */
    public synchronized Bitmap getPostedFrame() {
        // The copy is immutable and separate from posted, so later posts do not change a bitmap
        // the test holds.
        return posted == null ? null : posted.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Implementation @Override
    protected SurfaceHolder getHolder() { return holder; }

    @Implementation @Override
    protected void onAttachedToWindow() {
        // Deferring to the looper lets layout finish first, so surfaceChanged reports the view's
        // real width and height instead of zero.
        real.post(() -> {
            created = true;
            for (SurfaceHolder.Callback c : new ArrayList<>(callbacks)) c.surfaceCreated(holder);
            for (SurfaceHolder.Callback c : new ArrayList<>(callbacks))
                c.surfaceChanged(holder, PixelFormat.RGBA_8888, real.getWidth(), real.getHeight());
        });
    }

    @Implementation
    protected void onDetachedFromWindow() {
        // The check sends surfaceDestroyed only after a surfaceCreated went out, and only once.
        if (created) {
            created = false;
            for (SurfaceHolder.Callback c : new ArrayList<>(callbacks)) c.surfaceDestroyed(holder);
        }
    }
}
