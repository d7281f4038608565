/*
 * Extends ScrollView with one optional listener, called from onScrollChanged whenever a scroll
 * leaves the visible bottom edge at or past the bottom of the first child.
 */
package com.pelmelix.surveysystemlibrary.tnssurvey;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when it has been scrolled to the bottom of its content.
 */
public class TNSScrollView extends ScrollView {

    public interface OnBottomReachedListener {
        void onBottomReached();
    }

    private OnBottomReachedListener listener;

    public TNSScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // t is the new scroll top, so t + getHeight() is the lowest visible point; a 1000 px child
        // in a 400 px view fires from t = 600, and again on each later change there.
        if (listener != null && getChildCount() > 0 && t + getHeight() >= getChildAt(0).getBottom()) {
            listener.onBottomReached();
        }
    }
}
