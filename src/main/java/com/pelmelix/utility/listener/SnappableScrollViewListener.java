/*
 * Callback told the zero-based item index that SnappableScrollView snaps to.
 */
package com.pelmelix.utility.listener;

public interface SnappableScrollViewListener {

    void onSnapToPage(int featurePosition);
}
