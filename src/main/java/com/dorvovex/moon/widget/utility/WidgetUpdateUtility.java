/*
 * Redraws all placed widgets of one kind. Each method asks AppWidgetManager for the ids of the
 * provider component that WidgetController names, and gives all of them one RemoteViews built from
 * the same MoonInfoVO by WidgetController's WidgetRemoteViewCreator.
 */
package com.dorvovex.moon.widget.utility;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.dorvovex.moon.widget.controller.WidgetController;
import com.dorvovex.moon.widget.vo.MoonInfoVO;

/**
 * Pushes new views to every placed rise/set or azimuth/altitude widget.
 */
public class WidgetUpdateUtility {

    public void updateMoonRiseSetWidget(Context context, MoonInfoVO vo) {
        WidgetController controller = WidgetController.getInstance(context);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // With no widget of this kind placed the id array is empty and nothing is redrawn;
        // otherwise every id gets the same views.
        manager.updateAppWidget(manager.getAppWidgetIds(controller.getMoonRiseSetComponentName()),
                controller.widgetRemoteViewCreator.createMoonRiseSetView(vo));
    }

    public void updateAzimuthAltitudeWidget(Context context, MoonInfoVO vo) {
        WidgetController controller = WidgetController.getInstance(context);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(manager.getAppWidgetIds(controller.getMoonAzimuthAltitudeComponentName()),
                controller.widgetRemoteViewCreator.createAzimuthAltitudeView(vo));
    }
}
