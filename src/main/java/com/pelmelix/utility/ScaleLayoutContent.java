package com.pelmelix.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * <h1>Scale Layout Content</h1>
 * Scales a view and all its content by a ratio relative to a reference screen size.
 * This is used to keep XML layouts usable on screen sizes they were not designed on.
 * <p/>
 * <h2>How to use:</h2>
 * <ul>
 * <li>Build your application having it look good on the device you are developing
 * on.
 * <li>Find a device with a significantly different screen size to test on
 * <li>See if the layout is too small to read or too cluttered to use as is.
 * <li>Call one of the scaleContents methods on the root view of the layout.
 * </ul>
 */
public class ScaleLayoutContent {
    /**
     * -1 marks the cache as unset; the first theme read is kept for the life of the process.
     */
    static int actionBarSize = -1;

    /**
     * Scales a view and all its content to the size of the reference screen
     *
     * @param context The current context
     * @param currentWindow The view to be scaled
     * @param exceptionsToScaleIds Variable length id list of views that are not to be scaled
     */
    public static void scaleContentWithDefault(Context context, View currentWindow, int... exceptionsToScaleIds) {
        if (currentWindow == null) {
            return;
        }
        Point cloneScreenDimensions = ScreenDimensionsUtil.getScreenDimensions(context);
        // The reference screen is 720x1280 portrait, matching the portrait-normalised dimensions
        // from ScreenDimensionsUtil.
        scaleContents(currentWindow, cloneScreenDimensions, new Point(720, 1280), exceptionsToScaleIds);
    }

    public static void scaleActionBarWithDefault(Context context, View actionBar, int... exceptionsToScaleIds) {
        float heightRatio;

        if (actionBar == null) {
            return;
        }

        Point cloneScreenDimensions = ScreenDimensionsUtil.getScreenDimensions(context);
        float overallSmallestRatio = getScaleRatio(cloneScreenDimensions, new Point(720, 1280));

        int actionBarPixelHeight = getActionBarHeightInPx(context);

        // Compare the action bar's share of the screen height to the reference share of 0.075
        float screenRatio = cloneScreenDimensions.y;
        // Example: a 112 px bar on a 1280 px screen gives 112/1280 = 0.0875, and 0.0875/0.075 ≈
        // 1.17.
        heightRatio = (((float) actionBarPixelHeight) / screenRatio) / .075f;

        // Both ratios multiply, so the bar follows screen size and its theme height relative to
        // the reference.
        scaleViewAndChildren(actionBar, overallSmallestRatio * heightRatio, exceptionsToScaleIds);
    }

    /**
     * Scales a view and all its content to the size of the reference screen
     *
     * @param currentWindow The view to be scaled
     * @param screenSize Dimensions of the current screen.
     * @param defaultScreenSize Dimensions of the reference screen that the content will be
     * scaled to match
     */
    public static void scaleContents(View currentWindow, Point screenSize, Point defaultScreenSize,
                                     int... exceptionsToScaleIds) {
        float scaleRatio = getScaleRatio(screenSize, defaultScreenSize);
        scaleViewAndChildren(currentWindow, scaleRatio, exceptionsToScaleIds);
    }

    /**
     * Scales a view and all its content to the size of the reference screen
     *
     * @param currentWindow The view to be scaled
     * @param referenceScreen View that the current ones will be scaled to match
     */
    public static void scaleContents(View currentWindow, View referenceScreen,
                                     int... exceptionsToScaleIds) {
        // Both views must already be laid out; a zero reference width or height makes the ratio
        // infinite or NaN.
        float widthScale = (float) currentWindow.getWidth() / (float) referenceScreen.getWidth();
        float heightScale = (float) currentWindow.getHeight() / (float) referenceScreen
                .getHeight();
        float smallestRatio = Math.min(widthScale, heightScale);

        scaleViewAndChildren(currentWindow, smallestRatio, exceptionsToScaleIds);
    }

    /**
     * Get the height in pixels of the action bar from the theme's actionBarSize attribute.
     * The value is cached after the first call.
     */
    public static int getActionBarHeightInPx(Context context) {
        // The cached value ignores the context passed in, so a different theme on a later call
        // gets the first result.
        if (actionBarSize != -1) {
            return actionBarSize;
        }

        TypedArray actionbarSizeTypedArray = context.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.actionBarSize
        });
        // If the attribute is absent the value is 0; 0 is cached because only -1 means unset.
        actionBarSize = (int) actionbarSizeTypedArray.getDimension(0, 0);//Get the action bar size
        actionbarSizeTypedArray.recycle();

        return actionBarSize;
    }

    /**
     * Get the standard ratio of the display to the current device
     */
    public static float getScaleRationWithDefault(Context context) {

        Point cloneScreenDimensions = ScreenDimensionsUtil.getScreenDimensions(context);

        return getScaleRatio(cloneScreenDimensions, new Point(720, 1280));
    }

    /**
     * Get the ratio of the current screen dimensions to the reference screen
     * dimensions. Returns the ratio of the current X dimension to the reference to the X
     * dimension or the ratio of the current Y dimension to the reference Y dimension,
     * whichever value is smaller.
     *
     * @param screenDimensions The dimensions of the current screen
     * @param referenceDimensions The dimensions of the reference screen to compare to.
     * @return The ratio of the environment to reference dimensions.
     */
    public static float getScaleRatio(Point screenDimensions, Point referenceDimensions) {
        float currentWidth = screenDimensions.x;
        float referenceWidth = referenceDimensions.x;
        float widthRatio = currentWidth / referenceWidth;

        float currentHeight = screenDimensions.y;
        float referenceHeight = referenceDimensions.y;
        float heightRatio = currentHeight / referenceHeight;

        // Uses the smaller ratio so content fits both axes. Example: 1080x1920 gives min(1.5, 1.5)
        // = 1.5; 480x960 gives min(0.667, 0.75) = 0.667.
        return Math.min(widthRatio, heightRatio);
    }

    /**
     * Recursively scales a view and all of its children by the specified overall ratio.
     *
     * @param currentWindow the current view to be scaled
     * @param smallestRatio the ratio or zoom needed to scale a view. A ratio below 1
     * will shrink the view, a ratio above 1 will enlarge the view.
     */
    public static void scaleViewAndChildren(View currentWindow, float smallestRatio,
                                            int... exceptionsToScaleIds) {
        // Skip views listed as exceptions
        for (int exceptionViewId : exceptionsToScaleIds) {
            // An excepted view is skipped along with its whole subtree.
            if (currentWindow.getId() == exceptionViewId) {
                return;
            }
        }

        ViewGroup.LayoutParams p = currentWindow.getLayoutParams();

        if (p != null) {
            // Only explicit pixel sizes are scaled; the negative sentinel values for fill, match
            // and wrap must not be multiplied.
            if (p.width != ViewGroup.LayoutParams.FILL_PARENT &&
                    p.width != ViewGroup.LayoutParams.MATCH_PARENT &&
                    p.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                // The int cast truncates, so repeated scaling of the same tree drifts and
                // compounds the ratio.
                p.width = (int) (p.width * smallestRatio);
            }
            if (p.height != ViewGroup.LayoutParams.FILL_PARENT &&
                    p.height != ViewGroup.LayoutParams.MATCH_PARENT &&
                    p.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                p.height = (int) (p.height * smallestRatio);
            }

            if (p instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) p;
                margins.leftMargin = (int) (margins.leftMargin * smallestRatio);
                margins.rightMargin = (int) (margins.rightMargin * smallestRatio);
                margins.topMargin = (int) (margins.topMargin * smallestRatio);
                margins.bottomMargin = (int) (margins.bottomMargin * smallestRatio);
            }

            // Setting the params again makes the view request a new layout with the changed
            // values.
            currentWindow.setLayoutParams(p);
        }
        currentWindow.setPadding((int) (currentWindow.getPaddingLeft() * smallestRatio), (int)
                (currentWindow.getPaddingTop() * smallestRatio), (int) (currentWindow
                .getPaddingRight() * smallestRatio), (int) (currentWindow.getPaddingBottom() * smallestRatio));
        currentWindow.setMinimumHeight((int) (currentWindow.getMinimumHeight() * smallestRatio));
        currentWindow.setMinimumWidth((int) (currentWindow.getMinimumWidth() * smallestRatio));

        if (currentWindow instanceof TextView) {
            TextView textView = (TextView) currentWindow;

            // getTextSize returns pixels, so the new size is set in PX to avoid a second density
            // conversion.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * smallestRatio);
        }

        if (currentWindow instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) currentWindow;
            for (int i = 0; i < vg.getChildCount(); i++) {
                scaleViewAndChildren(vg.getChildAt(i), smallestRatio, exceptionsToScaleIds);
            }
        }
    }
}
