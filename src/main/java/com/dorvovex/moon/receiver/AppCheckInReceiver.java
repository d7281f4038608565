/*
 * Broadcast receiver that runs the app's check-in through the MoonApplication singleton whenever
 * it receives an intent, whatever the intent holds.
 */
package com.dorvovex.moon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvovex.moon.free.MoonApplication;

public class AppCheckInReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MoonApplication.INSTANCE.appCheckIn();
    }

}
