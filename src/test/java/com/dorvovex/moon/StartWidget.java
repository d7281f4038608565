/*
 * Robolectric test that places one widget of a chosen provider, then prints and draws it. It first
 * replaces WorkManager with one that runs work synchronously, fakes a location fix and grants
 * location and notification permission. It then reads the provider's initialLayout from its
 * appwidget-provider XML, creates the widget through ShadowAppWidgetManager, which calls the
 * provider's update, and runs the main looper for a second. Last it prints the widget's text and,
 * when posted, notification 1000's expanded view, and writes the widget drawn at 250 x 110 dp.
 */
package com.dorvovex.moon;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.dorvovex.moon.free.MoonWidget;
import com.dorvovex.moon.free.ShadowProviderAppWidgetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

/**
 * Places a home-screen widget under Robolectric as Android does (see the README): the provider
 * from the manifest (-Dstart.widget=CLASS, default free.MoonWidget) gets APPWIDGET_UPDATE with
 * the new widget's id, with a last known location (-Dstart.location=LAT,LON, default Sydney) and
 * location permission granted. Prints the widget's text and the ongoing rise/set notification's,
 * and writes a screenshot of the widget (-Dstart.screenshot=FILE, default target/widget.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowProviderAppWidgetManager.class)
public class StartWidget {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The manifest's WorkManager initializer is a content provider, which Robolectric does not
		// start: work runs at once on this thread, its database in memory
		Configuration configuration = new Configuration.Builder().setExecutor(new SynchronousExecutor())
				.setTaskExecutor(new SynchronousExecutor()).setDefaultProcessName(app.getPackageName()).build();
		// setDelegate makes WorkManager.getInstance return this instance, so work that the widget
		// enqueues runs here.
		WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
		// The value must contain a comma, as latLon[1] is read below; "48.85,2.35" gives latitude
		// 48.85 and longitude 2.35.
		String[] latLon = System.getProperty("start.location", "-33.8688,151.2093").split(",");
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(Double.parseDouble(latLon[0]));
		location.setLongitude(Double.parseDouble(latLon[1]));
		// Without this the fix's time would stay 0, the epoch.
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

		Class<? extends AppWidgetProvider> provider = Class.forName(System.getProperty("start.widget", MoonWidget.class.getName()))
				.asSubclass(AppWidgetProvider.class);
		// The receiver's meta-data under android.appwidget.provider holds the resource id of its
		// widget XML; a provider not declared in the manifest has no receiver info and this
		// throws.
		int info = app.getPackageManager().getReceiverInfo(new ComponentName(app, provider), PackageManager.GET_META_DATA)
				.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		int layout = 0;
		XmlResourceParser parser = app.getResources().getXml(info);
		// Steps through the widget XML until a tag yields android:initialLayout; where the
		// attribute is absent the default 0 keeps the loop going, and if no tag has it layout ends
		// as 0.
		while (layout == 0 && parser.next() != XmlResourceParser.END_DOCUMENT) {
			layout = parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
		}
		System.out.println("Placing " + provider.getName());
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// createWidget inflates the layout for a new widget id and calls the provider's onUpdate
		// with it.
		int id = widgets.createWidget(provider, layout);
		// Runs the tasks posted during the update, and delayed ones falling due within a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		View widget = widgets.getViewFor(id);
		System.out.println("Widget text:");
		StartApp.printText(widget);
		// null when no notification with this id was posted, and then that section is skipped.
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1000);
		if (notification != null) {
			System.out.println("Rise/set notification (channel " + notification.getChannelId() + "):");
			// bigContentView is the expanded custom RemoteViews; apply inflates it into a View
			// that printText can walk.
			StartApp.printText(notification.bigContentView.apply(app, null));
		}

		float density = app.getResources().getDisplayMetrics().density;
		// 250 x 110 dp in pixels: at density 2.625 that is 656 x 288 px, the fractions cut off;
		// EXACTLY forces that size whatever the layout asks for.
		widget.measure(View.MeasureSpec.makeMeasureSpec((int) (250 * density), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec((int) (110 * density), View.MeasureSpec.EXACTLY));
		widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.ARGB_8888);
		// Transparent parts of the widget come out as this opaque dark grey in the PNG rather than
		// as transparency.
		bitmap.eraseColor(0xFF303030);
		widget.draw(new Canvas(bitmap));
		StartApp.writeScreenshot(bitmap, "target/widget.png");
	}
}
