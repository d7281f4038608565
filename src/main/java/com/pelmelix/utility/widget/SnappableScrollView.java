/*
 * Horizontal scroll view that pages through a list of item views, one view-width per page.
 * setFeatureItems wraps the items in a single horizontal LinearLayout and installs a touch
 * listener and a gesture detector. A fast horizontal fling steps one item forward or back, while a
 * release without such a fling snaps to the nearest page computed from the scroll offset. Each
 * snap updates mActiveFeature and tells the registered listener the new index. Touch handling
 * exists only after setFeatureItems has run.
 */
package com.pelmelix.utility.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.pelmelix.utility.listener.SnappableScrollViewListener;

import java.util.ArrayList;

/**
 * 
 * An extension of HorizontalScrollView that allows "snap to grid" when the user
 * stops scrolling
 * 
 */
public class SnappableScrollView extends HorizontalScrollView {

    private ArrayList<View> mItems = null;
    private int mActiveFeature = 0;

    /**
     * A fling counts only if the finger travels more than 5 px horizontally and moves faster than
     * 300 px per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;
    private GestureDetector mGestureDetector;
    SnappableScrollViewListener mCallback = null;

    public SnappableScrollView(Context context) {
        super(context);
    }

    public SnappableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnappableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	public void setFeatureItems(ArrayList<View> items) {

        // A HorizontalScrollView can host only one direct child, so earlier content is removed and
        // repeated calls replace the items.
        removeAllViews();

		LinearLayout internalWrapper = new LinearLayout(getContext());
        internalWrapper.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
		addView(internalWrapper);

		mItems = items;

		for (int i = 0; i < items.size(); i++) {
            internalWrapper.addView(items.get(i));
		}
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A handled fling consumes the ACTION_UP, so the snap-to-nearest branch runs only
				// when no qualifying fling happened.
				if (mGestureDetector.onTouchEvent(event))
					return true;
				else {
					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

						int scrollX = SnappableScrollView.this.getScrollX();
						int featureWidth = v.getMeasuredWidth();
						// Rounds to the nearest page, one view width wide: with width 1000,
						// scrollX 1600 gives (1600+500)/1000 = 2 and scrolls to 2000, while
						// scrollX 1400 gives 1 and scrolls to 1000.
						mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
						int scrollTo = mActiveFeature * featureWidth;
						SnappableScrollView.this.smoothScrollTo(scrollTo, 0);
						if (mCallback != null) {
							mCallback.onSnapToPage(mActiveFeature);
						}
						// Consuming the release stops HorizontalScrollView from starting its own
						// fling after the snap has begun.
						return true;
					} else {
						// Other events are not consumed, so ordinary dragging is still handled by
						// HorizontalScrollView.
						return false;
					}
				}
			}

		});
		// The detector is created here rather than in the constructors, which is why touch
		// handling depends on setFeatureItems having run.
		mGestureDetector = new GestureDetector(new MyGestureDetector());
	}

	public void setSnappableScrollViewListener(SnappableScrollViewListener scrollViewListener) {
		mCallback = scrollViewListener;
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// A leftward finger movement advances to the next item; the index is clamped to
				// the last one, so with three items an index of 2 stays 2.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					final int featureWidth = getMeasuredWidth();
					mActiveFeature = (mActiveFeature < (mItems.size() - 1)) ? mActiveFeature + 1 :mItems.size() - 1;
					SnappableScrollView.this.smoothScrollTo(mActiveFeature * featureWidth, 0);
					if (mCallback != null) {
						mCallback.onSnapToPage(mActiveFeature);
					}
					return true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					final int featureWidth = getMeasuredWidth();
					// A rightward movement steps back one item, never below index 0.
					mActiveFeature = (mActiveFeature > 0) ? mActiveFeature - 1 :0;
					SnappableScrollView.this.smoothScrollTo(mActiveFeature * featureWidth, 0);
					if (mCallback != null) {
						mCallback.onSnapToPage(mActiveFeature);
					}
					return true;
				}
			} catch (Exception e) {
				// Any exception is logged and the fling is not consumed, so the release falls
				// through to the snap-to-nearest branch.
				Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
			}
			return false;
		}
	}
}
