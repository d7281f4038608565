/*
 * Event object that hands one survey to subscribers through a public, reassignable field.
 */
package com.pelmelix.whatsnewfeedlibrary.events;

import com.pelmelix.surveysystemlibrary.tnssurvey.TNSSurveyVO;

public class CheckSurveyStatusEvent {

    public TNSSurveyVO survey;

    public CheckSurveyStatusEvent(TNSSurveyVO survey) {
        this.survey = survey;
    }
}
