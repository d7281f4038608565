package com.pelmelix.surveysystemlibrary.tnssurvey;

import com.parse.ParseException;
import com.parse.ParseObject;

/**
 * Receives the outcome of a survey lookup; survey should only be relied on when e is null.
 */
public interface GetSurveyCallback {
    /**
     * Called when the survey lookup has finished.
     *
     * @param e
     *          The exception raised by the lookup, or null if it succeeded.
     */
    void surveyFound(ParseException e, ParseObject survey);
}
