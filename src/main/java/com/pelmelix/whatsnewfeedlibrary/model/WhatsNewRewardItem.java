/*
 * Wraps a survey's reward as a feed entry of type 3, taking its id, text, acceptance date,
 * thumbnail and url from the reward. survey.reward must be non-null, or the constructor throws
 * NullPointerException.
 */
package com.pelmelix.whatsnewfeedlibrary.model;

import com.pelmelix.surveysystemlibrary.tnssurvey.TNSSurveyRewardVO;
import com.pelmelix.surveysystemlibrary.tnssurvey.TNSSurveyVO;

public class WhatsNewRewardItem extends WhatsNewItem {

    public static final int TYPE_REWARD = 3;

    public TNSSurveyVO survey;
    public TNSSurveyRewardVO reward;

    public WhatsNewRewardItem(TNSSurveyVO survey) {
        reward = survey.reward;

        id = reward.id;
        title = reward.title;
        description = reward.message;
        date = reward.acceptanceDate;
        thumbnail = reward.thumbnail;
        url = reward.url;
        type = TYPE_REWARD;

        this.survey = survey;
    }
}
