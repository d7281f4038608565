/*
 * Fetches nearby cell-signal sites from a web service and shows the strongest ones around the
 * device as markers on a Google map. setCurrentLocation and setCurrentMNSI feed state in and may
 * start a fetch, which runs only once both are set. The fetch runs on one static background
 * thread, fills bestSignalSites, then filters them into filteredBestSignalSites. Marker and circle
 * drawing is posted to the main looper and happens only between addLayerToMap and
 * removeLayerFromMap. Fetches still run while the layer is hidden, so showing it redraws from the
 * data already held.
 */
package com.dorvovex.moon.maps.layer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.dorvovex.moon.free.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class BestSignalLayer {
	private static final String TAG = BestSignalLayer.class.getSimpleName();
	
	/**
	 * Translucent circle of bestSignalFilterRange meters drawn around the current location;
	 * replaced on each redraw.
	 */
	private Circle areaCircle;
	private Polyline lineToConnectedBestSignal;
	private BestSignalSite connectedBestSignalSite;

	/**
	 * All sites from the last fetch, in response order, with duplicates when requested areas
	 * overlap; cleared and refilled on the background thread.
	 */
	private ArrayList<BestSignalSite> bestSignalSites;
	private ArrayList<Marker> markers;
	/**
	 * Lets removeSiteFromMap find a site's marker; BestSignalSite defines no equals, so lookups
	 * are by object identity.
	 */
	private HashMap<BestSignalSite, Marker> siteToMarkerMap;
	/**
	 * Subset of bestSignalSites near currentLocation, capped at bestSignalLocationsCount and
	 * rebuilt by filterBestSignalSites.
	 */
	private ArrayList<BestSignalSite> filteredBestSignalSites;
	
	private com.google.android.gms.maps.GoogleMap googleMap;
	
	private Location currentLocation;
	/**
	 * Location used for the last fetch; setCurrentLocation refetches once the device is more than
	 * a third of the filter range from it.
	 */
	private Location lastDataRequestedLocation;
	/**
	 * Center reported by the first response of a fetch; while null, every location update starts a
	 * new fetch.
	 */
	private Location serverResultsCenterLocation;
    private Integer serverResultsDataRange;
	private SimpleMnsi currentMnsi;
	
	private Context context;
	
	private boolean isLayerShowing;
	/**
	 * Static, so the radius in meters and the cap on shown sites are shared by every instance.
	 */
	private static int bestSignalFilterRange = 1000;
	private static int bestSignalLocationsCount = 20;
	
	public BestSignalLayer(GoogleMap googleMap, Context context) {
		this.googleMap = googleMap;
        this.context = context.getApplicationContext();
		this.bestSignalSites = new ArrayList<>();
		this.markers = new ArrayList<>();
		this.siteToMarkerMap = new HashMap<>();
		this.filteredBestSignalSites = new ArrayList<>();
		
		this.isLayerShowing = false;

      	// Returns at once here, because the location and MNSI are still null.
      	this.refreshBestSignalSiteLocations();
		
		this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				marker.showInfoWindow();
		        // Returning true consumes the click, so the map does not apply its default
		        // marker-click handling.
		        return true;
			}
		});
	}

    //round to the nearest 0.1
    private double roundToTenths(double value) {
        // Example: 51.2345 becomes 512.345, rounds to 512, then 51.2.
        return Math.round(value * 10) / (double)10;
    }

    //request the rounded point, plus the neighbouring tenth in latitude and/or longitude when the
    //current location lies at least half the filter range away from the rounded point, and the
    //diagonal neighbour when both apply

    ArrayList<Location> calculateLocationsToRequest(Location currentLocation) {
        ArrayList<Location> locations = new ArrayList<>();

        Location roundedLocation = new Location("none");
        roundedLocation.setLatitude(roundToTenths(currentLocation.getLatitude()));
        roundedLocation.setLongitude(roundToTenths(currentLocation.getLongitude()));
        locations.add(roundedLocation);

        // With the default range of 1000 this is 0.005 degrees. Example: latitude 51.2345 rounds
        // to 51.2, the gap 0.0345 passes, so 51.3 is also requested; longitude -0.1021 rounds to
        // -0.1, the gap 0.0021 does not.
        double requestPadding = (bestSignalFilterRange / 100000.0) / 2.0;

        Location latitudeCheckLocation = new Location(roundedLocation);
        Location longitudeCheckLocation = new Location(roundedLocation);

        boolean latitudeCheckPerformed = false;
        boolean longitudeCheckPerformed = false;

        if (Math.abs(currentLocation.getLatitude() - roundedLocation.getLatitude()) >= requestPadding) {
            latitudeCheckPerformed = true;
            // True when the current latitude lies above the rounded value, and then 0.1 is added.
            boolean addNorth = (currentLocation.getLatitude() - roundedLocation.getLatitude()) > 0;

            // Rounded again so sums such as 51.2 + 0.1 do not carry floating-point error into the
            // request.
            double newLatitude = roundToTenths(roundedLocation.getLatitude() + (addNorth ? .1 : -.1));
            latitudeCheckLocation.setLatitude(newLatitude);

            locations.add(latitudeCheckLocation);
        }

        if (Math.abs(currentLocation.getLongitude() - roundedLocation.getLongitude()) >= requestPadding) {
            longitudeCheckPerformed = true;
            boolean addEast = (currentLocation.getLongitude() - roundedLocation.getLongitude()) > 0;

            double newLongitude = roundToTenths(roundedLocation.getLongitude() + (addEast ? .1 : -.1));
            longitudeCheckLocation.setLongitude(newLongitude);
            locations.add(longitudeCheckLocation);
        }

        if (latitudeCheckPerformed && longitudeCheckPerformed) {
            // Takes the latitude from the north/south neighbour and the longitude from the
            // east/west one, covering the corner area.
            Location addExtraLocation = new Location(roundedLocation);

            addExtraLocation.setLatitude(latitudeCheckLocation.getLatitude());
            addExtraLocation.setLongitude(longitudeCheckLocation.getLongitude());

            locations.add(addExtraLocation);
        }

        return locations;
    }

    void refreshBestSignalSiteLocations() {
        Log.d(TAG, "refreshBestSignalSiteLocations");
        // Both values are needed for the query, so nothing is fetched until each setter has
        // supplied one.
        if (currentMnsi == null || currentLocation == null) {
            return;
        }

        // The runnable reads currentLocation when it runs, not when posted, so a later update
        // before then is the one used.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared before the requests, so a failed fetch leaves only what was gathered
                    // before the failure.
                    bestSignalSites.clear();

                    serverResultsCenterLocation = null;
                    serverResultsDataRange = null;

                    ArrayList<Location> locationsToCheck = calculateLocationsToRequest(currentLocation);

                    String networkType = "2G3G";

                    // "4G" when either the data or the voice network type is LTE, otherwise
                    // "2G3G".
                    if (currentMnsi.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE ||
                            currentMnsi.getVoiceNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {

                        networkType = "4G";
                    }

                    Log.d(TAG, "Current Location = " + currentLocation);

                    int count = 0;

                    for (Location location : locationsToCheck) {
                        Log.d(TAG, "- Request Location = " + location);

                        // Each area sends its rounded coordinates with the operator codes and the
                        // network type.
                        String url = "https://m2appinsight.com/network/bestSignal/findNearby?latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude() + "&mcc=" + currentMnsi.networkMcc + "&mnc=" + currentMnsi.networkMnc + "&networkType=" + networkType;
                        // A null result makes the JSONObject constructor throw, which ends the
                        // loop in the catch below.
                        String json = getJSON2(url);

                        JSONObject jsonObject = new JSONObject(json);

                        //only grab the range and center for the first request
                        if (count == 0) {
                            // getInt throws when "range" is absent, aborting the whole fetch.
                            serverResultsDataRange = jsonObject.getInt("range");

                            if (jsonObject.has("location")) {
                                serverResultsCenterLocation = new Location("none");
                                serverResultsCenterLocation.setLatitude(jsonObject.getJSONObject("location").getDouble("lat"));
                                serverResultsCenterLocation.setLongitude(jsonObject.getJSONObject("location").getDouble("lon"));
                            }
                        }

                        JSONArray sitesArray = jsonObject.getJSONArray("sites");

                        for (int i = 0; i < sitesArray.length(); i++) {
                            BestSignalSite bestSignalSite = new BestSignalSite(sitesArray.getJSONObject(i));

                            bestSignalSites.add(bestSignalSite);
                        }

                        count++;
                    }

                } catch (Exception ex) {
                    Log.w(TAG, "Error trying to retrieve best signal sites: " + ex.getMessage());
                    ex.printStackTrace();
                }

                // Set even when the fetch failed, so the next fetch waits for the move threshold
                // unless the center is still null.
                lastDataRequestedLocation = currentLocation;

                // Filters on this background thread; updateMarkers then posts the drawing to the
                // main thread.
                filterBestSignalSites();
                updateMarkers();
            }
        });
    }

	
	// -------------------------------------------------
	// Update Map
	// -------------------------------------------------
	
	private void updateMarkers() {
		// While hidden nothing is drawn; addLayerToMap calls refresh, which redraws from the
		// stored sites.
		if (!this.isLayerShowing) {
			return;
		}
		
		if (bestSignalSites == null) {
            return;
        }
        // Map markers must be changed on the main thread, so the work is posted to its looper.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //remove current site markers
                    for (Marker marker : markers) {
                        marker.remove();
                    }

                    markers.clear();
                    siteToMarkerMap.clear();

                    for (int i = 0; i < bestSignalSites.size(); i++) {
                        BestSignalSite site = bestSignalSites.get(i);

                        // contains compares by identity, so each filtered object gets one marker
                        // even when equal data appears twice in the list.
                        if (filteredBestSignalSites.contains(site)) {
                            addSiteToMap(site);
                        }
                    }

                } catch (Exception ex) {
                    Log.e(TAG, "Error loading updating markers: " + ex.getMessage());
                }
            }
        });
	}

    private void addSiteToMap(BestSignalSite site) {
        this.addSiteToMap(site, 1);
    }

	private void addSiteToMap(BestSignalSite site, float alpha) {
		double strength = site.maxStrength;
        String cellId = site.cellId;

        LatLng latLng = new LatLng(site.latitude,  site.longitude);
        int resourceId;

        // Strict comparisons: -55 falls to very good, -70 to good, -80 to ok; -50 is best.
        if (strength > -55) {
            resourceId = R.drawable.signal_site_best;
        } else if (strength > -70) {
            resourceId = R.drawable.signal_site_very_good;
        } else if (strength > -80) {
            resourceId = R.drawable.signal_site_good;
        } else {
            resourceId = R.drawable.signal_site_ok;
        }

        // maxStrength is a double, so the snippet reads like "-63.0dB".
        String dbText = "" + site.maxStrength + "dB";

        MarkerOptions options = new MarkerOptions().position(latLng).icon
                (BitmapDescriptorFactory.fromResource(resourceId)).anchor(.5f,.5f).alpha
                (alpha).title(site.carrierName).snippet(dbText);

        Marker marker = this.googleMap.addMarker(options);

		this.siteToMarkerMap.put(site, marker);

        this.markers.add(marker);
    }

    private void removeSiteFromMap(BestSignalSite site) {
        Marker marker = this.siteToMarkerMap.get(site);

        // A site without a marker is left alone.
        if (marker != null) {
            marker.remove();
            this.siteToMarkerMap.remove(site);
            this.markers.remove(marker);
        }
    }
	
	/**
	 * Rebuilds filteredBestSignalSites as the strongest sites within bestSignalFilterRange meters
	 * of currentLocation, up to bestSignalLocationsCount of them, ordered strongest first. A null
	 * currentLocation throws, which the catch below logs, leaving the list empty. It is
	 * synchronized because refresh runs it on the main thread and a fetch on the background one.
	 */
	private synchronized void filterBestSignalSites() {
		Log.d(TAG, "filterBestSignalSites - " + this.bestSignalSites.size());

		this.filteredBestSignalSites.clear();
		
		int i;

		try {
			for (i = 0; i < this.bestSignalSites.size(); i++) {	
				BestSignalSite site = this.bestSignalSites.get(i);

				Location siteLocation = new Location("temp");
				siteLocation.setLatitude(site.latitude);
				siteLocation.setLongitude(site.longitude);

				double strength = site.maxStrength;

				double distance = currentLocation.distanceTo(siteLocation);

				if (distance > bestSignalFilterRange) {
					continue;
				}

				//find place in best signal locations array
				int insertLimit = this.filteredBestSignalSites.size() < BestSignalLayer.bestSignalLocationsCount ? this.filteredBestSignalSites.size() : BestSignalLayer.bestSignalLocationsCount;

				for (int j = 0; j < insertLimit; j++) {
					// Inserts before the first weaker entry, then drops whatever the insert pushed
					// past the cap.
					if (this.filteredBestSignalSites.get(j).maxStrength < strength) {
						Log.d(TAG, "Add Site: " + site.cellId + ", " + site.maxStrength);

						this.filteredBestSignalSites.add(j, site);

						if (this.filteredBestSignalSites.size() > BestSignalLayer.bestSignalLocationsCount) {
							this.filteredBestSignalSites.remove(BestSignalLayer.bestSignalLocationsCount);
						}

						break;
					}
				}

                //if we don't have enough elements for the limit then add  this one even if it is weak
                if (this.filteredBestSignalSites.size() < BestSignalLayer.bestSignalLocationsCount && !this.filteredBestSignalSites.contains(site)) {
                    Log.d(TAG, "Add for Start Site: " + site.cellId);

                    this.filteredBestSignalSites.add(site);

                    //once we reach the exact size of the limit we need to resort
                    if (this.filteredBestSignalSites.size() == BestSignalLayer.bestSignalLocationsCount) {
                        // Appended entries are not ordered, so the list is sorted once when it
                        // first reaches the cap. Example: -60 against -75 gives -(15), so -60
                        // comes first.
                        Collections.sort(this.filteredBestSignalSites, new Comparator<BestSignalSite>() {
                            @Override
                            public int compare(BestSignalSite lhs, BestSignalSite rhs) {
                                // -1 - less than, 1 - greater than, 0 - equal, all inversed for descending
                                return (int) -(lhs.maxStrength - rhs.maxStrength);
                            }
                        });

                        Log.d(TAG, "sorted filteredBestSignalSites");
                    }
                }
			}

			for (i = 0; i < this.filteredBestSignalSites.size(); i++) {

				Log.d(TAG, "Best Signal Sites: " + this.filteredBestSignalSites.get(i).cellId + ", " + this.filteredBestSignalSites.get(i).maxStrength);
			}

		} catch (Exception ex) {
			Log.w(TAG, "Error: " + ex.getMessage());
		}

	}
	
	private void updateLineToConnectedBestSignal() {
		if (!this.isLayerShowing) {
			return;
		}
		
		// Circle changes are posted to the main thread, like the markers.
		Handler handler = new Handler(Looper.getMainLooper());
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Previous shapes are removed first so each call leaves at most one circle on the
				// map.
				if (areaCircle != null) {
                    areaCircle.remove();
                }

				if (lineToConnectedBestSignal != null) {
					lineToConnectedBestSignal.remove();
				}

                if (connectedBestSignalSite != null) {
                    removeSiteFromMap(connectedBestSignalSite);
                }
				
				// Runs after the removals, so a cleared location or MNSI also clears the circle.
				if (currentLocation == null || currentMnsi == null) {
					return;
				}

                areaCircle = googleMap.addCircle(new CircleOptions()
                        .center(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
                        .radius(bestSignalFilterRange)
                        .fillColor(0x113333ff)
                        .strokeWidth(0));

			}
		});
	}
	
	// -------------------------------------------------
	// Public Methods
	// -------------------------------------------------

	public void setCurrentMNSI(SimpleMnsi currentMnsi) {
	    boolean recalculateBestSites;

	    if (this.currentMnsi == null) {
	        // With no previous MNSI, a fetch happens only when a non-null one arrives. After that,
	        // only a change in voice network type triggers a refetch, and a null argument clears
	        // the MNSI without one.
	        recalculateBestSites = (currentMnsi != null);
        } else {
            recalculateBestSites = currentMnsi != null && currentMnsi.getVoiceNetworkType() != this.currentMnsi.getVoiceNetworkType();
        }

		this.currentMnsi = currentMnsi;
				
		// Redraws the circle on every MNSI update, whether or not a fetch follows.
		this.updateLineToConnectedBestSignal();

        if (recalculateBestSites) {
            this.refreshBestSignalSiteLocations();
        }
		
	}
	
	public void setCurrentLocation(Location currentLocation) {
		this.currentLocation = currentLocation;
		
		// Refilters the current sites against the new location before deciding whether to fetch.
		this.refresh();

		if (this.lastDataRequestedLocation != null) {
			Log.d(TAG, "distance change = " + this.currentLocation.distanceTo(this.lastDataRequestedLocation));
		}

		if (this.serverResultsCenterLocation == null ||
                (this.lastDataRequestedLocation != null && this.currentLocation.distanceTo(this.lastDataRequestedLocation) > (BestSignalLayer.bestSignalFilterRange / 3))) {
            this.refreshBestSignalSiteLocations();
        }
	}
	
	public void refresh() {
		if (!this.isLayerShowing) {
			return;
		}

		// Order matters: markers are drawn from the list the filter has just rebuilt.
		this.filterBestSignalSites();
		this.updateMarkers();
		this.updateLineToConnectedBestSignal();
	}
	
	public GoogleMap getMap() {
		return this.googleMap;
	}

	public void setMap(GoogleMap googleMap) {
		this.googleMap = googleMap;
	}

	public boolean isLayerShowing() {
		return this.isLayerShowing;
	}
	
	public void addLayerToMap() {
		// Set before refresh, which returns early while the flag is false.
		this.isLayerShowing = true;
		
		this.refresh();
	}
	
	/**
	 * Removes map objects directly on the calling thread rather than posting, so it belongs on the
	 * main thread, as Maps objects require.
	 */
	public void removeLayerFromMap() {
		if (!this.isLayerShowing) {
			return;
		}
		
		this.isLayerShowing = false;

		if (this.lineToConnectedBestSignal != null) {
			this.lineToConnectedBestSignal.remove();
			this.lineToConnectedBestSignal = null;
		}

        if (this.areaCircle != null) {
            this.areaCircle.remove();
            this.areaCircle = null;
        }

		if (this.markers.size() > 0) {

			for (Marker marker : this.markers) {
				marker.remove();
			}

			this.markers.clear();
			this.siteToMarkerMap.clear();
		}
	}
	
	
	public static int getBestSignalFilterRange() {
		return bestSignalFilterRange;
	}

	/**
	 * Takes effect at the next filter or fetch; shown markers stay until then.
	 */
	public static void setBestSignalFilterRange(int bestSignalFilterRange, Context context) {
		BestSignalLayer.bestSignalFilterRange = bestSignalFilterRange;
	}
	
	public static int getBestSignalLocationsCount() {
		return bestSignalLocationsCount;
	}

	public static void setBestSignalLocationsCount(int bestSignalLocationsCount, Context context) {
		BestSignalLayer.bestSignalLocationsCount = bestSignalLocationsCount;
	}

    // -------------------------------------------------
    // Background Thread
    // -------------------------------------------------

    private static Handler serviceHandler;
    private static HandlerThread serviceThread;

    /**
     * Lazily creates one thread shared by every instance; synchronized so concurrent first calls
     * do not start two. Fetches queue on it and run one at a time.
     */
    protected static synchronized Handler getHandler() {
        if (serviceThread == null) {
            serviceThread = new HandlerThread("AppUsageHelperThread", Process.THREAD_PRIORITY_FOREGROUND);
            serviceThread.start();
            Looper looper = serviceThread.getLooper();
            serviceHandler = new Handler(looper);
        }
        return serviceHandler;
    }

    // -------------------------------------------------
    // Http Requests
    // -------------------------------------------------

    /**
     * Built on the first request and shared by every instance, so only one cache ever opens the
     * cache directory. All requests run on the one background thread of getHandler.
     */
    private static OkHttpClient okHttpClient;

    private String getJSON2(String urlString) {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // Cache files live in the app cache directory, capped at 2 MB.
            Cache cache = new Cache(this.context.getCacheDir(), 2 * 1024 * 1024); // 2 MB
            builder.cache(cache);

            okHttpClient = builder.build();
        }

        // A null key hash becomes the text "null" in the concatenation below.
        String keyHash = getKeyHash(this.context, "SHA");

        // The current time in milliseconds serves as the nonce, so each request carries a
        // different header.
        String nonce = Long.toString(Calendar.getInstance().getTimeInMillis());

        // The Bearer value is the Base64 of the key hash, package name, app key and nonce joined
        // by "|".
        String concatenatedData = keyHash + "|" + package_name + "|YOUR_BEARER_APP_KEY|" + nonce;

        String base64Data = Base64.encodeToString(concatenatedData.getBytes(), Base64.NO_WRAP);

        Request request = new Request.Builder()
                .url(urlString)
                .addHeader("Authorization", "Bearer " + base64Data)
                .build();

        try {
            Response response = okHttpClient.newCall(request).execute();

            // The body is returned whatever the HTTP status; null comes back only on an exception
            // or a missing body.
            if (response.body() != null) {
                return response.body().string();
            }

        } catch (Exception ex) {
            Log.w(TAG, "Error retrieving best signal readings - " + ex.getMessage());
        }

        return null;
    }

	/**
	 * Same authorization data as getJSON2, sent with the Basic scheme over HttpURLConnection, with
	 * a 10-second connect timeout and caching off.
	 */
	private String getJSON(String urlString) {
		HttpURLConnection connection = null;
		StringBuffer response = new StringBuffer();

		URL url = null;

		try {
			url = new URL(urlString);
		} catch (MalformedURLException ex) {
			Log.d(TAG, "Malformed URL: " + ex.getLocalizedMessage());
			// A malformed URL is rethrown as an unchecked exception, unlike connection errors.
			throw new IllegalArgumentException("invalid url");
		}

        String keyHash = getKeyHash(this.context, "SHA");

        String nonce = Long.toString(Calendar.getInstance().getTimeInMillis());

        String concatenatedData = keyHash + "|" + package_name + "|YOUR_BASIC_APP_KEY|" + nonce;

        String base64Data = Base64.encodeToString(concatenatedData.getBytes(), Base64.NO_WRAP);

		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(false);
			connection.setDoInput(true);
			connection.setUseCaches(false);
            connection.setConnectTimeout((int)TimeUnit.SECONDS.toMillis(10));
            connection.setRequestProperty("Authorization", "Basic " + base64Data);
			connection.connect();

			int responseCode = connection.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()), 8192);
				String line = null;

				while ((line = bufferedReader.readLine()) != null) {
					response.append(line);
				}

				bufferedReader.close();
			} else {
				// A non-200 response is thrown here and caught below, so the caller receives the
				// empty string.
				throw new IOException("Post failed with error code " + responseCode);
			}
		} catch (IOException ex) {
			Log.d(TAG, "Connection error: " + ex.getLocalizedMessage());
			ex.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return response.toString();
	}

    /**
     * Fixed package name used both for the signature lookup and inside the authorization string.
     */
    static private final String package_name = "com.dorvovex.moon.free";

    static String getKeyHash(final Context context, String type) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(package_name, PackageManager.GET_SIGNATURES);

            Signature[] signatures = packageInfo.signatures;

            // Only the first signing certificate is hashed; with none, the method returns null.
            if (signatures.length > 0) {
                Signature signature = signatures[0];
                // "SHA" is the standard Java name for SHA-1.
                MessageDigest md = MessageDigest.getInstance(type);

                md.update(signature.toByteArray());
                final byte[] digest = md.digest();
                final StringBuilder toRet = new StringBuilder();
                for (int i = 0; i < digest.length; i++) {
                    if (i != 0) toRet.append(":");
                    // Masking keeps bytes unsigned: byte -1 becomes 255, giving "ff" rather than
                    // "ffffffff".
                    int b = digest[i] & 0xff;
                    String hex = Integer.toHexString(b);
                    // Pads single digits, so 0x0a prints as "0a" and each byte takes two
                    // characters, separated by colons.
                    if (hex.length() == 1) toRet.append("0");
                    toRet.append(hex);
                }
                return toRet.toString();
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());

        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());

        } catch (Exception e) {
            Log.e("exception", e.toString());
        }

        return null;
    }
}
