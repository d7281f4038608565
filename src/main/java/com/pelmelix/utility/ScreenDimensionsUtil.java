package com.pelmelix.utility;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * A class to get and cache the screen dimensions once set.
 */
public class ScreenDimensionsUtil {
    /**
     * 0 in either axis means not yet measured; the Point is shared and returned directly, so
     * callers changing it change the cache.
     */
    public static Point screenDimensions = new Point(0, 0);

    /**
     * Get the screen dimensions using the passed in context and cache them.
     * @param context The current context within the application.
     * @return The cached screen dimensions in portrait orientation
     */
    public static Point getScreenDimensions(Context context) {
        // TODO: Remember the navigation bar at the bottom and also the card on top when in landscape.
        // Also refresh on an orientation change
        if (screenDimensions.x == 0 || screenDimensions.y == 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            Point cloneScreenDimensions = new Point(width, height);
            // Swaps axes in landscape, so x is always the shorter side. Example: 1920x1080 is
            // stored as 1080x1920.
            if (cloneScreenDimensions.y < cloneScreenDimensions.x) {
                screenDimensions.y = cloneScreenDimensions.x;
                screenDimensions.x = cloneScreenDimensions.y;
            } else {
                screenDimensions.x = cloneScreenDimensions.x;
                screenDimensions.y = cloneScreenDimensions.y;
            }
        }
        return screenDimensions;
    }
}
