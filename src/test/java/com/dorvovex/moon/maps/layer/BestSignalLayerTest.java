/*
 * Sets up a GoogleMap whose delegate is a proxy that records only the names of the calls it gets.
 * It then checks that a BestSignalLayer draws no circle when a location arrives after an LTE
 * network description has been replaced by null.
 */
package com.dorvovex.moon.maps.layer;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BestSignalLayerTest {

	/** The map's calls, by name: Google Play services, which draws it, is not on these machines. */
	private final List<String> mapCalls = new ArrayList<>();

	/**
	 * Every delegate call returns null, so any GoogleMap method that expects an object back from
	 * the delegate gets null. Only call names are kept, not arguments.
	 */
	private final GoogleMap map = new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(IGoogleMapDelegate.class.getClassLoader(),
			new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> {
				mapCalls.add(method.getName());
				return null;
			}));

	@Test
	public void losingTheNetworkAfterItWasKnownLeavesTheAreaUndrawn() {
		BestSignalLayer layer = new BestSignalLayer(map, RuntimeEnvironment.getApplication());
		layer.addLayerToMap();
		SimpleMnsi lte = new SimpleMnsi();
		lte.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		lte.setVoiceNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		layer.setCurrentMNSI(lte);

		// the service is lost
		layer.setCurrentMNSI(null);
		Location paris = new Location("network");
		paris.setLatitude(48.85);
		paris.setLongitude(2.35);
		layer.setCurrentLocation(paris);
		// Runs any work the layer posted to the main looper, so the assertion sees every map call
		// it would make.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(mapCalls.contains("addCircle"));
	}
}
