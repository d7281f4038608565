// Stand-in for the in-app billing helper: no billing service can be reached here. Setup succeeds
// and the inventory holds no purchase, so the app stays unpaid.
package com.dorvovex.moon.free;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	private static final Set<String> purchases = new HashSet<String>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean disposed;

	public IabHelper(Activity activity, String base64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				if (!disposed) listener.onIabSetupFinished(new IabResult(IabResult.OK));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory(new HashSet<String>(purchases));
		handler.post(new Runnable() {
			public void run() {
				if (!disposed) listener.onQueryInventoryFinished(new IabResult(IabResult.OK), inventory);
			}
		});
	}

	public void dispose() {
		disposed = true;
	}
}
