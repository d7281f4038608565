package com.pelmelix.surveysystemlibrary.tnssurvey;

import com.parse.ParseException;
import com.parse.ParseObject;

/**
 * A simple interface that is used when a save has completed and you are now safe to continue.
 */
public interface SubmitSurveyCompleteCallback {
    /**
     * Override this function with the code you want to run after the save is complete.
     *
     * @param e
     *          The exception raised by the save, or null if it succeeded.
     */
    void done(ParseException e, ParseObject surveyComplete);
}
