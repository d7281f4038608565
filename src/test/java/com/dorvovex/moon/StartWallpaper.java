package com.dorvovex.moon;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.dorvovex.moon.free.Settings;
import com.dorvovex.moon.free.WallpaperHost;
import com.dorvovex.moon.free.WallpaperPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/**
 * Starts the live wallpaper under Robolectric the way Android does (see the README): binds the
 * service the manifest offers for the wallpaper action, attaches an engine to a 1080 x 1920
 * surface and draws a frame after the launcher has reported its page. -Dwallpaper.size
 * (small, medium, big, huge), -Dwallpaper.vertical (top, center, bottom), -Dwallpaper.caption=true,
 * -Dwallpaper.hemisphere=south set the preferences; -Dwallpaper.offset (0 to 1, the launcher's
 * page) and -Dwallpaper.preview=true as the system reports them. Prints where the moon and the
 * background tiles are drawn and writes the frame as a PNG (-Dstart.screenshot, default
 * target/wallpaper.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {WallpaperHost.PlainWallpaperManager.class, WallpaperHost.Textures.class})
public class StartWallpaper {

	private static final int W = 1080, H = 1920;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences.Editor prefs = app.getSharedPreferences(WallpaperPreferences.PREFERENCES_FILE, 0).edit();
		if (System.getProperty("wallpaper.size") != null) {
			prefs.putString(WallpaperPreferences.KEY_WALLPAPER_SIZE, System.getProperty("wallpaper.size"));
		}
		if (System.getProperty("wallpaper.vertical") != null) {
			prefs.putString(WallpaperPreferences.KEY_WALLPAPER_VERTICAL, System.getProperty("wallpaper.vertical"));
		}
		// This commit also writes the size and vertical values put above, since they share one
		// editor. Without -Dwallpaper.caption, getBoolean gives false, so the caption is turned
		// off, not left as stored.
		prefs.putBoolean(WallpaperPreferences.KEY_DISPLAY_PHASE, Boolean.getBoolean("wallpaper.caption")).commit();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(Settings.KEY_HEMISPHERE, System.getProperty("wallpaper.hemisphere", "auto")).commit();

		// Without -Dwallpaper.preview this is false, so the engine is attached as the home-screen
		// wallpaper.
		WallpaperService.Engine engine = WallpaperHost.attach(Boolean.getBoolean("wallpaper.preview"), W, H);
		WallpaperHost.Frame frame = new WallpaperHost.Frame(engine, W, H).draw();
		// A launcher with twice the screen's width: the middle page first, then the chosen one.
		float offset = Float.parseFloat(System.getProperty("wallpaper.offset", "0.5"));
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -W / 2, 0);
		// The pixel offset is the offset times the screen width, negated: 0.5 gives -540 and 1
		// gives -1080.
		engine.onOffsetsChanged(offset, 0, 0.25f, 0, -Math.round(W * offset), 0);
		frame.draw();

		for (RectF moon : frame.moon) {
			System.out.println("Moon: " + moon.width() + " x " + moon.height() + " px, centre x=" + moon.centerX()
					+ " y=" + moon.centerY() + " (from the bottom)");
		}
		// With no tiles drawn there is no first tile, and only the count 0 is printed.
		RectF tile = frame.background.isEmpty() ? null : frame.background.get(0);
		System.out.println("Background: " + frame.background.size() + " tiles"
				+ (tile == null ? "" : " of " + tile.width() + " x " + tile.height() + " px, first at x=" + tile.left));
		StartApp.writeScreenshot(frame.picture(), "target/wallpaper.png");
	}
}
