/*
 * Checks that getFormattedTimeString fills a two-placeholder format with 5 and 30 and shrinks each
 * unit word, with the space before it, to 0.75 size. A wrapped context supplies the format, so the
 * result does not depend on the app's string resources.
 */
package com.pelmelix.utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringFormaterTest {

	/** A context whose every string is the given format. */
	private static Context withFormat(String format) {
		Context app = RuntimeEnvironment.getApplication();
		Resources base = app.getResources();
		// Only getString(int) is overridden; every other resource lookup still uses the
		// application's assets, metrics and configuration.
		Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public String getString(int id) {
				return format;
			}
		};
		return new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return resources;
			}
		};
	}

	@Test
	public void unitWithSpacesAroundItIsScaled() {
		SpannableString text = new StringFormater().getFormattedTimeString(withFormat("%1$s min %2$s sec"), 1, 2, 3, 5, 30, true);

		assertEquals("5 min 30 sec", text.toString());
		StringBuilder scaled = new StringBuilder();
		for (RelativeSizeSpan span : text.getSpans(0, text.length(), RelativeSizeSpan.class)) {
			// Only spans at 0.75 are collected, each written in brackets. The expected "[ min][
			// sec]" shows that each scaled range includes the space before the unit but not the
			// space after it.
			if (span.getSizeChange() == 0.75f) {
				scaled.append('[').append(text, text.getSpanStart(span), text.getSpanEnd(span)).append(']');
			}
		}
		assertEquals("[ min][ sec]", scaled.toString());
	}
}
