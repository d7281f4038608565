/*
 * Holds a completed survey's answers, location and completion flag. The constructor copies these
 * field by field from a Parse object, using the TAG_ key names for the stored class and columns.
 */
package com.pelmelix.surveysystemlibrary.tnssurvey;

import com.parse.ParseObject;

import java.util.Date;

public class TNSSurveyComplete {
    public static final String TAG_TNS_SURVEY_COMPLETE = "TNSSurveyComplete";
    public static final String TAG_TNS_SURVEY_COMPLETE_SURVEY_ID = "survey_id";
    public static final String TAG_TNS_SURVEY_COMPLETE_ANSWER_SET = "answer_set";
    public static final String TAG_TNS_SURVEY_COMPLETE_LATITUDE = "latitude";
    public static final String TAG_TNS_SURVEY_COMPLETE_LONGITUDE = "longitude";
    public static final String TAG_TNS_SURVEY_COMPLETE_COMPLETE = "complete";
    public static final String TAG_TNS_SURVEY_COMPLETE_REWARD = "reward";

    public String id;
    public Date createdAt;
    public Date updatedAt;
    public int surveyId = -1;
    public String answerSet = "";
    public Number latitude;
    public Number longitude;
    public boolean complete;

    // Constructor for a new survey complete object
    public TNSSurveyComplete() {

    }

    /**
     * Builds the value object from a fetched Parse object. It expects createdAt and updatedAt to
     * be set, since both are truncated in place below.
     */
    public TNSSurveyComplete(ParseObject parseSurveyComplete) {
        this.id = parseSurveyComplete.getObjectId();
        // The survey id is stored as a string, so Integer.parseInt throws NumberFormatException if
        // it is not a whole number.
        this.surveyId = Integer.parseInt(parseSurveyComplete.getString(TAG_TNS_SURVEY_COMPLETE_SURVEY_ID));
        this.answerSet = parseSurveyComplete.getString(TAG_TNS_SURVEY_COMPLETE_ANSWER_SET);
        this.latitude = parseSurveyComplete.getNumber(TAG_TNS_SURVEY_COMPLETE_LATITUDE);
        this.longitude = parseSurveyComplete.getNumber(TAG_TNS_SURVEY_COMPLETE_LONGITUDE);
        this.complete = parseSurveyComplete.getBoolean(TAG_TNS_SURVEY_COMPLETE_COMPLETE);
        this.updatedAt = parseSurveyComplete.getUpdatedAt();
        // Integer division by 1000 drops the milliseconds, e.g. 1500000001234 becomes
        // 1500000001000. createdAt below gets the same treatment.
        updatedAt.setTime((updatedAt.getTime()/1000)*1000);
        this.createdAt = parseSurveyComplete.getCreatedAt();
        createdAt.setTime((createdAt.getTime()/1000)*1000);
    }
}
