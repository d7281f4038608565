/*
 * Shows up to four permission pages (phone state, fine location, external storage, usage access)
 * in an order held in static step fields that setPermissionOrder or Mixpanel's Page Order tweak
 * can change. onCreateView reads the arguments, binds views and calls setUpNextState, which
 * advances state, skips steps not requested or already granted, fills the page for the current
 * step, and finishes the activity once state passes 4. warningState picks each page's intro or
 * warning form, and the footer buttons switch to the warning form or skip ahead. On resume,
 * checkPermissionForFlurry logs each flagged permission's result and passes it to
 * permissionRequestReturn to choose the next page.
 */
package com.pelmelix.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmelix.listener.PermissionSettingsOpenListener;
import com.dorvovex.moon.free.R;
import com.pelmelix.utility.M2AppInsightController;
import com.pelmelix.utility.MixpanelBuilder;
import com.pelmelix.utility.ScaleLayoutContent;
import com.pelmelix.utility.ScreenDimensionsUtil;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.Tweak;

/**
 * This class is a fragment displaying all of the custom permission pages
 */
public class M2AppInsightPermissionsFragment extends Fragment {

    //M2AppInsightController instance
    private M2AppInsightController m2AppInsightController;
    //The callback interface for the 'settingsPageOpened' method to be called in the parent activity
    private PermissionSettingsOpenListener mCallback;
    //Argument keys selecting which permission pages are shown
    public static final String PERMISSION_GET_ALL_SDK = "PERMISSION_GET_ALL_SDK";
    public static final String PERMISSION_READ_PHONE_STATE = "PERMISSION_READ_PHONE_STATE";
    public static final String PERMISSION_ACCESS_LOCATION = "PERMISSION_ACCESS_LOCATION";
    public static final String PERMISSION_PACKAGE_USAGE_STATS = "PERMISSION_PACKAGE_USAGE_STATS";
    public static final String PERMISSION_EXTERNAL_STORAGE = "PERMISSION_EXTERNAL_STORAGE";
    /**
     * When true, setUpUI hides the headers and footer text, and setContainerBackgroundColor uses
     * the overlay color instead of the theme or warning color.
     */
    public static final String BACKGROUND_TRANSPARENT = "BACKGROUND_TRANSPARENT";

    //Steps of when to obtain the SDK permissions
    private static int stepReadPhoneState = 1;
    /**
     * setUpNextState compares its state counter, which runs from 1 to 4, against these values, so
     * a page appears only when its step equals one of them. The fields are static, so an order set
     * by setPermissionOrder or parseOrderTweak carries over to every later instance of this
     * fragment.
     */
    private static int stepAccessLocation = 2;
    private static int stepExternalStorage = 3;
    private static int stepUsageStats = 4;

    //Different pages to be paged through.
    private int state = 0;

    //Booleans for permissions being toggled on or off.  Used to create the apporpriate permissions screen.
    private boolean getAllSdk = false;
    /**
     * Filled by getBundleArguments. A false flag makes setUpNextState pass over that step without
     * showing a page or counting it in pageNum.
     */
    private boolean getReadPhoneState = false;
    private boolean getAccessLocation = false;
    private boolean getUsageStats = false;
    private boolean getExternalStorage = false;
    private boolean backgroundTransparent = false;
    /**
     * Guards scaleContent so the container is scaled at most once per fragment instance; scaling
     * twice would shrink or grow the views a second time.
     */
    private boolean isLayoutScaled = false;
    //Prefix of the Flurry and Mixpanel event names for the current page
    private String eventNamePrefix = "";

    //Members used to poll for the usage stats permission after opening the settings.
    private int count;
    /**
     * count is the number of usage-access checks the runnable has already made. A new Handler is
     * created on each enable click on the usage page, and count is reset to 0 at the same time.
     */
    private Handler handler;
    //Is the state of the fragment currently displaying the warning screens?
    private boolean warningState = false;

    //The current page number and the number of pages to be shown total.
    private int pageNum = 0;
    /**
     * pageTotal counts requested permissions that were not granted when the arguments were read;
     * pageNum counts intro pages shown so far, with warning pages not counted. Both feed the
     * "pageNum / pageTotal" pager text and the remaining-pages header.
     */
    private int pageTotal = 0;

    //Mixpanel Members
    MixpanelBuilder mixpanelBuilder;
    public static final String PREFS_NAME = "Permission";
    //The Mixpanel Name for the Read Phone State A / B Test
    public static Tweak<String> readPhoneStateStrings = MixpanelAPI.stringTweak("Read Phone State", "");
    //The Mixpanel Name for the Location Access A / B Test
    public static Tweak<String> locationAccessStrings = MixpanelAPI.stringTweak("Location Access", "");
    //The Mixpanel Name for the Pacakage Usage Stats A / B Test
    public static Tweak<String> usageAccessStrings = MixpanelAPI.stringTweak("Usage Access", "");
    //The Mixpanel Name for the Page Order A / B Test
    public static Tweak<String> pageOrder = MixpanelAPI.stringTweak("Page Order", "");

    //Context
    private Context mContext;

    //UI View Members
    private View mainView;
    /**
     * The root view whose background setContainerBackgroundColor paints and which scaleContent
     * resizes.
     */
    private View container;
    private Button enableButton;
    private TextView footerButton1;
    private TextView footerButton2;
    private TextView permissionTV;
    private TextView descriptionTV;
    private TextView footerTV;
    private TextView pagerTV;
    private TextView headerTV1;
    private TextView headerTV2;
    private TextView headerTV3;
    private ImageView permissionImage;
    private ImageView permissionImage2;
    /**
     * Holds a color resource id, not a color value; setContainerBackgroundColor resolves it
     * through the activity each time it paints.
     */
    private int backgroundColor = 0;

    /**
     * Runnable to be executed in a later point in time set up to the handler with handler.postDelay
     */
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run(){
            // Polls every 500 ms after the usage access settings are opened. As soon as a check
            // succeeds, the SDK is started and no further run is posted.
            if(m2AppInsightController.checkPackageUsageStatsPermission()){
                //Permission has been granted.
                //Now we can start the M2AppInsight SDK
                m2AppInsightController.startM2AppInsightSDK();
            }else {
                //Permission hasn't been granted yet.
                //Try again in 500 milliseconds
                if(count<40)
                    handler.postDelayed(runnable, 500);
                // With count reset to 0 on the click, runs see count values 0 to 40, so the check
                // is made at most 41 times, the last about 20.5 seconds after the click; the run
                // that sees 40 posts nothing more.
                count++;
            }
        }
    };


    /**
     * Method called before onCreateView and is used to typecast the context to the callback
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // If the activity does not implement the listener, the exception is only printed and
            // mCallback stays null, which is why every use of it is null-checked.
            mCallback = (PermissionSettingsOpenListener) activity;
        }catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    /**
     * Where the fragment is initially created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The page order is parsed here, before onCreateView calls setUpNextState, so the tweak
        // decides which step comes first.
        super.onCreate(savedInstanceState);

        //Retrieve instance of the Mixpanel Builder
        mixpanelBuilder = MixpanelBuilder.getInstance();

        //Parse the page order
        parseOrderTweak(pageOrder.get());

    }

    /**
     * Where the view is created on the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.permissions_holder, container, false);

        // The controller is fetched before getBundleArguments because that method asks it which
        // permissions are already granted; setUpUI must come before setUpNextState, whose page
        // methods write into the views it finds.
        mContext = getActivity();

        //Retrieve M2AppInsightController instance
        m2AppInsightController = M2AppInsightController.getInstance(getActivity().getApplicationContext());

        //Retrieve arguments passed in fragment from intent
        getBundleArguments();

        //setup the UI
        setUpUI();

        // Needs container, so it runs after setUpUI has looked the view up.
        scaleContent();

        //Start the first state of the template
        setUpNextState();

        return mainView;
    }



    /**
     * Sets the static order for all later instances. onCreate calls parseOrderTweak afterwards, so
     * a valid Page Order tweak overrides values set here; an invalid or empty tweak leaves them in
     * place.
     */
    public static void setPermissionOrder(int readPhoneState, int accessLocation, int externalStorage, int usageStats){
        stepReadPhoneState = readPhoneState;
        stepAccessLocation = accessLocation;
        stepExternalStorage = externalStorage;
        stepUsageStats = usageStats;
    }

    @Override
    public void onResume() {
        // Runs after the system permission dialog or a settings page returns, which is when the
        // controller's pending-check flags are read.
        super.onResume();

        //This will check permissions just for Flurry report if the user manually goes into the device settings
        checkPermissionForFlurry();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called after onCreateView
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Scales the fragment content to match the provided screen size.
     */
    private void scaleContent() {
        // The layout is designed for a 720 by 1280 screen, and ScaleLayoutContent scales the
        // container from that reference to the measured screen size.
        if(!isLayoutScaled)
        {
            isLayoutScaled = true;
            if(container != null){
                ScaleLayoutContent.scaleContents(container, ScreenDimensionsUtil.getScreenDimensions(getActivity()),new Point(720,1280));
            }
        }
    }

    /**
     * Parses the arguments from the intent and stores the values into local variables for reference
     */
    private void getBundleArguments(){

        // The fragment expects arguments to be set; the getBoolean calls below run on this bundle
        // without a null check. Missing keys read as false.
        Bundle bundle = getArguments();

        //Retrieve data from the bundle on this instance of the fragment
        getAllSdk = bundle.getBoolean(PERMISSION_GET_ALL_SDK, false);
        // PERMISSION_GET_ALL_SDK turns on phone state, location and usage access but leaves
        // external storage to its own key.
        if(getAllSdk){
            getReadPhoneState = true;
            getAccessLocation = true;
            getUsageStats = true;
        }else {
            getReadPhoneState = bundle.getBoolean(PERMISSION_READ_PHONE_STATE);
            getAccessLocation = bundle.getBoolean(PERMISSION_ACCESS_LOCATION);
            getUsageStats = bundle.getBoolean(PERMISSION_PACKAGE_USAGE_STATS);
        }
        getExternalStorage = bundle.getBoolean(PERMISSION_EXTERNAL_STORAGE);

        // Only requested permissions that are not yet granted add a page. For example, all four
        // requested with location already granted gives pageTotal 3.
        if(getReadPhoneState && !m2AppInsightController.checkPermission(Manifest.permission.READ_PHONE_STATE)){
            pageTotal++;
        }
        if(getAccessLocation && !m2AppInsightController.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)){
            pageTotal++;
        }
        if(getExternalStorage && !m2AppInsightController.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
            pageTotal++;
        }
        if(getUsageStats && !m2AppInsightController.checkPackageUsageStatsPermission()){
            pageTotal++;
        }


        // Read last, but used by setUpUI right after this method returns.
        backgroundTransparent = bundle.getBoolean(BACKGROUND_TRANSPARENT);

    }

    /**
     * Sets up the UI members on the template and stores them in private local members
     */
    private void setUpUI() {

        //Obtain the base container
        container = mainView.findViewById(R.id.container);

        //Obtain textviews that are most used
        headerTV1 = mainView.findViewById(R.id.header_tv);
        headerTV2 = mainView.findViewById(R.id.header_tv_2);
        headerTV3 = mainView.findViewById(R.id.header_tv_3);
        footerTV = mainView.findViewById(R.id.footer_tv);
        footerButton1 = mainView.findViewById(R.id.feedback_tv);
        footerButton2 = mainView.findViewById(R.id.skip_tv);
        pagerTV = mainView.findViewById(R.id.permission_page);

        //Obtain images that are most used
        permissionImage = mainView.findViewById(R.id.permission_image);
        permissionImage2 = mainView.findViewById(R.id.permission_image_2);

        //Obtain textviews that are most used for specific explanations
        permissionTV = mainView.findViewById(R.id.permission_title);
        descriptionTV = mainView.findViewById(R.id.permission_description);

        //Obtain the enable button and assign a click listener to it
        enableButton = mainView.findViewById(R.id.enable_button);

        // Reads the theme attribute as a resource id. If the theme does not define it,
        // getResourceId returns the given fallback, R.color.default_color. The array must be
        // recycled because TypedArray instances are pooled.
        TypedArray array = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.permission_color_default});
        int colorPrimary = array.getResourceId(0, R.color.default_color);
        array.recycle();

        // Guards against a theme that defines the attribute but resolves it to no resource, which
        // gives 0 and falls back to the default color.
        if (colorPrimary != 0) {
            backgroundColor = colorPrimary;
        } else {
            backgroundColor = R.color.default_color;
        }

        // The enable button acts on whichever step state currently names; the logged event name
        // depends on whether the intro or warning form is showing.
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(state == stepReadPhoneState){
                    if(warningState){
                        m2AppInsightController.flurryMessageBuilder.sendMessage("permissionPhoneStateEnable2");
                        mixpanelBuilder.track("MPhoneStateEnable2");
                    }
                    else{
                        m2AppInsightController.flurryMessageBuilder.sendMessage("permissionPhoneStateEnable");
                        mixpanelBuilder.track("MPhoneStateEnable1");
                    }

                    // When requestSDKPermission returns false, the host activity is told through
                    // settingsPageOpened, with MESSAGE_HANDLE naming the permission.
                    if(!m2AppInsightController.requestSDKPermission(getActivity(), Manifest.permission.READ_PHONE_STATE, M2AppInsightController.REQUEST_CODE_PHONE_STATE)){
                        Bundle bundle = new Bundle();
                        bundle.putString("MESSAGE_HANDLE", Manifest.permission.READ_PHONE_STATE);
                        if(mCallback != null){
                            mCallback.settingsPageOpened(bundle);
                        }
                    }
                }else if(state == stepAccessLocation){
                    if(warningState){
                        m2AppInsightController.flurryMessageBuilder.sendMessage("permissionLocationEnable2");
                        mixpanelBuilder.track("MLocationAccessEnable2");
                    }
                    else{
                        m2AppInsightController.flurryMessageBuilder.sendMessage("permissionLocationEnable");
                        mixpanelBuilder.track("MLocationAccessEnable1");
                    }
                    if(!m2AppInsightController.requestSDKPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, M2AppInsightController.REQUEST_CODE_ACCESS_LOCATION)){
                        Bundle bundle = new Bundle();
                        bundle.putString("MESSAGE_HANDLE", Manifest.permission.ACCESS_FINE_LOCATION);
                        if(mCallback != null){
                            mCallback.settingsPageOpened(bundle);
                        }
                    }
                }else if(state == stepExternalStorage){
                    if(warningState){
                        m2AppInsightController.flurryMessageBuilder.sendMessage("MExternalStorageAllowBtn");
                        mixpanelBuilder.track("MExternalStorageAllowBtn2");
                    }
                    else{
                        m2AppInsightController.flurryMessageBuilder.sendMessage("MExternalStorageEnableBtn");
                        mixpanelBuilder.track("MExternalStorageEnableBtn1");
                    }
                    if(!m2AppInsightController.requestSDKPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, M2AppInsightController.REQUEST_CODE_EXTERNAL_STORAGE)){
                        Bundle bundle = new Bundle();
                        bundle.putString("MESSAGE_HANDLE", Manifest.permission.READ_EXTERNAL_STORAGE);
                        if(mCallback != null){
                            mCallback.settingsPageOpened(bundle);
                        }
                    }
                }else if(state == stepUsageStats){
                    if(warningState){
                        m2AppInsightController.flurryMessageBuilder.sendMessage("permissionUsageEnable2");
                        mixpanelBuilder.track("MUsageAccessEnable2");
                    }
                    else{
                        m2AppInsightController.flurryMessageBuilder.sendMessage("permissionUsageEnable");
                        mixpanelBuilder.track("MUsageAccessEnable1");
                    }
                    // Usage access is not a runtime permission, so the settings screen is opened
                    // and the runnable polls for the grant instead of waiting for a result
                    // callback.
                    m2AppInsightController.openPackageUsageStatsSettings(getActivity());
                    count = 0;
                    handler = new Handler();
                    handler.postDelayed(runnable, 500);

                    if(mCallback != null){

                        Bundle bundle = new Bundle();
                        // Unlike the other steps, the listener is notified here every time, with
                        // the usage stats operation name as MESSAGE_HANDLE.
                        bundle.putString("MESSAGE_HANDLE", "android:get_usage_stats");
                        mCallback.settingsPageOpened(bundle);
                    }
                }
            }
        });

        //Sends feedback on a warning page, otherwise shows the warning page ("learn more")
        footerButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a warning page this button opens an email chooser for feedback. On an intro
                // page it shows the warning form of the same step: warningState is set before
                // setUpNextState, so state is not advanced.
                if(warningState){
                    m2AppInsightController.flurryMessageBuilder.sendMessage(eventNamePrefix + "Feedback");
                    String to = "feedback@mail.example";
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setType("plain/text");
                    email.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
                    email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject_line));
                    startActivity(Intent.createChooser(email, ""));
                }else {
                    m2AppInsightController.flurryMessageBuilder.sendMessage(eventNamePrefix + "More");
                    // eventNamePrefix is set by the page method currently showing, so on the
                    // location page this tracks "MpermissionLocationLearnMore".
                    mixpanelBuilder.track("M"+eventNamePrefix+"LearnMore");
                    warningState = true;
                    setUpNextState();
                }
            }
        });

        // Skip clears warningState before setUpNextState so state advances to the next step, from
        // either form of the page.
        footerButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m2AppInsightController.flurryMessageBuilder.sendMessage(eventNamePrefix+"Skip");
                mixpanelBuilder.track("M"+eventNamePrefix+"Skip");
                warningState = false;
                setUpNextState();
            }
        });

        // Paints the container once before any page is set up; each page method repaints it
        // because warningState may have changed.
        setContainerBackgroundColor();

        if(backgroundTransparent){
            headerTV1.setVisibility(View.GONE);
            headerTV2.setVisibility(View.GONE);
            headerTV3.setVisibility(View.GONE);
            footerTV.setVisibility(View.GONE);
            footerButton1.setVisibility(View.GONE);
            footerButton1.setVisibility(View.GONE);

        }else {
            headerTV1.setVisibility(View.VISIBLE);
            headerTV2.setVisibility(View.VISIBLE);
            headerTV3.setVisibility(View.VISIBLE);
            footerTV.setVisibility(View.VISIBLE);
            footerButton1.setVisibility(View.VISIBLE);
            footerButton1.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sets up the next state of the custom permissions
     */
    private void setUpNextState(){

        // state only moves while no warning is showing, so showing a warning page redisplays the
        // same step in its warning form.
        if(!warningState){
            state++;
        }

        //The state has gone past the last permission in the defined order
        if(state > 4){
            //Finish the activity
            getActivity().finish();
        }
        //Is this the read phone state step and was it requested
        else if(state == stepReadPhoneState && getReadPhoneState){
            //Skip the page if the permission is already granted
            if(m2AppInsightController.checkPermission(Manifest.permission.READ_PHONE_STATE)){
                // A granted permission needs no page: warningState is cleared so the recursive
                // call advances state to the next step.
                warningState = false;
                setUpNextState();
            }else {
                // Only intro pages count toward pageNum, so going from intro to warning on one
                // step does not change the pager text.
                if(!warningState){
                    pageNum++;
                    m2AppInsightController.flurryMessageBuilder.sendMessage("permissionPhoneStateDisplay");
                }
                else{
                    m2AppInsightController.flurryMessageBuilder.sendMessage("MPhoneStateWarningDisplay");
                }

                setUpReadPhoneState();
            }
        }
        //Is this the access location step and was it requested
        else if(state == stepAccessLocation && getAccessLocation){
            if(m2AppInsightController.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)){
                warningState = false;
                setUpNextState();
            }else {
                if(!warningState){
                    pageNum++;
                    m2AppInsightController.flurryMessageBuilder.sendMessage("permissionLocationDisplay");
                }else{
                    m2AppInsightController.flurryMessageBuilder.sendMessage("MLocationAccessWarningDisplay");
                }
                setUpAccessLocation();
            }
        }
        //Is this the external storage step and was it requested
        else if(state == stepExternalStorage && getExternalStorage){
            if(m2AppInsightController.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
                warningState = false;
                setUpNextState();
            }else {
                if(!warningState){
                    pageNum++;
                    m2AppInsightController.flurryMessageBuilder.sendMessage("MExternalStorageDisplay");
                }else{
                    m2AppInsightController.flurryMessageBuilder.sendMessage("MExternalStorageWarningDisplay");
                }
                setUpExternalStorage();
            }
        }
        //Is this the usage stats step and was it requested
        else if (state == stepUsageStats && getUsageStats){
            if(m2AppInsightController.checkPackageUsageStatsPermission()){
                warningState = false;
                setUpNextState();
            }else {
                if(!warningState){
                    pageNum++;
                    m2AppInsightController.flurryMessageBuilder.sendMessage("permissionUsageDisplay");
                }else{
                    m2AppInsightController.flurryMessageBuilder.sendMessage("MUsageAccessWarningDisplay");
                }
                setUpUsageStats();
            }
        }else{
            // Reached when state matches no requested step; recursing advances state until a page
            // is shown or state passes 4 and the activity is finished.
            setUpNextState();
        }

        // Each level of recursion sets the same text once the innermost call has shown a page, for
        // example "2 / 3" on the second of three pages.
        pagerTV.setText(pageNum+" / "+pageTotal);

    }

    /**
     * Setup the read phone state page on the custom permission holder
     */
    private void setUpReadPhoneState()
    {
        // The icon appears on the intro form and the larger permission image on the warning form;
        // only one is visible at a time.
        permissionImage.setImageResource(R.drawable.read_phone_state_icon);
        permissionImage2.setImageResource(R.drawable.read_phone_state_permission);

        //Is this page of the template displaying a warning
        if(warningState)
        {
            // In transparent mode the warning form keeps the top header and skip button hidden,
            // matching the hidden header and footer from setUpUI.
            if(!backgroundTransparent){
                headerTV1.setVisibility(View.VISIBLE);
                footerButton2.setVisibility(View.VISIBLE);
            }else {
                headerTV1.setVisibility(View.GONE);
                footerButton2.setVisibility(View.GONE);
            }
            headerTV3.setVisibility(View.GONE);

            permissionImage.setVisibility(View.GONE);
            permissionImage2.setVisibility(View.VISIBLE);

            headerTV1.setText(getString(R.string.m_why_is_this_needed));
            headerTV2.setText(getString(R.string.m_phone_state_header));
            footerTV.setText(getString(R.string.m_android_permission_stub_2));
            footerButton1.setText(getString(R.string.m_provide_feed_back));
            footerButton2.setText(getString(R.string.m_skip));
            permissionTV.setText(getString(R.string.m_phone_state_title_2));
            descriptionTV.setText(getString(R.string.m_phone_state_description_2));
            enableButton.setText(getString(R.string.m_allow));
        }
        else {
            // The intro form hides the top header and the skip button; skipping from the intro is
            // only possible through the warning form.
            headerTV1.setVisibility(View.GONE);
            headerTV3.setVisibility(View.GONE);
            footerButton2.setVisibility(View.GONE);

            permissionImage.setVisibility(View.VISIBLE);
            permissionImage2.setVisibility(View.GONE);

            String[] tweakValues = null;
            //If a new user then retrieve data from mixpanel
            if(MixpanelBuilder.isSessionANewUser){
                // Mixpanel text is used only for new-user sessions; otherwise tweakValues stays
                // null and the string resources are used.
                tweakValues = stringParseTweak(readPhoneStateStrings.get());
            }

            // pageNum was already incremented for this page, so the +1 counts it: with pageTotal 3
            // and pageNum 1, remaining is 3; on the last page pageNum is 3 and remaining is 1,
            // which selects the singular header.
            int remaining = pageTotal - pageNum + 1;

            //No tweaks
            if(tweakValues == null){
                //Singular header when only one permission page is left
                if (remaining == 1) {
                    headerTV2.setText(getString(R.string.m_permission_header, remaining));
                } else {
                    headerTV2.setText(getString(R.string.m_permissions_header, remaining));
                }
                permissionTV.setText(getString(R.string.m_phone_state_title_1));
                descriptionTV.setText(Html.fromHtml(getString(R.string.m_phone_state_description_1)));
            }

            //apply tweaks
            else {
                //Singular header when only one permission page is left
                if (remaining == 1) {
                    // A tweak part of a single space keeps the default text, so a tweak can
                    // replace the title alone and leave the header and description as resources.
                    setTweakTextView(headerTV2,tweakValues[0],getString(R.string.m_permission_header, remaining));
                } else {
                    setTweakTextView(headerTV2,tweakValues[0],getString(R.string.m_permissions_header, remaining));
                }
                setTweakTextView(permissionTV,tweakValues[1],getString(R.string.m_phone_state_title_1));
                setTweakTextView(descriptionTV,tweakValues[2],getString(R.string.m_phone_state_description_1));
            }

            headerTV1.setText(getString(R.string.m_why_is_this_needed));
            footerTV.setText(getString(R.string.m_android_permission_stub_1));
            footerButton1.setText(getString(R.string.m_learn_more));
            footerButton2.setText(getString(R.string.m_skip));
            enableButton.setText(getString(R.string.m_enable));

        }
        // Setting the prefix here makes the footer buttons log events for this page, such as
        // "permissionPhoneStateSkip".
        eventNamePrefix = "permissionPhoneState";

        // Repainted after each page setup so the background follows the current warningState.
        setContainerBackgroundColor();

    }

    /**
     * Setup the access location page of the custom permission holder
     */
    private void setUpAccessLocation()
    {
        // Same layout as the phone state page, with location strings and the Location Access
        // tweak.
        permissionImage.setImageResource(R.drawable.access_location_icon);
        permissionImage2.setImageResource(R.drawable.access_location_permission);

        if(warningState)
        {
            if(!backgroundTransparent){
                headerTV1.setVisibility(View.VISIBLE);
                footerButton2.setVisibility(View.VISIBLE);
            }else {
                headerTV1.setVisibility(View.GONE);
                footerButton2.setVisibility(View.GONE);
            }
            headerTV3.setVisibility(View.GONE);

            permissionImage.setVisibility(View.GONE);
            permissionImage2.setVisibility(View.VISIBLE);

            headerTV1.setText(getString(R.string.m_why_is_this_needed));
            headerTV2.setText(getString(R.string.m_access_location_header));
            footerTV.setText(getString(R.string.m_android_permission_stub_2));
            footerButton1.setText(getString(R.string.m_provide_feed_back));
            footerButton2.setText(getString(R.string.m_skip));
            permissionTV.setText(getString(R.string.m_access_location_title_2));
            descriptionTV.setText(getString(R.string.m_access_location_description_2));
            enableButton.setText(getString(R.string.m_allow));
        }
        else {
            headerTV1.setVisibility(View.GONE);
            headerTV3.setVisibility(View.GONE);
            footerButton2.setVisibility(View.GONE);

            permissionImage.setVisibility(View.VISIBLE);
            permissionImage2.setVisibility(View.GONE);

            String[] tweakValues = null;
            //If a new user then retrieve data from mixpanel
            if(MixpanelBuilder.isSessionANewUser){
                tweakValues = stringParseTweak(locationAccessStrings.get());
            }

            // Same count as the phone state page: pageTotal 2 with pageNum 2 gives 1, the singular
            // header.
            int remaining = pageTotal - pageNum + 1;

            //No tweaks
            if(tweakValues == null){
                if (remaining == 1) {
                    headerTV2.setText(getString(R.string.m_permission_header, remaining));
                } else {
                    headerTV2.setText(getString(R.string.m_permissions_header, remaining));
                }
                permissionTV.setText(getString(R.string.m_access_location_title_1));
                descriptionTV.setText(getString(R.string.m_access_location_description_1));
            }
            //apply tweaks
            else {
                if (remaining == 1) {
                    setTweakTextView(headerTV2,tweakValues[0],getString(R.string.m_permission_header, remaining));
                } else {
                    setTweakTextView(headerTV2,tweakValues[0],getString(R.string.m_permissions_header, remaining));
                }
                setTweakTextView(permissionTV,tweakValues[1],getString(R.string.m_access_location_title_1));
                setTweakTextView(descriptionTV,tweakValues[2],getString(R.string.m_access_location_description_1));
            }

            headerTV1.setText(getString(R.string.m_why_is_this_needed));
            footerTV.setText(getString(R.string.m_android_permission_stub_1));
            footerButton1.setText(getString(R.string.m_learn_more));
            footerButton2.setText(getString(R.string.m_skip));
            enableButton.setText(getString(R.string.m_enable));
        }
        // Footer events on this page are logged as, for example, "permissionLocationMore".
        eventNamePrefix = "permissionLocation";

        setContainerBackgroundColor();

    }

    /**
     * Setup the external storage page of the custom permission holder
     */
    private void setUpExternalStorage()
    {
        // Both forms of this page use the same icon, and the page has no Mixpanel tweak, so its
        // intro text always comes from the string resources.
        permissionImage.setImageResource(R.drawable.external_storage_icon);
        permissionImage2.setImageResource(R.drawable.external_storage_icon);

        if(warningState)
        {
            if(!backgroundTransparent){
                headerTV1.setVisibility(View.VISIBLE);
                footerButton2.setVisibility(View.VISIBLE);
            }else {
                headerTV1.setVisibility(View.GONE);
                footerButton2.setVisibility(View.GONE);
            }
            headerTV3.setVisibility(View.GONE);

            permissionImage.setVisibility(View.GONE);
            permissionImage2.setVisibility(View.VISIBLE);

            headerTV1.setText(getString(R.string.m_why_is_this_needed));
            headerTV2.setText(getString(R.string.m_external_storage_header));
            footerTV.setText(getString(R.string.m_android_permission_stub_2));
            footerButton1.setText(getString(R.string.m_provide_feed_back));
            footerButton2.setText(getString(R.string.m_skip));
            permissionTV.setText(getString(R.string.m_external_storage_title_2));
            descriptionTV.setText(getString(R.string.m_external_storage_description_2));
            enableButton.setText(getString(R.string.m_allow));
        }
        else {
            headerTV1.setVisibility(View.GONE);
            headerTV3.setVisibility(View.GONE);
            footerButton2.setVisibility(View.GONE);

            permissionImage.setVisibility(View.VISIBLE);
            permissionImage2.setVisibility(View.GONE);

            //No tweaks
            int remaining = pageTotal - pageNum + 1;
            //use original permission headers
            if (remaining == 1) {
                headerTV2.setText(getString(R.string.m_permission_header, remaining));
            } else {
                headerTV2.setText(getString(R.string.m_permissions_header, remaining));
            }
            headerTV1.setText(getString(R.string.m_why_is_this_needed));
            footerTV.setText(getString(R.string.m_android_permission_stub_1));
            footerButton1.setText(getString(R.string.m_learn_more));
            footerButton2.setText(getString(R.string.m_skip));
            permissionTV.setText(getString(R.string.m_external_storage_title_1));
            descriptionTV.setText(getString(R.string.m_external_storage_description_1));
            enableButton.setText(getString(R.string.m_enable));
        }
        // Unlike the other pages, this prefix has no "permission" part, so skip is tracked as
        // "MExternalStorageSkip".
        eventNamePrefix = "ExternalStorage";

        setContainerBackgroundColor();

    }

    /**
     * Setup the usage stats page of the custom permission holder
     */
    private void setUpUsageStats()
    {
        // Same layout as the other pages, with usage stats strings and the Usage Access tweak; the
        // intro form also shows a third header for the next step.
        permissionImage.setImageResource(R.drawable.package_usage_stats_icon);

        permissionImage2.setImageResource(R.drawable.usage_stats_permission);

        if(warningState)
        {
            if(!backgroundTransparent){
                headerTV1.setVisibility(View.VISIBLE);
                footerButton2.setVisibility(View.VISIBLE);
            }else {
                headerTV1.setVisibility(View.GONE);
                footerButton2.setVisibility(View.GONE);
            }
            headerTV3.setVisibility(View.GONE);

            permissionImage.setVisibility(View.GONE);
            permissionImage2.setVisibility(View.VISIBLE);

            headerTV1.setText(getString(R.string.m_why_is_this_needed));
            headerTV2.setText(getString(R.string.m_usage_stats_header));
            footerTV.setText(getString(R.string.m_android_permission_stub_2));
            footerButton1.setText(getString(R.string.m_provide_feed_back));
            footerButton2.setText(getString(R.string.m_skip));
            permissionTV.setText(getString(R.string.m_usage_stats_title_2));
            descriptionTV.setText(getString(R.string.m_usage_stats_description_2));
            enableButton.setText(getString(R.string.m_allow));
        }
        else {
            headerTV1.setVisibility(View.GONE);
            // The intro form is the only one that shows headerTV3; it is hidden again below when
            // its text resource is empty.
            headerTV3.setVisibility(View.VISIBLE);
            footerButton2.setVisibility(View.GONE);

            permissionImage.setVisibility(View.VISIBLE);
            permissionImage2.setVisibility(View.GONE);

            String[] tweakValues = null;
            //If a new user then retrieve data from mixpanel
            if(MixpanelBuilder.isSessionANewUser){
                tweakValues = stringParseTweak(usageAccessStrings.get());
            }

            int remaining = pageTotal - pageNum + 1;

            //No tweaks
            if(tweakValues == null){
                if (remaining == 1) {
                    headerTV2.setText(getString(R.string.m_permission_header, remaining));
                } else {
                    headerTV2.setText(getString(R.string.m_permissions_header, remaining));
                }
                permissionTV.setText(getString(R.string.m_usage_stats_title_1));
                descriptionTV.setText(getString(R.string.m_usage_stats_description_1));
            }
            //apply tweaks
            else {
                if (remaining == 1) {
                    setTweakTextView(headerTV2,tweakValues[0],getString(R.string.m_permission_header, remaining));
                } else {
                    setTweakTextView(headerTV2,tweakValues[0],getString(R.string.m_permissions_header, remaining));
                }
                setTweakTextView(permissionTV,tweakValues[1],getString(R.string.m_usage_stats_title_1));
                setTweakTextView(descriptionTV,tweakValues[2],getString(R.string.m_usage_stats_description_1));
            }

            //Hide the next step header when there is no text for it
            if(getString(R.string.m_usage_next_step).equalsIgnoreCase("")){
                headerTV3.setVisibility(View.GONE);
            }
            headerTV1.setText(getString(R.string.m_why_is_this_needed));
            headerTV3.setText(getString(R.string.m_usage_next_step));
            footerTV.setText(getString(R.string.m_android_permission_stub_1));
            footerButton1.setText(getString(R.string.m_learn_more));
            footerButton2.setText(getString(R.string.m_skip));
            enableButton.setText(getResources().getString(R.string.m_enable));

        }
        // Footer events on this page are logged as, for example, "permissionUsageMore".
        eventNamePrefix = "permissionUsage";

        setContainerBackgroundColor();

    }

    /**
     * Shows the tweak text, or the base text if the tweak value is a single space
     */
    private void setTweakTextView(TextView messageTextView, String tweakText, String defaultText){
        // A single space marks a tweak part that should keep the default; both texts go through
        // Html.fromHtml, so resource strings may carry HTML markup too.
        if(tweakText.equals(" ")) {
            messageTextView.setText(Html.fromHtml(defaultText));
        }else {
            messageTextView.setText(Html.fromHtml(tweakText));
        }
    }

    /**
     * Parses the tweak string from Mixpanel based on separating '~' characters
     * @param str  The tweak string
     * @return A string array of the tweak parsed into 3 strings if it is valid, otherwise null.
     */
    private String[] stringParseTweak(String str)
    {
        // Returns null for a null tweak, so callers fall back to the string resources.
        String[] strArray = null;

        if(str == null)
        {
            return strArray;
        }

        // Exactly three '~'-separated parts are required: "Header~Title~Body" passes, while
        // "Header~Title" returns null. Because split drops trailing empty parts, a part to keep
        // default is written as a single space, as in " ~Title~ ".
        strArray = str.split("~");
        if(strArray.length != 3)
        {
            strArray = null;
        }

        return strArray;
    }

    /**
     * Parses the Page Order Tweak from Mixpanel which jumbles the order of which permissions are asked for
     * @param str The tweak string from Mixpanel
     */
    private void parseOrderTweak(String str)
    {
        // A missing tweak leaves the current static order untouched.
        if(str == null)
        {
            return;
        }
        String[] parts = str.split("~");
        // Four parts give the step numbers for phone state, location, storage and usage: "2~1~3~4"
        // shows location first and phone state second. The empty default tweak splits into one
        // part and changes nothing.
        if(parts.length == 4)
        {
            try{
                // All four values are parsed before any field is assigned, so a bad number in any
                // part leaves the whole previous order in place.
                int stepPhoneState = Integer.parseInt(parts[0]);
                int stepLocation = Integer.parseInt(parts[1]);
                int stepStorage = Integer.parseInt(parts[2]);
                int stepUsage = Integer.parseInt(parts[3]);

                stepReadPhoneState = stepPhoneState;
                stepAccessLocation = stepLocation;
                stepExternalStorage = stepStorage;
                stepUsageStats = stepUsage;
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the overlay color in transparent mode, otherwise the warning color on warning pages,
     * otherwise the theme color read in setUpUI.
     */
    private void setContainerBackgroundColor() {
        if(backgroundTransparent){

            // Before API 23 the color is read through Resources.getColor; from API 23
            // Context.getColor is used, which resolves against the activity theme.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                container.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent_overlay));
            } else {
                container.setBackgroundColor(getActivity().getColor(R.color.transparent_overlay));
            }

        }else if(warningState){

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                container.setBackgroundColor(getActivity().getResources().getColor(R.color.default_warning_color));
            } else {
                container.setBackgroundColor(getActivity().getColor(R.color.default_warning_color));
            }

        }else {

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                container.setBackgroundColor(getActivity().getResources().getColor(backgroundColor));
            } else {
                container.setBackgroundColor(getActivity().getColor(backgroundColor));
            }

        }
    }

    /**
     * This method runs when the activity resumes to see what permissions were enabled or denied and log the results to Flurry
     */
    private void checkPermissionForFlurry()
    {
        // Each flag on the controller marks a permission whose result has not been logged yet. The
        // flag is cleared first so a later resume does not log or advance twice.
        if(m2AppInsightController.checkReadPhonePermissionForFlurry) {
            // A granted result calls permissionRequestReturn(true), which advances; a denial calls
            // it with false, which shows the warning form of the same step.
            m2AppInsightController.checkReadPhonePermissionForFlurry = false;
            if (m2AppInsightController.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
                m2AppInsightController.flurryMessageBuilder.sendMessage("permissionPhoneStateAllow");
                mixpanelBuilder.track("MPhoneStateAllow");
                permissionRequestReturn(true);
            } else {
                m2AppInsightController.flurryMessageBuilder.sendMessage("permissionPhoneStateDeny");
                mixpanelBuilder.track("MPhoneStateDeny");
                permissionRequestReturn(false);
            }
        }

        if(m2AppInsightController.checkAccessLocationPermissionForFlurry) {
            m2AppInsightController.checkAccessLocationPermissionForFlurry = false;
            if(m2AppInsightController.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)){
                m2AppInsightController.flurryMessageBuilder.sendMessage("permissionLocationAllow");
                mixpanelBuilder.track("MLocationAccessAllow");
                permissionRequestReturn(true);
            }else {
                m2AppInsightController.flurryMessageBuilder.sendMessage("permissionLocationDeny");
                mixpanelBuilder.track("MLocationAccessDeny");
                permissionRequestReturn(false);
            }
        }

        if(m2AppInsightController.checkExternalStoragePermissionForFlurry) {
            m2AppInsightController.checkExternalStoragePermissionForFlurry = false;
            if (m2AppInsightController.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                m2AppInsightController.flurryMessageBuilder.sendMessage("MExternalStorageAllow");
                permissionRequestReturn(true);
            } else {
                m2AppInsightController.flurryMessageBuilder.sendMessage("MExternalStorageDeny");
                permissionRequestReturn(false);
            }
        }

        // Usage access has no dialog result, so the grant is read here when the user comes back
        // from the settings screen.
        if(m2AppInsightController.checkPackagePermissionForFlurry)
        {
            m2AppInsightController.checkPackagePermissionForFlurry = false;
            if(m2AppInsightController.checkPackageUsageStatsPermission()){
                m2AppInsightController.flurryMessageBuilder.sendMessage("permissionUsageAllow");
                mixpanelBuilder.track("MUsageAccessAllow");
                permissionRequestReturn(true);
            }
            else{
                m2AppInsightController.flurryMessageBuilder.sendMessage("permissionUsageDeny");
                mixpanelBuilder.track("MUsageAccessDeny");
                permissionRequestReturn(false);
            }
        }
    }

    /**
     * Decides the next page after a request: if a warning page was showing, it always moves on.
     * Otherwise a denial keeps state and shows the warning form, and a grant advances. For
     * example, a denial on the intro page sets warningState to true, and setUpNextState then shows
     * the same step's warning form.
     */
    public void permissionRequestReturn(boolean result)
    {
        if(warningState){
            warningState = false;
        }else {
            warningState = !result;
        }
        setUpNextState();
    }

}
