/*
 * Draws a live-wallpaper scene with OpenGL: a tiled background that scrolls sideways, with a moon
 * sprite for the current lunar phase drawn on top. When the surface is created, updateInfo reads
 * the shared preferences, works out the phase frame and screen rotation, and rebuilds the moon
 * texture only when moonDirty is set or no sprite exists yet. The rebuilt texture can be turned
 * 180 degrees and can have the phase name added below it. Each draw paints the background first
 * and then the moon, so the moon is always on top. Launcher page offsets from offsetsChanged move
 * the start of the scroll and the moon's horizontal position.
 */
package com.dorvovex.moon.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.GregorianCalendar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WallpaperRenderer extends GLRenderer {

    private GLSprite background;
    private GLSprite moon;
    /**
     * Starting at -1 means the first updateMoon always sees a changed frame and marks the moon
     * dirty.
     */
    private int frameId = -1;
    private boolean rotated = false;
    /**
     * Set by a change of rotation, of the phase-text preference or of the phase frame; updateInfo
     * rebuilds the moon texture while it is set.
     */
    private boolean moonDirty;
    /**
     * Stays null until the first offsetsChanged call, so that call only records the position and
     * does not shift the scroll.
     */
    private Integer lastOffsetX = null;
    /**
     * A default of 0.5 puts the moon at the horizontal center of the canvas (see drawMoon).
     */
    private float xOffset = .5f;
    public boolean isPreview = false;

    private String MOON_SIZE_SMALL = "small";
    private String MOON_SIZE_MEDIUM = "medium";
    private String MOON_SIZE_BIG = "big";
    private String MOON_SIZE_HUGE = "huge";
    private String MOON_TOP = "top";
    private String MOON_CENTER = "center";
    private String MOON_BOTTOM = "bottom";

    private String moonSize;
    private String moonVertical;
    private boolean displayBackground;
    private boolean displayPhase;
    private boolean animateMoon;

    private float shift = 10;
    /**
     * Pixels per second when backgroundAnimationTime is -1 (endless mode); otherwise the total
     * pixels moved over the timed phase.
     */
    private float backgroundAnimationShift = 0;
    private float backgroundAnimationInitialShift = 0;
    /**
     * -1 means endless scrolling; 0, the starting value, makes the next drawBackground treat the
     * timed phase as already over.
     */
    private long backgroundAnimationTime = 0;
    private long backgroundAnimationBegin = 0;
    private Mooninfo lastInfo;

    private void loadPrefs() {
        // MODE_MULTI_PROCESS makes each load read the file again, so changes written by another
        // process are picked up.
        SharedPreferences sharedPreferences = MoonApplication.INSTANCE.getSharedPreferences(WallpaperPreferences.PREFERENCES_FILE, Context.MODE_MULTI_PROCESS);
        moonSize = sharedPreferences.getString(WallpaperPreferences.KEY_WALLPAPER_SIZE,MOON_SIZE_SMALL);
        moonVertical = sharedPreferences.getString(WallpaperPreferences.KEY_WALLPAPER_VERTICAL,MOON_TOP);
        displayBackground = sharedPreferences.getBoolean(WallpaperPreferences.KEY_DISPLAY_BACKGROUND, true);
        boolean phase = sharedPreferences.getBoolean(WallpaperPreferences.KEY_DISPLAY_PHASE, false);
        // Only a change of this flag marks the moon dirty, because the phase text changes the
        // bitmap's size.
        if (displayPhase != phase) {
            displayPhase = phase;
            moonDirty = true;
        }

        animateMoon = sharedPreferences.getBoolean(WallpaperPreferences.KEY_ANIMATE_MOON, true);
    }

    private void setRotated(boolean rotated) {
        if (this.rotated != rotated) {
            moonDirty = true;
            this.rotated = rotated;
            // Resetting the time to 0 restarts endless scrolling on the next frame, in the
            // direction that matches the new orientation.
            backgroundAnimationTime = 0;
        }
    }

    public void updateMoon() {
        setRotated(MoonUtil.isRotated(MoonApplication.INSTANCE));

        Mooninfo info = Mooninfo.getPhaseInfo(new GregorianCalendar(), 0.0, 0.0);
        // Kept so updateInfo can look up the name of the phase.
        this.lastInfo = info;
        int currentFrame = MoonView.getProgressFrame(info.rawPhase);
        if (currentFrame != frameId) {
            moonDirty = true;
            frameId = currentFrame;
        }
    }

    private Bitmap addText(Bitmap img, String text) {
        int width = img.getWidth();
        log("bitmap size is " + width);
        log("bitmap text is " + text);

        // Makes a square 1.2 times the image width and centers the image at its top; for a width
        // of 500 the result is 600×600, the image is drawn at x=50, and a text strip is left below
        // it.
        Bitmap newBitmap = Bitmap.createBitmap((int) (width * 1.2), (int) (width * 1.2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.setDensity(img.getDensity());
        canvas.drawBitmap(img, ((int) (width * 1.2) - width)/2 ,0f, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(10, 10, 10, Color.RED);

        // A bigger moon gets a smaller multiplier. For a small moon of width 500, the text may be
        // up to 600 px wide and 40 px tall, and its baseline falls at y=525, just below the image.
        float scale = 1;
        if (moonSize.equals(MOON_SIZE_SMALL)) {
            scale = 1.2f;
        } else if (moonSize.equals(MOON_SIZE_BIG)) {
            scale = 0.8f;
        } else if (moonSize.equals(MOON_SIZE_HUGE)) {
            scale = 0.55f;
        }
        log("text multiplier is" + scale);
        log("moon volume is " + moonSize);
        Rect textBound = updateTextSize(text, paint, (int)(width*scale), (int)(width*0.08));
        float x = Math.round((newBitmap.getWidth() - textBound.width()) / 2.0);
        float y = Math.round(width*1.05);
        canvas.drawText(text, x, y, paint);

        return newBitmap;
    }

    /**
     * Tries sizes 1, 2, 3 and so on, and settles one size below the first that breaks the ascent
     * limit (-bounds.top) or the width limit. If 1000 is reached with neither limit broken, it
     * uses 20. The paint keeps the chosen size, which addText then draws with.
     */
    private Rect updateTextSize(String text, Paint paint, int width, int height) {
        Rect bounds = new Rect();
        int size = 1;
        //find out maximum text size which could fit
        while (true) {
            //update paint text size
            paint.setTextSize(size);

            //get text bounds at this text size
            paint.getTextBounds(text, 0, text.length(), bounds);

            //get bound height and fail case
            int textHeight = -bounds.top;
            if (textHeight > height) {
                //set text size one pixel less
                paint.setTextSize(size - 1);

                //get text bounds with one pixel less size
                paint.getTextBounds(text, 0, text.length(), bounds);
                break;
            }

            //check text width fails with one pixel more text size
            int textWidth = bounds.width();
            if (textWidth > width) {
                //set text size one pixel less
                paint.setTextSize(size - 1);

                //get text bounds with one pixel less size
                paint.getTextBounds(text, 0, text.length(), bounds);
                break;
            }

            //we are under limits, lets try with one more pixel text size
            if (size == 1000) {
                //set back to size 20, because we reached never the limit
                paint.setTextSize(20);
                paint.getTextBounds(text, 0, text.length(), bounds);
                break;
            }
            size++;
        }
        return bounds;
    }

    /**
     * inScaled false decodes the image at its file pixel size, with no density scaling, so the
     * texture matches the resource.
     */
    private Bitmap getBitmap(int id){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeResource(MoonApplication.INSTANCE.getResources(), id,options);
    }

    /**
     * With a positive time, the shift moves by pixelsPerSecond in total over time milliseconds;
     * with -1, it moves by pixelsPerSecond each second with no end.
     */
    private void animate(float pixelsPerSecond, long time) {
        backgroundAnimationBegin = System.currentTimeMillis();
        // The new phase starts from the current shift, so the scroll goes on without a jump.
        backgroundAnimationInitialShift = shift;
        backgroundAnimationTime = time;
        backgroundAnimationShift = pixelsPerSecond;

    }

    private void updateInfo(GL10 gl) {
        // loadPrefs must run first so displayPhase is current, and updateMoon must run before the
        // rebuild because it sets frameId and lastInfo.
        loadPrefs();
        updateMoon();

        if (background == null) {
            background = new GLSprite(gl, getBitmap(R.drawable.dynamic_background));
        }

        if (this.moon == null || moonDirty) {
            Bitmap moonImg = MoonUtil.loadImage(frameId, MoonApplication.INSTANCE, null);
            if (moonImg != null) {
                if (rotated) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(180);
                    moonImg = Bitmap.createBitmap(moonImg, 0, 0, moonImg.getWidth(), moonImg.getHeight(), matrix, true);
                }
                if (displayPhase){
                    // The phase number counts from 1, hence the -1 when indexing the array.
                    String text = MoonApplication.INSTANCE.getResources().getString(MoonPhases.phases[lastInfo.phase-1]);
                    moonImg = addText(moonImg, text);
                }
                // An existing sprite is kept and only its texture is reloaded.
                if (this.moon == null)
                    this.moon = new GLSprite(gl, moonImg);
                else
                    this.moon.loadBitmap(gl, moonImg);
            } else {
                // Without an image the sprite is dropped, and drawMoon then draws nothing.
                this.moon = null;
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        updateInfo(gl);
    }

    @Override
    public void draw(GL10 gl) {
        drawBackground(gl);
        drawMoon(gl);
    }

    private void drawMoon(GL10 gl) {

        if (moon == null)
            return;

        // The moon's size is a fraction of the shorter side: huge 1, big 2/3, medium 1/2, small
        // 1/3, and 0 for any other value. On 1080×1920, medium gives 540, and with the phase text
        // it becomes 648, matching the 1.2-times bitmap.
        float moonDim = 0;
        if (moonSize.equals(MOON_SIZE_HUGE)) {
            moonDim = Math.min(canvasHeight, canvasWidth);
        } else if (moonSize.equals(MOON_SIZE_BIG)) {
            moonDim = Math.min(canvasHeight , canvasWidth )* 2f / 3f;
        } else if (moonSize.equals(MOON_SIZE_MEDIUM)) {
            moonDim = Math.min(canvasHeight , canvasWidth )/ 2f;
        } else if (moonSize.equals(MOON_SIZE_SMALL)) {
            moonDim = Math.min(canvasHeight , canvasWidth )/ 3f;
        }

        if (displayPhase){
            moonDim *= 1.2;
        }

        // The preview, or animation turned off, pins the moon to the center.
        float inside = (isPreview || !animateMoon ? 0.5F : xOffset);

        // X runs from 0.7 of the width when inside is 0 down to 0.3 when inside is 1, so the moon
        // drifts against the page offset; 0.5 gives 0.5.
        float X = (canvasWidth *(0.4f * (1 - inside) + 0.3f));
        float Y = 0;
        if (moonVertical.equals(MOON_TOP)) {
            Y = canvasHeight*3f/4f;
        } else if (moonVertical.equals(MOON_BOTTOM)) {
            Y = canvasHeight/4f;
        } else if (moonVertical.equals(MOON_CENTER)) {
            Y = canvasHeight/2f;
        }

        if (displayPhase){
           Y = (float) (Y - moonDim * 0.1);
        }

        // X and Y are the center, so the moon is drawn from half its size back in each axis.
        moon.draw(gl, X - (moonDim / 2), Y - (moonDim / 2), moonDim, moonDim, 0);

    }

    public void offsetsChanged(float xOffset, float yOffset,
                               float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {

        if (lastOffsetX != null) {
            // For example, moving from 0 to -540 gives a delta of 540, which is converted with
            // dipsToPixels and added to the starting shift.
            int offsetDelta = lastOffsetX - xPixelOffset;
            backgroundAnimationInitialShift += MoonUtil.dipsToPixels(offsetDelta, MoonApplication.INSTANCE);
        }
        lastOffsetX = xPixelOffset;
        this.xOffset = xOffset;
    }

    public void release() {
        // The next updateInfo call builds both sprites again.
        background = null;
        moon = null;
    }

    private void drawBackground(GL10 gl) {
        if (!displayBackground || background == null)
            return;

        long now = System.currentTimeMillis();
        if (backgroundAnimationTime == -1) {
            // For example, at -15 px/s, after 4 s the shift is the starting value minus 60.
            shift = backgroundAnimationInitialShift + (now - backgroundAnimationBegin) / 1000.00F * backgroundAnimationShift;
        } else {
            if (backgroundAnimationBegin + backgroundAnimationTime < now) {
                // After the timed phase ends, the scroll switches to endless mode (time -1) at 15
                // px/s, reversed when rotated. Drawing the background again at once means this
                // frame already uses the new shift (the moon is drawn once, after it).
                animate(rotated ? 15 : -15, -1);
                drawBackground(gl);
                return;
            }
            // The fraction of the timed phase that has passed, multiplied by the total shift.
            shift = backgroundAnimationInitialShift + (float)(now - backgroundAnimationBegin) / backgroundAnimationTime * backgroundAnimationShift;
        }
        // Negative values are raised by whole tile widths, then the modulo keeps the shift in [0,
        // width); with a width of 512, -60 becomes 452.
        while (shift < 0) {
            shift += background.width;
        }
        shift = shift % background.width;
        // Tiles start at -shift, so the first column hangs partly off the left edge, and columns
        // and rows go on until the canvas is covered.
        for (float x = -shift; x < canvasWidth; x += background.width) {
            for (int y = 0; y < canvasHeight; y += background.height) {
                background.drawAtPoint(gl, x, y);
            }
        }
    }

    public static void log(String message) {
        MoonUtil.log("WallpaperRenderer", message);
    }
}
