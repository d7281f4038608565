package com.pelmelix.utility;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.pelmelix.Analytics;
import com.pelmelix.activity.PermissionRequestActivity;
import com.pelmelix.m2catalystutilities.R;

import java.util.concurrent.TimeUnit;

/**
 * Helpers that ask for background location access on Android 10 (API 29) and later: a delayed
 * in-app popup, a standalone informational dialog, and a one-time reminder notification scheduled
 * through WorkManager. All three share the "SHOW_BACKGROUND_LOCATION" preference, which defaults
 * to true when absent; once false, none of them shows anything again.
 */
public class BackgroundPermissionUtility {
    /**
     * Held only in static memory, so it lives only as long as the process. The worker reads it
     * through getNotificationIntent() when it fires, possibly days later in a new process; the
     * work's input carries a copy of it for that case.
     */
    private static Intent notificationIntent;

    // Takes an appcompatActivity because of the supportFragmentManager
    public static void checkIfBackgroundLocationIsNeeded(AppCompatActivity activity, String msg, int color) {
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread.
        final Handler handler = new Handler();
        Analytics.MyAnalyticEvent myAnalyticEvent = Analytics.MyAnalyticEvent.getInstance(activity.getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // Check if we are running on Android 10 or above without background location access
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The popup only makes sense when foreground location is already granted and
            // background access is not. Asking for background access without fine location would
            // have nothing to upgrade.
            if ((activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && activity.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && prefs.getBoolean("SHOW_BACKGROUND_LOCATION", true)) {

                // Start a delay so the original popup is not shown right away
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Built inside run() so the fragment is created only when the
                                // delay actually ends, not when the check passes.
                                DialogFragment newFragment = new BackgroundPermissionDialogFragment(activity, msg, color);
                                // Show the new popup after the main one is finished closing
                                if (!activity.isFinishing()) {
                                    // The support fragment manager is why the parameter must be an
                                    // AppCompatActivity.
                                    FragmentManager fm = activity.getSupportFragmentManager();
                                    FragmentTransaction ft = fm.beginTransaction();
                                    ft.add(newFragment, "reask");
                                    // commitAllowingStateLoss lets the commit go through even if
                                    // the activity has already saved its state during the 1800 ms
                                    // delay. A plain commit() would throw IllegalStateException in
                                    // that case.
                                    ft.commitAllowingStateLoss();

                                    // Analytics
                                    myAnalyticEvent.pushEvent(Analytics.Event.BACKGROUND_LOCATION_DIALOG_SHOW, null);
                                }
                            }
                        }, 1800);
            }
        }
    }

    /**
     * Wraps a single ARGB color for use as a drawable, such as the ripple content below.
     */
    public static ColorDrawable getColorDrawableFromColor(int color) {
        return new ColorDrawable(color);
    }

    /**
     * The selector sets the ripple color. The normal color fills the resting content. With a null
     * mask the ripple is bounded by the content drawable.
     */
    public static RippleDrawable getPressedColorRippleDrawable(int normalColor, int pressedColor) {
        return new RippleDrawable(getPressedColorSelector(normalColor, pressedColor), getColorDrawableFromColor(normalColor), null);
    }

    /**
     * ColorStateList matches the first state set that applies, so the empty default set must stay
     * last. Moved earlier, it would match every state and the pressed color would never appear.
     */
    public static ColorStateList getPressedColorSelector(int normalColor, int pressedColor) {
        return new ColorStateList(
                new int[][]
                        {
                                new int[]{android.R.attr.state_pressed}, // pressed
                                new int[]{android.R.attr.state_focused}, // focused
                                new int[]{android.R.attr.state_activated}, // activated
                                new int[]{}, // default
                        },
                new int[]
                        {
                                pressedColor,
                                pressedColor,
                                pressedColor,
                                normalColor,
                        }
        );
    }

    /**
     *     This function opens up the background permission request
     *     Display the specifics of the popup using the strings passed to the function
     *
     * Params:
     *   activity = The activity being pushed into
     *   msg      = The msg in the center. will be Html.fromHtml formatted. Highlight the app names using
     *              "<font color=\"" + color + "\">" + <app name> + "</font>" to apply the desired effect
     *   color    = The color used in the permission flow. Used for the "Don't ask again" checkbox and the buttons
     *   title    = The title to be displayed at the top of the popup
     *   accBtn   = Text for the "Accept" button
     *   check    = Text for the "Don't ask again" checkbox
     *   none     = Text for the "Not Now" button
     *   Deny     = Text for the "Deny" option
     *   InApp    = Text for the "In App" option
     *   All      = Text for the "All" option
     *   current  = Text for the "current status" string
     *   any      = Text for the "take any action" string under "status"
     */
    public static void openBackgroundLocationPermission(Activity activity, String msg, int color, String title, String accBtn, String check, String none, String Deny, String InApp, String All, String current, String any) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);

        // Check if we should be showing the popup
        if (pref.getBoolean("SHOW_BACKGROUND_LOCATION", true)) {
            // Show the custom informational popup before the system popup for granting background location
            final Dialog backgroundLocationPermissionsDialog = new Dialog(activity, -1);
            // Must be called before setContentView. Requesting a window feature after content is
            // set throws.
            backgroundLocationPermissionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater = backgroundLocationPermissionsDialog.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.background_permissions_popup, null);
            backgroundLocationPermissionsDialog.setContentView(dialogView);

            // Set the title
            TextView titleView = dialogView.findViewById(R.id.tv_background_location_dialog_title);
            titleView.setText(title);

            // Set the message
            TextView msgView = dialogView.findViewById(R.id.tv_background_location_perm_message);
            // msg may carry <font color="..."> markup to highlight app names, so it is parsed as
            // HTML rather than set as plain text.
            msgView.setText(Html.fromHtml(msg));

            // Set the radio buttons
            TextView denyView = dialogView.findViewById(R.id.tv_background_location_deny);
            TextView inAppView = dialogView.findViewById(R.id.tv_background_location_in_app);
            TextView allView = dialogView.findViewById(R.id.tv_background_location_all);

            // Set strings
            denyView.setText(Deny);
            inAppView.setText(InApp);
            allView.setText(All);

            // Set the current status text
            TextView currStatus = dialogView.findViewById(R.id.tv_background_location_perm_current_status);
            currStatus.setText(current);

            // Set the take any action text
            TextView takeAnyAction = dialogView.findViewById(R.id.tv_background_location_perm_take_action);
            takeAnyAction.setText(any);

            // Tint for the unchecked checkbox. A checked box is tinted with the caller's color.
            final int white = activity.getResources().getColor(android.R.color.white);

            // Set the dialog message
            final CheckBox dontShowAgain = dialogView.findViewById(R.id.cb_background_perm_popup);
            dontShowAgain.setText(check);
            // The tint changes only when the box is toggled. Until the first toggle, the layout's
            // own tint applies.
            dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        dontShowAgain.setButtonTintList(ColorStateList.valueOf(color));
                    } else {
                        dontShowAgain.setButtonTintList(ColorStateList.valueOf(white));
                    }
                }
            });

            // Set the 'Not Now' button
            Button notNow = dialogView.findViewById(R.id.btn_background_perm_popup_remind_me);
            notNow.setText(none);
            notNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Check if the user decided to not show the pop up again
                    if (dontShowAgain.isChecked()) {
                        // Writing false stops every later popup and cancels the pending reminder,
                        // so opting out takes effect on all paths.
                        pref.edit().putBoolean("SHOW_BACKGROUND_LOCATION", false).apply();
                        WorkManager.getInstance(activity).cancelUniqueWork("sendAndroid29UpdateNotification");
                    }

                    backgroundLocationPermissionsDialog.dismiss();
                }
            });
            // Both buttons are tinted with the caller's color, so they match the highlighted app
            // name in the message.
            notNow.setBackgroundTintList(ColorStateList.valueOf(color));

            // Set the 'continue' button
            Button accept = dialogView.findViewById(R.id.btn_background_perm_popup_accept);
            accept.setText(accBtn);
            accept.setBackgroundTintList(ColorStateList.valueOf(color));
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Send the user to a permissions request screen
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("PERMISSION_ACCESS_LOCATION_BACKGROUND", true);
                    Intent openPermissionScreen = new Intent(activity, PermissionRequestActivity.class);
                    openPermissionScreen.putExtras(bundle);
                    // The permission request screen is started before dismiss. The extra tells
                    // PermissionRequestActivity to ask for background location.
                    activity.startActivity(openPermissionScreen);
                    activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);

                    // Check if the user decided to not show the pop up again
                    if (dontShowAgain.isChecked()) {
                        pref.edit().putBoolean("SHOW_BACKGROUND_LOCATION", false).apply();
                        WorkManager.getInstance(activity).cancelUniqueWork("sendAndroid29UpdateNotification");
                    }

                    backgroundLocationPermissionsDialog.dismiss();
                }
            });

            // Every key returns true, so all keys are consumed. Back is handled only through this
            // listener, which applies the opt-out and then dismisses.
            backgroundLocationPermissionsDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Check if the user decided to not show the pop up again
                        if (dontShowAgain.isChecked()) {
                            pref.edit().putBoolean("SHOW_BACKGROUND_LOCATION", false).apply();
                            WorkManager.getInstance(activity).cancelUniqueWork("sendAndroid29UpdateNotification");
                        }
                        backgroundLocationPermissionsDialog.dismiss();
                    }

                    return true;
                }
            });

            // Showing a dialog on a finishing activity can throw a window token error, so the show
            // is skipped then.
            if (!activity.isFinishing()) {
                backgroundLocationPermissionsDialog.show();
                // Set after show(). Together with the key listener, this means only the buttons
                // and Back can close the popup.
                backgroundLocationPermissionsDialog.setCancelable(false);
            }
        }
    }

    // Add a work request to check if background location access is denied
    public static void setWorkRequest(Context context, Intent intent, String title, String message, String channelTitle, String channelDescription) {
        // Schedules one reminder notification only when the same permission state as the popup
        // holds.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // Check if we are using Android 10 or higher before scheduling the check
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (pref.getBoolean("SHOW_BACKGROUND_LOCATION", true)
                    && (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && (context.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    && pref.getBoolean("SHOW_BACKGROUND_LOCATION", true)) {
                // Check if we already have a worker queued
                boolean isWorkPending = pref.getBoolean(BackgroundPermissionWorkManager.BACKGROUND_NOTIFICATION_WORK_PENDING, false);

                // The WORK_PENDING preference keeps repeat calls from rescheduling or touching
                // analytics. The worker clears it when it runs.
                if (!isWorkPending) {
                    // Set shared pref to true
                    pref.edit().putBoolean(BackgroundPermissionWorkManager.BACKGROUND_NOTIFICATION_WORK_PENDING, true).apply();
                    // The latest caller's intent is kept, and it is what the notification will
                    // open.
                    notificationIntent = intent;

                    // Analytics event
                    Analytics.MyAnalyticEvent myAnalyticEvent = Analytics.MyAnalyticEvent.getInstance(context);
                    myAnalyticEvent.pushEvent(Analytics.Event.BACKGROUND_LOCATION_NOTIFICATION_SET_REQUEST, null);

                    // Set up the data with the input data
                    Data data = new Data.Builder()
                            .putString(BackgroundPermissionWorkManager.BACKGROUND_NOTIFICATION_TITLE, title)
                            .putString(BackgroundPermissionWorkManager.BACKGROUND_NOTIFICATION_MSG, message)
                            .putString(BackgroundPermissionWorkManager.BACKGROUND_NOTIFICATION_CHANNEL_TITLE, channelTitle)
                            .putString(BackgroundPermissionWorkManager.BACKGROUND_NOTIFICATION_CHANNEL_DESCRIPTION, channelDescription)
                            .putString(BackgroundPermissionWorkManager.BACKGROUND_NOTIFICATION_INTENT, intent != null ? intent.toUri(0) : null)
                            .build();

                    // The first reminder comes after 48 hours and every later one after 14 days.
                    // For example, the first call fires at +2 days, and a call after that run
                    // fires 14 days later.
                    if (pref.getBoolean("BACKGROUND_LOCATION_FIRST_TIME", true)) {
                        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(BackgroundPermissionWorkManager.class)
                                .setInitialDelay(48, TimeUnit.HOURS) // first alert delay
                                .setInputData(data) // set the input data.
                                .build();

                        pref.edit().putBoolean("BACKGROUND_LOCATION_FIRST_TIME", false).apply();
                        // KEEP under the same unique name leaves any already queued request in
                        // place, so at most one reminder is pending. The "Don't ask again" paths
                        // cancel it by this name.
                        WorkManager.getInstance(context).enqueueUniqueWork("sendAndroid29UpdateNotification", ExistingWorkPolicy.KEEP, workRequest);
                    } else {
                        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(BackgroundPermissionWorkManager.class)
                                .setInitialDelay(14, TimeUnit.DAYS) // following delay
                                .setInputData(data) // set the input data.
                                .build();

                        WorkManager.getInstance(context).enqueueUniqueWork("sendAndroid29UpdateNotification", ExistingWorkPolicy.KEEP, workRequest);
                    }
                }
            }
        }
    }

    // Getter for notification Intent
    public static Intent getNotificationIntent() {
        // May return null if setWorkRequest has not run in the current process; the worker then
        // takes the intent from its input.
        return notificationIntent;
    }

    // Brings up the background permission popup. A DialogFragment so it presents properly within the lifecycle of the Activity
    public static class BackgroundPermissionDialogFragment extends DialogFragment {
        Activity fActivity;
        String fMsg;
        int fColor;

        public BackgroundPermissionDialogFragment() {
        }

        /**
         * Fields set here are not saved in arguments, so they are lost if the fragment is
         * re-created.
         */
        public BackgroundPermissionDialogFragment(Activity activity, String msg, int color) {
            fActivity = activity;
            fMsg = msg;
            fColor = color;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Display the background location feature to the user and let them choose to either Accept or Reject the permission request.
            final Analytics.MyAnalyticEvent myAnalyticEvent = Analytics.MyAnalyticEvent.getInstance(getActivity().getApplicationContext());
            final Bundle fDialogBundle = new Bundle();
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), -1);

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The popup is locked to portrait while it shows. Every closing path restores this
            // saved value, and each must keep doing so or the activity stays in portrait.
            final int originalOrientation = getActivity().getRequestedOrientation(); // save original
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // set portrait

            final View dialogView = inflater.inflate(R.layout.background_permissions_popup, null);
            builder.setView(dialogView);
            builder.setCancelable(false);

            // Fall back to the accent color and the app label when none were given
            if (this.fColor == 0 && this.fMsg == null) {
                this.fColor = getResources().getColor(R.color.colorAccent);
                this.fMsg = getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()).toString();
            }

            // Title view
            TextView titleView = dialogView.findViewById(R.id.tv_background_location_dialog_title);

            // Set the message
            TextView msgView = dialogView.findViewById(R.id.tv_background_location_perm_message);
            // The color goes into the font tag as a decimal int. For example, 0xFFFF0000 prints as
            // -65536.
            msgView.setText(Html.fromHtml(getResources()
                    .getString(R.string.mu_background_location_permission_msg,
                            "<font color=\"" + this.fColor + "\">" + this.fMsg + "</font>")));

            // Radio button views
            TextView denyView = dialogView.findViewById(R.id.tv_background_location_deny);
            TextView inAppView = dialogView.findViewById(R.id.tv_background_location_in_app);
            TextView allView = dialogView.findViewById(R.id.tv_background_location_all);

            // Current status view
            TextView currStatus = dialogView.findViewById(R.id.tv_background_location_perm_current_status);

            // Take any action view
            TextView takeAnyAction = dialogView.findViewById(R.id.tv_background_location_perm_take_action);

            final int white = getActivity().getResources().getColor(android.R.color.white);

            // Set the custom key for analytics
            fDialogBundle.putBoolean(Analytics.Param.DONT_SHOW_ACCEPTED_STATE, false);

            // Set the dialog message
            final CheckBox dontShowAgain = dialogView.findViewById(R.id.cb_background_perm_popup);
            dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        dontShowAgain.setButtonTintList(ColorStateList.valueOf(fColor));
                    } else {
                        dontShowAgain.setButtonTintList(ColorStateList.valueOf(white));
                    }
                }
            });

            // Set the 'Not Now' button
            Button notNow = dialogView.findViewById(R.id.btn_background_perm_popup_remind_me);
            notNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Check if the user decided to not show the pop up again
                    if (dontShowAgain.isChecked()) {
                        pref.edit().putBoolean("SHOW_BACKGROUND_LOCATION", false).apply();
                        // Cancelling by the same unique name used in setWorkRequest removes any
                        // pending reminder.
                        WorkManager.getInstance(getActivity()).cancelUniqueWork("sendAndroid29UpdateNotification");
                        fDialogBundle.putBoolean(Analytics.Param.DONT_SHOW_ACCEPTED_STATE, true);
                        myAnalyticEvent.pushEvent(Analytics.Event.BACKGROUND_LOCATION_DONT_ASK_AGAIN, fDialogBundle);
                    }

                    // Analytics
                    myAnalyticEvent.pushEvent(Analytics.Event.BACKGROUND_LOCATION_NOT_NOW, null);

                    // Dismissed before the orientation is restored. getActivity() must still be
                    // attached for the restore to work.
                    getDialog().dismiss();
                    getActivity().setRequestedOrientation(originalOrientation); // restore original
                }
            });

            // Set the 'continue' button
            Button accept = dialogView.findViewById(R.id.btn_background_perm_popup_accept);
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Send the user to a permissions request screen
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("PERMISSION_ACCESS_LOCATION_BACKGROUND", true);
                    Intent openPermissionScreen = new Intent(getActivity(), PermissionRequestActivity.class);
                    openPermissionScreen.putExtras(bundle);
                    // The fragment's startActivity is used, which requires the fragment to be
                    // attached at click time.
                    startActivity(openPermissionScreen);
                    getActivity().overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);

                    // Check if the user decided to not show the pop up again
                    if (dontShowAgain.isChecked()) {
                        pref.edit().putBoolean("SHOW_BACKGROUND_LOCATION", false).apply();
                        WorkManager.getInstance(getActivity()).cancelUniqueWork("sendAndroid29UpdateNotification");
                        fDialogBundle.putBoolean(Analytics.Param.DONT_SHOW_ACCEPTED_STATE, true);
                        myAnalyticEvent.pushEvent(Analytics.Event.BACKGROUND_LOCATION_DONT_ASK_AGAIN, fDialogBundle);
                    }

                    // Analytics
                    myAnalyticEvent.pushEvent(Analytics.Event.BACKGROUND_LOCATION_CONTINUE, null);

                    getDialog().dismiss();
                    getActivity().setRequestedOrientation(originalOrientation); // restore original
                }
            });

            // Returns true for all keys, so every key is consumed. Back counts as "Not Now" in
            // analytics.
            builder.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Check if the user decided to not show the pop up again
                        if (dontShowAgain.isChecked()) {
                            pref.edit().putBoolean("SHOW_BACKGROUND_LOCATION", false).apply();
                            WorkManager.getInstance(getActivity()).cancelUniqueWork("sendAndroid29UpdateNotification");
                            fDialogBundle.putBoolean(Analytics.Param.DONT_SHOW_ACCEPTED_STATE, true);
                            myAnalyticEvent.pushEvent(Analytics.Event.BACKGROUND_LOCATION_DONT_ASK_AGAIN, fDialogBundle);
                        }

                        // Analytics
                        myAnalyticEvent.pushEvent(Analytics.Event.BACKGROUND_LOCATION_NOT_NOW, null);

                        getDialog().dismiss();
                        getActivity().setRequestedOrientation(originalOrientation); // restore original
                    }

                    return true;
                }
            });

            // Non-cancelable, so touching outside does nothing. The dialog closes only through the
            // buttons or Back.
            return builder.create();
        }
    }

}
