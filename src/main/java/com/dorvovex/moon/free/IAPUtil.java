/*
 * Works out whether the "unlock" in-app purchase is owned. The answer is kept in the static
 * iapStatus, which all instances share, and in default preferences under "iap_status". checkIap
 * acts only on the free platform and only while the status is unknown. It trusts a saved answer
 * first, otherwise it sets up IabHelper and queries the inventory asynchronously. dispose releases
 * the helper and the activity.
 */
package com.dorvovex.moon.free;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class IAPUtil {
	
	public static int IAP_UNKNOWN = 0;
	public static int IAP_PURCHASED = 1;
	public static int IAP_NOT_PURCHASED = 2;
	public static int IAP_CHECKING = 3;
	/**
	 * Static, so one check covers every instance; IAP_CHECKING makes repeat calls return early
	 * until a callback settles the status.
	 */
	public static int iapStatus = IAP_UNKNOWN;
	
	Activity activity;
	
	IabHelper iabHelper;
	
	public IAPUtil(Activity activity) {
		this.activity = activity;
	}

	public void checkIap() { 
		
		log("check iap");
		
		if (!Platform.isFree(activity)) {
			log("iap not free");
			return;
		}
		
		if (iapStatus != IAP_UNKNOWN) {
			log("iap is not unknown");
			return;
		}

		// Set before any async work so a second checkIap call stops at the unknown test above.
		iapStatus = IAP_CHECKING;

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		int savedStatus = prefs.getInt("iap_status", IAP_UNKNOWN);
		
		log("iap from db: " + savedStatus);
		
		if (savedStatus == IAP_NOT_PURCHASED) {
			log("iap saved not purchased");
			iapStatus = IAP_NOT_PURCHASED;
		}
		else if (savedStatus == IAP_PURCHASED) {
			log("iap saved purchased");
			iapStatus = IAP_PURCHASED;
			Platform.setPro();
		}
		else if (savedStatus == IAP_UNKNOWN) {
			log("iap contacting play services");
			
	    	iabHelper = new IabHelper(activity, MoonUtil.getIapKey());
	    	
	    	iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	   		 
	    		public void onIabSetupFinished(IabResult result) {

	    			log("iap setup response");

	    			// Resetting to unknown without saving lets a later checkIap call retry.
	    			if (result.isFailure()) {
	    				log("iap setup failure");
	    				iapStatus = IAP_UNKNOWN;
	    				return;
	    			}

	    			// look for purchased items
	    			IabHelper.QueryInventoryFinishedListener queryListener = new IabHelper.QueryInventoryFinishedListener() {
	    				@Override
	    				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

	    					log("iap query response");

	    					if (result.isFailure()) {
	    						log("iap query failure");
	    						iapStatus = IAP_UNKNOWN;
	    						return;
	    					}

	    					// When owned, the pro mode is enabled and the activity restarts by
	    					// finishing and relaunching its own intent.
	    					if (inventory.hasPurchase("unlock")) {
	    						log("iap purchase recovered!");
	    						iapStatus = IAP_PURCHASED;
	    						Platform.setPro();
	    						
	    						// restart the app
	    						activity.finish();
	    						activity.startActivity(activity.getIntent());
	    					}
	    					else {
	    						log("iap no purchase");
	    						iapStatus = IAP_NOT_PURCHASED;
	    					}
	    					
	    					// store it for later
	    					SharedPreferences.Editor editor = prefs.edit();
	    					// Only purchased or not purchased reach here, because failures return
	    					// early; later runs then skip the billing query.
	    					editor.putInt("iap_status", iapStatus);
	    					editor.commit();
	    					
	    					log("iap db updated");
	    				}
	    			};

	    			iabHelper.queryInventoryAsync(queryListener);
	    		}
	    	});
		}
	}
	
	public void dispose() {
		if (iabHelper != null) iabHelper.dispose();
		iabHelper = null;
		activity = null;
	}

	public static void log(String message) {
		MoonUtil.log("MoonPhases", message);
	}
}
