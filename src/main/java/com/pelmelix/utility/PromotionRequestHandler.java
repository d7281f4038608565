package com.pelmelix.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelmelix.listener.PromotionsListener;
import com.pelmelix.vo.PromotionVO;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Promotion Request Handler.
 * This singleton class contains the methods necessary to request and fetch promotions from
 * the server and to determine which ones are to be shown to the user.
 */

public class PromotionRequestHandler {
    /**
     * 86,400,000 ms; the int product fits, so no long literal is needed.
     */
    public final static long DAY_TO_MILLISECONDS = 1000 * 60 * 60 * 24;

    public final String TAG = "Promotion";

    /**
     * Set by the constructor itself, so a direct constructor call and getInstance share the same
     * slot.
     */
    public static PromotionRequestHandler _instance;

    public static final String API_BASE_URL = "https://api.promo-service.example:8081/promotions/get-promotions/";
    public static final String CHECK_PROMOTION_VALID_BASE_API = "https://api.promo-service.example:8081/promotions/check-promotions/";
    public static final String FOLDER_NAME = "promotions";
    public static final String FILE_NAME = "current_promotions";
    public static final String LAST_CHECK = "last_check";

    PromotionsListener mCallback;
    private SharedPreferences prefs;
    private JSONStorageUtility jsonStorageUtility;

    public ArrayList<PromotionVO> results;
    private Context mContext;

    /**
     * Used to create the instance of the PromotionRequestHandler class.
     * Throws an exception if it is called repeatedly
     *
     * @param context of the current application
     * @param listener notified when promotions are retrieved
     * @throws Exception
     */
    public PromotionRequestHandler(Context context, PromotionsListener listener) throws Exception {
        // A second construction throws; getInstance catches this and returns the existing instance
        // instead.
        if (_instance != null) {
            throw new Exception("This is a singleton.  Only one instance should be created.");
        }

        // Assigned before the fields are set, so the instance is visible while still partly
        // initialised.
        _instance = this;

        mContext = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        jsonStorageUtility = new JSONStorageUtility(context);
        results = new ArrayList<>();
        mCallback = listener;
    }

    /**
     * Returns the instance of the PromotionRequestHandler.  If none created, one will be created.
     *
     * @param context
     * @return PromotionRequestHandler instance.
     */
    public static PromotionRequestHandler getInstance(Context context, PromotionsListener listener) {
        // The listener is only used on first creation; later calls keep the original callback.
        if (_instance == null) {
            try {
                _instance = new PromotionRequestHandler(context, listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return _instance;
    }

    /**
     * Requests promotions from the server, or loads the stored ones if the last check
     * was within one day.
     */
    public void getPromotions() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Only request again if more than one day has passed since the last check
                if (System.currentTimeMillis() - prefs.getLong(LAST_CHECK, 0) > DAY_TO_MILLISECONDS) {
                    // Request promotions

                    JSONObject newPromotions;
                    try {
                        URL url = new URL(buildURL(mContext.getApplicationContext().getPackageName()));

                        // The listener is called before the file is written and the timestamp
                        // saved, so it sees results even if storing fails.
                        newPromotions = HttpURLConnectionUtils.transmitString(url, "", null, false, true);

                        results = PromotionJSONParser.parseResponse(newPromotions);

                        mCallback.promotionsRetrieved(results);

                        // Store the promotions json to a file
                        if (newPromotions != null) {
                            jsonStorageUtility.saveJSONFile(FOLDER_NAME, FILE_NAME, newPromotions.toString());
                        }

                        // The timestamp is saved only on success; any caught exception skips it,
                        // so the next call retries the server and no callback fires.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong(LAST_CHECK, System.currentTimeMillis());
                        editor.commit();

                        return;
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Return from storage from the last check
                    results.clear();

                    getFromFile();

                    mCallback.promotionsRetrieved(results);
                }
            }
        });

        thread.start();
    }

    /**
     * buildURL builds the URL to be queried
     *
     * @param packageName
     * @return formatted URL
     */
    private String buildURL(String packageName) {
        // Example: package "com.app" with locale en_US gives ".../get-promotions/com.app/en-us".
        String url = API_BASE_URL + packageName + "/";
        String language;
        String country;

        language = Locale.getDefault().getLanguage().toLowerCase();
        // A language shorter than two characters, including empty, is replaced by "en".
        if (language.length() < 2) {
            // Language is missing, default to English
            language = "en";
        }
        country = Locale.getDefault().getCountry().toLowerCase();
        // The country suffix is added only when the locale has one, so "fr" stays "fr".
        if (country.length() > 0) {
            language += "-" + country;
        }

        return url + language;
    }


    /**
     * getFromFile will return the promotions saved to file in the filesystem
     */
    private void getFromFile() {
        results = PromotionJSONParser.parseResponse(jsonStorageUtility.getJSONFile(FOLDER_NAME, FILE_NAME));
    }

    /**
     * Sets the promotion package name to be disabled or reset and sets the shared
     * preference files
     */
    public void preventPromotion(boolean prevent, String packageName) {
        // The flag is stored under the bare package name; the counter uses packageName +
        // "_counter", so the two keys do not collide.
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(packageName, prevent);

        editor.commit();
    }


    /**
     * Returns true only when the package is not blocked, its counter has reached countToShow and
     * it is not installed.
     */
    public boolean canShowPromotion(String packageName, int countToShow) {
        if (prefs.getBoolean(packageName, false))
            return false;

        // Defaults to 1 here, while incrementCount defaults to 0, so an unset counter is read as
        // one higher for this check.
        int count = prefs.getInt(packageName + "_counter", 1);

        Log.d(TAG, "Count: " + count);

        if (count >= countToShow) {
            // Count reached: reset it and show if the app is not installed
            SharedPreferences.Editor editor = prefs.edit();

            // The counter resets to 1 when the threshold is reached, even if the package is
            // installed and nothing is shown.
            editor.putInt(packageName + "_counter", 1);
            editor.commit();

            if (!packageOnDevice(packageName))
                return true;
        }

        return false;
    }

    public void incrementCount(String packageName) {
        int count = prefs.getInt(packageName + "_counter", 0);

        count++;

        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(packageName + "_counter", count);
        editor.commit();
    }

    public void clearDetailsForPromotion(String packageName) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(packageName + "_counter", 0);
        editor.putBoolean(packageName, false);
        editor.commit();
    }

    public boolean packageOnDevice(String packageName) {
        // Flag 0 asks for the plain list of installed applications, which is then searched
        // linearly.
        List<ApplicationInfo> packages = mContext.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo info : packages) {
            if (info.packageName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }
}
