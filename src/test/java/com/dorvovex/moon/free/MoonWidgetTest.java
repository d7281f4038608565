/*
 * Places a MoonWidget under Robolectric and checks, in one sequence on the same widget id, the
 * bitmap it shows, what its tap opens and its consent warning. A stored negative latitude must
 * make the widget show today's phase frame turned half round, compared pixel by pixel with the
 * frame loaded directly. The tap goes through the broadcast pending intent the widget registered,
 * and MoonWidget must answer it by starting MoonPhases with ACTION_NOW. Then consent is cleared on
 * the application singleton, and an ACTION_UPDATE broadcast must redraw the widget with its
 * warning visible.
 */
package com.dorvovex.moon.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowProviderAppWidgetManager.class)
public class MoonWidgetTest {

	@Test
	public void placedWidgetShowsTodaysFrameAndOpensTheMainScreenAtToday() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A southern latitude was stored by the main screen: the frame is turned upside down
		PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("latitude", -33.87f).commit();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(MoonWidget.class, R.layout.widget);
		View widget = widgets.getViewFor(id);

		Bitmap shown = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.widget_moon_image)).getDrawable()).getBitmap();
		// Same phase computation as the widget, at latitude and longitude 0, so both pick the same
		// frame index.
		int today = MoonView.getProgressFrame(Mooninfo.getPhaseInfo(new GregorianCalendar(), 0, 0).rawPhase);
		Bitmap frame = MoonUtil.loadImage(today, app, null);
		int w = frame.getWidth(), h = frame.getHeight();
		assertEquals(w, shown.getWidth());
		// Pixel (x, y) of the plain frame must sit at (w - 1 - x, h - 1 - y) in the shown one, a
		// half turn. For a 100 by 100 frame, (0, 0) maps to (99, 99).
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				assertEquals(frame.getPixel(x, y), shown.getPixel(w - 1 - x, h - 1 - y));
			}
		}
		// Before consent is cleared the warning view is hidden.
		assertEquals(View.GONE, widget.findViewById(R.id.warning).getVisibility());

		// The tap: the widget's pending intent comes back to MoonWidget, which opens the main screen
		PendingIntent.getBroadcast(app, 0, new Intent(app, MoonWidget.class).setAction(MoonWidget.ACTION_CLICK),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE).send();
		// Idling the main looper delivers the broadcast, so the activity has been started before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MoonPhases.class.getName(), started.getComponent().getClassName());
		assertEquals(MoonPhases.ACTION_NOW, started.getAction());

		// Consent refused: MoonWidgetUpdateAction redraws it with the warning
		MoonApplication.INSTANCE.cmpServerConsentAccepted = false;
		// The update is sent to MoonWidget by explicit component. The new views replace the old
		// ones, which is why getViewFor is called again below.
		app.sendBroadcast(new Intent(app, MoonWidget.class).setAction(MoonWidget.ACTION_UPDATE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.warning).getVisibility());
	}
}
