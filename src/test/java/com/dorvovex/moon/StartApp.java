/*
 * Robolectric test that starts one activity and dumps what it shows. The intent comes from system
 * properties or the package's launcher intent; the activity is built and set up, then the main
 * looper runs for start.seconds (default 5) so posted work can finish. The window's text and that
 * of each showing dialog are printed by printText, and the window plus dialogs are drawn into one
 * bitmap that writeScreenshot saves. StartWallpaper and StartWidget reuse these two helpers.
 */
package com.dorvovex.moon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric the way Android does (see the README): the launcher activity
 * from the manifest, or -Dstart.activity with -Dstart.action and -Dstart.extras (key=value, long
 * values as key=123L, comma separated). Prints the text on the screen and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String activity = System.getProperty("start.activity", "");
		// With no start.activity the launcher intent is used; setClassName takes the full class
		// name within this app's package.
		Intent intent = activity.isEmpty()
				? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				: new Intent().setClassName(context, activity);
		String action = System.getProperty("start.action", "");
		if (!action.isEmpty()) {
			intent.setAction(action);
		}
		// An empty or absent property splits into one empty string, which has no "=" and adds
		// nothing; the limit of 2 keeps any later "=" inside the value.
		for (String extra : System.getProperty("start.extras", "").split(",")) {
			String[] pair = extra.split("=", 2);
			if (pair.length == 2) {
				// Typed by form: "days=7L" gives long 7, "days=7" int 7, while "name=x" and
				// "x=7.5" stay strings; the trailing L is cut off before parsing.
				if (pair[1].matches("-?\\d+L")) {
					intent.putExtra(pair[0], Long.parseLong(pair[1].substring(0, pair[1].length() - 1)));
				} else if (pair[1].matches("-?\\d+")) {
					intent.putExtra(pair[0], Integer.parseInt(pair[1]));
				} else {
					intent.putExtra(pair[0], pair[1]);
				}
			}
		}
		System.out.println("Starting " + intent);
		// The class named in the intent's component must be on this test's classpath and be an
		// Activity, or this throws.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, post-create, resume and visible, so the window is laid out
		// before it is read.
		Activity started = Robolectric.buildActivity(type, intent).setup().get();
		// Robolectric's paused main looper runs posted and delayed tasks only when told; this
		// moves its clock on by the given seconds and runs what falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("start.seconds", 5)));

		View decor = started.getWindow().getDecorView();
		System.out.println("Screen text:");
		printText(decor);
		// Sized from the decor view, which has the screen size of the w411dp-h731dp qualifier once
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		// Dialogs shown over the screen (e.g. the consent question) have windows of their own.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				View window = dialog.getWindow().getDecorView();
				System.out.println("Dialog text:");
				printText(window);
				// Each showing dialog first dims everything already drawn, then is drawn over it;
				// with two dialogs the first is dimmed twice.
				canvas.drawColor(0x99000000);
				canvas.save();
				// Centres the dialog: a 1000 px wide decor and an 800 px dialog shift it (1000 -
				// 800) / 2 = 100 px right, and likewise down.
				canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
				window.draw(canvas);
				canvas.restore();
			}
		}
		writeScreenshot(bitmap, "target/screenshot.png");
	}

	/** Writes the picture to -Dstart.screenshot, or to the given default path. */
	static void writeScreenshot(Bitmap bitmap, String defaultPath) throws Exception {
		// A relative path resolves against the working directory; the absolute path is printed
		// below.
		File file = new File(System.getProperty("start.screenshot", defaultPath)).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
	}

	static void printText(View view) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty text views print nothing; any TextView subclass, such as a Button, counts.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printText(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
