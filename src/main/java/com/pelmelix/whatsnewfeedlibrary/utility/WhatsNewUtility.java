/*
 * Runs the network and cache work for a "what's new" feed and its survey list, each on a
 * background HandlerThread owned by one instance. Each static startAction entry point builds a
 * fresh instance, and its handler posts a single Runnable that ends by quitting that instance's
 * thread. Feed JSON is fetched, written to a file in the app files directory, merged into the
 * shared WhatsNewModel singleton and announced through EventBus events. Surveys come from
 * TNSSurveyController, are filtered and turned into feed items, and are cached as Gson JSON. Items
 * that were not in the previous cache raise a notification and set a preference flag.
 */
package com.pelmelix.whatsnewfeedlibrary.utility;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pelmelix.surveysystemlibrary.tnssurvey.TNSSurveyController;
import com.pelmelix.surveysystemlibrary.tnssurvey.TNSSurveyStatusCallback;
import com.pelmelix.surveysystemlibrary.tnssurvey.TNSSurveyVO;
import com.pelmelix.whatsnewfeedlibrary.events.CheckWhatsNewCompleteEvent;
import com.pelmelix.whatsnewfeedlibrary.events.SurveysUpdateEvent;
import com.pelmelix.whatsnewfeedlibrary.events.WhatsNewNewItemsEvent;
import com.pelmelix.whatsnewfeedlibrary.events.WhatsNewUpdateEvent;
import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewItem;
import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewModel;
import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewRewardItem;
import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewSurveyItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhatsNewUtility {

    final static private String TAG = WhatsNewUtility.class.getSimpleName();

    /**
     * Both names resolve inside getFilesDir(); readFileData and createAndSaveFile are their only
     * readers and writers here.
     */
    final String WHATS_NEW_FILENAME = "whats-new.json";
    final String CACHED_SURVEYS_FILENAME = "surveys.json";

    /**
     * Appended to each new worker thread's name, then incremented, so threads created one after
     * another get different names.
     */
    private static int ID = 0;

    /**
     * Created lazily by getHandler and set back to null by quitHandlerThread, so one instance can
     * build a new thread after an old one quits.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;

    /**
     * Shared singleton: it supplies the feed URL, language, stage and survey filter flag, and it
     * receives every parsed item.
     */
    WhatsNewModel whatsNewModel;

    public WhatsNewUtility() {
        whatsNewModel = WhatsNewModel.getInstance();
    }

    /**
     * getLooper blocks until the new thread has prepared its looper, so the Handler is always
     * bound to a running queue; synchronized keeps two calls on one instance from starting two
     * threads.
     */
    protected synchronized Handler getHandler() {
        if (workerThread == null) {
            workerThread = new HandlerThread("GetCrowdSourceDataHandlerThread" + ID++, Process.THREAD_PRIORITY_FOREGROUND);
            workerThread.start();

            Looper m2Looper = workerThread.getLooper();
            workerHandler = new Handler(m2Looper);
        }
        return workerHandler;
    }

    /**
     * Saves the current surveys to the cache on a background thread.
     */
    public static void startActionSaveSurveys(Context context) {
        // Only the application context reaches the posted Runnable, not the caller's possibly
        // short-lived one.
        WhatsNewUtility utility = new WhatsNewUtility();
        utility.handleActionSaveSurveys(context.getApplicationContext());
    }

    public static void startActionCheckForSurveys(Context context) {
        WhatsNewUtility utility = new WhatsNewUtility();
        utility.handleActionCheckForSurveys(context.getApplicationContext());
    }

    public static void startActionCheckWhatsNew(Context context) {
        WhatsNewUtility utility = new WhatsNewUtility();
        utility.handleActionCheckWhatsNew(context.getApplicationContext());
    }

    public static void startActionLoadWhatsNew(Context context) {
        WhatsNewUtility utility = new WhatsNewUtility();
        utility.handleActionLoadWhatsNew(context.getApplicationContext());
    }

    /**
     * Drops pending work, asks the looper to stop after the current message, and waits at most
     * 5000 ms; an interrupt is printed and cleanup still runs.
     */
    private void quitHandlerThread() {
        workerHandler.removeCallbacksAndMessages(null);

        try {
            workerThread.quit();
            workerThread.join(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Nulling both fields lets a later getHandler call start a fresh thread instead of posting
        // to a quit one.
        workerHandler = null;
        workerThread = null;
    }

    private void handleActionCheckWhatsNew(final Context context) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {

                List<WhatsNewItem> cachedItems = loadCachedWhatsNew(context);
                JSONObject jo = getJSONFromUrl(whatsNewModel.whatsNewURL + "?language=" + whatsNewModel.whatsNewLanguage + "&stage=" + whatsNewModel.stageLevel, null);
                // A null result means the request or the JSON parse failed; only the completion
                // event follows.
                if (jo != null) {
                    int success = 0;

                    List<WhatsNewItem> items = new ArrayList<>();
                    try {

                        // A missing "success" key throws into the catch, and any value other than
                        // 1 skips parsing; either way items stays empty.
                        success = jo.getInt("success");

                        if (success == 1) {
                            JSONArray results = jo.getJSONArray("results");
                            items = parseWhatsNewItems(results);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only a non-empty result replaces the cache file, so an empty or failed
                    // response keeps the previous file.
                    if (items.size() > 0) {
                        createAndSaveFile(context, WHATS_NEW_FILENAME, jo.toString());

                        EventBus.getDefault().post(new WhatsNewUpdateEvent(items));
                        whatsNewModel.addWhatsNewItems(items);

                        // On a first run there is no cache file and cachedItems is null, so the
                        // fetch sets a baseline without notifying.
                        if (cachedItems != null) {
                            List<WhatsNewItem> newItems = WhatsNewItem.getDifference(cachedItems, items);

                            if (newItems.size() > 0) {
                                EventBus.getDefault().post(new WhatsNewNewItemsEvent(newItems));

                                String[] titles = new String[]{};
                                List<String> titleList = new ArrayList<>();
                                for (WhatsNewItem item : newItems) {
                                    titleList.add(item.title);
                                }
                                // toArray sizes the array from the list, e.g. three new items give
                                // three titles, matching the count passed next.
                                titles = titleList.toArray(titles);
                                WhatsNewContentBuilderUtility.whatsNewNewItemNotification(context, newItems.size(), titles);

                                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(WhatsNewModel.KEY_WHATS_NEW_NEW_ITEMS_AVAILABLE, true).apply();
                            }
                        }
                    }
                }

                // Posted on every path, success or failure, before the thread is quit.
                EventBus.getDefault().post(new CheckWhatsNewCompleteEvent());
                quitHandlerThread();
            }
        });
    }

    private void handleActionLoadWhatsNew(final Context context) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {

                // Restores from the cache files only, with no network request.
                List<WhatsNewItem> items = loadCachedWhatsNew(context);

                if (items != null) {
                    whatsNewModel.addWhatsNewItems(items);
                    EventBus.getDefault().post(new WhatsNewUpdateEvent(items));
                }

                // With no survey file this is null, because Gson yields null for empty input;
                // convertSurveyItems then returns null and no survey event is posted.
                List<TNSSurveyVO> surveys = loadCachedSurveys(context);
                TNSSurveyController.getInstance(context).setSurveys(surveys);

                List<WhatsNewItem> surveyItems = convertSurveyItems(context, surveys);
                if (surveyItems != null) {
                    whatsNewModel.addWhatsNewItems(surveyItems);
                    EventBus.getDefault().post(new WhatsNewUpdateEvent(surveyItems));
                }
                quitHandlerThread();
            }
        });
    }

    /**
     * Loads the cached whats new items, or null if there is no usable cache
     */
    private List<WhatsNewItem> loadCachedWhatsNew(Context context) {
        // readFileData returns "" when the file is missing or unreadable, so the length check
        // skips parsing and null is returned.
        String data = readFileData(context, WHATS_NEW_FILENAME);
        List<WhatsNewItem> items = null;
        JSONObject jo = null;

        if (data.length() > 0) {
            try {
                jo = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jo != null) {
            try {
                // A cache without a "results" array throws here and the method returns null.
                items = parseWhatsNewItems(jo.getJSONArray("results"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return items;
    }

    /**
     * Handle actionCheckForSurveys in the provided background thread with the provided
     * parameters.
     */
    private void handleActionCheckForSurveys(final Context context) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                final TNSSurveyController surveyController = TNSSurveyController.getInstance(context);
                // The country code must be on the controller before checkSurvey runs.
                surveyController.countryCode = TNSSurveyController.getUserCountry(context);
                surveyController.checkSurvey(new TNSSurveyStatusCallback() {

                    @Override
                    public void onCheckSurveyStatusComplete(TNSSurveyVO survey) {

                        List<TNSSurveyVO> surveys = surveyController.getSurveys();
                        // filterSurveys removes entries from the list it receives rather than
                        // copying it.
                        surveys = filterSurveys(surveys);
                        List<WhatsNewItem> items = convertSurveyItems(context, surveys);

                        if (items != null) {
                            whatsNewModel.addWhatsNewItems(items);

                            EventBus.getDefault().post(new SurveysUpdateEvent(surveys));

                            List<TNSSurveyVO> cachedSurveys = loadCachedSurveys(context);
                            List<WhatsNewItem> cachedItems = convertSurveyItems(context, cachedSurveys);
                            List<WhatsNewItem> newItems = WhatsNewItem.getDifference(cachedItems, items);

                            if (newItems.size() > 0) {
                                EventBus.getDefault().post(new WhatsNewNewItemsEvent(newItems));

                                String[] titles = new String[]{};
                                List<String> titleList = new ArrayList<>();
                                for (WhatsNewItem item : newItems) {
                                    titleList.add(item.title);
                                }
                                titles = titleList.toArray(titles);
                                WhatsNewContentBuilderUtility.whatsNewNewItemNotification(context, newItems.size(), titles);

                                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(WhatsNewModel.KEY_WHATS_NEW_NEW_ITEMS_AVAILABLE, true).apply();
                            }

                            // Reached only when items is non-null, that is, when the filtered
                            // survey list was not null.
                            saveSurveysCache(context);
                        }
                    }

                    @Override
                    public void onCheckSurveysComplete(TNSSurveyVO survey) {

                    }

                    @Override
                    public void onSurveyQuestionsLoaded(TNSSurveyVO survey) {
                        Log.i(TAG, "Survey Questions Loaded - " + survey.survey_id);
                    }
                });

                quitHandlerThread();
            }
        });
    }

    /**
     * Returns the input unchanged unless excludeSurveyType2 is set. Otherwise it removes type 2
     * entries in place, e.g. types [1, 2, 3] become [1, 3].
     */
    private List<TNSSurveyVO> filterSurveys(List<TNSSurveyVO> surveys) {
        if (!whatsNewModel.excludeSurveyType2 || surveys == null) {
            return surveys;
        }

        Iterator<TNSSurveyVO> iterator = surveys.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().type == 2) {
                iterator.remove();
            }
        }

        return surveys;
    }

    /**
     * Handle action actionSaveSurveys in the provided background thread with the provided
     * parameters.
     */
    private void handleActionSaveSurveys(final Context context) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                saveSurveysCache(context);
                quitHandlerThread();
            }
        });
    }

    /**
     * Saves the surveys listed in the @code{TNSSurveyController}
     *
     * @link{TNSSurveyController}
     */
    private void saveSurveysCache(final Context context) {
        // The same date pattern is used by loadCachedSurveys, so dates written here parse back on
        // the first attempt.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
        List<TNSSurveyVO> surveys = TNSSurveyController.getInstance(context).getSurveys();
        surveys = filterSurveys(surveys);

        if (surveys != null && surveys.size() > 0) {
            Log.i(TAG, "Save Surveys - " + surveys.get(0).id + ", " + surveys.get(0).taken + ", " + surveys.get(0).toString());
            Log.i(TAG, "Save Surveys - " + surveys.get(0).completedSurvey);
        }

        // Gson writes a null list as "null", and loading that file yields null again.
        String data = gson.toJson(surveys);
        Log.i(TAG, "Save Surveys Data - " + data.length());
        createAndSaveFile(context, CACHED_SURVEYS_FILENAME, data);
    }

    /**
     * Converts the provided list of TNSSurveyVO objects into a list of WhatsNewItem objects
     */
    private List<WhatsNewItem> convertSurveyItems(Context context, List<TNSSurveyVO> surveys) {
        // A null list gives null, while an empty list gives an empty result; callers use null to
        // skip events and caching.
        if (surveys == null) {
            return null;
        }
        List<WhatsNewItem> items = new ArrayList<>();

        if (surveys != null) {
            for (int i = 0; i < surveys.size(); i++) {
                TNSSurveyVO survey = surveys.get(i);
                items.add(new WhatsNewSurveyItem(survey));

                // A reward item follows its survey item only when the survey was completed, a
                // reward exists and its acceptance time is not later than now. Each such reward
                // also shows a notification on every call, including calls made on cached surveys.
                if (survey.completedSurvey != null && survey.reward != null && survey.reward.acceptanceDate.getTime() <= new Date().getTime()) {
                    WhatsNewRewardItem reward = new WhatsNewRewardItem(survey);
                    items.add(reward);

                    WhatsNewContentBuilderUtility.showWhatsNewRewardNotification(context, reward);
                }
            }
        }

        return items;
    }

    /**
     * Loads the saved/cached surveys
     */
    private List<TNSSurveyVO> loadCachedSurveys(Context context) {
        // Stays this empty list if both parse attempts throw; an empty file instead gives null
        // from fromJson.
        ArrayList<TNSSurveyVO> surveys = new ArrayList<>();

        String data = readFileData(context, CACHED_SURVEYS_FILENAME);

        Gson gsonDate = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
        try {
            surveys = gsonDate.fromJson(data, new TypeToken<ArrayList<TNSSurveyVO>>() {
            }.getType());
        } catch (Exception e) {
            // The retry with default Gson settings accepts dates in Gson's default format instead
            // of the pattern above.
            Gson gson = new Gson();

            try {
                surveys = gson.fromJson(data, new TypeToken<ArrayList<TNSSurveyVO>>() {
                }.getType());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        if (surveys != null && surveys.size() > 0) {
            Log.i(TAG, "Load Surveys - " + surveys.get(0).id + ", " + surveys.get(0).taken + ", " + surveys.get(0).toString());
            Log.i(TAG, "Load Surveys - " + surveys.get(0).completedSurvey);
        }

        return surveys;
    }


    /**
     * Takes a JSONArray and takes out the information pertaining to Whats new.
     */
    private List<WhatsNewItem> parseWhatsNewItems(JSONArray jsonArray) throws JSONException {
        // A bad entry that the WhatsNewItem constructor rejects is skipped, e.g. three entries
        // with a bad middle one give two items. A non-object entry makes getJSONObject throw to
        // the caller.
        ArrayList<WhatsNewItem> items = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject whatsNewItem = jsonArray.getJSONObject(i);
            try {
                items.add(new WhatsNewItem(whatsNewItem));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return items;
    }

    /////
    // Utility functions

    /**
     * Creates file and saves content to it. This will be used to  handle caching
     */
    private boolean createAndSaveFile(Context context, String fileName, String content) {
        // FileWriter replaces any existing content. The boolean result reports an IOException, but
        // callers here ignore it.
        try {
            File file = new File(context.getApplicationContext().getFilesDir(), fileName);
            FileWriter writer = new FileWriter(file);
            writer.write(content);
            writer.flush();
            writer.close();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reads in the data from a file for loading the cache
     */
    String readFileData(Context context, String fileName) {
        // available() is used as the file length for one read, and the bytes are decoded with the
        // platform default charset.
        try {
            File file = new File(context.getApplicationContext().getFilesDir(), fileName);
            if (file.exists()) {
                FileInputStream stream = new FileInputStream(file);
                byte[] data = new byte[stream.available()];
                stream.read(data);
                stream.close();
                return new String(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Issues a GET, the HttpURLConnection default. On an IO error or malformed URL it returns
     * null, and a body that is not a JSON object also leaves null. The params argument is not
     * read.
     */
    public JSONObject getJSONFromUrl(String url, List params) {
        InputStream is;
        String result = "";
        JSONObject jsonObject = null;

        // Making HTTP request
        try {
            // request method is GET
            URL u = new URL(url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();

            try {
                is = new BufferedInputStream(c.getInputStream());

                BufferedReader streamReader = new BufferedReader(new InputStreamReader(is));
                // The capacity is only a size hint; the builder grows as lines are appended.
                StringBuilder responseStrBuilder = new StringBuilder(is.available());

                String inputStr;
                while ((inputStr = streamReader.readLine()) != null) {
                    responseStrBuilder.append(inputStr);
                    // readLine strips line endings, so each line is re-terminated with '\n' before
                    // parsing.
                    responseStrBuilder.append('\n');
                }
                result = responseStrBuilder.toString();

            } catch (IOException e) {
                Log.e("JSON Parser", "IO error " + e.toString());
                return null;
            } finally {
                // Runs on both the success and the error return, so the connection is always
                // released.
                c.disconnect();
            }
        } catch (MalformedURLException e1) {
            Log.e("JSON Parser", "Error due to a malformed URL " + e1.toString());
            return null;
        } catch (IOException e) {
            Log.e("JSON Parser", "IO error " + e.toString());
            return null;
        }

        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }

        return jsonObject;
    }
}
