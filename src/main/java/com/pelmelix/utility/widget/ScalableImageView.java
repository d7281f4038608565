/*
 * Image view whose measurement keeps the drawable's aspect ratio along whichever dimension the
 * parent did not fix exactly.
 */
package com.pelmelix.utility.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 *
 * An extension of the image view class that sizes its non-exact dimension to
 * keep the aspect ratio of its drawable
 */
public class ScalableImageView extends AppCompatImageView{

    public ScalableImageView(Context context) {
        super(context);
    }

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Without a drawable the superclass measurement stands unchanged.
        if (null == getDrawable()) {
            return;
        }

        float imageWidth = getDrawable().getIntrinsicWidth();
        float imageHeight = getDrawable().getIntrinsicHeight();

        // Drawables without an intrinsic size report -1, so each dimension is clamped to 1 and the
        // ratio never divides by zero.
        if(imageWidth <= 0)
            imageWidth = 1;
        if(imageHeight <= 0)
            imageHeight = 1;

        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();

        float ratio = imageWidth / imageHeight;

        // Both AT_MOST and UNSPECIFIED count as not fixed; when both sides are fixed, or neither
        // is, the superclass measurement is kept.
        boolean widthUnspecified = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY;
        boolean heightUnspecified = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;

        // Width follows the fixed height: with height 200, top and bottom padding 10 each and a
        // 400x300 image (ratio 1.33), the content height 180 gives w = 240, plus the left and
        // right padding.
        if (widthUnspecified && !heightUnspecified) {
            int w = (int)(ratio * (parentHeight - getPaddingTop() - getPaddingBottom()));
            this.setMeasuredDimension(w + getPaddingLeft() + getPaddingRight(), parentHeight);
        } else if (!widthUnspecified && heightUnspecified) {
            // Height follows the fixed width: with width 300, no padding and ratio 1.5, h = 200.
            int h = (int)((parentWidth - getPaddingLeft() - getPaddingRight()) / ratio);
            this.setMeasuredDimension(parentWidth, h + getPaddingTop() + getPaddingBottom());
        }
    }
}
