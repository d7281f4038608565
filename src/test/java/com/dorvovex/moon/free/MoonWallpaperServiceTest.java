package com.dorvovex.moon.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.dorvovex.moon.free.WallpaperHost.Frame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * Native graphics mode gives the bitmaps real pixels, so textures can be compared pixel for pixel;
 * both shadows come from WallpaperHost.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {WallpaperHost.PlainWallpaperManager.class, WallpaperHost.Textures.class})
public class MoonWallpaperServiceTest {

	// A portrait surface: the narrower side is the width, 1080, which sets the moon sizes below.
	private static final int W = 1080, H = 1920;

	private final Application app = RuntimeEnvironment.getApplication();

	private void prefs(String size, String vertical, boolean caption) {
		// commit writes synchronously, so the engine reads the new values on the next resume.
		app.getSharedPreferences(WallpaperPreferences.PREFERENCES_FILE, 0).edit()
				.putString(WallpaperPreferences.KEY_WALLPAPER_SIZE, size)
				.putString(WallpaperPreferences.KEY_WALLPAPER_VERTICAL, vertical)
				.putBoolean(WallpaperPreferences.KEY_DISPLAY_PHASE, caption).commit();
	}

	/** The rectangle of a sprite of size dim centred at (x, y), y up. */
	private static RectF square(float x, float y, float dim) {
		return new RectF(x - dim / 2, y - dim / 2, x + dim / 2, y + dim / 2);
	}

	private Bitmap todaysFrame() {
		// Today at latitude and longitude 0: the frame the engine is expected to load, for
		// comparing textures.
		return MoonUtil.loadImage(MoonView.getProgressFrame(Mooninfo.getPhaseInfo(new GregorianCalendar(), 0, 0).rawPhase), app, null);
	}

	/** Visibility lost and regained: GLSurfaceView then makes a new GL context. */
	private static Frame resume(WallpaperService.Engine engine) {
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		return new Frame(engine, W, H).draw();
	}

	/** How far the tiles moved, the shorter way round modulo the tile width. */
	private static float slide(Frame frame, float before) {
		int tile = frame.textures.get(1).getWidth();
		// Adding tile keeps Java's remainder non-negative, and the tile/2 shift puts the result in
		// [-64, 64) for a 128 px tile. A move of 270 gives (14 + 192) % 128 - 64 = 14; a move of
		// -20 gives 172 % 128 - 64 = -20.
		return ((frame.background.get(0).left - before) % tile + tile + tile / 2f) % tile - tile / 2f;
	}

	@Test
	public void engineDrawsTheBackgroundTilesAndTodaysMoonWhereThePreferencesSay() throws Exception {
		prefs("big", "bottom", false);
		Frame frame = new Frame(WallpaperHost.attach(false, W, H), W, H).draw();

		// pixel coordinates, y up
		assertEquals(0, frame.ortho[0], 0);
		assertEquals(W, frame.ortho[1], 0);
		assertEquals(0, frame.ortho[2], 0);
		assertEquals(H, frame.ortho[3], 0);

		// the tiles, each at the texture's size, cover the surface without overlapping
		Bitmap tile = frame.textures.get(1);
		RectF covered = new RectF(frame.background.get(0));
		for (RectF drawn : frame.background) {
			assertEquals(tile.getWidth(), drawn.width(), 0);
			assertEquals(tile.getHeight(), drawn.height(), 0);
			covered.union(drawn);
		}
		// The first tile may start left of the surface, but by less than one tile width.
		assertTrue(covered.contains(0, 0, W, H) && covered.left > -tile.getWidth());
		// The union's area equals the sum of the tile areas only if no two tiles overlap and there
		// is no gap.
		assertEquals(covered.width() * covered.height(), frame.background.size() * tile.getWidth() * tile.getHeight(), 0);

		// big: 2/3 of the narrower side; bottom: centred a quarter up; no offset reported: centred
		assertEquals(List.of(square(W / 2f, H / 4f, 720)), frame.moon);
		assertTrue(todaysFrame().sameAs(frame.textures.get(2)));
	}

	@Test
	public void sizePlaceCaptionAndSouthChangeTheMoon() throws Exception {
		WallpaperService.Engine engine = WallpaperHost.attach(false, W, H);

		prefs("small", "top", false);
		// small is a third of 1080, 360, and top puts the centre three quarters up, 1440; huge is
		// the full 1080, centre 960.
		assertEquals(List.of(square(540, 1440, 360)), resume(engine).moon);
		prefs("huge", "center", false);
		assertEquals(List.of(square(540, 960, 1080)), resume(engine).moon);

		// The caption makes the bitmap 1.2 times as big, the moon at the top and the text below;
		// the sprite grows with it and is lifted by a tenth so that the disc stays in place.
		prefs("medium", "center", true);
		Frame frame = resume(engine);
		// medium is 540; 540 * 1.2 = 648, and a tenth of that, 64.8, below the centre in y-up
		// coordinates.
		assertEquals(List.of(square(540, 960 - 64.8f, 648)), frame.moon);
		Bitmap moon = todaysFrame();
		Bitmap captioned = frame.textures.get(2);
		int w = moon.getWidth();
		assertEquals((int) (w * 1.2), captioned.getWidth());
		assertEquals((int) (w * 1.2), captioned.getHeight());
		// The caption bitmap is 0.2w wider, so the disc is shifted right by w/10 and starts at its
		// top row.
		assertEquals(moon.getPixel(w / 2, w / 2), captioned.getPixel(w / 10 + w / 2, w / 2));
		boolean text = false;
		// Rows from w down lie below the disc; any non-transparent pixel there counts as caption
		// text.
		for (int y = w; y < captioned.getHeight(); y++) {
			for (int x = 0; x < captioned.getWidth(); x++) {
				text |= Color.alpha(captioned.getPixel(x, y)) != 0;
			}
		}
		assertTrue(text);

		// Seen from the south the moon is turned upside down (the placeholder frames are plain
		// discs, which look the same) and the sky scrolls the other way, to the left.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Settings.KEY_HEMISPHERE, "south").commit();
		// Caption off, so the texture is the plain frame and can be compared at the same size w.
		prefs("medium", "center", false);
		frame = resume(engine);
		Bitmap turned = frame.textures.get(2);
		for (int y = 0; y < w; y++) {
			for (int x = 0; x < w; x++) {
				// A half turn: pixel (x, y) comes from (w - 1 - x, w - 1 - y).
				assertEquals(moon.getPixel(w - 1 - x, w - 1 - y), turned.getPixel(x, y));
			}
		}
		float start = frame.background.get(0).left;
		// At 15 px/s, 400 ms is about 6 px; the test asks only for more than 2 px to the left.
		Thread.sleep(400);
		float slid = slide(frame.draw(), start);
		assertTrue("slid " + slid, slid < -2);
	}

	@Test
	public void scrollingMovesTheBackgroundAndTheMoonButNotInPreview() throws Exception {
		WallpaperService.Engine engine = WallpaperHost.attach(false, W, H);
		Frame frame = new Frame(engine, W, H).draw();
		float before = frame.background.get(0).left;
		// The launcher reports its page as the system does (first the place, then a scroll of 270
		// pixels from the middle page to the left); the first report only sets the start.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -540, 0);
		engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, -270, 0);
		frame.draw();
		// 270 dp at density 1 to the right, seen modulo the 128 px tile (the tiles slide 15 px/s on
		// their own meanwhile)
		assertEquals(270 % 128, slide(frame, before), 2);
		// offset 0.25: the moon's centre at 60% of the width
		assertEquals(0.6f * W, frame.moon.get(0).centerX(), 0.01);

		WallpaperService.Engine preview = WallpaperHost.attach(true, W, H);
		Frame previewFrame = new Frame(preview, W, H);
		preview.onOffsetsChanged(0.5f, 0, 0.25f, 0, -540, 0);
		preview.onOffsetsChanged(0.25f, 0, 0.25f, 0, -270, 0);
		// In preview the offsets are ignored and the moon stays at 540.
		assertEquals(W / 2f, previewFrame.draw().moon.get(0).centerX(), 0.01);
	}
}
