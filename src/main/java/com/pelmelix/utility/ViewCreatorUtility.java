/*
 * Builds button and progress-bar drawables in code from color resource ids and corner radii.
 * Gradient shapes are the base piece: state lists pair a pressed-or-focused shape with a normal
 * one. createBackgroundDrawable tries the ripple builder in ViewCreatorUtilityLollipop through
 * reflection and returns a state list when that call fails. Stroke overloads mirror the plain ones
 * and pass width and stroke color down to each shape, and every call builds new drawables.
 */
package com.pelmelix.utility;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.widget.ProgressBar;

import java.lang.reflect.Method;

/**
 * Creates drawables and styles views in code instead of through XML resources.
 */

public class ViewCreatorUtility {
    /**
     * Fills the shape with one solid color resolved from colorRes; setCornerRadii takes an x and y
     * radius per corner, eight values running top-left, top-right, bottom-right, bottom-left.
     */
    public static GradientDrawable createGradientDrawable(Resources resources, int colorRes,
                                                          float[] radius) {
        GradientDrawable shape = new GradientDrawable();

        shape.setColor(resources.getColor(colorRes));
        shape.setCornerRadii(radius);

        return shape;
    }

    public static GradientDrawable createGradientDrawable(Resources resources, int colorRes,
                                                          float[] radius, int strokeWidth,
                                                          int strokeColorRes) {
        GradientDrawable shape = createGradientDrawable(resources, colorRes, radius);

        // Adds an outline strokeWidth pixels wide in the stroke color around the fill.
        shape.setStroke(strokeWidth, resources.getColor(strokeColorRes));

        return shape;
    }

    /**
     * Both shapes share the radii, so only the fill color changes when pressed or focused.
     */
    public static StateListDrawable createStateListDrawable(Resources resources, int normalColorRes,
                                                            int pressedColorRes, float[] radius) {
        GradientDrawable shape = createGradientDrawable(resources, normalColorRes, radius);
        GradientDrawable focusedShape = createGradientDrawable(resources, pressedColorRes, radius);

        return addDrawablesToStateList(focusedShape, shape);
    }

    public static StateListDrawable createStateListDrawable(Resources resources, int normalColorRes,
                                                            int pressedColorRes, float[] radius,
                                                            int strokeWidth, int strokeColorRes) {
        GradientDrawable shape = createGradientDrawable(resources, normalColorRes, radius,
                strokeWidth, strokeColorRes);
        GradientDrawable focusedShape = createGradientDrawable(resources, pressedColorRes, radius,
                strokeWidth, strokeColorRes);

        return addDrawablesToStateList(focusedShape, shape);
    }

    /**
     * Order matters: a StateListDrawable uses the first entry whose states match, and the empty
     * set matches every state, so the default shape must come last or the pressed and focused
     * entries would never show.
     */
    private static StateListDrawable addDrawablesToStateList(Drawable focusedShape, Drawable shape) {
        StateListDrawable states = new StateListDrawable();

        states.addState(new int[]{android.R.attr.state_pressed}, focusedShape);
        states.addState(new int[]{android.R.attr.state_focused}, focusedShape);
        states.addState(new int[]{}, shape);

        return states;
    }

    /**
     * Delegates with pressedColorRes repeated, so it fills the rippleColorRes slot of the
     * six-argument overload and this method's rippleColorRes fills the maskRes slot.
     */
    public static Drawable createBackgroundDrawable(Resources resources, int normalColorRes,
                                                    int pressedColorRes, int rippleColorRes,
                                                    float radii[]) {
        return createBackgroundDrawable(resources, normalColorRes, pressedColorRes,
                pressedColorRes, rippleColorRes, radii);
    }

    public static Drawable createBackgroundDrawable(Resources resources, int normalColorRes,
                                                    int pressedColorRes, int rippleColorRes,
                                                    float radii[], int strokeWidth,
                                                    int strokeColorRes) {
        return createBackgroundDrawable(resources, normalColorRes, pressedColorRes,
                pressedColorRes, rippleColorRes, radii, strokeWidth, strokeColorRes);
    }

    public static Drawable createBackgroundDrawable(Resources resources, int normalColorRes, int pressedColorRes, int rippleColorRes, int maskRes, float[] radii) {
        try {
            // Loaded by reflection; falls back to a state list when ripples are unavailable
            Class lollipopClass = Class.forName("com.pelmelix.utility.ViewCreatorUtilityLollipop");
            // getMethod needs the exact parameter types of the target; invoke gets null as its
            // target because the method is static.
            Method createShapeMethod = lollipopClass.getMethod(
                    "createRippleDrawable", Resources.class, int.class, int.class, int.class, float[].class);
            return (Drawable) createShapeMethod.invoke(null, resources, normalColorRes,
                    rippleColorRes, maskRes, radii);
        } catch (Exception exception) {
            // Any Exception from loading the class, finding the method or running it is only
            // printed, so the caller still receives a drawable.
            exception.printStackTrace();
        }
        // The fallback uses only the normal and pressed colors; rippleColorRes and maskRes play no
        // part on this path.
        return createStateListDrawable(resources, normalColorRes, pressedColorRes, radii);
    }

    public static Drawable createBackgroundDrawable(Resources resources, int normalColorRes, int pressedColorRes, int rippleColorRes,
                                                    int maskRes, float[] radii, int strokeWidth, int strokeColorRes) {
        try {
            // Loaded by reflection; falls back to a state list when ripples are unavailable
            Class lollipopClass = Class.forName("com.pelmelix.utility.ViewCreatorUtilityLollipop");
            Method createShapeMethod = lollipopClass.getMethod(
                    "createRippleDrawable", Resources.class, int.class, int.class, int.class, float[].class,
                    int.class, int.class);
            return (Drawable) createShapeMethod.invoke(null, resources, normalColorRes,
                    rippleColorRes, maskRes, radii, strokeWidth, strokeColorRes);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return createStateListDrawable(resources, normalColorRes, pressedColorRes, radii, strokeWidth, strokeColorRes);
    }

    public static ProgressBar styleProgressBar(Resources resources, ProgressBar progressBar, int colorRes, int backgroundcolorRes, float[] radii) {
        // radii needs eight values, one per corner coordinate, as RoundRectShape requires.
        ShapeDrawable progressShape = new ShapeDrawable(new RoundRectShape(radii, null, null));
        progressShape.getPaint().setColor(resources.getColor(colorRes));
        // Gravity.LEFT with HORIZONTAL makes the ClipDrawable reveal the shape from the left edge
        // in proportion to its level, which the progress bar sets from its progress; the same
        // progressBar is returned afterward.
        progressBar.setProgressDrawable(new ClipDrawable(progressShape, Gravity.LEFT, ClipDrawable.HORIZONTAL));

        Drawable backgroundDrawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        ((ShapeDrawable) backgroundDrawable).getPaint().setColor(resources.getColor(backgroundcolorRes));
        progressBar.setBackgroundDrawable(backgroundDrawable);

        return progressBar;
    }

    /**
     * Frames are added in array order, each shown for duration[i] milliseconds, so duration needs
     * at least as many entries as drawables; the animation is returned unstarted.
     */
    public static AnimationDrawable createAnimationList(Drawable[] drawables, int[] duration) {
        AnimationDrawable animationDrawable = new AnimationDrawable();

        for (int i = 0; i < drawables.length; i++) {
            animationDrawable.addFrame(drawables[i], duration[i]);
        }

        return animationDrawable;
    }
}
