package com.pelmelix.surveysystemlibrary.tnssurvey;

/**
 * Callbacks for the survey check, status check and question loading steps.
 */
public interface TNSSurveyStatusCallback {

    /**
     * Called when the surveys have been checked.
     */
    public void onCheckSurveysComplete(TNSSurveyVO survey);

    /**
     * Called when the survey status has been checked.
     */
    public void onCheckSurveyStatusComplete(TNSSurveyVO survey);


    /**
     * Called when the survey questions are parsed and ready for display.
     */
    public void onSurveyQuestionsLoaded(TNSSurveyVO survey);

}
