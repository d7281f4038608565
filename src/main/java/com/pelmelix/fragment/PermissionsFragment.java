/*
 * Walks the user through a series of Android runtime permission pages: phone state, fine location,
 * background location, storage and notifications. A page is shown only for a permission that the
 * fragment arguments asked for and that is not yet granted. onCreateView reads the arguments,
 * wires the views and calls setUpNextState, which advances an integer state and fills the shared
 * views for the matching page, finishing the activity once state passes 5. The enable button hands
 * the current permission to requestSDKPermission, which shows the system dialog or, after repeated
 * denials recorded in default shared preferences, opens a system settings screen.
 * permissionRequestReturn records denials and then moves on to the next page.
 */
package com.pelmelix.fragment;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.pelmelix.Analytics;
import com.pelmelix.events.PermissionAcceptEvent;
import com.pelmelix.listener.PermissionSettingsOpenListener;
import com.pelmelix.m2catalystutilities.R;
import com.pelmelix.utility.ScaleLayoutContent;
import com.pelmelix.utility.ScreenDimensionsUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Every page reuses one set of views. Each setUp method rewrites text, images and visibility
 * rather than swapping layouts, so anything one page changes stays that way on later pages unless
 * a later page sets it again.
 */
public class PermissionsFragment extends Fragment {
    /**
     * Argument keys read in getBundleArguments. When PERMISSION_GET_ALL_SDK is true the other keys
     * are ignored and only phone state and fine location are requested.
     */
    public static final String PERMISSION_EXTERNAL_STORAGE = "PERMISSION_WRITE_EXTERNAL_STORAGE";
    public static final String PERMISSION_READ_PHONE_STATE = "PERMISSION_READ_PHONE_STATE";
    public static final String PERMISSION_NOTIFICATION = "PERMISSION_NOTIFICATION";
    public static final String PERMISSION_ACCESS_LOCATION = "PERMISSION_ACCESS_LOCATION";
    public static final String PERMISSION_ACCESS_LOCATION_BACKGROUND = "PERMISSION_ACCESS_LOCATION_BACKGROUND";
    public static final String PERMISSION_GET_ALL_SDK = "PERMISSION_GET_ALL_SDK";
    public static final String SHOW_BACKGROUND_LOCATION = "SHOW_BACKGROUND_LOCATION";


    /**
     * Request codes passed to Activity.requestPermissions. requestSDKPermission also uses them to
     * pick which preference keys hold the first-ask flag and the denial count.
     */
    public static final int REQUEST_CODE_PHONE_STATE = 12341;
    public static final int REQUEST_CODE_EXTERNAL_STORAGE = 45721;
    public static final int REQUEST_CODE_ACCESS_LOCATION = 87634;
    public static final int REQUEST_CODE_ACCESS_BACKGROUND_LOCATION = 97531;
    public static final int REQUEST_CODE_ACCESS_NOTIFICATION = 108642;

    /**
     * Step numbers compared against state; the default order is phone state 1, location 2,
     * background 3, storage 4, notification 5. The last three are computed once at class
     * initialisation from the starting stepAccessLocation, so setPermissionOrder moves only the
     * first two. For example, setPermissionOrder(2, 1) puts location at step 1 and phone state at
     * 2, while background stays at 3. The steps are static, so all instances share them.
     */
    private static int stepReadPhoneState = 1;
    private static int stepAccessLocation = 2;
    private static int stepAccessBackgroundLocation = stepAccessLocation + 1;
    private static int stepExternalStorage = stepAccessBackgroundLocation + 1;
    private static int stepAccessNotification = stepExternalStorage + 1;

    private View mainView;
    /**
     * Index of the current step. It starts at 0 so that the first setUpNextState call moves to
     * step 1, and any value above 5 ends the flow.
     */
    private int state = 0;

    /**
     * Which permissions the caller asked for, set from the arguments. getBackgroundLocation can
     * later be cleared by the skip button or by a partial location grant, which makes
     * setUpNextState pass over the background step.
     */
    private boolean getAllSdk = false;
    private boolean getReadPhoneState = false;
    private boolean getExternalStorage = false;
    private boolean getAccessLocation = false;
    private boolean getBackgroundLocation = false;
    private boolean getNotification = false;

    /**
     * Guard that lets scaleContent do its work only once per instance.
     */
    private boolean isLayoutScaled = false;

    private View container;

    /**
     * Null when the host activity does not implement the listener, so every use is null-checked.
     */
    private PermissionSettingsOpenListener mCallback;

    private ImageView permissionIV;
    private LinearLayout center;
    private TextView titleTV, descriptionTV, descriptionTV2, descriptionTV3, descriptionTV4;
    private TextView footerButton1, footerButton2;
    private CardView cardView;
    private View cardView2;
    HorizontalScrollView scroll;
    private ImageView permissionImage;
    private ImageView permissionActionImage;
    private TextView actionTV;
    private Button enableButton;

    private Context mContext;

    public static final String PREFS_NAME = "Permission";
    /**
     * Default shared preferences holding the per-permission first-ask flags and denial counts. It
     * is assigned in onCreateView and reassigned in requestSDKPermission.
     */
    SharedPreferences pref;

    /**
     * Keys of the per-permission denial counters. permissionRequestReturn increments them, and
     * requestSDKPermission reads them to choose between the dialog and the settings screen.
     */
    public static final String EXTERNAL_STORAGE_REQUEST_DENIAL_COUNT = "EXTERNAL_STORAGE_REQUEST_DENIAL_COUNT";
    public static final String LOCATION_REQUEST_DENIAL_COUNT = "LOCATION_REQUEST_DENIAL_COUNT";
    public static final String BACKGROUND_LOCATION_DENIAL_COUNT = "BACKGROUND_LOCATION_COUNT";
    public static final String PHONE_STATE_REQUEST_DENIAL_COUNT = "PHONE_STATE_REQUEST_DENIAL_COUNT";
    public static final String NOTIFICATION_DENIAL_COUNT = "NOTIFICATION_COUNT";


    /**
     * Keys of booleans that default to true and are set to false the first time
     * requestSDKPermission reaches its no-rationale path for that permission.
     */
    public static final String ACCESS_EXTERNAL_STORAGE_FIRST = "READ_EXTERNAL_STORAGE_FIRST";
    public static final String ACCESS_LOCATION_FIRST = "ACCESS_LOCATION_FIRST";
    public static final String ACCESS_BACKGROUND_LOCATION_FIRST = "ACCESS_BACKGROUND_LOCATION_FIRST";
    public static final String PHONE_STATE_FIRST = "PHONE_STATE_FIRST";
    public static final String ACCESS_NOTIFICATION_FIRST = "ACCESS_NOTIFICATION_FIRST";

    /**
     * Used to delay the second-card animation in setUpUI by 500 ms.
     */
    Handler mHandler = new Handler();

    /**
     * Holds a color resource id, not a color value; setContainerBackgroundColor resolves it with
     * getColor.
     */
    private int backgroundColor = 0;

    /**
     * pageNum counts the pages shown so far. pageTotal counts the requested permissions that were
     * not yet granted when the arguments were read.
     */
    private int pageNum = 0;
    private int pageTotal = 0;

    private Analytics.MyAnalyticEvent myAnalyticEvent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        myAnalyticEvent = Analytics.MyAnalyticEvent.getInstance(getContext());
        try {
            // The cast throws ClassCastException when the activity does not implement the
            // listener. The exception is then logged and sent to crash reporting, and mCallback
            // stays null instead of the fragment failing.
            mCallback = (PermissionSettingsOpenListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
            Analytics.MyAnalyticEvent.getInstance(getContext()).pushCrashlytics(e, null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.mu_permissions_fragment, container, false);

        // The activity serves as the context for permission checks, resources and preferences in
        // all later methods.
        mContext = getActivity();

        pref = PreferenceManager.getDefaultSharedPreferences(mContext);

        // The arguments must be read first so the flags are set before setUpNextState picks a
        // page. setUpUI must run before setUpNextState because the page setup writes into the
        // views it looks up.
        getBundleArguments();

        setUpUI();
        setUpNextState();

        return mainView;
    }

    /**
     * setUpNextState tests the steps in a fixed order, so two steps given the same number share
     * one state, and the first branch whose flag is set is the one shown. A step numbered above 5
     * is never reached, because state > 5 finishes the activity.
     */
    public static void setPermissionOrder(int aReadPhoneState, int aAccessLocation) {
        stepReadPhoneState = aReadPhoneState;
        stepAccessLocation = aAccessLocation;
    }

    /**
     * Scales the container contents once, from a 720x1280 reference layout to the screen size
     * returned by ScreenDimensionsUtil. The flag is set even when container is still null, so a
     * later call will not retry.
     */
    private void scaleContent() {
        if (!isLayoutScaled) {
            isLayoutScaled = true;
            if (container != null) {
                Point dimensions = ScreenDimensionsUtil.getScreenDimensions(getActivity());
                ScaleLayoutContent.scaleContents(container, dimensions, new Point(720, 1280));
            }
        }
    }

    /**
     * Parses HTML in compact mode, which the storage description uses; the other pages call the
     * single-argument fromHtml instead.
     */
    private void setHtmlToTextView(TextView view, int resId) {
        view.setText(Html.fromHtml(getString(resId), Html.FROM_HTML_MODE_COMPACT));
    }

    /**
     * Requires non-null arguments. Location and background location are counted in an else-if, so
     * at most one of them adds to pageTotal, and background counts only when fine location is
     * either not requested or already granted. For example, with location ungranted and both flags
     * set, the total grows by 1, not 2.
     */
    private void getBundleArguments() {
        Bundle arguments = getArguments();
        getAllSdk = arguments.getBoolean(PERMISSION_GET_ALL_SDK, false);
        if (getAllSdk) {
            getReadPhoneState = true;
            getAccessLocation = true;
        } else {
            getReadPhoneState = arguments.getBoolean(PERMISSION_READ_PHONE_STATE);
            getExternalStorage = arguments.getBoolean(PERMISSION_EXTERNAL_STORAGE);
            getAccessLocation = arguments.getBoolean(PERMISSION_ACCESS_LOCATION);
            getBackgroundLocation = arguments.getBoolean(PERMISSION_ACCESS_LOCATION_BACKGROUND);

            getNotification = arguments.getBoolean(PERMISSION_NOTIFICATION);
        }

        if ((getReadPhoneState) && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            pageTotal++;
        }

        if ((getExternalStorage)
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pageTotal++;
        }

        if (getAccessLocation && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            pageTotal++;
        } else if (getBackgroundLocation && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            pageTotal++;
        }

        if ((getNotification) && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            pageTotal++;
        }
    }

    private void setUpUI() {
        container = mainView.findViewById(R.id.container);

        titleTV = mainView.findViewById(R.id.title_tv);
        footerButton1 = mainView.findViewById(R.id.feedback_tv);
        footerButton2 = mainView.findViewById(R.id.skip_tv);
        cardView = mainView.findViewById(R.id.card_view);
        cardView2 = mainView.findViewById(R.id.card_view2);
        center = mainView.findViewById(R.id.center_view);
        scroll = mainView.findViewById(R.id.scroll_view);

        descriptionTV = mainView.findViewById(R.id.description_tv);
        descriptionTV2 = mainView.findViewById(R.id.description_tv2);
        descriptionTV3 = mainView.findViewById(R.id.description_tv3);
        descriptionTV4 = mainView.findViewById(R.id.description_tv4);

        permissionIV = mainView.findViewById(R.id.iv_permission_image_holder);
        // Waits for the first layout pass because center has no width before it. The listener
        // removes itself so it runs once, and it sizes both cards to the visible center width so
        // the horizontal scroll view shows one card at a time.
        center.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                center.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                cardView.getLayoutParams().width = center.getWidth();
                cardView2.getLayoutParams().width = center.getWidth();
                cardView2.setVisibility(View.GONE);

                // On Android 11 and later, at a location or background step, the second card
                // appears after 500 ms and the scroll slides right by one center width over 1000
                // ms. For example, with center 720 px wide, scrollX goes from 0 to 720. The state
                // checked here is the page that setUpNextState chose in onCreateView, because
                // layout runs after onCreateView returns.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if ((state == stepAccessLocation) || (state == stepAccessBackgroundLocation)) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cardView2.setVisibility(View.VISIBLE);
                                ValueAnimator animator = ValueAnimator.ofInt(scroll.getScrollX(), scroll.getScrollX() + center.getWidth());
                                animator.setDuration(1000);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int currentPosition = (int) animation.getAnimatedValue();
                                        scroll.scrollTo(currentPosition, 0);
                                    }
                                });

                                animator.start();
                            }
                        }, 500);
                    }
                }
            }
        });
        permissionImage = mainView.findViewById(R.id.permission_image);
        permissionActionImage = mainView.findViewById(R.id.permission_action_image);
        actionTV = mainView.findViewById(R.id.action_tv);
        enableButton = mainView.findViewById(R.id.enable_button);
        // Reads the theme's permission_color_default as a resource id. A missing attribute yields
        // default_color, and an id of 0 falls back to default_color as well.
        TypedArray ta = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.permission_color_default});
        int id = ta.getResourceId(0, R.color.default_color);
        ta.recycle();
        if (id != 0) {
            backgroundColor = id;
        } else {
            backgroundColor = R.color.default_color;
        }
        // Logs the current step, then requests only the permission that matches state.
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt(Analytics.Param.PERMISSION_STEP, state);
                myAnalyticEvent.pushEvent(Analytics.Event.PERMISSION_ALLOW, bundle);
                List<String> permissionsRequested = new ArrayList<>();
                // A false return means requestSDKPermission opened a settings screen. The host is
                // then told through settingsPageOpened, with the permission name under
                // MESSAGE_HANDLE, and the flow moves on without a result. A true return means a
                // system dialog is pending, so the page stays.
                if (state == stepReadPhoneState) {
                    permissionsRequested.add(Manifest.permission.READ_PHONE_STATE);
                    if (!requestSDKPermission(getActivity(), permissionsRequested, REQUEST_CODE_PHONE_STATE)) {
                        Bundle menuBundle = new Bundle();
                        menuBundle.putString("MESSAGE_HANDLE", Manifest.permission.READ_PHONE_STATE);
                        if (mCallback != null)
                            mCallback.settingsPageOpened(menuBundle);
                        setUpNextState();
                    }
                } else if (state == stepExternalStorage) {
                    // Storage is requested only when it is not already granted; otherwise the
                    // click just logs. On the settings path this branch notifies the callback but
                    // does not call setUpNextState, so the storage page stays in view.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissionsRequested.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (!requestSDKPermission(getActivity(), permissionsRequested, REQUEST_CODE_EXTERNAL_STORAGE)) {
                            Bundle menuBundle = new Bundle();
                            menuBundle.putString("MESSAGE_HANDLE", Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (mCallback != null)
                                mCallback.settingsPageOpened(menuBundle);
                        }
                    }
                } else if (state == stepAccessLocation) {
                    // Fine location is requested only when it is not already granted; if it is
                    // granted, the click logs and the page stays.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissionsRequested.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        if (!requestSDKPermission(getActivity(), permissionsRequested, REQUEST_CODE_ACCESS_LOCATION)) {
                            Bundle menuBundle = new Bundle();
                            menuBundle.putString("MESSAGE_HANDLE", Manifest.permission.ACCESS_FINE_LOCATION);
                            if (mCallback != null)
                                mCallback.settingsPageOpened(menuBundle);
                            setUpNextState();

                        }
                    }
                } else if (state == stepAccessBackgroundLocation) {
                    // The background location request is issued only on Android 10 and later; on
                    // older versions the click only logs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        permissionsRequested.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                        if (!requestSDKPermission(getActivity(), permissionsRequested, REQUEST_CODE_ACCESS_BACKGROUND_LOCATION)) {
                            Bundle menuBundle = new Bundle();
                            menuBundle.putString("MESSAGE_HANDLE", Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                            if (mCallback != null)
                                mCallback.settingsPageOpened(menuBundle);
                            setUpNextState();
                        }
                    }
                } else if (state == stepAccessNotification) {
                    // The notification permission is requested only on Android 13 and later, where
                    // POST_NOTIFICATIONS is a runtime permission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        permissionsRequested.add(Manifest.permission.POST_NOTIFICATIONS);
                        if (!requestSDKPermission(getActivity(), permissionsRequested, REQUEST_CODE_ACCESS_NOTIFICATION)) {
                            Bundle menuBundle = new Bundle();
                            menuBundle.putString("MESSAGE_HANDLE", Manifest.permission.POST_NOTIFICATIONS);
                            if (mCallback != null)
                                mCallback.settingsPageOpened(menuBundle);
                            setUpNextState();
                        }
                    }
                }
            }
        });
        // Despite its learn-more label on every page, this button only advances to the next step
        // without requesting anything.
        footerButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAnalyticEvent.pushEvent(Analytics.Event.PERMISSION_LEARN_MORE, null);
                setUpNextState();
            }
        });
        // Skipping the location page also clears getBackgroundLocation, so the background page is
        // not shown next. Every setUp method hides this button, so the listener fires only if the
        // button is made visible again.
        footerButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAnalyticEvent.pushEvent(Analytics.Event.PERMISSION_SKIP, null);
                if (state == stepAccessLocation) {
                    getBackgroundLocation = false;
                }
                setUpNextState();
            }
        });
        titleTV.setVisibility(View.VISIBLE);
        footerButton1.setVisibility(View.VISIBLE);
        footerButton1.setVisibility(View.VISIBLE);

    }

    /**
     * Returns true when a system dialog was requested or nothing was needed, and false when a
     * settings screen was opened. Only the first list entry's grant state and rationale are
     * checked; if that entry is granted, nothing in the list is requested.
     */
    public boolean requestSDKPermission(@NonNull final Activity context, @NonNull final List<String> permissionsList, final int permissionState) {
        int permissionCheck = ContextCompat.checkSelfPermission(mContext, permissionsList.get(0));

        String[] permissionRequest;
        List<String> permissionsNeeded = new ArrayList<>();
        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.addAll(permissionsList);

        if (permissionsNeeded.size() > 0) {
            // With no rationale due, the permission is either being asked for the first time or
            // was denied with no further prompting, so the stored history decides what happens.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permissionsList.get(0))) {
                pref = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = pref.edit();

                // Worked case for fine location on Android 10+: with the first flag already false
                // and a stored count of 1, requestCount becomes 2, so settings open and the method
                // returns false. With a stored count of 0 it becomes 1 and the dialog is shown.
                // Below Android 10 the extra increment is skipped, which allows one more dialog.
                // The incremented count stays local and is not saved.
                boolean firstAccess = false;
                int requestCount = 0;
                if (permissionState == REQUEST_CODE_PHONE_STATE) {
                    firstAccess = pref.getBoolean(PHONE_STATE_FIRST, true);
                    requestCount = pref.getInt(PHONE_STATE_REQUEST_DENIAL_COUNT, 0);
                    editor.putBoolean(PHONE_STATE_FIRST, false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        requestCount++;
                } else if (permissionState == REQUEST_CODE_EXTERNAL_STORAGE) {
                    firstAccess = pref.getBoolean(ACCESS_EXTERNAL_STORAGE_FIRST, true);
                    requestCount = pref.getInt(EXTERNAL_STORAGE_REQUEST_DENIAL_COUNT, 0);
                    editor.putBoolean(ACCESS_EXTERNAL_STORAGE_FIRST, false);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        requestCount++;
                } else if (permissionState == REQUEST_CODE_ACCESS_LOCATION) {
                    firstAccess = pref.getBoolean(ACCESS_LOCATION_FIRST, true);
                    requestCount = pref.getInt(LOCATION_REQUEST_DENIAL_COUNT, 0);
                    editor.putBoolean(ACCESS_LOCATION_FIRST, false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        requestCount++;
                } else if (permissionState == REQUEST_CODE_ACCESS_BACKGROUND_LOCATION) {
                    firstAccess = pref.getBoolean(ACCESS_BACKGROUND_LOCATION_FIRST, true);
                    requestCount = pref.getInt(BACKGROUND_LOCATION_DENIAL_COUNT, 0);
                    editor.putBoolean(ACCESS_BACKGROUND_LOCATION_FIRST, false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        requestCount++;
                    }
                    // On Android 11 and later the background step never counts as a first access,
                    // so only the count decides: a stored 0 becomes 1 and shows the dialog, while
                    // a stored 1 becomes 2 and opens settings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        firstAccess = false;
                    }
                } else if (permissionState == REQUEST_CODE_ACCESS_NOTIFICATION) {
                    firstAccess = pref.getBoolean(ACCESS_NOTIFICATION_FIRST, true);
                    requestCount = pref.getInt(NOTIFICATION_DENIAL_COUNT, 0);
                    editor.putBoolean(ACCESS_NOTIFICATION_FIRST, false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        requestCount++;
                }
                // The first-ask flag is saved before the decision, so the next call for this
                // permission is no longer treated as a first access.
                editor.apply();

                if ((firstAccess) || (requestCount <= 1)) {
                    // not yet denied repeatedly: ask through the system dialog
                    permissionRequest = permissionsNeeded.toArray(new String[permissionsNeeded.size()]);
                    context.requestPermissions(permissionRequest, permissionState);
                    return true;
                }

                //Request to use Settings to enable permission
                if (permissionState == REQUEST_CODE_ACCESS_NOTIFICATION) {
                    try {
                        PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                        context.startActivity(
                                new Intent(
                                        Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .putExtra(Settings.EXTRA_APP_PACKAGE, pInfo.packageName));
                    } catch (PackageManager.NameNotFoundException exp) {
                        context.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                        Analytics.MyAnalyticEvent.getInstance(getContext()).pushCrashlytics(exp, null);
                    }
                } else {
                    try {
                        PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + pInfo.packageName));
                        context.startActivity(intent);
                    } catch (PackageManager.NameNotFoundException exp) {
                        context.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                        Analytics.MyAnalyticEvent.getInstance(getContext()).pushCrashlytics(exp, null);
                    }
                }
                return false;
            } else
                permissionRequest = permissionsNeeded.toArray(new String[permissionsNeeded.size()]);
                // Reached when a rationale is due: the dialog is requested directly, the counters
                // and flags are left untouched, and the method returns true.
                context.requestPermissions(permissionRequest, permissionState);
        } else
            return true;

        return true;
    }


    /**
     * Each call advances state by one and recurses past steps whose flag is off or whose
     * permission is already granted, so a single call either lands on the next page or finishes
     * the activity. With defaults and only notification missing, the recursion passes states 1 to
     * 4, then shows page 5, and the next call reaches 6 and finishes.
     */
    private void setUpNextState() {
        state++;
        if (state > 5) {
            getActivity().finish();
        } else if ((state == stepReadPhoneState) && getReadPhoneState) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                pageNum++;
                setUpReadPhoneState();
            } else {
                setUpNextState();
            }
        } else if ((state == stepExternalStorage) && getExternalStorage) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                pageNum++;
                setUpExternalStorage();
            } else {
                setUpNextState();
            }
        } else if ((state == stepAccessLocation) && getAccessLocation) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                pageNum++;
                setUpAccessLocation();
            } else {
                setUpNextState();
            }
        } else if ((state == stepAccessBackgroundLocation) && getBackgroundLocation) {
            // The background page needs background location ungranted and coarse location granted;
            // without coarse location the step is skipped.
            if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                    (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                pageNum++;
                setUpAccessBackgroundLocation();
            } else {
                setUpNextState();
            }
        } else if ((state == stepAccessNotification) && getNotification) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                pageNum++;
                setUpNotification();
            } else {
                setUpNextState();
            }
        } else {
            setUpNextState();
        }
    }

    private void setUpReadPhoneState() {
        myAnalyticEvent.pushEvent(Analytics.Event.PERMISSION_READ_PHONE_STATE_REQUEST, null);
        permissionImage.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.mu_ic_cell_signal, mContext.getTheme()));
        enableButton.setText(getString(R.string.mu_set_access));
        descriptionTV4.setVisibility(View.GONE);
        descriptionTV2.setVisibility(View.VISIBLE);
        descriptionTV3.setVisibility(View.VISIBLE);
        // Picasso needs the measured width and height of permissionIV, so the load waits for
        // layout, and the listener removes itself after the first pass.
        permissionIV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                permissionIV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Picasso.get()
                        .load(R.drawable.read_phone_state)
                        .resize(permissionIV.getWidth(), permissionIV.getHeight())
                        .centerInside()
                        .into(permissionIV);
            }
        });

        titleTV.setText(getString(R.string.mu_read_phone_state_title));
        descriptionTV.setText(Html.fromHtml(getString(R.string.mu_read_phone_state_description)));
        descriptionTV2.setText(Html.fromHtml(getString(R.string.mu_read_phone_state_description2)));
        descriptionTV3.setText(Html.fromHtml(getString(R.string.mu_read_phone_state_description3)));
        footerButton1.setText(getString(R.string.mu_learn_more));
        // The skip button is hidden on every page, so only the enable and learn-more buttons stay
        // active.
        footerButton2.setVisibility(View.GONE);
    }

    private void setUpExternalStorage() {
        myAnalyticEvent.pushEvent(Analytics.Event.PERMISSION_STORAGE_REQUEST, null);
        // On API 24 and below the top icon is hidden. The dialog illustration is picked to match
        // the Android 10+ or the Android 9-and-below system dialog, and on Android 11 and later
        // the second card is hidden.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            permissionImage.setVisibility(View.GONE);
        } else {
            permissionImage.setImageResource(R.drawable.mu_icon_external_storage);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionActionImage.setImageResource(R.drawable.mu_icon_dialog_external_storage_android10);
        } else {
            permissionActionImage.setImageResource(R.drawable.mu_icon_dialog_external_storage_android9);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            cardView2.setVisibility(View.GONE);
        }
        actionTV.setText(getString(R.string.mu_external_storage_action));

        enableButton.setText(getString(R.string.mu_allow));
        titleTV.setText(getString(R.string.mu_external_storage_title));
        setHtmlToTextView(descriptionTV, R.string.mu_external_storage_description);
        footerButton1.setText(getString(R.string.mu_learn_more));
        footerButton2.setVisibility(View.GONE);
    }

    /**
     * Hides the third description and loads the location illustration once permissionIV has its
     * layout size.
     */
    private void setUpAccessLocation() {
        myAnalyticEvent.pushEvent(Analytics.Event.PERMISSION_LOCATION_REQUEST, null);
        permissionImage.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.mu_icon_access_location, mContext.getTheme()));
        enableButton.setText(getString(R.string.mu_set_access));
        descriptionTV4.setVisibility(View.GONE);
        descriptionTV2.setVisibility(View.VISIBLE);
        descriptionTV3.setVisibility(View.GONE);
        titleTV.setText(getString(R.string.mu_location_title));
        permissionIV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                permissionIV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Picasso.get()
                        .load(R.drawable.location_access)
                        .resize(permissionIV.getWidth(), permissionIV.getHeight())
                        .centerInside()
                        .into(permissionIV);
            }
        });
        descriptionTV.setText(Html.fromHtml(getString(R.string.mu_location_description)));
        descriptionTV2.setText(Html.fromHtml(getString(R.string.mu_location_description2)));
        footerButton1.setText(getString(R.string.mu_learn_more));
        footerButton2.setVisibility(View.GONE);
    }

    /**
     * Shows the second and third descriptions and loads the approval illustration after layout,
     * the same way as the other pages.
     */
    private void setUpAccessBackgroundLocation() {
        myAnalyticEvent.pushEvent(Analytics.Event.PERMISSION_BACKGROUND_LOCATION_REQUEST, null);
        permissionImage.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.mu_ic_checkmark, mContext.getTheme()));
        enableButton.setText(getString(R.string.mu_set_access));
        titleTV.setText(getString(R.string.mu_background_location_title));
        descriptionTV.setText(Html.fromHtml(getString(R.string.mu_background_location_description)));
        descriptionTV2.setText(Html.fromHtml(getString(R.string.mu_background_location_description2)));
        descriptionTV3.setText(Html.fromHtml(getString(R.string.mu_background_location_description3)));
        permissionIV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                permissionIV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Picasso.get()
                        .load(R.drawable.approve_access)
                        .resize(permissionIV.getWidth(), permissionIV.getHeight())
                        .centerInside()
                        .into(permissionIV);
            }
        });
        descriptionTV2.setVisibility(View.VISIBLE);
        descriptionTV3.setVisibility(View.VISIBLE);
        descriptionTV4.setVisibility(View.GONE);
        footerButton1.setText(getString(R.string.mu_learn_more));
        footerButton2.setVisibility(View.GONE);
    }

    /**
     * Hides the third and fourth descriptions and loads the notification illustration after
     * layout.
     */
    private void setUpNotification() {
        myAnalyticEvent.pushEvent(Analytics.Event.PERMISSION_NOTIFICATION_REQUEST, null);
        permissionImage.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_notifications_active_24, mContext.getTheme()));
        enableButton.setText(getString(R.string.mu_set_access));
        titleTV.setText(getString(R.string.mu_notification_title));
        descriptionTV.setText(Html.fromHtml(getString(R.string.mu_notification_description)));
        descriptionTV2.setText(Html.fromHtml(getString(R.string.mu_notification_description2)));
        permissionIV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                permissionIV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Picasso.get()
                        .load(R.drawable.notification_permission)
                        .resize(permissionIV.getWidth(), permissionIV.getHeight())
                        .centerInside()
                        .into(permissionIV);
            }
        });
        descriptionTV2.setVisibility(View.VISIBLE);
        descriptionTV3.setVisibility(View.GONE);
        descriptionTV4.setVisibility(View.GONE);
        footerButton1.setText(getString(R.string.mu_learn_more));
        footerButton2.setVisibility(View.GONE);
    }

    private void setContainerBackgroundColor() {
        // Resolves the stored color resource id through the activity, so it must run while the
        // fragment is attached.
        container.setBackgroundColor(getActivity().getColor(backgroundColor));
    }

    public void permissionRequestReturn(@NonNull String[] permissions, @NonNull int[] grantResults) {
        SharedPreferences.Editor editor = pref.edit();
        // For a multi-permission result at the location step: if the first permission is granted
        // and the second denied, the background step is dropped; if the first is denied, the
        // location denial count rises by one.
        if ((permissions.length > 1) && (this.state == stepAccessLocation)) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if ((grantResults.length > 1) && (grantResults[1] == PackageManager.PERMISSION_DENIED)) {
                    getBackgroundLocation = false;
                }
            } else {
                editor.putInt(LOCATION_REQUEST_DENIAL_COUNT, pref.getInt(LOCATION_REQUEST_DENIAL_COUNT, 0) + 1);
            }
        } else if ((permissions.length > 1) && (this.state == stepExternalStorage)) {
            // For a multi-permission result at the storage step, a grant of the first entry is
            // broadcast through the EventBus.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // A storage grant posts a WRITE_EXTERNAL_STORAGE PermissionAcceptEvent on the default
                // EventBus, but only for multi-permission results.
                EventBus.getDefault().post(new PermissionAcceptEvent(PermissionAcceptEvent.WRITE_EXTERNAL_STORAGE));
            }
        } else if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

        } else {
            // A single denied permission, or empty grantResults, adds one to the current step's
            // denial count; the storage step has no counter here. After one such denial the stored
            // count is 1, so on Android 10+ the next no-rationale call computes 2 and opens
            // settings.
            if (this.state == stepReadPhoneState) {
                editor.putInt(PHONE_STATE_REQUEST_DENIAL_COUNT, pref.getInt(PHONE_STATE_REQUEST_DENIAL_COUNT, 0) + 1);
            } else if (this.state == stepAccessLocation) {
                editor.putInt(LOCATION_REQUEST_DENIAL_COUNT, pref.getInt(LOCATION_REQUEST_DENIAL_COUNT, 0) + 1);
            } else if (this.state == stepAccessBackgroundLocation) {
                editor.putInt(BACKGROUND_LOCATION_DENIAL_COUNT, pref.getInt(BACKGROUND_LOCATION_DENIAL_COUNT, 0) + 1);
            } else if (this.state == stepAccessNotification) {
                editor.putInt(NOTIFICATION_DENIAL_COUNT, pref.getInt(NOTIFICATION_DENIAL_COUNT, 0) + 1);
            }
        }
        // The counters are applied before advancing, so the next requestSDKPermission call already
        // reads the new values.
        editor.apply();
        setUpNextState();
    }

    /**
     * The skipLocation flag is not read; this overload only advances to the next step.
     */
    public void permissionRequestReturn(boolean skipLocation) {
        setUpNextState();
    }
}
