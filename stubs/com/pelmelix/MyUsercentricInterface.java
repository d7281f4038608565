/*
 * Stand-in for the maker's wrapper around the Usercentrics consent-management service (a Kotlin
 * class with a companion object; neither it nor the service is served by any registry). The
 * consent layer is a plain dialog, accept or deny; the answer is kept on the device in
 * SharedPreferences, one per settings id, and reported through MyUsercentricListener. No server is
 * asked.
 */
package com.pelmelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorvovex.moon.free.R;

public class MyUsercentricInterface {

    public static final Companion Companion = new Companion();

    private static final String PREFS_FILE = "usercentrics";

    private static MyUsercentricInterface instance;

    private final SharedPreferences prefs;
    private final String settingsId;
    private Boolean consent;
    private MyUsercentricListener listener;

    private MyUsercentricInterface(Context context, String settingsId) {
        prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        this.settingsId = settingsId;
        consent = readConsent();
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * The first caller's settings id is the one kept.
         */
        public MyUsercentricInterface getInstance(Context context, String settingsId) {
            if (instance == null) {
                instance = new MyUsercentricInterface(context.getApplicationContext(), settingsId);
            }
            return instance;
        }
    }

    public void setListener(MyUsercentricListener listener) {
        this.listener = listener;
    }

    /**
     * The stored answer: null while the layer has never been answered.
     */
    public Boolean getConsent() {
        return consent;
    }

    /**
     * Reads the stored answer again and, when there is one, reports it as collected.
     */
    public void reInitUserCentric(Context context) {
        consent = readConsent();
        if (consent != null && listener != null) {
            listener.onSDKConsentCollected();
        }
    }

    /**
     * Accept reports the user's acceptance, then the collected consent; deny reports the
     * collected consent only. Dismissing the dialog keeps the previous answer.
     */
    public void showConsentLayer(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.consent_layer_title)
                .setMessage(R.string.consent_layer_message)
                .setPositiveButton(R.string.consent_layer_accept, (dialog, which) -> answer(activity, true))
                .setNegativeButton(R.string.consent_layer_deny, (dialog, which) -> answer(activity, false))
                .show();
        if (listener != null) {
            listener.onLayerOpened();
        }
    }

    private Boolean readConsent() {
        return prefs.contains(settingsId) ? prefs.getBoolean(settingsId, false) : null;
    }

    private void answer(Activity activity, boolean accepted) {
        consent = accepted;
        prefs.edit().putBoolean(settingsId, accepted).apply();
        if (listener == null) {
            return;
        }
        if (accepted) {
            listener.onUserAcceptance(activity);
        }
        listener.onSDKConsentCollected();
    }
}
