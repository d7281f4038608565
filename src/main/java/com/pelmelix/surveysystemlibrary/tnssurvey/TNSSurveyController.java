/*
 * Holds the app-wide state for remote surveys stored in Parse. It queries the active survey list,
 * loads each survey's questions and the user's stored completion record, and turns those records
 * into TNSSurveyVO, TNSQuestionVO and TNSAnswerVO objects. Data flows from checkSurvey to
 * getSurveyQuestions to checkSurveyStatus; each step starts the next from a background-query
 * callback and reports through an optional TNSSurveyStatusCallback. A caller then picks one survey
 * with selectSurvey or showSurvey, and later calls (updateSurvey, surveyComplete, buildAnswerSet,
 * the status and counter methods) act on that selected survey in tns_survey. Answers travel as a
 * comma-separated string, one entry per question, holding the selected original answer positions
 * joined by "|"; buildAnswerSet writes it and loadAnswerSet reads it back.
 */
package com.pelmelix.surveysystemlibrary.tnssurvey;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import androidx.core.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelmelix.surveysystemlibrary.R;
import com.pelmelix.surveysystemlibrary.tnssurvey.events.SurveysUpdatedEvent;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Used as one shared instance: the constructor records itself in _instance and getInstance hands
 * that object out.
 */
public class TNSSurveyController {

    /**
     * Surveys found by the last checkSurvey whose language matched; selectSurvey iterates it, so
     * it must be non-null before that call.
     */
    List<TNSSurveyVO> surveys;
    private String uuid;
    /**
     * Base survey text size; getSurveyTextSize scales it by the stored multiplier.
     */
    private final int surveyTextSize = 30;
    private static final String TAG = "TNSSurveyController";

    /**
     * Multipliers for surveyTextSize, e.g. TEXT_SIZE_LARGE gives (int)(30 * 1.2) = 36 and
     * TEXT_SIZE_SMALL gives 24.
     */
    public static final float TEXT_SIZE_SMALL  =  0.8F;
    public static final float TEXT_SIZE_MEDIUM =  1.0F;
    public static final float TEXT_SIZE_LARGE  =  1.2F;
    public static final float TEXT_SIZE_XLARGE =  1.4F;

    /**
     * Class and field names of the per-user completion record in Parse; survey_id is written and
     * queried as a string.
     */
    static final String TAG_TNS_SURVEY_COMPLETE= "TNSSurveyComplete";
    static final String TAG_TNS_SURVEY_COMPLETE_SURVEY_ID= "survey_id";
    static final String TAG_TNS_SURVEY_COMPLETE_UUID= "uuid";
    static final String TAG_TNS_SURVEY_COMPLETE_LAST_QUESTION= "last_question";
    static final String TAG_TNS_SURVEY_COMPLETE_ANSWER_SET= "answer_set";
    static final String TAG_TNS_SURVEY_COMPLETE_COMPLETE= "complete";
    static final String TAG_TNS_SURVEY_COMPLETE_LATITUDE= "latitude";
    static final String TAG_TNS_SURVEY_COMPLETE_LONGITUDE= "longitude";

    private static final String TAG_TNS_SURVEY_QUESTIONS= "TNSSurveyQuestions";
    private static final String TAG_TNS_SURVEY_QUESTIONS_SURVEY_ID= "survey_id";
    private static final String TAG_TNS_SURVEY_QUESTIONS_NUMBER_OF_ANSWERS= "number_of_answers";
    private static final String TAG_TNS_SURVEY_QUESTIONS_QUESTION_NUMBER= "question_number";
    private static final String TAG_TNS_SURVEY_QUESTIONS_QUESTION= "question";
    private static final String TAG_TNS_SURVEY_QUESTIONS_QUESTION_TYPE= "question_type";
    private static final String TAG_TNS_SURVEY_QUESTIONS_RANDOMIZE= "randomize";
    private static final String TAG_TNS_SURVEY_QUESTIONS_RESET_ANSWER_POSITIONS = "reset_answer_positions";
    private static final String TAG_TNS_SURVEY_QUESTIONS_FIXED_ANSWER_POSITIONS  = "fixed_answer_positions";
    private static final String TAG_TNS_SURVEY_QUESTIONS_ANSWER_CONDITION  = "answer_conditions";
    private static final String TAG_TNS_SURVEY_QUESTIONS_CONDITION  = "condition";

    private static final String TAG_INSTALLATION_UUID = "UUID";
    /**
     * The selected survey; null until selectSurvey finds a match, and dereferenced without a check
     * by updateSurvey, surveyComplete and buildAnswerSet.
     */
    public TNSSurveyVO tns_survey = null;

    /**
     * Last completion record fetched or created by getSurveyCompleteObject, reused while the uuid
     * and survey id stay the same.
     */
    private ParseObject tnsSurveyCompleteObject = null;

    private Context mContext;

    protected boolean showQuestionNumberText = true;
    public int actionBarColorId;
    private TypedArray progressImageSet = null;
    /**
     * True while checkSurvey or checkForRewards waits on its query; initializeTNSSurveys returns
     * early while it is set.
     */
    public boolean refreshing = false;
    protected String surveyTitle = null;
    private static TNSSurveyController _instance;
    private ArrayList<TNSSurveyStatusCallback> listeners = new ArrayList<TNSSurveyStatusCallback>();
    /**
     * -1 means not yet read from preferences; getSurveyTextMultiplier loads and caches the value
     * on first use.
     */
    private float textSizeMultiplier = -1;

    /**
     * Chooses which stage values checkSurvey accepts: "live" accepts only live, "staging" accepts
     * live and staging, "dev" accepts all three; any other value adds no stage filter.
     */
    public String stageLevel = "live";
    /**
     * Optional filters for checkSurvey: a null country means global surveys only, a null language
     * falls back to the device locale, and a null package name adds no package filter.
     */
    public String countryCode = null;
    public String languageCode = null;
    public String packageName = null;

    private Location userLocation = null;

    /**
     * Throws when an instance already exists, so a second construction fails and the first object
     * stays the shared instance.
     */
    public TNSSurveyController(Context context) throws Exception {

        actionBarColorId = 0;

        if (_instance != null) {
            throw new Exception("This is a singleton.  Only one instance should be created.");
        } else {
            _instance = this;
        }

        mContext = context;
    }

    /**
     * Creates the instance on the first call with the given context; later calls return it and
     * ignore ctx. If construction throws, the trace is printed and the current value of _instance
     * is returned.
     */
    public static TNSSurveyController getInstance(Context ctx) {
        if (_instance == null) {
            try {
                _instance = new TNSSurveyController(ctx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return _instance;
    }

    public void clear() {
        tns_survey = null;
    }

    public void addListener(TNSSurveyStatusCallback cb) {
        listeners.add(cb);
    }

    public void removeListener(TNSSurveyStatusCallback cb) {
        listeners.remove(cb);
    }

    /**
     * Example: with the medium multiplier 1.0 the result is 30; with 1.4 it is 42, truncated
     * toward zero by the int cast.
     */
    public int getSurveyTextSize(Context context) {
        float multiplier = getSurveyTextMultiplier(context);
        return (int)(surveyTextSize*multiplier);
    }

    public float getSurveyTextMultiplier(Context context) {
        if (textSizeMultiplier == -1) {
            textSizeMultiplier = PreferenceManager.getDefaultSharedPreferences(context).getFloat("tns_survey_text_size_multiplier", TEXT_SIZE_MEDIUM);
        }

        return textSizeMultiplier;
    }

    /**
     * Updates the cache at once and writes the preference with commit, which returns only after
     * the value is stored.
     */
    public void setSurveyTextMultiplier(Context context, float multiplier) {
        textSizeMultiplier = multiplier;

        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefsEditor.putFloat("tns_survey_text_size_multiplier", multiplier);
        prefsEditor.commit();
    }

    /**
     * Writes through _instance rather than this; getM2UUID and checkSurveyStatus read this uuid
     * when querying completion records.
     */
    public void setUuid(String uuid_) {
        _instance.uuid = uuid_;
    }

    /**
     * The checks run in order and the first failing one decides the message, so a survey with no
     * questions reports that even if it was already taken.
     */
    public String surveyStatus() {
        if (tns_survey == null) {
            return "No survey available";
        }

        if (tns_survey.questions == null || tns_survey.questions.size() == 0) {
            return "Survey available but questions invalid";
        }

        if (canShowTNSSurveyOrNotification() == false) {
            return"Survey available but will not show";
        }

        return "Survey available with ID: " + tns_survey.survey_id;
    }

    public List<TNSSurveyVO> getSurveys() {
        return surveys;
    }

    /**
     * Posts SurveysUpdatedEvent on the default EventBus after replacing the list; checkSurvey
     * assigns surveys directly and does not post it.
     */
    public void setSurveys(List<TNSSurveyVO> tnsSurveys) {
        Log.i(TAG, "setSurveys - " + (tnsSurveys != null && tnsSurveys.size() > 0 ? tnsSurveys.get(0).toString() : "none"));
        surveys = tnsSurveys;

        EventBus.getDefault().post(new SurveysUpdatedEvent());
    }

    /**
     * Besides answering, this has a side effect: once the survey's display counter in preferences
     * reaches 2, tns_survey.active is set to false and stays false in memory.
     */
    public boolean canShowTNSSurveyOrNotification() {
        if (tns_survey == null) {
            return false;
        }

        if (PreferenceManager.getDefaultSharedPreferences(mContext)
                .getInt("survey_display_counter_" + tns_survey.survey_id, 0) >= 2) {
            tns_survey.active = false;
        }

        if (tns_survey.active == false) {
            return false;
        }

        if (tns_survey.questions == null || tns_survey.questions.size() == 0) {
            return false;
        }

        return tns_survey.taken == false;
    }

    /**
     * Adds one to the per-survey display counter in preferences; after two calls
     * canShowTNSSurveyOrNotification returns false for that survey.
     */
    public void incrementTNSSurveyCounter() {
        if (tns_survey == null) {
            return;
        }

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor surveyEditor = sharedPreferences.edit();
        String key = "survey_display_counter_" + tns_survey.survey_id;
        int counter;

        counter = sharedPreferences.getInt(key, 0);

        surveyEditor.putInt(key, (counter + 1));
        surveyEditor.apply();
    }

    /**
     * Throttles only when a survey is selected; with none selected every call queries. The
     * timestamp is written before the comparison, so a skipped call also restarts the one-minute
     * window: calls at 0 s, 50 s and 100 s after a sync all skip.
     */
    public void initializeTNSSurveys() {
        if (refreshing) {
            return;
        }

        if (tns_survey != null) {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            long lastSync = sharedPreferences.getLong("lastTNSSync", 0);
            long currentTime = Calendar.getInstance().getTimeInMillis();

            final SharedPreferences.Editor surveyEditor = sharedPreferences.edit();
            surveyEditor.putLong("lastTNSSync", currentTime);
            surveyEditor.apply();

            // Skip if the last sync was less than a minute ago
            if (currentTime - lastSync < (1 * 60 * 1000)) {
                return;
            }
        }

        checkSurvey();
    }

    public void checkSurvey() {
        checkSurvey(null);
    }

    /**
     * Sets refreshing before the query and clears it at the end of the result callback; the
     * question and status loads started from that callback keep running after refreshing is
     * already false.
     */
    public void checkSurvey(final TNSSurveyStatusCallback cb) {
        refreshing = true;

        ParseQuery<ParseObject> query = ParseQuery.getQuery("TNSCountrySurveyV2");
        query.whereEqualTo("active", true);

        switch (stageLevel) {
            case "live":
                query.whereEqualTo("stage", "live");
                break;
            case "staging":
                query.whereMatches("stage", "(live)|(staging)");
                break;
            case "dev":
                query.whereMatches("stage", "(live)|(staging)|(dev)");
                break;
        }

        // Match the given country code together with global surveys, or global surveys only
        if (countryCode != null) {
            // With the optional leading group, stored values such as "us,global" or "global,us"
            // match when countryCode is "US"; the code is lower-cased first.
            query.whereMatches("country_code", "((" + countryCode.toLowerCase() + ")?.*(global))|((global)?.*(" + countryCode.toLowerCase() + "))");
        } else {
            query.whereContains("country_code", "global");
        }

        if (packageName != null) {
            // Same shape as the country filter, matching package names listed together with "all".
            query.whereMatches("package_name", "((" + packageName + ")?.*(all))|((all)?.*(" + packageName + "))");
        }

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> parseSurveys, ParseException e) {
                String language_code;

                // getISO3Language yields a three-letter code such as "eng", which is compared
                // without case against each survey's language_code.
                if (languageCode == null) {
                    language_code = Locale.getDefault().getISO3Language();
                } else {
                    language_code = languageCode;
                }

                Log.i("Survey Controller", stageLevel + ", " + countryCode + ", " + language_code + " = " + (parseSurveys == null ? 0 : parseSurveys.size()));

                if (e == null && parseSurveys != null && parseSurveys.size() > 0) {
                    // A new list replaces the old one, so references taken from getSurveys before
                    // the refresh keep the previous surveys.
                    surveys = new ArrayList<TNSSurveyVO>();

                    for (int i = 0; i < parseSurveys.size(); ++i) {
                        ParseObject parseTnsSurvey = parseSurveys.get(i);
                        TNSSurveyVO tns_survey_to_add = new TNSSurveyVO(parseTnsSurvey);

                        Log.i(TAG, "Find Survey - " + tns_survey_to_add.toString());

                        if (tns_survey_to_add.active) {
                            // A survey whose language_code is null matches neither test.
                            if (language_code.equalsIgnoreCase(tns_survey_to_add.language_code)
                                    || "Global".equalsIgnoreCase(tns_survey_to_add.language_code)) {
                                surveys.add(tns_survey_to_add);
                                // Starts an asynchronous question load for each kept survey; these
                                // loads may finish in any order and after this callback returns.
                                getSurveyQuestions(tns_survey_to_add, cb);
                            }
                        }
                    }

                    String installationUuid = ParseInstallation.getCurrentInstallation().getString(TAG_INSTALLATION_UUID);

                    if (installationUuid == null || installationUuid.equalsIgnoreCase("")) {
                        getM2UUID();
                    }
                } else {
                    // On an error or an empty result the existing list is emptied in place, so
                    // every holder of that list sees it empty too.
                    if (surveys != null) {
                        surveys.clear();
                    }
                }

                // Passes the currently selected survey, not the fetched list, and fires before the
                // question loads finish.
                if (cb != null) {
                    cb.onCheckSurveysComplete(tns_survey);
                }

                refreshing = false;
            }
        });
    }

    /**
     * Delivers the user's completion record for a survey through cb, taken from the cache, from
     * Parse, or created as a new record.
     */
    public void getSurveyCompleteObject(final String uuid_, final int surveyId, final GetSurveyCallback cb) {
        // Reuses the cached completion object only when both uuid and survey id match. The cached
        // uuid must be non-null, or equals throws. The survey id is kept as a string, as queried
        // below.
        if (tnsSurveyCompleteObject != null && tnsSurveyCompleteObject.getString(TAG_TNS_SURVEY_COMPLETE_UUID).equals(uuid_) && Integer.toString(surveyId).equals(tnsSurveyCompleteObject.getString(TAG_TNS_SURVEY_COMPLETE_SURVEY_ID))) {
            cb.surveyFound (null, tnsSurveyCompleteObject);
            return;
        }

        ParseQuery<ParseObject> query = ParseQuery.getQuery(TAG_TNS_SURVEY_COMPLETE);
        query.whereEqualTo(TAG_TNS_SURVEY_COMPLETE_UUID, uuid_);
        // survey_id is stored and queried as a string here, as the cache check above reads it.
        query.whereEqualTo(TAG_TNS_SURVEY_COMPLETE_SURVEY_ID, Integer.toString(surveyId));

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> surveyList, ParseException e) {
                ParseObject tnsSurveyComplete = null;

                // When no record exists and the query did not fail, a new one is created with the
                // uuid and survey id, saved in the background, and handed back at once without
                // waiting for the save.
                if (e == null && surveyList.size() > 0) {
                    tnsSurveyComplete = surveyList.get(0);
                } else {
                    Log.i("TSC", "get survey error - " + (e == null ? "No error, just no surveys" : e.getMessage()));

                    if (e == null) {
                        tnsSurveyComplete = new ParseObject(TAG_TNS_SURVEY_COMPLETE);
                        tnsSurveyComplete.put(TAG_TNS_SURVEY_COMPLETE_SURVEY_ID, Integer.toString(surveyId));
                        tnsSurveyComplete.put(TAG_TNS_SURVEY_COMPLETE_UUID, uuid_);
                        tnsSurveyComplete.saveInBackground();
                    }
                }

                // On a query error the cache becomes null and cb receives the error with a null
                // record.
                tnsSurveyCompleteObject = tnsSurveyComplete;

                cb.surveyFound(e, tnsSurveyComplete);
            }
        });
    }

    /**
     * Marks refreshing while the reward query runs; the result is only logged.
     */
    public void checkForRewards(List<ParseObject> parseSurveys, final TNSSurveyStatusCallback cb) {
        refreshing = true;

        ParseQuery<ParseObject> query = ParseQuery.getQuery("TNSSurveyReward");

        query.whereContainedIn("survey", parseSurveys);

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> rewards, ParseException e) {
                Log.i(TAG, "Rewards - " + (rewards == null ? 0 : rewards.size()));

                refreshing = false;
            }
        });
    }

    /**
     * Passing -1 tells the three-argument form to leave last_question unchanged.
     */
    public void updateSurvey(int last_question) {
        updateSurvey(last_question, null);
    }

    public void updateSurvey(String answer_set) {
        updateSurvey(-1, answer_set);
    }

    /**
     * Requires a selected survey and a uuid. Only non-default values are written, since -1 for
     * last_question and null for answer_set are skipped, and then the record is saved in the
     * background.
     */
    public void updateSurvey(final int last_question, final String answer_set) {
        Log.i("TSC", "updateSurvey " + getM2UUID() + " - "  + tns_survey.survey_id + " - " + last_question);

        getSurveyCompleteObject(getM2UUID(), tns_survey.survey_id, new GetSurveyCallback() {
            public void surveyFound(ParseException e, ParseObject surveyComplete) {
                if (surveyComplete != null) {
                    Log.i("TSC", "surveyFound " + surveyComplete.getObjectId() + ", " + last_question);
                    if (last_question != -1) {
                        surveyComplete.put(TAG_TNS_SURVEY_COMPLETE_LAST_QUESTION, last_question);
                    }

                    if (answer_set != null) {
                        surveyComplete.put(TAG_TNS_SURVEY_COMPLETE_ANSWER_SET, answer_set);
                    }

                    surveyComplete.saveInBackground();
                }
            }
        });
    }

    /**
     * Fills the completion record with the location, complete=true and the current answer set,
     * attaches a reward, saves, and then reports to saveCallback; if no record could be obtained,
     * it reports the error with null.
     */
    public void surveyComplete(final SubmitSurveyCompleteCallback saveCallback) {
        Log.i("TSC", "surveyComplete " + getM2UUID() + " - "  + tns_survey.survey_id);

        getSurveyCompleteObject(getM2UUID(), tns_survey.survey_id, new GetSurveyCallback() {
            public void surveyFound(ParseException e, final ParseObject surveyComplete) {
                if (surveyComplete != null) {
                    Log.i("TSC", "surveyComplete survey " + surveyComplete.getObjectId());
                    if (userLocation != null) {
                        surveyComplete.put (TAG_TNS_SURVEY_COMPLETE_LATITUDE, userLocation.getLatitude());
                        surveyComplete.put (TAG_TNS_SURVEY_COMPLETE_LONGITUDE, userLocation.getLongitude());
                    }
                    surveyComplete.put(TAG_TNS_SURVEY_COMPLETE_COMPLETE, true);

                    // Example: three questions with answers {3,1}, none and {2} selected give
                    // "1|3,,2".
                    String answerSet = buildAnswerSet();

                    surveyComplete.put(TAG_TNS_SURVEY_COMPLETE_ANSWER_SET, answerSet);

                    // Attach the current reward only when the last question has an answer
                    if (answerSet.endsWith(",") == false) {
                        // The reward comes from the survey's stored currentReward pointer; failing
                        // that, an object carrying only currentRewardId is built so Parse stores a
                        // reference without fetching the reward.
                        ParseObject reward = null;

                        if (tns_survey.getParseSurvey() != null) {
                            reward = tns_survey.getParseSurvey().getParseObject("currentReward");
                        }

                        if (reward == null && tns_survey.currentRewardId != null) {
                            reward = new ParseObject("TNSSurveyReward");
                            reward.setObjectId(tns_survey.currentRewardId);
                        }

                        if (reward != null) {
                            surveyComplete.put("reward", reward);
                        }
                    }

                    surveyComplete.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            Log.i("TSC", "surveyComplete saved - " + tns_survey.toString());

                            // These lines run whether or not the save failed, so the survey is
                            // treated as taken locally in both cases.
                            tns_survey.active = false;
                            tns_survey.taken = true;
                            tns_survey.setCompletedSurvey(surveyComplete);

                            // Refresh the survey list
                            initializeTNSSurveys();
                            // Runs after initializeTNSSurveys has only started its refresh, or
                            // skipped it inside the one-minute window, so the survey list may not
                            // be updated yet.
                            saveCallback.done(e, surveyComplete);
                        }
                    });


                } else {
                    saveCallback.done(e, null);
                }
            }
        });
    }

    public void setUserLocation(Location location) {
        userLocation = location;
    }

    /**
     * Reverses buildAnswerSet: "1|3,,2" selects the answers at positions 1 and 3 of the first
     * question and 2 of the third, and marks those questions answered. Matching uses each answer's
     * original position, so the shuffled order of the choices does not matter.
     */
    public void loadAnswerSet(TNSSurveyVO survey) {
        if (survey.savedAnswerSet == null) {
            return;
        }

        // split drops trailing empty strings, so "2,," yields one entry and later questions are
        // left untouched; entries beyond the question count are skipped.
        String[] questionSets = survey.savedAnswerSet.split(",");

        for (int i = 0; i < questionSets.length; ++i) {
            if (i >= survey.questions.size()) {
                continue;
            }

            TNSQuestionVO question = survey.questions.get(i);
            String[] answerList = questionSets[i].split("\\|");

            for (int j = 0; j < answerList.length; ++j) {
                if (answerList[j].equals("")) {
                    continue;
                }

                // Each entry must be an integer; anything else throws NumberFormatException.
                int answerPosition = Integer.parseInt(answerList[j]);

                for (TNSAnswerVO answer : question.answerChoices) {
                    if (answer.position == answerPosition) {
                        answer.isSelected = true;
                        question.isAnswered = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Writes one entry per question, even an empty one, so the string always holds one comma fewer
     * than the number of questions.
     */
    public String buildAnswerSet() {
        StringBuilder builder = new StringBuilder();
        List<Integer> answers = new ArrayList<Integer>();

        for (int i = 0; i < tns_survey.questions.size(); ++i) {
            if (i > 0) {
                builder.append(",");
            }

            TNSQuestionVO question = tns_survey.questions.get(i);
            answers.clear();

            for (TNSAnswerVO answer : question.answerChoices) {
                if (answer.isSelected) {
                    answers.add(answer.position);
                }
            }

            // Sorting gives the same string whatever order the choices were shuffled into.
            Collections.sort(answers);

            for (int j = 0; j < answers.size(); ++j) {
                if (j > 0) {
                    builder.append("|");
                }
                builder.append(answers.get(j));
            }
        }

        return builder.toString();
    }

    public void setProgressImageSet(int colorsResource) {
        progressImageSet = mContext.getResources().obtainTypedArray(colorsResource);
    }

    /**
     * Maps progress from 0 to 1 onto the drawable array: with 5 drawables, progress 0.6 gives
     * floor(0.6 * 4) = 2 and 1.0 gives the last one. Falls back to the default array when none was
     * set.
     */
    public Drawable getProgressImage(double progress) {
        if (progressImageSet == null) {
            progressImageSet = mContext.getResources().obtainTypedArray(R.array.progress_images_default);
        }

        return progressImageSet.getDrawable((int) Math.floor(progress * (progressImageSet.length()-1)));
    }

    public void showQuestionNumberText(boolean show) {
        showQuestionNumberText = show;
    }

    public void setSurveyTitle(String surveyTitle) {
        this.surveyTitle = surveyTitle;
    }

    /**
     * Builds the question objects of one survey, ordered by question_number, then reports them and
     * goes on to checkSurveyStatus. When the query fails or returns nothing, the survey keeps its
     * questions unchanged and no callback fires.
     */
    public void getSurveyQuestions(final TNSSurveyVO survey, final TNSSurveyStatusCallback cb) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(TAG_TNS_SURVEY_QUESTIONS);
        query.whereEqualTo(TAG_TNS_SURVEY_QUESTIONS_SURVEY_ID, ""+survey.survey_id);
        query.addAscendingOrder(TAG_TNS_SURVEY_QUESTIONS_QUESTION_NUMBER);

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> questionList, ParseException e) {
                if (e == null && questionList.size() > 0) {
                    survey.questions = new ArrayList<TNSQuestionVO>();

                    for (int i = 0; i < questionList.size(); ++i) {
                        ParseObject q = questionList.get(i);
                        TNSQuestionVO tns_question = new TNSQuestionVO();

                        tns_question.number_of_answers = q.getInt(TAG_TNS_SURVEY_QUESTIONS_NUMBER_OF_ANSWERS);
                        tns_question.question_number = q.getInt(TAG_TNS_SURVEY_QUESTIONS_QUESTION_NUMBER);
                        tns_question.question = q.getString(TAG_TNS_SURVEY_QUESTIONS_QUESTION);
                        tns_question.question_type = q.getInt(TAG_TNS_SURVEY_QUESTIONS_QUESTION_TYPE);
                        tns_question.randomize = q.getBoolean(TAG_TNS_SURVEY_QUESTIONS_RANDOMIZE);
                        tns_question.answer_condition = q.getInt(TAG_TNS_SURVEY_QUESTIONS_ANSWER_CONDITION);
                        tns_question.resetAnswerPositions = q.getString(TAG_TNS_SURVEY_QUESTIONS_RESET_ANSWER_POSITIONS);
                        tns_question.fixedAnswerPositions = q.getString(TAG_TNS_SURVEY_QUESTIONS_FIXED_ANSWER_POSITIONS);

                        try {
                            tns_question.condition = q.getString(TAG_TNS_SURVEY_QUESTIONS_CONDITION);
                        } catch (Exception ex) {
                            tns_question.condition = "";
                        }

                        // Answers are read from the fields answer_1 to answer_N, with 1-based
                        // positions that stay with each answer after shuffling.
                        for (int j = 0; j < tns_question.number_of_answers; ++j) {
                            TNSAnswerVO tns_answer = new TNSAnswerVO();

                            tns_answer.answer = q.getString("answer_"+(j+1));
                            tns_answer.position = j+1;
                            tns_question.answerChoices.add(tns_answer);
                        }

                        // reset_answer_positions is a comma list of 1-based positions such as
                        // "4,5"; each matching answer gets resetAnswers, and positions with no
                        // answer are ignored.
                        if (tns_question.resetAnswerPositions != null) {
                            String[] positions = tns_question.resetAnswerPositions.split(",");
                            for (int j = 0; j < positions.length; ++j) {
                                int position = Integer.parseInt(positions[j]);
                                for (int k = 0; k < tns_question.answerChoices.size(); ++k) {
                                    TNSAnswerVO tns_answer = tns_question.answerChoices.get(k);
                                    if (position == tns_answer.position) {
                                        tns_answer.resetAnswers = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // Fixed answers are taken out before shuffling and reinserted at index
                        // position-1. Insertion follows the listed order, so with five answers and
                        // "1,5", answer 1 goes to index 0 and answer 5 to index 4, leaving the
                        // other three shuffled between them; listing positions in ascending order
                        // keeps each index within range.
                        if (tns_question.randomize) {
                            ArrayList<TNSAnswerVO> fixedAnswers = new ArrayList<TNSAnswerVO>();
                            if (tns_question.fixedAnswerPositions != null ) {
                                String[] positions = tns_question.fixedAnswerPositions.split(",");
                                for (int j = 0; j < positions.length; j++) {
                                    int position = Integer.parseInt(positions[j]);
                                    for (int k = 0; k < tns_question.answerChoices.size(); ++k) {
                                        TNSAnswerVO tns_answer = tns_question.answerChoices.get(k);
                                        if (position == tns_answer.position) {
                                            fixedAnswers.add(tns_answer);
                                            // The break right after remove stops the loop before
                                            // it moves past the element shifted into index k.
                                            tns_question.answerChoices.remove(k);
                                            break;
                                        }
                                    }
                                }
                            }
                            Collections.shuffle(tns_question.answerChoices);
                            // Put fixed answers back at their original positions
                            for (int k = 0; k < fixedAnswers.size(); ++k) {
                                TNSAnswerVO tns_answer = fixedAnswers.get(k);
                                tns_question.answerChoices.add((tns_answer.position-1), tns_answer);
                            }
                        }

                        survey.questions.add(tns_question);
                    }

                    if (cb != null) {
                        cb.onSurveyQuestionsLoaded(survey);
                    }

                    // The status check runs only after the questions exist, because loadAnswerSet
                    // needs them to restore answers.
                    checkSurveyStatus(survey, cb);
                }
            }
        });
    }

    /**
     * Looks up this user's completion record for the survey and copies the taken state, saved
     * answers and any reward onto it; include fetches the reward object together with the record.
     */
    public void checkSurveyStatus(final TNSSurveyVO survey, final TNSSurveyStatusCallback cb) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(TAG_TNS_SURVEY_COMPLETE);
        query.whereEqualTo(TAG_TNS_SURVEY_COMPLETE_UUID, uuid);
        query.whereEqualTo(TAG_TNS_SURVEY_COMPLETE_SURVEY_ID, ""+survey.survey_id);

        query.include("reward");

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> surveyList, ParseException e) {
                // A missing record or a failed query leaves the survey's taken and active flags as
                // they were.
                if (e == null && surveyList.size() > 0) {
                    ParseObject m2 = surveyList.get(0);
                    survey.setCompletedSurvey(m2);
                    survey.taken = m2.getBoolean(TAG_TNS_SURVEY_COMPLETE_COMPLETE);
                    survey.savedAnswerSet = m2.getString(TAG_TNS_SURVEY_COMPLETE_ANSWER_SET);

                    loadAnswerSet(survey);

                    if (survey.taken) {
                        survey.active = false;

                        if (m2.getParseObject("reward") != null) {
                            survey.setParseReward(m2.getParseObject("reward"));
                        }
                    }
                }

                // Runs on every result, including errors and missing records, once for each survey
                // checked.
                TNSSurveyAlarmController.getInstance().createAlarm(mContext);

                if (cb != null) {
                    cb.onCheckSurveyStatusComplete(survey);
                }
            }
        });
    }

    /**
     * Compares the string id, not the numeric survey_id used in queries; tns_survey stays
     * unchanged when nothing matches.
     */
    public TNSSurveyVO selectSurvey(String surveyId) {
        for (TNSSurveyVO survey : surveys) {
            if (survey.id.equals(surveyId)) {
                Log.i (TAG, "selectSurvey - " + survey);
                tns_survey = survey;
                return survey;
            }
        }

        return null;
    }

    /**
     * If survey.id is not in the current list, the previously selected survey is logged and shown.
     */
    public void showSurvey(Context context, TNSSurveyVO survey) {
        selectSurvey(survey.id);
        Log.i(TAG, "showSurvey - " + tns_survey.toString());
        showSurvey(context);
    }

    public void showSurvey(Context context) {
        Intent intent = new Intent(context, TNSSurveyActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns the uuid set by setUuid; null until then.
     */
    public String getM2UUID() {
        return uuid;
    }

    /**
     * Tries the passive last known location through Geocoder, then the SIM country, then the
     * network country on non-CDMA phones, then the configured locale. The SIM and network codes
     * are lower-cased; the Geocoder and locale codes are returned as those APIs give them.
     */
    public static String getUserCountry(Context context) {
        // first try to get the country code from the user's geolocation
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                Location loc = null;
                try {
                    LocationManager locationManager = (LocationManager) context
                            .getSystemService(Context.LOCATION_SERVICE);
                    // The passive provider returns only a fix that something else already
                    // obtained; no new fix is requested, so loc can be null.
                    loc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                } catch (SecurityException ex) {
                    //this can fail if android permissions changed since initial authorization
                }
                if (loc != null) {
                    final Geocoder geoCoder = new Geocoder(context);
                    List<Address> addresses;
                    // getFromLocation can throw IOException, which is caught below so the
                    // telephony checks still run.
                    addresses = geoCoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        return addresses.get(0).getCountryCode();
                    }
                }
            } catch(IOException ex) {
                ex.printStackTrace();
            }
        }

        // otherwise fall back to the SIM, the network, then the locale
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) { }

        // Final fallback; the result can be empty when the locale has no country.
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
