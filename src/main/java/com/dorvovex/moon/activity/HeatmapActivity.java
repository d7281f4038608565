/*
 * Runs a moon-locator screen: a map whose camera bearing follows the phone's compass heading, a
 * moon compass overlay, and a seek bar that moves the shown time up to 12 hours either side of
 * when the screen opened. Accelerometer and magnetometer readings are smoothed into a bearing that
 * turns the camera and the compass. Fused location updates, the last known location and the time
 * in `date` feed the moon's azimuth, altitude, rise and set text. A signal-strength listener
 * builds a SimpleMnsi and hands it to the map utility. The map is built 400 ms after onCreate, so
 * each path that touches mapViewUtility first checks it for null.
 */
package com.dorvovex.moon.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.pelmelix.utility.ScaleLayoutContent;
import com.dorvovex.moon.free.IntentFactory;
import com.dorvovex.moon.free.MoonApplication;
import com.dorvovex.moon.free.MoonAzimuthAltitude;
import com.dorvovex.moon.free.Mooninfo;
import com.dorvovex.moon.free.PermissionsFragment;
import com.dorvovex.moon.free.R;
import com.dorvovex.moon.maps.layer.SimpleMnsi;
import com.dorvovex.moon.utility.GifImageView;
import com.dorvovex.moon.utility.MapViewUtility;
import com.dorvovex.moon.utility.ThreadUtility;
import com.dorvovex.moon.view.MoonCompass;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * Acts as its own map-click, sensor and platform location listener; the fused location callback
 * and the phone-state listener are built as separate objects in onCreate.
 */
public class HeatmapActivity extends AppCompatActivity implements GoogleMap.OnMapClickListener, SensorEventListener, LocationListener {
    MapView mapView;
    RelativeLayout mapHolder;
    /**
     * Assigned only by loadPermissionPopup; onRequestPermissionsResult forwards results to it when
     * it is set.
     */
    private PermissionsFragment permissionsFragment;
    /**
     * Latest known fix, written by the fused callback, onLocationChanged and addMap's last-best
     * lookup. It stays null until one of these supplies a value, and each reader has its own
     * fallback for null.
     */
    Location location;

    /**
     * Started in onCreate and stopped by quitHandlerThread from onDestroy.
     */
    private Handler backgroundHandler;
    /**
     * Replaced by the signal-strength listener on each callback, and null before the first one;
     * addMap passes it on even while it is still null.
     */
    private SimpleMnsi currentMnsi;
    private PhoneStateListener phoneStateListener;

    FusedLocationProviderClient fusedLocationProviderClient;
    LocationCallback locationCallback;


    /**
     * Overwritten by each getMoonRiseAndSetStr call with the rise and set for the current date and
     * location.
     */
    Mooninfo moonRiseSet = new Mooninfo();

    /**
     * Created in updateContent. setProgressForMoon calls it without a null check, so updateContent
     * must have run before the seek bar or reset button is used.
     */
    MoonAzimuthAltitude moon;
    CameraPosition.Builder cameraPBuilder;

    MoonCompass moonCompassCircle;

    SeekBar moonCompassSeekBar;
    /**
     * The time being shown, changed in place by setProgressForMoon and read by every moon
     * calculation.
     */
    GregorianCalendar date = new GregorianCalendar();
    /**
     * Set to 12 hours before creation by initializeContent; together with afterDate it bounds the
     * seek bar's 24-hour window, which never moves after that.
     */
    GregorianCalendar beforeDate = new GregorianCalendar();
    GregorianCalendar afterDate = new GregorianCalendar();

    TextView timeTv;
    TextView moonCompassTv;
    TextView moonRiseTv;
    TextView moonSetTv;

    ImageView reset;
    ImageView moonRiseImage;
    ImageView moonSetImage;
    LinearLayout moonSetHolder;

    LinearLayout moonRiseHolder;

    LinearLayout moonCompassHolder;
    View zoomButtonHolder;

    View zoomIn;
    View zoomOut;

    View progressBarSpace;

    RelativeLayout noLocationHolder;

    /**
     * The zoom buttons keep this between 3 and 20; setMapBearing and refreshCameraView apply it.
     */
    int currentZoom = 14;
    /**
     * Applied as the camera tilt in degrees only while setTilt is true; otherwise the tilt is 0.
     */
    int currentTilt = 70;

    /**
     * Index 0 holds the azimuth and index 1 the altitude, in degrees, as read by getMoonCompassStr
     * and setAzimuthAndAltitude.
     */
    double[] azimuthAltitude;

    View infoHolder;

    View dateHolder;

    View progressBarIntro;
    View progressBar;
    View calibration;

    GifImageView calibrationImageView;

    /**
     * Gives abbreviated weekday, full month name, two-digit day, year and a 12-hour time with an
     * AM/PM marker, in the default locale.
     */
    DateFormat dateFormat = new SimpleDateFormat("EEE, MMMM dd, yyyy h:mm a");
    ProgressDialog progressDialog;
    /**
     * Null until addMap's delayed runnable creates it.
     */
    MapViewUtility mapViewUtility;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. The
     * delays from addMap, locationReceiver and enableLocation run through it, and onDestroy clears
     * them all.
     */
    private Handler mHandler = new Handler();
    /**
     * Tracks whether the panels are shown; onMapClick reads it to decide between showAllUI and
     * hideAllUI.
     */
    boolean isUIVisible = true;
    /**
     * Once the close button clears this, sensor callbacks stop showing the calibration hint for
     * the rest of this activity's life.
     */
    boolean calibrationPopup = true;

    ShareActionProvider shareImageProvider;
    View appBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stopped in onDestroy through quitHandlerThread.
        backgroundHandler = ThreadUtility.startNewBackgroundHandler("MapViewThread");
        setTheme(R.style.NoActionBar);
        setContentView(R.layout.heatmap_activity);

        ScaleLayoutContent.scaleContentWithDefault(this, findViewById(R.id.map_progress_bar));
        ScaleLayoutContent.scaleContentWithDefault(this, findViewById(R.id.progress_bar_intro));
        ScaleLayoutContent.scaleContentWithDefault(this, findViewById(R.id.date_holder));
        ScaleLayoutContent.scaleContentWithDefault(this, findViewById(R.id.zoom_button_holder));
        ScaleLayoutContent.scaleContentWithDefault(this, findViewById(R.id.calibration_holder));
        ScaleLayoutContent.scaleContentWithDefault(this, findViewById(R.id.info_holder));

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.toolbar_title);
        // Html.fromHtml lets the title string carry markup into the toolbar's own TextView.
        title.setText(Html.fromHtml(getResources().getString(R.string.moon_locator_title)));
        setSupportActionBar(toolbar);
        // Clears the action bar's built-in title so only the toolbar_title view shows text.
        getSupportActionBar().setTitle(null);


        // getDefaultSensor returns null when a device lacks that sensor. onResume and onPause
        // register and unregister only when both sensors exist, since the heading needs both.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Must run before addMap: the map runnable and updateContent use views such as
        // progressBarIntro, dateHolder and moonCompassCircle that are looked up here.
        initializeContent();
        addMap();
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // Registered in startLocationUpdates on each onResume and removed in onPause. Each result
        // replaces location, reaches the map utility once it exists, and refreshes all moon
        // content.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                location = locationResult.getLastLocation();
                if (mapViewUtility != null)
                    mapViewUtility.updateCurrentLocation(location);
                updateContent();
            }
        };
        // On each signal-strength change, builds a fresh SimpleMnsi, fills it through
        // collectNetworkTypeInfo, stores it and pushes it to the map utility when one exists.
        // Listening starts in registerPhoneStateListener and stops in onPause.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

                SimpleMnsi currentStats = new SimpleMnsi();

                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                SimpleMnsi.collectNetworkTypeInfo(currentStats, HeatmapActivity.this);

                currentMnsi = currentStats;
                if (mapViewUtility != null) {
                    mapViewUtility.setCurrentMNSI(currentMnsi);
                }

            }
        };
    }

    /**
     * This receiver reacts to the first location provider change after the settings screen was
     * opened. It refreshes the content 2 s later and then unregisters itself. enableLocation
     * registers it again on the next attempt; onDestroy unregisters it if no change came.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                // Posting through mHandler lets onDestroy's removeCallbacksAndMessages cancel the
                // 2-second refresh if the activity ends first.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateContent();
                    }
                }, 2000);
                unregisterReceiver(locationReceiver);
            }
        }
    };

    /**
     * Last raw readings and their ready flags. The heading is computed only after both sensors
     * have delivered a value.
     */
    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetometer = new float[3];
    private boolean mLastAccelerometerSet = false;
    private boolean mLastMagnetometerSet = false;
    /**
     * mR receives the 3x3 rotation matrix and mOrientation the azimuth, pitch and roll in radians
     * from SensorManager.getOrientation.
     */
    private float[] mR = new float[9];
    private float[] mOrientation = new float[3];
    /**
     * mPreviousMapBearing is the last bearing applied to the map; calculateBearing steps from it,
     * and a new value reaches the camera only when it differs.
     */
    private float mCurrentMapBearing = 0;
    private float mPreviousMapBearing = 0;
    /**
     * setMapBearing moves the camera only while setCameraBearing is true and cameraIsUpdating is
     * false; setTilt is flipped by the tilt menu item.
     */
    boolean setCameraBearing = true;
    boolean setTilt = true;
    boolean cameraIsUpdating = false;

    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    private SensorManager mSensorManager;

    @Override
    public void onResume() {
        super.onResume();
        // Register this class as a listener for the orientation and
        // accelerometer sensors
        if (mMagnetometer != null && mAccelerometer != null) {
            // Both listeners deliver to onSensorChanged, which tells the two apart by comparing
            // the sensor object.
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // The first onResume normally runs before addMap's 400 ms delay ends, so the map utility
        // is still null then and addMap connects it itself.
        if (mapViewUtility != null) {
            if (mapViewUtility.getGoogleMap() != null) {
                if (!mapViewUtility.getGoogleMap().isMyLocationEnabled()) {
                    mapViewUtility.setLocationBlueDot();
                }
            }
            mapViewUtility.connectGoogleAPIClient();
            mapViewUtility.checkViewportInitialLoad();
        }

        // Exceptions from the MapView are printed and swallowed so that the rest of onResume still
        // runs.
        try {
            if (mapView != null) {
                mapView.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called on every resume with no condition; onPause removes the same callback, so each
        // resume/pause pair adds and removes one registration.
        startLocationUpdates();
        // Listens only when location permission is held; onRequestPermissionsResult calls this
        // again after the user answers.
        registerPhoneStateListener();
    }

    private void registerPhoneStateListener() {
        // The signal listener is attached only with both fine and coarse location granted, as
        // checkLocationAccepted requires.
        if (checkLocationAccepted()) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Make sure we un-register the sensor listeners to preserve the
        // battery
        if (mMagnetometer != null && mAccelerometer != null) {
            // Mirrors the registration in onResume under the same null checks.
            mSensorManager.unregisterListener(this, mAccelerometer);
            mSensorManager.unregisterListener(this, mMagnetometer);
        }

        if (mapViewUtility != null)
            mapViewUtility.disconnectGoogleAPIClient();
        if (mapView != null) {
            mapView.onPause();
        }
        if (mapViewUtility != null) {
            // Runs after the map is paused, while mapViewUtility still holds the location it was
            // last given.
            mapViewUtility.saveLocation();
        }
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // LISTEN_NONE detaches the listener; this runs even if registerPhoneStateListener skipped
        // registration for lack of permission.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Updates are removed whenever onResume requested them, which it does unconditionally.
        fusedLocationProviderClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void onDestroy() {
        // Cancels anything still pending on the main handler, including addMap's map creation. If
        // the activity ends within 400 ms of onCreate, the map is never built.
        mHandler.removeCallbacksAndMessages(null);
        // The settings receiver is still registered when no provider change came back.
        try {
            // When the receiver was never registered or has already removed itself,
            // unregisterReceiver throws IllegalArgumentException, which is ignored here.
            unregisterReceiver(locationReceiver);
        } catch (IllegalArgumentException e) {
        }

        if (mapViewUtility != null) {
            // Two handler threads end here: the map utility's own and this activity's
            // backgroundHandler, which quitHandlerThread stops below.
            mapViewUtility.quitHandlerThread();
        }

        if (mapView != null) {
            mapView.onDestroy();
        }
        quitHandlerThread();
        super.onDestroy();
    }

    public void quitHandlerThread() {
        ThreadUtility.stopHandler(backgroundHandler);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }


    /*
     *
     *
     * MAP
     *
     *
     * */

    public void addMap() {
        // Builds the map 400 ms after onCreate on the main thread. Until this runs, mapView and
        // mapViewUtility are null, and every caller guards against that.
        mHandler.postDelayed(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                mapViewUtility = new MapViewUtility(HeatmapActivity.this, (findViewById(R.id.container)));
                mapView = mapViewUtility.getMapView();
                mapHolder = findViewById(R.id.map);
                // Both values may still be null here; the utility gets location again below once
                // getLastBestLocation has supplied one.
                mapViewUtility.setCurrentMNSI(currentMnsi);
                mapViewUtility.updateCurrentLocation(location);
                mapViewUtility.setOnMapClickListener(HeatmapActivity.this);
                mapViewUtility.initializeGoogleAPIClient(HeatmapActivity.this);
                mapViewUtility.connectGoogleAPIClient();
                // Replaces any fix that arrived earlier with the utility's last best location,
                // which may be null.
                location = mapViewUtility.getLastBestLocation(HeatmapActivity.this);
                mapViewUtility.updateCurrentLocation(location);
                progressBar = findViewById(R.id.progress_bar);
                findViewById(R.id.zoomIn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Upper zoom limit: from the starting 14, six taps reach 20 and any
                        // further taps do nothing.
                        if (currentZoom < 20) {
                            currentZoom++;
                            refreshCameraView();
                        }

                    }
                });
                findViewById(R.id.zoomOut).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Lower zoom limit of 3; taps at that level are ignored.
                        if (currentZoom > 3) {
                            currentZoom--;
                            refreshCameraView();
                        }
                    }
                });
                try {
                    // The MapView is created after the activity's onCreate has returned, so its
                    // lifecycle is started by hand with no saved state. Later activity callbacks
                    // forward to it.
                    mapView.onCreate(null);
                    mapView.onResume();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mapHolder.addView(mapView);
                // The intro spinner gives way to the date bar once the map view is in place.
                progressBarIntro.setVisibility(View.GONE);
                dateHolder.setVisibility(View.VISIBLE);
                // The first layout pass has already moved the panels off screen with
                // hideAllUIInstant; 100 ms later they animate back in.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAllUI();
                    }
                }, 100);
                // Recomputes the moon data with whatever location the map utility just supplied.
                updateContent();
            }
        }, 400);
    }

    /*
     *
     *
     * INITIALIZE
     *
     *
     * */

    public void initializeContent() {
        progressBarIntro = findViewById(R.id.progress_bar_intro);

        appBar = findViewById(R.id.home_app_bar);

        infoHolder = findViewById(R.id.info_holder);
        // Starts fully transparent; animateVisible fades it to full opacity when the UI first
        // shows.
        infoHolder.setAlpha(0f);

        calibration = findViewById(R.id.calibration_holder);
        // Stays hidden until a magnetometer reading or accuracy callback reports accuracy below
        // HIGH.
        calibration.setVisibility(View.GONE);

        calibrationImageView = findViewById(R.id.calibration_imageview);
        calibrationImageView.setGifImageResource(R.drawable.calibration_animation2);

        reset = findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The middle of the bar is the creation time: with max 100, progress 50 gives 0.5,
                // and beforeDate plus half of 24 hours is creation time. setProgress does not
                // count as a user change, so the moon data is refreshed explicitly on the next
                // line.
                moonCompassSeekBar.setProgress(moonCompassSeekBar.getMax() / 2);
                setProgressForMoon(moonCompassSeekBar.getProgress(), moonCompassSeekBar.getMax());
            }
        });
        moonCompassSeekBar = findViewById(R.id.moon_compass_seekbar);

        timeTv = findViewById(R.id.time_tv);
        moonCompassTv = findViewById(R.id.moon_compass_tv);

        dateHolder = findViewById(R.id.date_holder);
        zoomButtonHolder = findViewById(R.id.zoom_button_holder);

        moonRiseTv = findViewById(R.id.moon_rise_tv);
        moonSetTv = findViewById(R.id.moon_set_tv);
        moonRiseImage = findViewById(R.id.moon_rise_image);
        moonSetImage = findViewById(R.id.moon_set_image);
        moonRiseHolder = findViewById(R.id.moon_rise_holder);
        moonSetHolder = findViewById(R.id.moon_set_holder);

        moonCompassTv = findViewById(R.id.moon_compass_tv);

        progressBarSpace = findViewById(R.id.progress_spacer);
        moonCompassHolder = findViewById(R.id.moon_compass_holder);

        noLocationHolder = findViewById(R.id.no_location_holder);
        ImageView close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing hides the hint and clears calibrationPopup, so sensor callbacks will not
                // show it again.
                calibrationImageView.setVisibility(View.GONE);
                calibrationPopup = false;
                calibration.setVisibility(View.GONE);
            }
        });


        timeTv.setText(dateFormat.format(date.getTime()));
        // Both calendars were built along with date, so the window runs from 12 hours before to 12
        // hours after the moment the activity was created.
        beforeDate.add(GregorianCalendar.HOUR, -12);
        afterDate.add(GregorianCalendar.HOUR, 12);

        // The compass receives the same calendar instance that setProgressForMoon later changes in
        // place.
        moonCompassCircle = new MoonCompass(this, date);
        moonCompassHolder.addView(moonCompassCircle);

        // Starts at the midpoint, which is the creation time.
        moonCompassSeekBar.setProgress(moonCompassSeekBar.getMax() / 2);
        moonCompassSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                          @Override
                                                          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                              // Only user drags recompute here; programmatic
                                                              // changes such as the reset button's call their own
                                                              // update.
                                                              if (fromUser) {
                                                                  setProgressForMoon(progress, seekBar.getMax());
                                                              }

                                                          }

                                                          @Override
                                                          public void onStartTrackingTouch(SeekBar seekBar) {
                                                          }

                                                          @Override
                                                          public void onStopTrackingTouch(SeekBar seekBar) {
                                                          }
                                                      }

        );

        noLocationHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posted rather than run inline, so the click handler returns first and onDestroy
                // can cancel the pending check.
                mHandler.post(enableLocation);
            }
        });


        // Runs once, after the app bar has been measured and its height is known. The listener
        // removes itself first so later layouts don't repeat this. It then offsets the date bar
        // and spacer by that height and moves everything off screen, so showAllUI can slide it
        // back in.
        appBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                appBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                dateHolder.setPadding(0, appBar.getHeight(), 0, 0);
                progressBarSpace.getLayoutParams().height = appBar.getHeight();
                hideAllUIInstant();
            }
        });
    }

    public void setProgressForMoon(int progress, int max) {
        // Maps the bar position onto the window linearly: with max 1000 and progress 250, percent
        // is 0.25, so date becomes beforeDate plus 6 hours, that is 6 hours before creation.
        float percent = (float) progress / (float) max;
        date.setTimeInMillis(beforeDate.getTimeInMillis() + (long) ((float) (afterDate.getTimeInMillis() - beforeDate.getTimeInMillis()) * percent));
        // Same fallback as updateContent when no location is known yet
        LatLng latLng = location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : new LatLng(Double.MIN_VALUE, Double.MIN_VALUE);
        // Needs moon to have been created by updateContent.
        double[] moonInfoDouble = moon.getMoonAzimuthAltitude(date, latLng);
        timeTv.setText(dateFormat.format(date.getTime()));
        String[] dateStr = getMoonRiseAndSetStr();
        moonRiseTv.setText(dateStr[0]);
        moonSetTv.setText(dateStr[1]);

        // The casts truncate toward zero, so an azimuth of 123.9 becomes 123.
        moonCompassCircle.setAzimuthAndAltitude((int) moonInfoDouble[0], (int) moonInfoDouble[1]);
        moonCompassTv.setText(getMoonCompassStr(moonInfoDouble));

    }


    /*
     *
     * Update all content for date and location
     *
     *
     * */

    public void updateContent() {
        // A fresh calculator on each refresh; setProgressForMoon reuses the latest one.
        moon = new MoonAzimuthAltitude();
        LatLng location;
        if (this.location != null) {
            location = new LatLng(this.location.getLatitude(), this.location.getLongitude());
        } else {
            // Double.MIN_VALUE is the smallest positive double, not the most negative, so this
            // stands for a position practically at latitude 0, longitude 0.
            location = new LatLng(Double.MIN_VALUE, Double.MIN_VALUE);
        }
        moonCompassCircle.setLocation(location);
        azimuthAltitude = moon.getMoonAzimuthAltitude(date, location);
        // Without the locator feature, both values become Integer.MIN_VALUE. allowLocatorFeature
        // queries permissions and last known locations again on each call.
        moonCompassCircle.setAzimuthAndAltitude(allowLocatorFeature() ? (int) azimuthAltitude[0] : Integer.MIN_VALUE, allowLocatorFeature() ? (int) azimuthAltitude[1] : Integer.MIN_VALUE);

        // The raw values are passed here, so without location the dashes come from
        // getMoonCompassStr's own availability check.
        moonCompassTv.setText(getMoonCompassStr(azimuthAltitude));
        String[] dateStr = getMoonRiseAndSetStr();
        moonRiseTv.setText(dateStr[0]);
        moonSetTv.setText(dateStr[1]);
        // The no-location banner shows exactly when the locator feature is not allowed, and
        // tapping it starts enableLocation.
        noLocationHolder.setVisibility(allowLocatorFeature() ? View.GONE : View.VISIBLE);
        toggleMoonRiseAndSetViews(allowLocatorFeature());


    }

    /**
     * Integer.MIN_VALUE in either slot, or a missing location, is rendered as "--". The "&#176;"
     * entity becomes a degree sign once Html.fromHtml renders it.
     */
    public String getMoonCompassStr(double[] moonInfoDouble) {
        boolean locationAvailable = allowLocatorFeature();
        String azimuth = moonInfoDouble[0] != Integer.MIN_VALUE && locationAvailable ? String.valueOf((int) moonInfoDouble[0]) + "&#176;" : "--";
        String altitude = moonInfoDouble[1] != Integer.MIN_VALUE && locationAvailable ? String.valueOf((int) moonInfoDouble[1]) + "&#176;" : "--";
        // The degree string fills the resource's format placeholder. Concatenating with "" turns
        // the rendered Spanned into a plain String, so any styling from the markup is lost.
        azimuth = Html.fromHtml(String.format(getResources().getString(R.string.moon_direction), azimuth)) + "";
        altitude = Html.fromHtml(String.format(getResources().getString(R.string.altitude), altitude)) + "";
        return azimuth + "\n" + altitude;
    }

    /**
     * Returns two strings, rise then set, for the day of date at the current location.
     */
    public String[] getMoonRiseAndSetStr() {
        LatLng location;
        if (this.location == null) {
            // Without a fix, rise and set are computed for latitude 0, longitude 0.
            location = new LatLng(0, 0);
        } else {
            location = new LatLng(this.location.getLatitude(), this.location.getLongitude());
        }
        moonRiseSet = Mooninfo.getPhaseInfo(date, location.latitude, location.longitude);
        String riseStr;
        // An hour of -1 is taken to mean no rise in the result; index 0 holds the hour and index 1
        // the minute.
        if (moonRiseSet.rise[0] != -1) {
            String prefix = moonRiseSet.rise[0] >= 12 ? getResources().getString(R.string.pm) : getResources().getString(R.string.am);
            // Converts to a 12-hour clock. An hour of 0 gets the am string and becomes 12, giving
            // 12:05 with minute 5. Hour 12 stays 12 with pm, and hour 13 becomes 1 with pm. The
            // 24-hour form prints the hour unchanged, for example 13:05.
            int hour = (int) (moonRiseSet.rise[0] > 12 ? moonRiseSet.rise[0] - 12 : moonRiseSet.rise[0]);
            if (hour == 0)
                hour = 12;
            riseStr = MoonApplication.use24HourClock ? String.format("%d:%02d", (int) moonRiseSet.rise[0], (int) moonRiseSet.rise[1]) : String.format("%d:%02d %s", hour, (int) moonRiseSet.rise[1], prefix);
        } else {
            // Shown in place of a time when there is no rise for that day.
            riseStr = "-:-";
        }

        String setStr;
        if (moonRiseSet.set[0] != -1) {
            String prefix = moonRiseSet.set[0] >= 12 ? getResources().getString(R.string.pm) : getResources().getString(R.string.am);
            int hour = (int) (moonRiseSet.set[0] > 12 ? moonRiseSet.set[0] - 12 : moonRiseSet.set[0]);
            if (hour == 0)
                hour = 12;
            // Same 12/24-hour conversion as for the rise time, applied to the set hour and minute.
            setStr = MoonApplication.use24HourClock ? String.format("%d:%02d", (int) moonRiseSet.set[0], (int) moonRiseSet.set[1]) : String.format("%d:%02d %s", hour, (int) moonRiseSet.set[1], prefix);
        } else {
            setStr = "-:-";
        }

        return new String[]{riseStr, setStr};
    }

    /**
     * Without location, it shows the disabled icons, hides the times and makes both holders start
     * enableLocation. With location, it restores the icons and times and swaps in empty click
     * listeners, so earlier taps no longer reach enableLocation.
     */
    public void toggleMoonRiseAndSetViews(boolean show) {
        if (show == false) {
            moonRiseImage.setImageResource(R.drawable.moonrise_loc_disabled);
            moonSetImage.setImageResource(R.drawable.moonset_loc_disabled);
            moonRiseTv.setVisibility(View.GONE);
            moonSetTv.setVisibility(View.GONE);
            moonRiseHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mHandler.post(enableLocation);
                }
            });
            moonSetHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mHandler.post(enableLocation);
                }
            });
        } else {
            moonRiseHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            moonSetHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            moonRiseImage.setImageResource(R.drawable.moonrise_loc_enabled);
            moonSetImage.setImageResource(R.drawable.moonset_loc_enabled);
            moonRiseTv.setVisibility(View.VISIBLE);
            moonSetTv.setVisibility(View.VISIBLE);
        }
    }

    /*
     *
     *
     * LOCATION
     *
     *
     * */

    Runnable enableLocation = new Runnable() {
        // Runs in a set order: missing permissions lead to the permission screen first. Only once
        // permissions are held and location services are off does it register locationReceiver and
        // open the system location settings. If both are fine, it does nothing.
        @Override
        public void run() {
            if (!checkLocationAccepted() || !checkPhoneStateAccepted()) {
                checkAllPermissionsAccepted();
            } else if (!isLocationEnabled()) {
                // The three-argument registerReceiver with RECEIVER_NOT_EXPORTED exists from API
                // 33; older releases use the two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
                }
                // The receiver is registered before the settings screen opens, so a provider
                // change made there is caught and triggers the delayed refresh.
                Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(gpsOptionsIntent);
            }
        }
    };

    private void checkAllPermissionsAccepted() {
        boolean acceptedFineLoc = checkLocationAccepted();
        boolean acceptedPhoneState = checkPhoneStateAccepted();
        // Starts the request screen only when at least one of the location or phone-state
        // permissions is missing.
        if (!acceptedFineLoc || !acceptedPhoneState)
            requestPermissions();
    }

    private void requestPermissions() {
        // These flags tell the permission request activity which permissions to ask for.
        Bundle bundle = new Bundle();
        bundle.putBoolean("PERMISSION_READ_PHONE_STATE", true);
        bundle.putBoolean("PERMISSION_ACCESS_LOCATION", true);
        startActivity(IntentFactory.createPermissionRequestActivity(HeatmapActivity.this, bundle));
        // Fades between this activity and the permission screen instead of using the default
        // transition.
        overridePendingTransition(com.pelmelix.m2catalystutilities.R.anim.activity_fade_in, com.pelmelix.m2catalystutilities.R.anim.activity_fade_out);
    }

    private boolean isLocationEnabled() {
        // Any mode other than LOCATION_MODE_OFF counts as enabled; if the setting can't be read,
        // the result is false.
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @SuppressLint("SwitchIntDef")
    private boolean allowLocatorFeature() {
        // Feature is allowed only with location permission and a last known location from some
        // LocationManager provider. This check is separate from the location field, so the two can
        // disagree.
        return checkLocationAvailable();

    }

    private void loadPermissionPopup(boolean accessCoarseLocation, boolean accessFineLocation, boolean readPhoneState) {

        // Dismisses any popup this activity still tracks, and removes a fragment left under the
        // same tag, before showing a new one.
        if (permissionsFragment != null) {
            permissionsFragment.dismiss();
            permissionsFragment = null;
        }
        Fragment hold = getFragmentManager().findFragmentByTag("app_permissions");
        if (hold != null) {
            getFragmentManager().beginTransaction().remove(hold).commit();
        }
        permissionsFragment = new PermissionsFragment();
        permissionsFragment.show(getFragmentManager(), "app_permissions");
        // Only the coarse-only request narrows the popup to the location title and message; other
        // combinations keep the fragment's default content.
        if (accessCoarseLocation == true && accessFineLocation == false && readPhoneState == false) {
            permissionsFragment.onlyShowAccessLocation(R.string.permission_popup_location_title_1, R.string.permission_popup_location_message_1);
        }
    }

    private boolean checkLocationAvailable() {
        if (!checkLocationAccepted()) {
            return false;
        }
        // Null from every provider means the feature is unavailable even when permission is
        // granted.
        return getLocation() != null;
    }

    @SuppressLint("MissingPermission")
    private Location getLocation() {
        // Tries the network, GPS, passive and "fused" providers in turn and returns the first
        // non-null last known location. A provider that is missing or not permitted throws, and
        // that exception is swallowed so the next provider is tried; if all fail, the result is
        // null.
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location m_currentBestLoc = null;
        try {
            m_currentBestLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (m_currentBestLoc != null) {
                return m_currentBestLoc;
            }
        } catch (IllegalArgumentException iae) {
        } catch (SecurityException se) {
        }

        try {
            m_currentBestLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (m_currentBestLoc != null) {
                return m_currentBestLoc;
            }
        } catch (IllegalArgumentException iae) {
        } catch (SecurityException se) {
        }

        try {
            m_currentBestLoc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (m_currentBestLoc != null) {
                return m_currentBestLoc;
            }
        } catch (IllegalArgumentException iae) {
        } catch (SecurityException se) {
        }

        try {
            m_currentBestLoc = locationManager.getLastKnownLocation("fused");
            if (m_currentBestLoc != null) {
                return m_currentBestLoc;
            }
        } catch (IllegalArgumentException iae) {
        } catch (SecurityException se) {
        }

        return m_currentBestLoc;
    }

    private boolean checkLocationAccepted() {
        // Both fine and coarse permission must be granted; fine without coarse returns false.
        int hasFineLocPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        int hasCoarseLocPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (hasFineLocPermission != PackageManager.PERMISSION_GRANTED)
            return false;
        else return hasCoarseLocPermission == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkPhoneStateAccepted() {
        int hasPhoneStatePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        return hasPhoneStatePermission == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Results reach the popup fragment when one is tracked. The screen then refreshes either
        // way, and the signal listener is attached if location permission now exists.
        if (permissionsFragment != null)
            permissionsFragment.onRequestPermissionsResult(requestCode, permissions, results);
        updateContent();
        registerPhoneStateListener();
    }

    /*
     *
     *
     * MAP UI
     *
     *
     * */

    private void hideAllUI(boolean updateAppBar) {
        // Moves each panel off screen by its own size. For example, with a 56 px app bar and a 40
        // px date bar, the date bar slides to -96. The map-click path passes true so the app bar
        // hides as well.
        isUIVisible = false;
        animateMoonAzimuth(false);
        if (updateAppBar)
            animateInvisible(appBar, -appBar.getHeight());
        animateInvisible(dateHolder, -appBar.getHeight() - dateHolder.getHeight());
        animateInvisible(progressBarSpace, -appBar.getHeight());
        animateInvisible(infoHolder, infoHolder.getHeight());
        // The zoom buttons move to a translation of 0 while the panels hide.
        animateIn(zoomButtonHolder);
    }


    private void showAllUI() {
        // Fades and slides the panels back to translation 0, grows the compass padding, and moves
        // the zoom buttons up by their bottom padding.
        isUIVisible = true;
        animateMoonAzimuth(true);
        animateVisible(appBar);
        animateVisible(dateHolder);
        animateVisible(progressBarSpace);
        animateVisible(infoHolder);
        animateOut(zoomButtonHolder, -zoomButtonHolder.getPaddingBottom());
    }

    /**
     * Sets the same kind of offsets as hideAllUI with no animation, and leaves visibility and
     * isUIVisible alone. Here the zoom buttons move down by their bottom padding.
     */
    private void hideAllUIInstant() {
        moonCompassCircle.setPadding(0, 0);
        appBar.setTranslationY(-appBar.getHeight());
        dateHolder.setTranslationY(-appBar.getHeight() - dateHolder.getHeight());
        progressBarSpace.setTranslationY(-appBar.getHeight());
        infoHolder.setTranslationY(infoHolder.getHeight());
        zoomButtonHolder.setTranslationY(zoomButtonHolder.getPaddingBottom());
    }

    ValueAnimator mAnimator;

    /**
     * Drives the compass padding between 0 and the date-bar and info-panel heights over 500 ms. At
     * value 0.5 with an 80 px date bar, the top padding is 40. Each call starts its own animator.
     */
    private void animateMoonAzimuth(boolean expand) {
        ValueAnimator animator;
        if (expand) {
            animator = ValueAnimator.ofFloat(0f, 1f);
        } else {
            animator = ValueAnimator.ofFloat(1f, 0f);
        }
        animator.setDuration(500);
        animator.setRepeatCount(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float) (animation.getAnimatedValue())).floatValue();
                moonCompassCircle.setPadding((int) (dateHolder.getHeight() * value), (int) (infoHolder.getHeight() * value));
            }
        });
        animator.start();
    }


    private void animateInvisible(final View view, int toTranslation) {
        // A view reuses the same ViewPropertyAnimator, so the end listener clears itself after
        // setting the view GONE; otherwise later animations on that view would hide it too.
        view.animate().translationY(toTranslation).alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
                view.animate().setListener(null);
            }
        });
    }

    private void animateVisible(View view) {
        // The view must be VISIBLE before its fade-in can be seen, because animateInvisible ends
        // by setting it GONE.
        view.setVisibility(View.VISIBLE);
        view.animate().translationY(0).setDuration(500).alpha(1f);
    }

    private void animateOut(final View view, int toTranslation) {
        // Only the translation changes; alpha and visibility stay as they are.
        view.animate().translationY(toTranslation).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.animate().setListener(null);
            }
        });
    }

    private void animateIn(View view) {
        view.animate().translationY(0).setDuration(500);
    }


    /*
     *
     *
     * SENSORS
     *
     *
     * */

    private ArrayList<SensorRecording> sensorHistory = new ArrayList<>();
    /**
     * Wall-clock time in ms of the last bearing update, used to throttle onSensorChanged.
     */
    long lastSensorBasedUpdate = 0;

    /**
     * Moves the camera instantly to the smoothed bearing, keeping the current target and using the
     * chosen tilt and zoom. It then turns the compass to match. It does nothing until the map
     * exists and a location is known.
     */
    public void setMapBearing() {
        if (mapViewUtility != null) {
            if (mapViewUtility.getGoogleMap() != null) {

                if (location != null && setCameraBearing && !cameraIsUpdating) {

                    GoogleMap mMap = mapViewUtility.getGoogleMap();
                    CameraPosition.Builder builder = CameraPosition.builder(mMap.getCameraPosition())
                            .bearing(mCurrentMapBearing)
                            .tilt(setTilt ? (float) currentTilt : 0);
                    builder.zoom(currentZoom);
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
                    // Truncates and shifts negative values into 0..359, so -30.7 becomes -30 and
                    // then 330.
                    int mapOrientation = (int) mCurrentMapBearing;
                    if (mapOrientation < 0)
                        mapOrientation += 360;
                    animateMoonCompass(mapOrientation);
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    public int animateMoonCompass(int toDegrees) {
        if (mAnimator != null) {

            if (mAnimator.isRunning()) {
                return -1;
            }
        }
        int previous = moonCompassCircle.bearing % 360;
        toDegrees = toDegrees % 360;
        if (Math.abs(toDegrees - previous) > 180 && toDegrees > previous)
            toDegrees -= 360;
        moonCompassCircle.setDirection(toDegrees);
        return 1000;
    }

    /**
     * One heading sample: azimuth in degrees and the sensor event's timestamp in nanoseconds.
     */
    class SensorRecording {
        public float angle;
        public long time;

        public SensorRecording(float angle, long time) {
            this.angle = angle;
            this.time = time;
        }
    }

    /**
     * Takes the signed difference between the last applied bearing and the new heading. Within 5
     * degrees it keeps the previous bearing; beyond that it moves one fifth of the way. From 100,
     * a heading of 103 stays at 100 and a heading of 130 gives 106. The result is not wrapped, so
     * from 358 toward 20 it gives 362.4.
     */
    private float calculateBearing(float nextAngle) {
        int toLookBackNum = 100;
        // onSensorChanged adds the current reading before calling here, so the history holds at
        // least one entry and the average never divides by zero.
        if (sensorHistory.size() <= toLookBackNum)
            toLookBackNum = sensorHistory.size();

        float globalDegreeDifference = 0;
        for (int x = sensorHistory.size() - toLookBackNum; x < sensorHistory.size(); x++) {
            float currentAngleDiff = angleDelta(sensorHistory.get(x).angle, nextAngle);
            globalDegreeDifference += currentAngleDiff;
        }
        float averageAngle = globalDegreeDifference / (float) toLookBackNum;

        float currentToPreviousDegree = angleDelta(mPreviousMapBearing, nextAngle);
        float rate = 5;
        if (Math.abs(currentToPreviousDegree) <= rate) {
            return mPreviousMapBearing;
        }
        if (Math.abs(currentToPreviousDegree) > rate) {
            return mPreviousMapBearing + (currentToPreviousDegree / rate);
        }
        if (Math.abs(averageAngle) < rate) {
            return mPreviousMapBearing + (averageAngle / rate);
        }
        if (Math.abs(averageAngle / rate) > Math.abs(currentToPreviousDegree)) {
            return mPreviousMapBearing + (currentToPreviousDegree / rate);
        }

        return mPreviousMapBearing + ((averageAngle * 1f) / rate);


    }

    /**
     * Signed turn from angle1 to angle2, positive for the clockwise direction. (10, 350) gives
     * -20, and (350, 10) gives 20. The % operator keeps the sign of negative inputs, so -30 stays
     * -30.
     */
    private float angleDelta(float angle1, float angle2) {
        angle1 = angle1 % 360;
        angle2 = angle2 % 360;
        if (angle2 > angle1) {
            float difference = angle2 - angle1;
            if (difference > 180)
                difference = difference - 360;
            return difference;
        } else {
            float difference = angle1 - angle2;
            if (difference > 180) {
                difference = difference - 360;
            }
            return difference * -1;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Compares the event's sensor by identity with the default sensors fetched in onCreate.
        if (event.sensor == mAccelerometer) {
            if (event.values.length <= 0) {
                mLastAccelerometerSet = false;
            } else {
                System.arraycopy(event.values, 0, mLastAccelerometer, 0, event.values.length);
                mLastAccelerometerSet = true;
            }
        } else if (event.sensor == mMagnetometer) {
            if (event.values.length <= 0) {
                mLastAccelerometerSet = false;
            } else {
                System.arraycopy(event.values, 0, mLastMagnetometer, 0, event.values.length);
                mLastMagnetometerSet = true;
            }
        }

        // Shows the calibration hint whenever the magnetometer reports accuracy below HIGH, until
        // the user closes it.
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD && calibrationPopup) {
            calibration.setVisibility(event.accuracy < SensorManager.SENSOR_STATUS_ACCURACY_HIGH ? View.VISIBLE : View.GONE);
        }

        if (mLastAccelerometerSet == true && mLastMagnetometerSet == true) {


            // Builds the device rotation from gravity and the magnetic field; null skips the
            // inclination matrix, which is not needed here.
            SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer);
            SensorManager.getOrientation(mR, mOrientation);

            // getOrientation's azimuth is in radians from -π to π. Adding 360 and taking the
            // remainder gives 0..360, so -90 degrees becomes 270.
            float azimuthInDegrees = (float) ((Math.toDegrees(mOrientation[0]) + 360) % 360);
            float inclination = (float) (Math.toDegrees(mOrientation[1]));

            float tilt = (float) (Math.toDegrees(mOrientation[2]));
            // A negative z reading with a positive y reading means the screen faces downward. The
            // heading is then turned by 180 degrees and can become negative, for example 30
            // becomes -150.
            if (mLastAccelerometer[1] > 0 && mLastAccelerometer[2] < 0) {
                azimuthInDegrees = azimuthInDegrees - 180;
            }

            // Holds at most 100 samples by dropping the oldest one once the limit is passed.
            sensorHistory.add(new SensorRecording(azimuthInDegrees, event.timestamp));
            if (sensorHistory.size() > 100) {
                sensorHistory.remove(0);
            }

            // Limits bearing work to about one update every 33 ms, roughly 30 per second. The
            // camera moves only when the smoothed bearing actually changes.
            if (System.currentTimeMillis() - lastSensorBasedUpdate > 33) {
                lastSensorBasedUpdate = System.currentTimeMillis();
                mCurrentMapBearing = calculateBearing(azimuthInDegrees);
                if (mCurrentMapBearing != mPreviousMapBearing) {
                    mPreviousMapBearing = mCurrentMapBearing;
                    setMapBearing();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d("Accuracy Change", sensor.getName() + " - " + accuracy);
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD && calibrationPopup) {
            // Applies the same calibration rule as onSensorChanged when the platform reports an
            // accuracy change directly.
            calibration.setVisibility(accuracy < SensorManager.SENSOR_STATUS_ACCURACY_HIGH ? View.VISIBLE : View.GONE);
        }
    }

    private void startLocationUpdates() {
        // Asks for updates every 10 s at the most, only after at least 5 m of movement, at
        // balanced power. The null looper delivers the callback on the looper of the calling
        // thread, which is onResume's.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(10000);
        locationRequest.setSmallestDisplacement(5);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null /* Looper */);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Each map tap flips between showing and hiding all panels, including the app bar.
        if (isUIVisible == false) {
            showAllUI();
        } else {
            hideAllUI(true);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Does the same as the fused callback: stores the fix, passes it to the map utility once
        // that exists, and refreshes the moon content.
        this.location = location;

        if(mapViewUtility != null) {
            mapViewUtility.updateCurrentLocation(location);
        }

        updateContent();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


    /*
     *
     *
     * MENU
     *
     *
     * */

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Returning true keeps the menu shown.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The tilt item's title and icon are chosen from the value before the flip. While tilt is
        // on, tapping sets the tilt_off title and the 3D icon, and then turns tilt off.
        getMenuInflater().inflate(R.menu.moon_location, menu);

        MenuItem tiltView = menu.findItem(R.id.menu_tilt_toggle);
        tiltView.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (setTilt) {
                    menuItem.setTitle(getString(R.string.tilt_off));
                    menuItem.setIcon(R.drawable.map_tilt_3d);
                } else {
                    menuItem.setTitle(getString(R.string.tilt_on));
                    menuItem.setIcon(R.drawable.map_tilt_2d);
                }
                setTilt = !setTilt;
                // Applies the new tilt at once when the map is ready; otherwise setMapBearing uses
                // it on its next move.
                refreshCameraView();

                return true;
            }
        });
        return true;
    }

    /**
     * mapViewUtility is assigned only inside addMap's delayed runnable, and its map arrives later
     * still. Until both exist the new zoom and tilt are only kept, and setMapBearing applies them.
     */
    private void refreshCameraView() {
        if (mapViewUtility == null || mapViewUtility.getGoogleMap() == null) {
            return;
        }
        GoogleMap mMap = mapViewUtility.getGoogleMap();
        // Starts from the current camera position so the target is kept, and replaces bearing,
        // tilt and zoom. moveCamera jumps there without animation.
        CameraPosition.Builder builder = CameraPosition.builder(mMap.getCameraPosition())
                .bearing(mCurrentMapBearing)
                .tilt(setTilt ? (float) currentTilt : 0);
        builder.zoom(currentZoom);
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
    }


}
