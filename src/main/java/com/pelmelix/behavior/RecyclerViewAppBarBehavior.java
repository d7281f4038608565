/*
 * Extends the app bar's fling handling for RecyclerView children in a CoordinatorLayout. On the
 * first fling from a RecyclerView, it attaches a scroll listener that sums the list's vertical
 * scroll and keeps the latest fling velocity. While that sum is above zero, the fling goes to the
 * base behavior marked as consumed. Once the list scrolls back to its starting point outside a
 * drag, the listener calls onNestedFling again with the stored velocity and consumed false.
 */
package com.pelmelix.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public final class RecyclerViewAppBarBehavior extends AppBarLayout.Behavior {

    /**
     * One listener per RecyclerView, added on its first fling; an entry goes when its
     * RecyclerView is no longer used.
     */
    private Map<RecyclerView, RecyclerViewScrollListener> scrollListeners = new WeakHashMap<>();

    public RecyclerViewAppBarBehavior() {

    }

    public RecyclerViewAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(final CoordinatorLayout coordinatorLayout, final AppBarLayout child,
                                 View target, float velocityX, float velocityY, boolean consumed) {
        if(target instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) target;
            // One listener is created and attached per RecyclerView; later flings reuse it and
            // only refresh its velocity.
            if(scrollListeners.get(recyclerView) == null) {
                RecyclerViewScrollListener recyclerViewScrollListener = new RecyclerViewScrollListener(coordinatorLayout, child, this);
                scrollListeners.put(recyclerView, recyclerViewScrollListener);
                recyclerView.addOnScrollListener(recyclerViewScrollListener);
            }

            scrollListeners.get(recyclerView).setVelocity(velocityY);
            // The caller's consumed value is replaced: it is true while the list sits below where
            // it was when the listener was attached, and false otherwise.
            consumed = scrollListeners.get(recyclerView).getScrollY() > 0;
        }

        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    /**
     * Holds the layout, app bar and behavior weakly, so the RecyclerView that keeps this listener
     * does not keep them alive.
     */
    private static class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {
        private WeakReference<CoordinatorLayout> coordinatorLayoutRef;
        private WeakReference<AppBarLayout> childRef;
        private WeakReference<RecyclerViewAppBarBehavior> behaviorRef;
        /**
         * Sum of dy since the listener was attached, not the list's absolute offset, so it starts
         * at 0 even if the list was already scrolled.
         */
        private int scrollY;
        private float velocity;
        private boolean dragging;

        public RecyclerViewScrollListener(CoordinatorLayout coordinatorLayout, AppBarLayout child, RecyclerViewAppBarBehavior behavior) {
            this.coordinatorLayoutRef = new WeakReference<>(coordinatorLayout);
            this.childRef = new WeakReference<>(child);
            this.behaviorRef = new WeakReference<>(behavior);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only a finger drag counts; settling after a fling and idle both clear the flag.
            dragging = newState == RecyclerView.SCROLL_STATE_DRAGGING;
        }

        public void setVelocity(float velocityY) {
            velocity = velocityY;
        }

        public int getScrollY() {
            return scrollY;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Example: after a fling with velocity -3000 from scrollY 500, callbacks adding dy up
            // to -500 bring scrollY to 0. From then on, each callback outside a drag calls
            // onNestedFling(..., 0, -3000, false).
            scrollY += dy;
            if(scrollY <= 0 && !dragging) {
                // Skipped once any of the weakly held objects has been collected.
                if(childRef.get() != null && coordinatorLayoutRef.get() != null && behaviorRef.get() != null) {
                    behaviorRef.get().onNestedFling(coordinatorLayoutRef.get(), childRef.get(), recyclerView, 0, velocity, false);
                }
            }
        }
    }
}
