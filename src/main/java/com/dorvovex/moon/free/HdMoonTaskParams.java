/*
 * Carries HdMoonTask's input, which is the context and the frame id to decode, and the listener
 * that receives the decoded bitmap on the UI thread.
 */
package com.dorvovex.moon.free;

import android.content.Context;
import android.graphics.Bitmap;

public class HdMoonTaskParams {

	public interface HdMoonListener {
		void onImage(Bitmap image);
	}

	final Context context;
	final int frameId;
	final HdMoonListener listener;

	public HdMoonTaskParams(Context context, int frameId, HdMoonListener listener) {
		this.context = context;
		this.frameId = frameId;
		this.listener = listener;
	}
}
