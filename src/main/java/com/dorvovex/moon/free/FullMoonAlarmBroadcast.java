/*
 * Receives a broadcast and only stores the given Context, doing nothing with the intent.
 */
package com.dorvovex.moon.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FullMoonAlarmBroadcast extends BroadcastReceiver
{
	
	Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
	}
}
