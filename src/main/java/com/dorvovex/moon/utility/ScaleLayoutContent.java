/*
 * Resizes an inflated view tree by one factor so layouts designed for a 720x1280 screen fit the
 * device. Each public entry point derives a factor and hands it to scaleViewAndChildren. The
 * factor comes from the screen size, from two views' sizes, or from the screen size adjusted by
 * the theme's action bar height. scaleViewAndChildren walks the tree depth first and multiplies
 * fixed sizes, margins, padding, minimum sizes and text sizes in place. The action bar height is
 * looked up once and kept in a static field that every caller shares.
 */
package com.dorvovex.moon.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmelix.utility.ScreenDimensionsUtil;

public class ScaleLayoutContent {

    /**
     * Action bar height in pixels, or -1 until getActionBarHeightInPx first reads it; after that
     * the value holds for the rest of the process, whichever context asks.
     */
    static int actionBarSize = -1;

    /**
     * Scales the content from the target resolution "720x1280" to the device resolution.
     * @param activity context used to read the screen dimensions
     * @param parent root view to scale
     */
    public static void scaleContentWithDefault(Context activity, View parent){
        if(parent == null){
            return;
        }

        Point deviceResolution = ScreenDimensionsUtil.getScreenDimensions(activity);
        Point targetResolution = new Point(720,1280);
        scaleContents(parent, deviceResolution,targetResolution);
    }

    /**
     * Scales the action bar from the target resolution "720x1280", corrected by the ratio of the
     * action bar height to 7.5% of the screen height.
     *
     * @param activity context used to read the screen dimensions and theme
     * @param parent root view to scale
     */
    public static void scaleActionBarWithDefault(Context activity, View parent){
        if(parent == null){
            return;
        }

        Point deviceResolution = ScreenDimensionsUtil.getScreenDimensions(activity);
        Point targetResolution = new Point(720,1280);
        float scaleRatio = getScaleRatio(deviceResolution,targetResolution);

        // Ratio of the action bar to 7.5% of the screen height; e.g. a 168 px bar on a 1080x2400
        // screen gives 168/2400/0.075 ≈ 0.933, so the base factor 1.5 becomes 1.4.
        float heightCorrection = getActionBarHeightInPx(activity) / (float) ScreenDimensionsUtil.getScreenDimensions(activity).y / 0.075f;
        scaleViewAndChildren(parent, scaleRatio*heightCorrection);
    }

    public static void scaleContents(View parent, Point deviceResolution, Point targetResolution){
        float scaleRatio = getScaleRatio(deviceResolution,targetResolution);
        scaleViewAndChildren(parent, scaleRatio);
    }

    public static void scaleContents(View parent, View target){
        // Fits the target inside the parent by taking the smaller axis ratio; both views must
        // already be laid out, since getWidth and getHeight are zero before layout.
        float scaleRatio = Math.min((float)parent.getWidth()/target.getWidth(), (float)parent.getHeight()/target.getHeight());
        scaleViewAndChildren(parent, scaleRatio);
    }

    public static int getActionBarHeightInPx(Context activity){
        // cached after the first lookup
        if(actionBarSize != -1){
            return actionBarSize;
        }
        int actionBarSize = 0;
        TypedArray styledAttributes = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // getDimension returns pixels as a float and falls back to 0 when the theme lacks the
        // attribute; the cast truncates.
        actionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        // A result of 0 is cached too, since only -1 marks the lookup as not yet done.
        ScaleLayoutContent.actionBarSize = actionBarSize;
        return actionBarSize;
    }

    public static float getScaleRationWithDefault(Context activity){
        Point deviceResolution = ScreenDimensionsUtil.getScreenDimensions(activity);
        Point targetResolution = new Point(720,1280);
        return getScaleRatio(deviceResolution,targetResolution);
    }

    public static float getScaleRatio(Point deviceResolution, Point targetResolution){
        // Takes the smaller ratio so content keeps its aspect and fits both axes: 1080x2400
        // against 720x1280 gives min(1.5, 1.875) = 1.5.
        return Math.min((float) deviceResolution.x/targetResolution.x, (float) deviceResolution.y/targetResolution.y);
    }

    /**
     * Scales in place and is not idempotent: running it twice on the same tree multiplies every
     * size by the factor twice.
     */
    public static void scaleViewAndChildren(View root, float scaleFactor) {
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();

        if(layoutParams != null) {

            // MATCH_PARENT (same value as FILL_PARENT) and WRAP_CONTENT are negative flags, not
            // sizes, so they are left alone; fixed sizes are multiplied and truncated to int, e.g.
            // 101 px at 1.5 becomes 151.
            if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.width != ViewGroup.LayoutParams.FILL_PARENT
                    && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                layoutParams.width *= scaleFactor;
            }
            if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.height != ViewGroup.LayoutParams.FILL_PARENT
                    && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                layoutParams.height *= scaleFactor;
            }

            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin *= scaleFactor;
                ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin *= scaleFactor;
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin *= scaleFactor;
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin *= scaleFactor;
            }
            // Reassigning the params makes the view request a new layout with the changed values.
            root.setLayoutParams(layoutParams);
        }

        root.setPadding(
                (int)(root.getPaddingLeft()*scaleFactor),
                (int)(root.getPaddingTop()*scaleFactor),
                (int)(root.getPaddingRight()*scaleFactor),
                (int)(root.getPaddingBottom()*scaleFactor));

        root.setMinimumHeight((int)(root.getMinimumHeight()*scaleFactor));
        root.setMinimumWidth((int)(root.getMinimumWidth()*scaleFactor));


        // getTextSize is already in pixels, so the size is set back in px units to avoid applying
        // density scaling a second time.
        if (root instanceof TextView) {
            ((TextView) root).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) root).getTextSize() * scaleFactor);
        }



        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleViewAndChildren(group.getChildAt(i), scaleFactor);
            }
        }
    }
}
