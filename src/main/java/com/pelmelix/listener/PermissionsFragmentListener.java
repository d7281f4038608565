/*
 * Single-method callback whose implementor receives the Bundle given to openPermissionsFragment.
 */
package com.pelmelix.listener;

import android.os.Bundle;

public interface PermissionsFragmentListener {
    void openPermissionsFragment(Bundle args);
}
