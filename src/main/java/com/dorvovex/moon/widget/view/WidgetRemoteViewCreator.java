/*
 * Turns a MoonInfoVO into the RemoteViews of the two moon widgets. Both views take the phase image
 * from MoonUtil, which reads it from the context and not from the VO. Both also set a tap on the
 * root layout to send a broadcast with the widget's click action to its own provider, whose
 * onReceive handles it.
 */
package com.dorvovex.moon.widget.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dorvovex.moon.free.MoonUtil;
import com.dorvovex.moon.free.R;
import com.dorvovex.moon.widget.provider.WidgetProviderAzimuthAltitude;
import com.dorvovex.moon.widget.provider.WidgetProviderMoonRiseSet;
import com.dorvovex.moon.widget.vo.MoonInfoVO;

/**
 * Builds the RemoteViews of the rise/set and azimuth/altitude widgets from a MoonInfoVO.
 */
public class WidgetRemoteViewCreator {
    /**
     * Held for as long as this creator is; used for the package name, the resources, the phase
     * image and the click PendingIntents.
     */
    private Context context;

    public WidgetRemoteViewCreator(Context context) {
        this.context = context;
    }

    public RemoteViews createMoonRiseSetView(MoonInfoVO vo) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_moon_rise_set);
        views.setImageViewBitmap(R.id.img_moon_phase, MoonUtil.getImage(context));
        views.setTextViewText(R.id.tv_moon_phase, vo.moonPhase);
        views.setTextViewText(R.id.tv_moon_rise, vo.riseTimeStr);
        views.setTextViewText(R.id.tv_moon_set, vo.setTimeStr);
        views.setTextViewText(R.id.tv_date, vo.dateStr);
        views.setOnClickPendingIntent(R.id.widget_moon_rise_set_layout,
                getClickIntent(WidgetProviderMoonRiseSet.class, WidgetProviderMoonRiseSet.ACTION_CLICK));
        return views;
    }

    public RemoteViews createAzimuthAltitudeView(MoonInfoVO vo) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_azimuth_altitude);
        views.setImageViewBitmap(R.id.img_moon_phase, MoonUtil.getImage(context));
        // Whole degrees, cut down as in the rise/set notification.
        views.setTextViewText(R.id.tv_azimuth, String.format(context.getResources().getString(R.string.moon_direction), (int) vo.azimuth + "°"));
        // The int cast drops the fraction toward zero, so an altitude of -4.7 shows as "-4°" and
        // 123.9 as "123°"; the degree text is the argument to String.format, with the string
        // resource as the format.
        views.setTextViewText(R.id.tv_altitude, String.format(context.getResources().getString(R.string.altitude), (int) vo.altitude + "°"));
        views.setOnClickPendingIntent(R.id.widget_azimuth_altitude_layout,
                getClickIntent(WidgetProviderAzimuthAltitude.class, WidgetProviderAzimuthAltitude.ACTION_CLICK));
        return views;
    }

    /**
     * A click goes to the widget's own provider, which records it and opens the main screen.
     */
    private PendingIntent getClickIntent(Class<?> provider, String action) {
        Intent intent = new Intent(context, provider);
        intent.setAction(action);
        // PendingIntents with the same component, action and request code are one and the same, so
        // all placed widgets of one kind share this one. FLAG_IMMUTABLE stops the holder from
        // filling in or changing the intent.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
