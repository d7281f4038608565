/*
 * Reads the display size once and caches it in a shared static Point, stored portrait-first so y
 * is never smaller than x.
 */
package com.pelmelix.utilities;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class ScreenDimensionsUtil {

    public static Point screenDimensions = new Point(0, 0);

    /**
     * Returns the screen dimensions with the larger dimension being the Y.
     *
     * @return {@code Point} Point containing the screen dimensions.
     */
    public static Point getScreenDimensions(Context ctx) {

        // A zero in either coordinate means nothing is cached yet. Later calls return the same
        // Point instance, so a caller that changes it changes the cache.
        if (screenDimensions.x == 0 || screenDimensions.y == 0) {
            DisplayMetrics displaymetrics = ctx.getResources().getDisplayMetrics();

            int x = displaymetrics.widthPixels;
            int y = displaymetrics.heightPixels;



            Point point = new Point(x, y);

            // Example: a landscape 1920x1080 reading is stored as x=1080, y=1920.
            if (point.y < point.x){
                screenDimensions.y = point.x;
                screenDimensions.x = point.y;
            }
            else{
                screenDimensions.x = point.x;
                screenDimensions.y = point.y;
            }

        }

        return screenDimensions;
    }
}
