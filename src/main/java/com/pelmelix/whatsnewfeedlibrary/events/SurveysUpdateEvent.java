/*
 * Event object carrying a list of surveys; the constructor stores the list reference it is given.
 */
package com.pelmelix.whatsnewfeedlibrary.events;

import com.pelmelix.surveysystemlibrary.tnssurvey.TNSSurveyVO;

import java.util.List;

public class SurveysUpdateEvent {

    public List<TNSSurveyVO> surveys;

    public SurveysUpdateEvent(List<TNSSurveyVO> surveys) {
        this.surveys = surveys;
    }
}
