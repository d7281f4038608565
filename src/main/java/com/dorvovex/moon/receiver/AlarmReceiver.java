package com.dorvovex.moon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvovex.moon.utility.MoonPhaseAlertsUtility;

/**
 * Receives the alert alarm planned by MoonPhaseAlertsUtility: shows the alert of the "id" extra
 * and plans the alarm after it.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MoonPhaseAlertsUtility alertsUtility = MoonPhaseAlertsUtility.getInstance(context.getApplicationContext());
        if (alertsUtility == null)
            return;
        alertsUtility.setNotification(intent.getIntExtra("id", -1));
        alertsUtility.updateMoonPhaseAlertsAlarm();
    }
}
