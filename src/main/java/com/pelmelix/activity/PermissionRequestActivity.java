/*
 * Hosts a PermissionsFragment, applies a locale from the intent extras, and turns permission
 * dialog results into EventBus events and analytics. onCreate reads the extras, sets the locale,
 * then adds or reuses the fragment under the tag in "permission_fragment", giving it all the
 * extras as arguments. onRequestPermissionsResult reports every result, posts a
 * PermissionAcceptEvent for each granted permission it recognises, and forwards the arrays to the
 * fragment unless the request code is 0. When the settings page is opened through the listener
 * interface, a delayed runnable starts SettingsOverlay with the given bundle, below Android 9
 * only.
 */
package com.pelmelix.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelmelix.Analytics.Event;
import com.pelmelix.Analytics.MyAnalyticEvent;
import com.pelmelix.events.PermissionAcceptEvent;
import com.pelmelix.fragment.PermissionsFragment;
import com.pelmelix.listener.PermissionSettingsOpenListener;
import com.pelmelix.m2catalystutilities.R;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import static com.pelmelix.Analytics.Param.GRANT_RESULTS;
import static com.pelmelix.Analytics.Param.PERMISSIONS;
import static com.pelmelix.events.PermissionAcceptEvent.LOCATION_INCLUDING_BACKGROUND;
import static com.pelmelix.events.PermissionAcceptEvent.LOCATION_ONLY;
import static com.pelmelix.events.PermissionAcceptEvent.NOTIFICATION;
import static com.pelmelix.events.PermissionAcceptEvent.PHONE_STATE;

public class PermissionRequestActivity extends AppCompatActivity implements PermissionSettingsOpenListener {
    public static final String BUNDLE_FLAG_LOCALE = "activity_locale";

    private MyAnalyticEvent myAnalyticEvent;
    /**
     * Set by loadFragment; onRequestPermissionsResult casts it to PermissionsFragment to forward
     * results.
     */
    private Fragment fragment;
    /**
     * Tag used to find or add the fragment; stays empty when the intent has no extras.
     */
    private String fragmentName = "";
    /**
     * The whole intent extras bundle, which also becomes the fragment's arguments.
     */
    private Bundle bundle;
    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, so the
     * overlay runnable runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Extras for SettingsOverlay; each settingsPageOpened call overwrites them, and the delayed
     * runnable reads them when it fires.
     */
    private Bundle overlayExtras;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        myAnalyticEvent = MyAnalyticEvent.getInstance(this);
        // Back records an analytics event, finishes, and replaces the exit animation with a fade.
        // This callback also handles the back dispatched below when the intent has no extras.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                myAnalyticEvent.pushEvent(Event.PERMISSION_ON_BACK, null);
                finish();
                overridePendingTransition(android.R.anim.fade_in, R.anim.activity_fade_out);
            }
        });

        // Orientation is not locked on Android 8.0
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature must come before this call; Android rejects window features
        // requested after the content is set.
        setContentView(R.layout.activity_permission);

        // Without extras the activity closes through the back callback. finish() does not end
        // onCreate, so the window setup and loadFragment below still run, with an empty tag and no
        // arguments.
        if (getIntent().getExtras() != null) {
            fragmentName = getIntent().getExtras().getString("permission_fragment");
            // The locale is set after setContentView, so the activity layout is already inflated;
            // the fragment added later in loadFragment inflates its views after the change.
            bundle = getIntent().getExtras();

            // set the locale
            setLocale(bundle.getString(BUNDLE_FLAG_LOCALE, ""));
        }
        else {
            getOnBackPressedDispatcher().onBackPressed();
        }

        Window window = getWindow();
        // Needed for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(getBaseContext(), R.color.color_black));
        loadFragment(fragmentName);
    }

    /**
     * override the current locale with given locale
     * @param localeTag
     */
    public void setLocale(String localeTag){
        //Localize the code
        Resources res = getResources();
        // Works on a copy of the current configuration, so only the locale changes before it is
        // written back.
        Configuration config = new Configuration(res.getConfiguration());

        // Tags containing "zh" choose by substring: "zh_TW" gives zh-TW, "zh_CN" gives zh-CN, and
        // "zh" with neither keeps the current locale. Other tags of two or more characters are
        // parsed after '_' becomes '-', so "pt_BR" becomes pt-BR. An empty or one-character tag
        // falls back to the system's first locale.
        if( localeTag.contains("zh") ){
            if( localeTag.contains("TW") ){
                config.locale = new Locale("zh", "TW");
            }
            else if(localeTag.contains("CN") ){
                config.locale = new Locale("zh", "CN");
            }
        }
        else if( localeTag.length() > 1 )
            config.locale = Locale.forLanguageTag(localeTag.replace('_', '-'));
        else
            config.setLocale(Resources.getSystem().getConfiguration().getLocales().get(0));

        // Changes this activity's Resources in place, so later lookups through getResources use
        // the new locale.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * A fragment already registered under the tag, as after the activity is recreated and its
     * fragments are restored, is reused, so no second copy is added. Whatever the tag, a new
     * fragment is a PermissionsFragment; the tag only names it.
     */
    private void loadFragment(String fragmentTag) {
        fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = new PermissionsFragment();

            if (bundle != null) {
                fragment.setArguments(bundle);
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_holder, fragment, fragmentTag);
            // The commit is asynchronous, so the fragment attaches when the transaction runs later
            // on the main thread.
            transaction.commit();
        }
    }

    /**
     * The raw arrays go to analytics first. Then each index pairs permissions[i] with
     * grantResults[i]. Background location is tested on its own, outside the else-if chain, so the
     * chain restarts at fine location. For example, with permissions [FINE, BACKGROUND] both
     * granted, LOCATION_ONLY is posted and then LOCATION_INCLUDING_BACKGROUND. Empty arrays post
     * no events.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // check the result of the permissions dialog and send it as an event
        // checking if only fine location or fine + background location has been allowed
        Bundle bundle = new Bundle();
        bundle.putStringArray(PERMISSIONS, permissions);
        bundle.putIntArray(GRANT_RESULTS, grantResults);
        myAnalyticEvent.pushEvent(Event.PERMISSION_RESULTS, bundle);

        for (int i=0; i<permissions.length; i++) {
            String permission = permissions[i];
            int result = grantResults[i];

            if (permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    Log.v("permission", "my background granted");
                    EventBus.getDefault().post(new PermissionAcceptEvent(LOCATION_INCLUDING_BACKGROUND));
                    myAnalyticEvent.pushEvent(Event.PERMISSION_BACKGROUND_ACCEPTED, null);
                }
                else {
                    myAnalyticEvent.pushEvent(Event.PERMISSION_BACKGROUND_NOT_ACCEPTED, null);
                    Log.v("permission", "my background not granted");
                }
            }

            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    EventBus.getDefault().post(new PermissionAcceptEvent(LOCATION_ONLY));

                    myAnalyticEvent.pushEvent(Event.PERMISSION_LOCATION_ACCEPTED, null);
                    Log.v("permission", "my fine granted");
                }
                else {
                    myAnalyticEvent.pushEvent(Event.PERMISSION_LOCATION_NOT_ACCEPTED, null);
                    Log.v("permission", "my fine not granted");

                    // From Android 12 the user can grant approximate location while refusing
                    // precise location, so a denied fine location still posts LOCATION_ONLY when
                    // coarse location is held.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            EventBus.getDefault().post(new PermissionAcceptEvent(LOCATION_ONLY));

                            myAnalyticEvent.pushEvent(Event.PERMISSION_APRX_LOCATION_ACCEPTED, null);
                            Log.v("permission", "my coarse granted");
                        }
                        else  {
                            myAnalyticEvent.pushEvent(Event.PERMISSION_APRX_LOCATION_NOT_ACCEPTED, null);
                            Log.v("permission", "my coarse not granted");
                        }
                    }
                }
            }

            else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    Log.v("permission", "my phone granted");
                    EventBus.getDefault().post(new PermissionAcceptEvent(PHONE_STATE));

                    myAnalyticEvent.pushEvent(Event.PERMISSION_PHONE_ACCEPTED, null);
                }
                else {
                    myAnalyticEvent.pushEvent(Event.PERMISSION_PHONE_NOT_ACCEPTED, null);
                    Log.v("permission", "my phone not granted");
                }
            }

            else if (permission.equals(Manifest.permission.POST_NOTIFICATIONS)) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    Log.v("permission", "my notification granted");
                    EventBus.getDefault().post(new PermissionAcceptEvent(NOTIFICATION));

                    myAnalyticEvent.pushEvent(Event.PERMISSION_NOTIFICATION_ACCEPTED, null);
                }
                else {
                    myAnalyticEvent.pushEvent(Event.PERMISSION_NOTIFICATION_NOT_ACCEPTED, null);
                    Log.v("permission", "my notification not granted");
                }
            }
        }

        // Request code 0 still gets the events and analytics above, but its results are not passed
        // to the fragment.
        if (requestCode == 0) {
            return;
        }

        ((PermissionsFragment) fragment).permissionRequestReturn(permissions, grantResults);
    }

    /*
        Opens the overlay with instructions to the permissions settings
     */
    private Runnable showAcceptPermissionsOverlayActivity = new Runnable()
    {
        @Override
        public void run()
        {
            // From Android 9 on, the runnable does nothing, so no overlay is shown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                //Show the activity that sits on top of the settings helping user to change permission
                Intent newIntent = new Intent(getApplicationContext(), SettingsOverlay.class);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // overlayExtras comes from the most recent settingsPageOpened call.
                newIntent.putExtras(overlayExtras);
                startActivity(newIntent);
                // Zero resources turn off the transition animation for the overlay.
                overridePendingTransition(0, 0);
            }
        }
    };

    @Override
    public void settingsPageOpened(Bundle bundle) {
        overlayExtras = bundle;

        // Each call posts one more run 400 ms later. Calls close together therefore start the
        // overlay more than once, and each start uses the latest bundle.
        mHandler.postDelayed(showAcceptPermissionsOverlayActivity, 400);
    }
}
