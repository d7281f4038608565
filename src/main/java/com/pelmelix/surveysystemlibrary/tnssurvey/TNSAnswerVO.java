/*
 * Holds one answer choice's text, selection state, position and reset flag.
 */
package com.pelmelix.surveysystemlibrary.tnssurvey;

public class TNSAnswerVO {

    public String answer = "";
    public boolean isSelected = false;
    public int position;
    public boolean resetAnswers = false;

}
