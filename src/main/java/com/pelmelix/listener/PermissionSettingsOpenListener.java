/*
 * Single-method callback that passes a Bundle of arguments to its implementor.
 */
package com.pelmelix.listener;

import android.os.Bundle;

public interface PermissionSettingsOpenListener {
    void settingsPageOpened(Bundle arguments);
}
