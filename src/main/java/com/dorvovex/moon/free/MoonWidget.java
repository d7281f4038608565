/*
 * Home-screen widget that shows the moon frame for the current moment and opens the app on tap.
 * updateWidget builds one RemoteViews with the image, a consent warning and a click broadcast, and
 * applies it to every instance of this provider. It runs on system update requests and on the
 * custom ACTION_UPDATE broadcast. Taps come back to onReceive as ACTION_CLICK, which launches
 * MoonPhases; adding, tapping and deleting are reported to analytics.
 */
package com.dorvovex.moon.free;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.dorvovex.moon.utility.Analytics;

import java.util.GregorianCalendar;

public class MoonWidget extends AppWidgetProvider {
    
    public static String ACTION_CLICK = "MoonWidgetClickAction";
    public static String ACTION_UPDATE = "MoonWidgetUpdateAction";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        
        updateWidget(context);
    }
    
    /**
     * Uses the same progress-to-frame mapping as MoonView, so the widget and app show the same
     * frame. The bitmap is loaded without the view's shared options and is not cached, and it is
     * turned 180 degrees when the rotation setting is on.
     */
    private Bitmap getImage(Context context){
        boolean rotate = MoonUtil.isRotated(context);
        final int frameId = MoonView.getProgressFrame(Mooninfo.getPhaseInfo(new GregorianCalendar(), 0, 0).rawPhase);
        Bitmap image = MoonUtil.loadImage(frameId, context, null);
        if(rotate){
            image = MoonUtil.rotateBitmap(image, 180);
        }
        return image;
    }
    
    private void updateWidget(Context context){
        // Updates are addressed by provider component, so all placed instances get the same views
        // whatever ids onUpdate received.
        ComponentName component_name = new ComponentName(context, MoonWidget.class);
        RemoteViews remote_views = new RemoteViews(context.getPackageName(), R.layout.widget);
        
        Bitmap image = getImage(context);
        // If the image cannot be loaded, the widget keeps its previous content.
        if(image == null){
            return;
        }
        
        remote_views.setImageViewBitmap(R.id.widget_moon_image, image);
        // The warning is visible only when consent is explicitly false; null counts as
        // accepted. Both cases are set: the home screen reapplies an update to the views it shows.
        if (MoonApplication.INSTANCE.cmpServerConsentAccepted == null || MoonApplication.INSTANCE.cmpServerConsentAccepted==true) {
            remote_views.setViewVisibility(R.id.warning, View.GONE);
        } else {
            remote_views.setViewVisibility(R.id.warning, View.VISIBLE);
        }
        
        // Explicit intent back to this provider. With request code 0 and an identical intent, each
        // update reuses the same PendingIntent, which is immutable since nothing fills it in.
        Intent intent = new Intent(context, MoonWidget.class);
        intent.setAction(ACTION_CLICK);
        PendingIntent pending_intent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        remote_views.setOnClickPendingIntent(R.id.widget_layout, pending_intent);
        
        AppWidgetManager app_widget_manager = AppWidgetManager.getInstance(context);
        app_widget_manager.updateAppWidget(component_name, remote_views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        
        // getAction() can be null for some broadcasts, so the constant is compared with it.
        if(ACTION_CLICK.equals(intent.getAction())){
            Intent launch_intent = new Intent(context, MoonPhases.class);
            launch_intent.setAction(MoonPhases.ACTION_NOW);
            // NEW_TASK is required to start an activity from a receiver context; SINGLE_TOP hands
            // the intent to a MoonPhases already on top instead of stacking another.
            launch_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(launch_intent);
            Analytics.MyAnalyticEventInterface.getInstance(context).pushEvent(Analytics.EVENT_WIDGET_MOON_CLICKED, null);
        }
        else if(ACTION_UPDATE.equals(intent.getAction())){
            updateWidget(context);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Analytics.MyAnalyticEventInterface.getInstance(context).pushEvent(Analytics.EVENT_WIDGET_MOON_DELETED, null);
    }
    @Override
    public void onEnabled(Context context) {
        Analytics.MyAnalyticEventInterface.getInstance(context).pushEvent(Analytics.EVENT_WIDGET_MOON_ADDED, null);
    }
}
