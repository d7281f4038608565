/*
 * Holds one survey question: its number, type, text, answer choices and display rules. A value of
 * -1, empty or null marks a field that is not set yet.
 */
package com.pelmelix.surveysystemlibrary.tnssurvey;

import java.util.ArrayList;

public class TNSQuestionVO {
    public int question_number = -1;
    public int question_type = -1;
    public String question = "";
    public int number_of_answers = -1;
    public ArrayList<TNSAnswerVO> answerChoices = new ArrayList<TNSAnswerVO>();
    public boolean isAnswered = false;
    public String condition = "";
    public boolean randomize = false;
    public int answer_condition = -1;
    public String fixedAnswerPositions = null;
    public String resetAnswerPositions = null;

}
