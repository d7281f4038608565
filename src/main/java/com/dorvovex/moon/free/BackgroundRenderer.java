package com.dorvovex.moon.free;

import android.graphics.BitmapFactory;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The wallpaper's scrolling background (drawable dynamic_background, tiled) behind the alerts
 * screen. Its view renders only when asked, so the host keeps asking while isAnimating() is true.
 */
public class BackgroundRenderer extends GLRenderer {

    /**
     * When false, draw leaves the cleared black surface.
     */
    public boolean displayBackground = true;

    private GLSprite background;
    /**
     * volatile, so a change made on another thread is seen by the render thread.
     */
    private volatile boolean animating = false;
    private float shift = 0;
    private float animationInitialShift = 0;
    private float animationSpeed = 0;
    private long animationTime = 0;
    private long animationBegin = 0;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // A new surface comes with a new GL context, so the texture is loaded again. inScaled=false
        // keeps the tile at its pixel size, as in WallpaperRenderer.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        background = new GLSprite(gl, BitmapFactory.decodeResource(MoonApplication.INSTANCE.getResources(),
                R.drawable.dynamic_background, options));
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Scrolls the background left by pixelsPerSecond (in dips), from where it stands now. A time
     * of -1 scrolls without end; otherwise the scroll stops after time ms.
     */
    public void animate(float pixelsPerSecond, long time) {
        // Starting from the current shift lets a new scroll go on without a jump.
        animationInitialShift = shift;
        // The speed is turned into pixels per second once, not on each frame.
        animationSpeed = MoonUtil.dipsToPixels(pixelsPerSecond, MoonApplication.INSTANCE);
        animationTime = time;
        animationBegin = System.currentTimeMillis();
        animating = true;
    }

    /**
     * Stops the scroll where it stands, then runs onStopped when one is given.
     */
    public void stopAnimation(Runnable onStopped) {
        // shift is kept, so the next animate starts where this one stopped.
        animating = false;
        if (onStopped != null) {
            onStopped.run();
        }
    }

    @Override
    public void draw(GL10 gl) {
        if (!displayBackground || background == null)
            return;

        if (animating) {
            long elapsed = System.currentTimeMillis() - animationBegin;
            // A timed scroll is held at its end and stops; -1 never reaches this.
            if (animationTime != -1 && elapsed >= animationTime) {
                elapsed = animationTime;
                animating = false;
            }
            // At 100 px/s after 1500 ms the shift is the initial shift plus 150.
            shift = animationInitialShift + elapsed / 1000f * animationSpeed;
        }

        // Tiles start at or left of x=0, so no gap shows whatever the shift
        float start = shift % background.width;
        if (start < 0) {
            start += background.width;
        }
        for (float x = -start; x < canvasWidth; x += background.width) {
            for (int y = 0; y < canvasHeight; y += background.height) {
                background.drawAtPoint(gl, x, y);
            }
        }
    }
}
