/*
 * Dispatches broadcasts by action. The check action starts both the news check and the survey
 * check. Boot completion hands off to setCheckWhatsNewJob, and the setting action updates the
 * shared model. Any other action is ignored.
 */
package com.pelmelix.whatsnewfeedlibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewModel;
import com.pelmelix.whatsnewfeedlibrary.utility.WhatsNewContentBuilderUtility;
import com.pelmelix.whatsnewfeedlibrary.utility.WhatsNewUtility;

/**
 * Always listen for the signal to start checking for news
 */
public class WhatsNewReceiver extends BroadcastReceiver {

    public static final String ACTION_CHECK_WHATS_NEW = "com.pelmelix.whatsnewfeedlibrary.action.CHECK_WHATS_NEW";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(ACTION_CHECK_WHATS_NEW)) {

            WhatsNewUtility.startActionCheckWhatsNew(context);
            WhatsNewUtility.startActionCheckForSurveys(context);
        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

            WhatsNewContentBuilderUtility.setCheckWhatsNewJob(context);
        }else if (intent.getAction().equals("com.pelmelix.whatsnewfeedlibrary.action.setsetting")) {

            String setting = intent.getStringExtra("com.pelmelix.whatsnewfeedlibrary.action.setsetting.setting");
            String value = intent.getStringExtra("com.pelmelix.whatsnewfeedlibrary.action.setsetting.value");

            // Only the "stageLevel" setting is recognized, and both extras must be present. The
            // value is stored as sent, without being checked against the three stage constants.
            if(setting != null && value != null && setting.equals("stageLevel"))  {
                WhatsNewModel.getInstance().stageLevel = value;
            }

        }
    }


}
