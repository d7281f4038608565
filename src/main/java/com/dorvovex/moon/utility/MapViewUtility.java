/*
 * Wraps a Google MapView: it creates the view, styles the GoogleMap once it is ready, positions
 * the camera from device locations or a saved camera string, hosts a BestSignalLayer, and feeds
 * fused location updates into the map's my-location dot. getMapView requests the map
 * asynchronously; onMapReady stores it, locks gestures, sets the viewport and calls loadMap, which
 * hops to a background handler and back to mHandler to reattach listeners and build the layer.
 * After the map loads, each camera change updates currZoom, currViewport and cameraPos and may
 * trigger setClusterData. initializeGoogleAPIClient must run before setLocationRequest, which
 * dereferences apiClient, and the layer accessors need loadBestSignalData to have run.
 */
package com.dorvovex.moon.utility;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.dorvovex.moon.free.R;
import com.dorvovex.moon.listener.MapsListener;
import com.dorvovex.moon.maps.layer.BestSignalLayer;
import com.dorvovex.moon.maps.layer.SimpleMnsi;

public class MapViewUtility implements OnMapReadyCallback {
    /**
     * Preference key whose value is "lat,lng,zoom", written by saveLocation and parsed by
     * setCameraToLastViewport; if the key exists at all, checkViewportInitialLoad skips the
     * initial viewport setup.
     */
    public final static String SHARED_PREF_MAPS = "camera";
    /**
     * High-accuracy request at a 5000 ms interval, used when setLocationRequest receives false, as
     * it does on every connect.
     */
    private static final LocationRequest REQUEST_HIGH_ACCURACY = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(5000);
    private static final LocationRequest REQUEST_BALANCE = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    /**
     * Two minutes in milliseconds (2 * 60 * 1000 = 120000), the window within which
     * isBetterLocation compares accuracy instead of age alone.
     */
    private static final int BEST_LOCATION_CHECK_TIME_RANGE = 2 * 60 * 1000;
    BestSignalLayer bestSignalLayer;
    GoogleMap.OnMapClickListener onMapClickListener;
    CameraPosition camPos;
    /**
     * lastViewport is the viewport recorded at the last cluster refresh; currViewport is the
     * visible region from the latest camera change. checkMapNeedsUpdate compares the two.
     */
    LatLngBounds lastViewport, currViewport;
    HeatmapTileProvider mProvider;
    TileOverlayOptions mOverlay;
    MapView mMapView;
    /**
     * Stays null until onMapReady, so methods that may run earlier check it first.
     */
    GoogleMap googleMap = null;
    Context context;
    View progressBar = null;
    /**
     * Receives camera change events from the map once loaded and fans them out to listeners added
     * by cameraListener; loadMap empties it before new listeners are added.
     */
    MapsListener mapListener = new MapsListener();
    GridUtility gridUtility = new GridUtility();
    LatLng cameraPos;
    public View mainView;
    private SimpleMnsi currentMnsi;
    private Location currentLocation;
    private GoogleApiClient apiClient = null;
    private GoogleApiClient.ConnectionCallbacks connectionsCallback = null;
    private GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = null;
    private LocationSource locationSource = null;
    private LocationSource.OnLocationChangedListener onLocationChangedListener;
    private Handler backgroundHandler;
    private LocationListener locationListener = null;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this object; map calls from the background handler return through it.
     */
    Handler mHandler = new Handler();
    /**
     * Zoom fields use -1 as "not yet known"; lockedZoom at -1 means the heatmap zoom follows the
     * camera.
     */
    private float currZoom = -1;
    private float lastZoom = -1;
    float lockedZoom = -1;
    private boolean useBalance = true;

    /**
     * Starts a dedicated background handler thread, which stays alive until quitHandlerThread is
     * called.
     */
    public MapViewUtility(Context context, View view) {
        this.context = context;
        mainView = view;
        backgroundHandler = ThreadUtility.startNewBackgroundHandler("MapViewThread");
    }

    public void quitHandlerThread() {
        ThreadUtility.stopHandler(backgroundHandler);
    }

    /**
     * Each call builds a new MapView and replaces mMapView; registering this object means
     * onMapReady runs later with the map. A failure in MapsInitializer is only printed.
     */
    public MapView getMapView() {
        GoogleMapOptions options = new GoogleMapOptions();
        mMapView = new MapView(context, options);

        mMapView.getMapAsync(this);

        try {
            MapsInitializer.initialize(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mMapView;
    }

    /**
     * Needs googleMap set. When loading finishes, camera changes are routed to mapListener and the
     * layer is shown, which relies on loadBestSignalData running right after this call in the same
     * runnable posted by loadMap.
     */
    public void setMapLoadedListener() {
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                googleMap.setOnCameraChangeListener(mapListener);
                cameraListener();
                showBestSignalLayer(true);
            }
        });
    }

    /**
     * Keeps the listener so onMapReady can attach it if the map is not ready yet.
     */
    public void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
        onMapClickListener = listener;
        if (googleMap != null) {
            googleMap.setOnMapClickListener(listener);
        }
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    /**
     * Returns until a camera target exists. On the main looper's thread it shows the progress bar;
     * from other threads it posts a call that hides it. The grid work then runs on the background
     * handler.
     */
    public void setClusterData() {

        if (cameraPos == null)
            return;

        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {

            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            mHandler.post(new Runnable() {
                public void run() {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }

        backgroundHandler.post(new Runnable() {
            public void run() {
                double size = 2;
                // Grows the visible viewport by a factor of 2 through gridUtility, giving the
                // corner points sw and ne.
                LatLngBounds bounds = gridUtility.getLargerBounds(currViewport, size);
                LatLng sw = bounds.southwest;
                LatLng ne = bounds.northeast;

                // Recording the viewport here is what later checkMapNeedsUpdate calls measure the
                // camera target against.
                lastViewport = currViewport;
                float heatMapZoom;
                // With lockedZoom -1 and currZoom 14.3, heatMapZoom and lastZoom become 14.3; with
                // lockedZoom 12, heatMapZoom is 12 and lastZoom stays unchanged.
                if (lockedZoom == -1) {
                    heatMapZoom = currZoom;
                    lastZoom = currZoom;
                } else {
                    heatMapZoom = lockedZoom;
                }

                mHandler.post(new Runnable() {
                    public void run() {
                    }
                });
            }
        });

    }

    /**
     * On the first pass, when neither viewport nor zoom has been recorded, a refresh happens once
     * a camera target and zoom exist. After that, a refresh happens when the target leaves the
     * recorded viewport or, while zoom is not locked, the rounded zoom level changes.
     */
    public void checkMapNeedsUpdate() {
        if (lastViewport == null && lastZoom == -1) {
            if (cameraPos == null || currZoom == -1) {
                return;
            } else {
                setClusterData();
            }
        } else if (!lastViewport.contains(cameraPos) || (gridUtility.zoomRound(lastZoom) != gridUtility.zoomRound(currZoom) && lockedZoom == -1)) {
            setClusterData();
        }
    }

    /**
     * Clears map contents and the view overlay on the calling thread, then removes old camera
     * listeners on the background handler before setMapLoadedListener adds new ones through
     * mHandler; reversing that order would leave duplicate listeners.
     */
    private void loadMap() {
        googleMap.clear();
        mMapView.getOverlay().clear();
        // Perform these operations on separate handler
        backgroundHandler.post(new Runnable() {
            public void run() {

                mapListener.removeAllListeners();
                moonLocation();
                mHandler.post(new Runnable() {
                    public void run() {
                        // Turn camera listener back on
                        setMapLoadedListener();
                        loadBestSignalData();
                    }
                });

            }
        });
    }

    /**
     * Cached so that a layer built later by loadBestSignalData starts with it; forwarded at once
     * when a layer already exists.
     */
    public void setCurrentMNSI(SimpleMnsi simpleMnsi) {
        currentMnsi = simpleMnsi;
        if (bestSignalLayer != null) {
            bestSignalLayer.setCurrentMNSI(simpleMnsi);
        }
    }

    /**
     * Same caching as setCurrentMNSI, followed by recentering the camera on the new location.
     */
    public void updateCurrentLocation(Location location) {
        currentLocation = location;
        if (bestSignalLayer != null) {
            bestSignalLayer.setCurrentLocation(location);
        }

        setCameraToCurrentLocation();
    }

    /**
     * Each call replaces the layer with a new one seeded with the cached MNSI and location, either
     * of which may still be null.
     */
    private void loadBestSignalData() {
        bestSignalLayer = new BestSignalLayer(googleMap, context);
        bestSignalLayer.setCurrentMNSI(currentMnsi);
        bestSignalLayer.setCurrentLocation(currentLocation);
    }

    /**
     * Requires bestSignalLayer to be built. Showing it also recenters on the last best location
     * while copying the current camera's zoom, tilt and bearing.
     */
    public void showBestSignalLayer(boolean isShow) {
        if (isShow) {
            bestSignalLayer.addLayerToMap();
            Location lastLocation = getLastBestLocation(context);
            if (lastLocation != null) {
                final LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CameraPosition cameraPosition = new CameraPosition.Builder(googleMap.getCameraPosition()).target(latLng).build();
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                });
            }
        } else {
            bestSignalLayer.removeLayerFromMap();
        }
    }

    public void refresh() {
        if (bestSignalLayer != null) {
            bestSignalLayer.refresh();
        }
    }

    /**
     * Throws if called before loadBestSignalData has built the layer.
     */
    public boolean isBestSignalLayerShowing() {
        return bestSignalLayer.isLayerShowing();
    }

    /**
     * Proceeds only if either location permission is granted and no camera string has been saved,
     * and only once the map exists.
     */
    public void checkViewportInitialLoad() {
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            String savedLocation = sharedPref.getString(SHARED_PREF_MAPS, null);

            if (savedLocation == null) {
                if (googleMap != null) {
                    googleMap.setMyLocationEnabled(true);
                    setCurrentViewport();
                }
            }
        }
    }

    /**
     * Returns when neither permission is granted. Otherwise it limits the camera target to a box
     * 0.1 degrees each way around the last best location; for example lat 40.0, lng -3.0 gives
     * corners (39.9, -3.1) and (40.1, -2.9). The minimum zoom of 11 applies even without a
     * location. Needs googleMap non-null.
     */
    public void setCurrentViewport() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String savedLocation = sharedPref.getString(SHARED_PREF_MAPS, null);
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Location location = getLastBestLocation(context);
        if (location != null) {
            LatLngBounds viewport = new LatLngBounds.Builder().include(new LatLng(location.getLatitude() - 0.1,
                    location.getLongitude() - 0.1))
                    .include(new LatLng(location.getLatitude() + 0.1,
                            location.getLongitude() + 0.1))
                    .build();
            googleMap.setLatLngBoundsForCameraTarget(viewport);
        }

        googleMap.setMinZoomPreference(11);
        setCameraToLastLocation(false);
    }

    public void saveLocation() {
        if (googleMap == null) {
            return;
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        CameraPosition camPos = googleMap.getCameraPosition();
        // Joins values with commas, e.g. "51.5,-0.12,15.0", the format setCameraToLastViewport
        // splits; apply writes it asynchronously.
        String savedCamera = camPos.target.latitude + "," + camPos.target.longitude + "," + camPos.zoom;
        prefEditor.putString(SHARED_PREF_MAPS, savedCamera);
        prefEditor.apply();
    }

    private void setCameraToLastViewport() {
        // Wait for the map view to be laid out
        mMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run once, on the first layout pass.
                mMapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (googleMap == null) {
                    return;
                }
                // Read location
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                // Defaults to "0,0,1", meaning latitude 0, longitude 0, zoom 1; the parsing below
                // expects at least three comma-separated numeric fields.
                String savedLocation = sharedPref.getString(SHARED_PREF_MAPS, "0,0,1");
                String[] locArray = savedLocation.split(",");

                LatLng position = new LatLng(Double.parseDouble(locArray[0]), Double.parseDouble(locArray[1]));
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                        position, Float.parseFloat(locArray[2]));
                googleMap.moveCamera(cameraUpdate);

            }
        });
    }

    /**
     * Copies the current camera and changes only its target. currentLocation is read when the
     * posted runnable runs, so the newest value is used.
     */
    void setCameraToCurrentLocation() {
        if (currentLocation == null || googleMap == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CameraPosition cameraPosition = new CameraPosition.Builder(googleMap.getCameraPosition()).target(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        });
    }

    /**
     * Returns without either permission or without a map. With a location it frames it at zoom 17
     * and tilt 70, animating or jumping as asked; without one it shows the GPS message toast.
     */
    public void setCameraToLastLocation(final boolean animate) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (googleMap == null) {
            return;
        }

        Location location = getLastBestLocation(context);
        if (location != null) {
            final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    CameraPosition cameraPosition = CameraPosition.builder()
                            .target(latLng)
                            .zoom(17)
                            .tilt(70)
                            .build();

                    final CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                    if (animate) {
                        googleMap.animateCamera(cameraUpdate);
                    } else {
                        googleMap.moveCamera(cameraUpdate);
                    }
                }
            });

        } else {
            Toast.makeText(context, context.getString(R.string.gps_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the last known fix from the GPS, network and fused providers; a SecurityException
     * leaves that fix null, and the fused call also tolerates IllegalArgumentException. The GPS
     * and network fixes are compared first, and the winner is compared with the fused fix.
     */
    public Location getLastBestLocation(Context context) {

        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location locationGPS = null;
        Location locationNet = null;
        Location locationFuse = null;
        try {
            locationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException ignored) {
        }
        try {
            locationNet = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException ignored) {
        }
        try {
            locationFuse = mLocationManager.getLastKnownLocation(LocationManager.FUSED_PROVIDER);
        } catch (SecurityException | IllegalArgumentException ignored) {
        }

        return getBetterLocation(getBetterLocation(locationGPS, locationNet), locationFuse);
    }

    /**
     * Returns newLocation when currentBestLocation is null, so two nulls yield null and a null
     * candidate loses to a real fix.
     */
    protected Location getBetterLocation(Location newLocation, Location currentBestLocation) {
        if (isBetterLocation(newLocation, currentBestLocation)) {
            return newLocation;
        }
        return currentBestLocation;
    }

    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }

        if (location == null) {
            return false;
        }

        // A candidate five minutes newer (delta 300000 > 120000) wins outright; one five minutes
        // older loses. Only within the window do accuracy and provider decide.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > BEST_LOCATION_CHECK_TIME_RANGE;
        boolean isSignificantlyOlder = timeDelta < -BEST_LOCATION_CHECK_TIME_RANGE;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Accuracy is in meters, lower being better, and the cast truncates: 8.5 - 20.0 = -11.5
        // becomes -11, so more accurate; a difference of 0.7 becomes 0 and counts as neither more
        // nor less accurate.
        int deltaAccuracy = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());

        boolean isMoreAccurate = deltaAccuracy < 0;
        boolean isLessAccurate = deltaAccuracy > 0;
        boolean isSignificantlyMuchLessAccurate = deltaAccuracy > 200;

        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyMuchLessAccurate && isFromSameProvider) {
            return true;
        }

        return false;
    }

    /**
     * Treats two null providers as equal and a null against a non-null as different.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    public void moonLocation() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Sets up the chain from fused updates through locationListener to the listener the map hands
     * in when it activates the LocationSource, which drives the my-location dot. It only builds
     * the client; connectGoogleAPIClient must follow. If the map is not ready, onMapReady attaches
     * the source later.
     */
    public void initializeGoogleAPIClient(final Context context) {
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (onLocationChangedListener != null) {
                    onLocationChangedListener.onLocationChanged(location);
                }
            }
        };

        connectionsCallback = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                // After connecting with either permission granted, updates always start in
                // high-accuracy mode.
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                setLocationRequest(false);
            }

            @Override
            public void onConnectionSuspended(int i) {
            }
        };

        onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
            }
        };

        locationSource = new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                // The qualified name is needed because the parameter shadows the field.
                MapViewUtility.this.onLocationChangedListener = onLocationChangedListener;
            }

            @Override
            public void deactivate() {
                // No parameter here, so this clears the field and later updates are dropped.
                onLocationChangedListener = null;

            }
        };

        if (googleMap != null) {
            googleMap.setLocationSource(locationSource);
        }

        apiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(connectionsCallback)
                .addOnConnectionFailedListener(onConnectionFailedListener)
                .build();
    }

    /**
     * Stores the mode, but only a connected client acts on it: existing updates are removed first
     * so one request stays active, then re-requested with the chosen priority. Requires
     * initializeGoogleAPIClient to have run.
     */
    public void setLocationRequest(final boolean useBalance) {
        this.useBalance = useBalance;
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);


            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    apiClient, this.useBalance ? REQUEST_BALANCE : REQUEST_HIGH_ACCURACY, locationListener);

        }
    }

    public void connectGoogleAPIClient() {
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    public void disconnectGoogleAPIClient() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    /**
     * Each camera change stores zoom, visible bounds and target, then lets checkMapNeedsUpdate
     * decide whether to refresh.
     */
    private void cameraListener() {
        mapListener.addListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                currZoom = cameraPosition.zoom;
                currViewport = googleMap.getProjection().getVisibleRegion().latLngBounds;
                cameraPos = cameraPosition.target;

                checkMapNeedsUpdate();
            }
        });
    }

    public void addProgressBar(View view) {
        progressBar = view;
    }

    public void removeProgressBar() {
        progressBar = null;
    }

    /**
     * Requires both fine and coarse permission, unlike checkViewportInitialLoad, which accepts
     * either; googleMap must already be set.
     */
    public void setLocationBlueDot() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            googleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Scroll, zoom, rotate and tilt gestures are all turned off, so the camera moves only through
     * this class's calls. Listeners and the location source stored before the map existed are
     * attached here, and then setCurrentViewport runs before loadMap.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(false);
        googleMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(context, R.raw.style_maps_dark_mode));
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        if (locationSource != null) {
            googleMap.setLocationSource(locationSource);
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        if (onMapClickListener != null) {
            googleMap.setOnMapClickListener(onMapClickListener);
        }

        setCurrentViewport();
        loadMap();
    }
}
