/*
 * Event carrying the survey that was just completed, passed in at construction.
 */
package com.pelmelix.surveysystemlibrary.tnssurvey.events;

import com.pelmelix.surveysystemlibrary.tnssurvey.TNSSurveyVO;

public class SurveyCompletedEvent {

    public TNSSurveyVO survey;

    public SurveyCompletedEvent(TNSSurveyVO survey){
        this.survey = survey;
    }

}
