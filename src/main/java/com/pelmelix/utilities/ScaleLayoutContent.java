package com.pelmelix.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales a layout, designed for a 720x1280 phone, to the current screen by multiplying sizes,
 * margins, padding and text size.
 */
public class ScaleLayoutContent {

    /**
     * Cached action bar height in px; -1 means not yet read.
     */
    static int actionBarSize = -1;

    /**
     * This should be used with the root layout that contains all the rest of the layouts.
     * It will scale all the views by the pre-calculated factor based on the device's screen dimensions compared to the phone in the spec sheets.
     * Calling this more than once is not recommended, it will screw up your layout.
     *
     * @param ctx {@code Context} Activity context
     * @param contentView {@code View} The view that needs to be scaled. In most cases this is the entire layout.
     */
    public static void scaleContentWithDefault(Context ctx, View contentView) {
        if (contentView == null)
            return;

        Point screenDimensions = ScreenDimensionsUtil.getScreenDimensions(ctx);
        // Width and height of the phone the layout was designed for, portrait orientation.
        Point specPhoneDimensions = new Point(720, 1280);
        scaleContents(contentView, screenDimensions, specPhoneDimensions);
    }

    /**
     * This does the same thing as {@code scaleContentWithDefault}, but it also adjusts for the action bar height.
     * With this, use {@code getActionBarHeightInPx} to get the height to set the action bar to.
     *
     * @param ctx {@code Context} Activity context.
     * @param contentView {@code View} The view that needs to be scaled. In most cases this is the action bar title textView.
     */
    public static void scaleActionBarWithDefault(Context ctx, View contentView) {
        if (contentView == null)
            return;

        Point screenDimensions = ScreenDimensionsUtil.getScreenDimensions(ctx);
        Point specPhoneDimensions = new Point(720, 1280);

        float scale = getScaleRatio(screenDimensions, specPhoneDimensions);

        int actionBarHeight = getActionBarHeightInPx(ctx);
        // Fraction of the screen height taken by the action bar.
        float screenHeightPercent = ((float) actionBarHeight / (float) ScreenDimensionsUtil.getScreenDimensions(ctx).y); // the percentage the action bar takes of the screen
        // Relative to a 7.5% design share, e.g. a 168 px bar on a 1920 px screen is 8.75%, giving
        // a factor of about 1.17.
        float actionbarPercent = screenHeightPercent / 0.075f;

        float actualScale = scale * actionbarPercent;

        scaleViewAndChildren(contentView, actualScale);
    }

    /**
     * This will scale content based on the given dimensions.
     * Views that are scaled with these values below will have their dimensions positions grow or shrink by the ratio calculated below.
     * Calling this more than once is not recommended, it will screw up your layout.
     *
     * @param contentView {@code View} The view that needs to be scaled. In most cases this is the entire layout.
     * @param screenDimensions {@code Point} Screen dimensions so we know the devices current screen dimensions.
     * @param specPhoneDimensions {@code Point} Screen dimensions of the phone in the design script to calculate the ratio of the screens.
     */
    public static void scaleContents(View contentView, Point screenDimensions, Point specPhoneDimensions) {
        float scale = getScaleRatio(screenDimensions, specPhoneDimensions);
        scaleViewAndChildren(contentView, scale);
    }

    /**
     * This will scale the contents of a view by the smaller of its width and height ratios to another view.
     *
     * @param contentView {@code View} The view that needs to be scaled.
     * @param parentView {@code View} The view whose size the ratios are taken against.
     */
    public static void scaleContents(View contentView, View parentView) {

        // Zero parent width or height gives an infinite or NaN ratio; both views need to be
        // measured first.
        float scaleX = (float) contentView.getWidth() / (float) parentView.getWidth();
        float scaleY = (float) contentView.getHeight() / (float) parentView.getHeight();

        float ratio = Math.min(scaleX, scaleY);

        scaleViewAndChildren(contentView, ratio);

    }

    /**
     * Use this to get the height of the ActionBar in px.
     *
     * @param ctx {@code Context} Context of the activity.
     * @return {@code int} The height of the ActionBar in pixels.
     */
    public static int getActionBarHeightInPx(Context ctx){
        // Read once from the theme and cached for the process; a later theme change is not picked
        // up.
        if(actionBarSize == -1) {
            TypedArray styledAttributes = ctx.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            int actionBarHeight = (int) styledAttributes.getDimension(0, 0f);
            styledAttributes.recycle();
            actionBarSize = actionBarHeight;
        }

        return actionBarSize;
    }

    public static float getScaleRationWithDefault(Context ctx){
        Point screenDimensions = ScreenDimensionsUtil.getScreenDimensions(ctx);
        Point specPhoneDimensions = new Point(720, 1280);
        return getScaleRatio(screenDimensions, specPhoneDimensions);
    }

    /**
     * Uses the smaller ratio so content fits both axes, e.g. 1080x1920 against 720x1280 gives 1.5.
     */
    public static float getScaleRatio(Point screenDimensions, Point specPhoneDimensions){
        float scaleWidth = (float)screenDimensions.x / (float)specPhoneDimensions.x;
        float scaleheight = (float)screenDimensions.y / (float)specPhoneDimensions.y;
        return Math.min(scaleWidth, scaleheight);
    }

    /**
     * Scaling is multiplicative and in place, so calling it twice on the same view scales twice.
     */
    public static void scaleViewAndChildren(View view, float scale){

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {

            // Only explicit pixel sizes are scaled; the negative MATCH_PARENT and WRAP_CONTENT
            // markers must stay untouched.
            if (lp.width != ViewGroup.LayoutParams.MATCH_PARENT && lp.width != ViewGroup.LayoutParams.FILL_PARENT && lp.width != ViewGroup.LayoutParams.WRAP_CONTENT)
                lp.width = (int)((float)lp.width * scale);

            if (lp.height != ViewGroup.LayoutParams.MATCH_PARENT && lp.height != ViewGroup.LayoutParams.FILL_PARENT && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT)
                lp.height = (int)((float)lp.height * scale);

            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mrgParam = (ViewGroup.MarginLayoutParams) lp;
                mrgParam.leftMargin = (int)((float)mrgParam.leftMargin * scale);
                mrgParam.rightMargin = (int)((float)mrgParam.rightMargin * scale);
                mrgParam.topMargin = (int)((float)mrgParam.topMargin * scale);
                mrgParam.bottomMargin = (int)((float)mrgParam.bottomMargin * scale);
            }

            view.setLayoutParams(lp);
        }

        view.setPadding((int)((float)view.getPaddingLeft() * scale),
                (int)((float)view.getPaddingTop() * scale),
                (int)((float)view.getPaddingRight() * scale),
                (int)((float)view.getPaddingBottom() * scale));

        // getMinimumHeight and getMinimumWidth exist only from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            view.setMinimumHeight((int)((float)view.getMinimumHeight() * scale));
            view.setMinimumWidth((int)((float)view.getMinimumWidth() * scale));
        }

        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // getTextSize returns pixels, so the new size is set in px units too.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);
        }

        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            // Recurses into every child, so the whole subtree is scaled by the same factor.
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View currentChild = viewGroup.getChildAt(i);
                scaleViewAndChildren(currentChild, scale);
            }
        }
    }
}
