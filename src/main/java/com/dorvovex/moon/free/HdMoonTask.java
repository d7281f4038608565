package com.dorvovex.moon.free;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Decodes one moon frame at full quality off the UI thread and hands it to the listener on the UI
 * thread, unless the task was cancelled first.
 */
public class HdMoonTask extends AsyncTask<HdMoonTaskParams, Void, Bitmap> {

	private HdMoonTaskParams params;

	@Override
	protected Bitmap doInBackground(HdMoonTaskParams... params) {
		// Kept for onPostExecute, which runs on the UI thread; AsyncTask does not call it after a
		// cancel.
		this.params = params[0];
		return MoonUtil.loadImage(this.params.frameId, this.params.context, null);
	}

	@Override
	protected void onPostExecute(Bitmap image) {
		// A null bitmap from loading means the listener is never called.
		if (image != null) {
			params.listener.onImage(image);
		}
	}
}
