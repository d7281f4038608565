/*
 * Callbacks a host implements to receive app selections, made by view or with extras, and requests
 * for an alert dialog.
 */
package com.pelmelix.utility.listener;

import android.os.Bundle;
import android.view.View;

public interface ReportsListener {

    public void onAppSelectedListener(int action, int appID, View v);

    public void onAppSelectedListener(int appID, Bundle extras);

    public void createAlertDialog(int title, int message);
}
