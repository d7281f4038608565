/*
 * Wraps a survey as a feed entry of type 2. Its date is the survey's update time, so getDifference
 * orders it by that, and url stays null.
 */
package com.pelmelix.whatsnewfeedlibrary.model;

import com.pelmelix.surveysystemlibrary.tnssurvey.TNSSurveyVO;

public class WhatsNewSurveyItem extends WhatsNewItem {

    public static final int TYPE_SURVEY = 2;

    public TNSSurveyVO survey;

    public WhatsNewSurveyItem(TNSSurveyVO survey) {
        this.id = survey.id;
        this.title = survey.survey_title;
        this.description = survey.survey_message;
        this.date = survey.updatedAt;
        this.thumbnail = survey.thumbnail;
        this.type = TYPE_SURVEY;

        this.survey = survey;
    }
}
