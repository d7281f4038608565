/*
 * Callback that receives a scroll change as the new and previous x and y.
 */
package com.pelmelix.utility.listener;

public interface ScrollViewListener {

    void onScrollChanged(int x, int y, int oldX, int oldY);
}
