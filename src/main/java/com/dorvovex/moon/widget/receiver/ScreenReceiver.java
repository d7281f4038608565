package com.dorvovex.moon.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvovex.moon.widget.controller.WidgetController;

/**
 * Refreshes the moon info when the screen turns on. Screen broadcasts reach only receivers
 * registered at run time.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored. Each screen-on asks for fresh moon info once.
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            WidgetController.getInstance(context).oneTimeMoonInfoRequest();
        }
    }
}
