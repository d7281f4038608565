/*
 * Holds a survey reward's title, message, link, thumbnail and acceptance date. These are copied
 * from a Parse object under the TAG_ key names, and the source object is kept in parseReward.
 */
package com.pelmelix.surveysystemlibrary.tnssurvey;

import com.parse.ParseObject;

import java.util.Date;

public class TNSSurveyRewardVO {
    public static final String TAG_TNS_SURVEY_REWARD = "TNSSurveyReward";
    public static final String TAG_TNS_SURVEY_REWARD_TITLE = "title";
    public static final String TAG_TNS_SURVEY_REWARD_MESSAGE = "message";
    public static final String TAG_TNS_SURVEY_REWARD_URL = "url";
    public static final String TAG_TNS_SURVEY_REWARD_THUMBNAIL = "thumbnail";
    public static final String TAG_TNS_SURVEY_REWARD_SURVEY_ID = "survey_id";
    public static final String TAG_TNS_SURVEY_REWARD_ACCEPTANCE_DATE = "acceptance_date";

    public String id;
    public String title = "";
    public String message = "";
    public Date createdAt;
    public Date updatedAt;
    public String url;
    public String thumbnail;
    public int surveyId = -1;
    public Date acceptanceDate;
    /**
     * transient keeps the Parse object out of Java serialization. It stays null for rewards made
     * with the empty constructor.
     */
    public transient ParseObject parseReward;

    // Constructor for a new survey reward
    public TNSSurveyRewardVO() {

    }

    public TNSSurveyRewardVO(ParseObject parseObject) {
        this.parseReward = parseObject;
        this.id = parseObject.getObjectId();
        this.title = parseObject.getString(TAG_TNS_SURVEY_REWARD_TITLE);
        this.message = parseObject.getString(TAG_TNS_SURVEY_REWARD_MESSAGE);
        this.url = parseObject.getString(TAG_TNS_SURVEY_REWARD_URL);
        this.thumbnail = parseObject.getString(TAG_TNS_SURVEY_REWARD_THUMBNAIL);
        // Parses the survey id, which is stored as a string. A non-numeric value throws
        // NumberFormatException and stops construction.
        this.surveyId = Integer.parseInt(parseObject.getString(TAG_TNS_SURVEY_REWARD_SURVEY_ID));
        this.updatedAt = parseObject.getUpdatedAt();
        // Integer division by 1000 drops the milliseconds, e.g. 1500000001999 becomes
        // 1500000001000.
        updatedAt.setTime((updatedAt.getTime()/1000)*1000);
        this.createdAt = parseObject.getCreatedAt();
        createdAt.setTime((createdAt.getTime()/1000)*1000);
        // Truncated to whole seconds like the timestamps above. Construction needs this column to
        // hold a date.
        this.acceptanceDate = parseObject.getDate(TAG_TNS_SURVEY_REWARD_ACCEPTANCE_DATE);
        acceptanceDate.setTime((acceptanceDate.getTime()/1000)*1000);
    }
}
