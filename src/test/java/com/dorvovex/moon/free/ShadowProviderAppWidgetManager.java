package com.dorvovex.moon.free;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Robolectric's AppWidgetManager drops updateAppWidget(ComponentName, RemoteViews), which
 * MoonWidget uses; Android gives the views to every placed widget of that provider, as here.
 */
@Implements(AppWidgetManager.class)
public class ShadowProviderAppWidgetManager extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Gives the views to every id placed for this provider; with none placed, nothing changes.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
