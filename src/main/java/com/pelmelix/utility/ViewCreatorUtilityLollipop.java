/*
 * Builds RippleDrawables for ViewCreatorUtility, which finds these static methods only through
 * reflection by name and exact parameter types, so changing a signature sends callers to their
 * state-list fallback without any compile error.
 */
package com.pelmelix.utility;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;

public class ViewCreatorUtilityLollipop {
    public static Drawable createRippleDrawable(Resources resources, int normalColorRes,
                                                int rippleColorRes, int maskRes, float[] radii) {
        // One empty state set matches every state, so the ripple uses a single color whatever the
        // view state.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[]{
                        resources.getColor(rippleColorRes)
                }
        );
        // The gradient shape is the visible content, and the drawable loaded from maskRes limits
        // where the ripple is drawn.
        return new RippleDrawable(
                colorStateList,
                ViewCreatorUtility.createGradientDrawable(resources, normalColorRes, radii),
                resources.getDrawable(maskRes)
        );
    }

    public static Drawable createRippleDrawable(Resources resources, int normalColorRes,
                                                int rippleColorRes, int maskRes, float[] radii,
                                                int strokeWidth, int strokeColorRes) {
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[]{
                        resources.getColor(rippleColorRes)
                }
        );
        return new RippleDrawable(
                colorStateList,
                ViewCreatorUtility.createGradientDrawable(resources, normalColorRes, radii, strokeWidth, strokeColorRes),
                resources.getDrawable(maskRes)
        );
    }
}
