/*
 * Holds one survey's data. It is filled either field by field through the empty constructor or
 * read from a Parse object whose keys are the constants declared below. The Parse constructor
 * copies each column into a public field, trims both timestamps to whole seconds, and keeps only
 * the object id of the current reward pointer. The source Parse object is kept for getParseSurvey.
 * The reward and completion records are attached afterwards through their setters, each wrapping
 * its Parse object in its own value class.
 */
package com.pelmelix.surveysystemlibrary.tnssurvey;

import android.graphics.Bitmap;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;

public class TNSSurveyVO {

    /**
     * The constants after this one are column keys; the Parse constructor reads all of them except
     * country_code.
     */
    public static final String TAG_TNS_COUNTRY_SURVEY = "TNSCountrySurveyV2";
    public static final String TAG_TNS_COUNTRY_SURVEY_SURVEY_ID = "survey_id";
    public static final String TAG_TNS_COUNTRY_SURVEY_NOTIFICATION_TITLE = "notification_title";
    public static final String TAG_TNS_COUNTRY_SURVEY_NOTIFICATION_MESSAGE = "notification_message";
    public static final String TAG_TNS_COUNTRY_SURVEY_NOTIFICATION_ICON = "notification_icon";
    public static final String TAG_TNS_COUNTRY_SURVEY_LACK_OF_CRITERIA_MESSAGE = "lack_of_criteria_message";
    public static final String TAG_TNS_COUNTRY_SURVEY_INITIAL_MESSAGE = "initial_message";
    public static final String TAG_TNS_COUNTRY_SURVEY_COMPLETED_MESSAGE = "completed_message";
    public static final String TAG_TNS_COUNTRY_SURVEY_LANGUAGE_CODE = "language_code";
    public static final String TAG_TNS_COUNTRY_SURVEY_VERSION = "version";
    public static final String TAG_TNS_COUNTRY_SURVEY_SURVEY_THUMBNAIL = "thumbnail";
    public static final String TAG_TNS_COUNTRY_SURVEY_SURVEY_TITLE = "survey_title";
    public static final String TAG_TNS_COUNTRY_SURVEY_SURVEY_PERCENTAGE = "percentage";
    public static final String TAG_TNS_COUNTRY_SURVEY_ACTIVE = "active";
    public static final String TAG_TNS_COUNTRY_SURVEY_SURVEY_TYPE = "type";
    public static final String TAG_TNS_COUNTRY_SURVEY_COUNTRY_CODE = "country_code";
    public static final String TAG_TNS_COUNTRY_SURVEY_SURVEY_MESSAGE = "survey_message";

    public String id;
    /**
     * The -1 here and in version mark a survey not loaded from Parse, and the empty constructor
     * leaves them as they are.
     */
    public int survey_id = -1;
    public String survey_title = "";
    public String survey_message = "";
    public String country_code = "";
    public String language_code = "";
    public int percentage = 100;
    public boolean active = false;
    public boolean taken = false;
    public String savedAnswerSet = null;
    public String thumbnail = null;
    public Bitmap notificationBmp;
    public int type = 0;
    public int version = -1;
    public Date createdAt;
    public Date updatedAt;
    public TNSSurveyRewardVO reward;
    public String currentRewardId;
    public TNSSurveyComplete completedSurvey;

    public String notificationTitle;
    public String notificationMessage;
    public String notificationIconUrl;
    public String lackOfCriteriaMessage;
    public String initialMesssage;
    public String completedMessage;

    public ArrayList<TNSQuestionVO> questions = new ArrayList<TNSQuestionVO>();

    /**
     * Marked transient so serializers that honor the keyword, such as Java serialization, leave
     * the Parse objects out.
     */
    private transient ParseObject parseSurvey;
    private transient ParseObject parseCompletedSurvey;
    private transient ParseObject parseReward;

    public TNSSurveyVO(){

    }

    public TNSSurveyVO(ParseObject parseObject){

        parseSurvey = parseObject;

        id = parseObject.getObjectId();
        active = parseObject.getBoolean(TAG_TNS_COUNTRY_SURVEY_ACTIVE);
        language_code = parseObject.getString(TAG_TNS_COUNTRY_SURVEY_LANGUAGE_CODE);
        version = parseObject.getInt(TAG_TNS_COUNTRY_SURVEY_VERSION);
        // survey_id is stored in Parse as a string, and Integer.parseInt throws
        // NumberFormatException if it is null or not a whole number, so such a row fails the whole
        // constructor.
        survey_id =Integer.parseInt(parseObject.getString(TAG_TNS_COUNTRY_SURVEY_SURVEY_ID));
        survey_message = parseObject.getString(TAG_TNS_COUNTRY_SURVEY_SURVEY_MESSAGE);
        survey_title = parseObject.getString(TAG_TNS_COUNTRY_SURVEY_SURVEY_TITLE);
        percentage = parseObject.getInt(TAG_TNS_COUNTRY_SURVEY_SURVEY_PERCENTAGE);
        thumbnail = parseObject.getString(TAG_TNS_COUNTRY_SURVEY_SURVEY_THUMBNAIL);
        updatedAt = parseObject.getUpdatedAt();
        //truncate to whole seconds by dropping the millis.
        updatedAt.setTime((updatedAt.getTime() / 1000) * 1000);
        createdAt = parseObject.getCreatedAt();
        //truncate to whole seconds by dropping the millis.
        createdAt.setTime((createdAt.getTime() / 1000) * 1000);

        type = parseObject.getInt(TAG_TNS_COUNTRY_SURVEY_SURVEY_TYPE);

        notificationTitle = parseObject.getString(TAG_TNS_COUNTRY_SURVEY_NOTIFICATION_TITLE);
        notificationMessage = parseObject.getString(TAG_TNS_COUNTRY_SURVEY_NOTIFICATION_MESSAGE);
        notificationIconUrl = parseObject.getString(TAG_TNS_COUNTRY_SURVEY_NOTIFICATION_ICON);

        lackOfCriteriaMessage = parseObject.getString(TAG_TNS_COUNTRY_SURVEY_LACK_OF_CRITERIA_MESSAGE);
        initialMesssage = parseObject.getString(TAG_TNS_COUNTRY_SURVEY_INITIAL_MESSAGE);
        completedMessage = parseObject.getString(TAG_TNS_COUNTRY_SURVEY_COMPLETED_MESSAGE);

        // The pointer key is a literal rather than one of the constants; when the survey has no
        // current reward, currentRewardId stays null.
        ParseObject currentReward = parseObject.getParseObject("currentReward");
        if (currentReward != null)
            currentRewardId = currentReward.getObjectId();

    }

    public ParseObject getParseSurvey(){
        return parseSurvey;
    }

    /**
     * Each call replaces both the stored Parse reward and the reward wrapper built from it.
     */
    public void setParseReward(ParseObject parseObject){
        this.parseReward = parseObject;
        this.reward = new TNSSurveyRewardVO(parseReward);
    }

    /**
     * Same pattern as setParseReward: keeps the Parse completion record and wraps it in a
     * TNSSurveyComplete.
     */
    public void setCompletedSurvey(ParseObject parseObject){
        this.parseCompletedSurvey = parseObject;
        completedSurvey = new TNSSurveyComplete(parseCompletedSurvey);
    }

}
