package com.dorvovex.moon.widget.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.dorvovex.moon.free.MoonPhases;
import com.dorvovex.moon.utility.Analytics;
import com.dorvovex.moon.widget.controller.WidgetController;
import com.dorvovex.moon.widget.vo.MoonInfoVO;

/**
 * Widget with the moon's azimuth and altitude for the last known location. While one is placed,
 * MoonInfoWorker keeps running every 10 seconds.
 */
public class WidgetProviderAzimuthAltitude extends AppWidgetProvider {

    public static String ACTION_CLICK = "AzimuthAltitudeWidgetClickAction";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        WidgetController controller = WidgetController.getInstance(context);

        // Shows the last stored moon info at once; the worker then posts fresh values.
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(WidgetController.MOON_INFO_NAME, null);
        if (json != null) {
            controller.widgetUpdateUtility.updateAzimuthAltitudeWidget(context, new Gson().fromJson(json, MoonInfoVO.class));
        }
        controller.startMoonInfoRequests();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (ACTION_CLICK.equals(intent.getAction())) {
            Intent launchIntent = new Intent(context, MoonPhases.class);
            launchIntent.setAction(MoonPhases.ACTION_NOW);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(launchIntent);
            Analytics.MyAnalyticEventInterface.getInstance(context).pushEvent(Analytics.EVENT_WIDGET_AZIMUTH_CLICKED, null);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Analytics.MyAnalyticEventInterface.getInstance(context).pushEvent(Analytics.EVENT_WIDGET_AZIMUTH_DELETED, null);
    }

    @Override
    public void onEnabled(Context context) {
        Analytics.MyAnalyticEventInterface.getInstance(context).pushEvent(Analytics.EVENT_WIDGET_AZIMUTH_ADDED, null);
    }

    @Override
    public void onDisabled(Context context) {
        // The last azimuth/altitude widget is gone: the 10 second updates stop.
        WidgetController.getInstance(context).stopMoonInfoRequests();
    }
}
