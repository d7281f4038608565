/*
 * Signals that surveys changed; its survey field stays null unless a caller sets it.
 */
package com.pelmelix.surveysystemlibrary.tnssurvey.events;

import com.pelmelix.surveysystemlibrary.tnssurvey.TNSSurveyVO;

public class SurveysUpdatedEvent {

    public TNSSurveyVO survey;

    public SurveysUpdatedEvent(){

    }

}
