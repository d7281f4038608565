/*
 * Static helpers for the moon screens: choosing whether to turn images 180 degrees from the
 * hemisphere setting, loading phase frames and the blood-moon image from assets, converting
 * between dp and pixels, checking connectivity, starting AsyncTasks on the thread pool, debug
 * logging and attaching clickable spans. getImage chains several of these: isRotated, then the
 * current phase frame index, loadImage, and finally rotateBitmap.
 */
package com.dorvovex.moon.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.GregorianCalendar;

public class MoonUtil {

	public static boolean DEBUG;

	private static final int WHATS_NEW_JOB_REQUEST_CODE = 1000;

	/**
	 * "auto" falls back to the stored latitude, so a missing latitude (default 0) means not
	 * rotated. Any other setting rotates only when it equals "south".
	 */
	public static boolean isRotated(Context context) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String hemisphere = prefs.getString(Settings.KEY_HEMISPHERE, "auto");
		float latitude = prefs.getFloat("latitude", 0f);
		
		if (hemisphere.equals("auto")) {
			return latitude < 0;
		}
		
		return hemisphere.equals("south");
	}
	
	public static Bitmap getImage(Context context) {
		
		boolean rotated = isRotated(context);
		
		// Picks the frame for the current phase. loadImage adds 1, so index 0 loads
		// animation/moon_1.png.
		int count = MoonView.getProgressFrame(Mooninfo.getPhaseInfo(new GregorianCalendar(), 0, 0).rawPhase);
		Bitmap result = loadImage(count, context, null);
		
		if (rotated) {
			// rotateBitmap returns null for a null source, so a failed load reaches the caller as
			// null.
			result = rotateBitmap(result, 180);
		}

		return result;
	}
	
	public static Bitmap rotateBitmap(Bitmap source, float angle) {
		
		if (source == null) return null;
		
	    Matrix matrix = new Matrix();
	    matrix.postRotate(angle);
	    
	    // The last argument enables filtering while the bitmap is transformed.
	    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
	public static Bitmap loadImage(int index, Context context, BitmapFactory.Options opts) {
		String fileName = "animation/moon_"+(index+1)+".png";
		return loadImage(context, opts, fileName);
	}

	/**
	 * Returns null when the asset cannot be opened, so callers must handle null. The opened stream
	 * is closed once decoded.
	 */
	private static Bitmap loadImage(Context context, BitmapFactory.Options opts, String fileName) {
		try (InputStream stream = context.getAssets().open(fileName)) {

			if (opts!=null) {
				return BitmapFactory.decodeStream(stream, null, opts);
			} else {
				return BitmapFactory.decodeStream(stream);
			}
		} catch (IOException e) {
		}

		return null;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no active network, which counts as
		// offline.
		if (ni == null) {
			return false;
		}
		return ni.isConnected();
	}

	public static Bitmap loadBloodMoonImage(Context context, BitmapFactory.Options opts) {
		String fileName = "animation/blood_moon.png";
		return loadImage(context, opts, fileName);
	}
	
	public static float dipsToPixels(float dips, Context context) {
		 return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Divides by the density ratio; at 320 dpi against the default of 160, 100 px becomes 50 dp.
	 */
	public static float pixelsToDips(float pixels, Context context) {
		float density = context.getResources().getDisplayMetrics().densityDpi;
		return  pixels/(density/DisplayMetrics.DENSITY_DEFAULT);
	}
	
	
	/**
	 * Uses the thread-pool executor so several tasks can run at once instead of one after another.
	 */
	public static <P1, P2, P3, T extends AsyncTask<P1, P2, P3>>  void executeInParallel(T task,  P1... params) {
		log(params.length + " of params length");
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
	
	public static String getIapKey() {
		return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	}

	public static void log(String message) {
		log("MoonUtil", message);
	}

	/**
	 * Writes only when DEBUG is set, and then at error level.
	 */
	public static void log(String tag, String message) {
		if (MoonUtil.DEBUG) {
			Log.e(tag, message);
		}
	}

	/**
	 * Only the first occurrence of the text gets the span; if the text is absent, the string is
	 * left unchanged and the miss is logged.
	 */
	public static void textClick(SpannableString spannableString, String text, ClickableSpan clickableSpan) {
		int start = spannableString.toString().indexOf(text);
		if (start == -1) {
			log("text click not found " + text);
			return;
		}
		log("text click found " + start);
		spannableString.setSpan(clickableSpan, start, start + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
