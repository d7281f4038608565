/*
 * Wraps Flurry analytics calls behind an opt-in switch: session start, session end and event
 * logging with zero to three parameter pairs or parallel arrays all do nothing while the switch is
 * off. The switch is static, so constructing an instance with a value changes it for every
 * instance. FLURRY_KEY must be set before startFlurrySession builds the agent.
 */
package com.pelmelix.utility;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryMessageBuilder {

    /**
     * Read by startFlurrySession when the agent is built.
     */
    public static String FLURRY_KEY;

    /**
     * Defaults to true; the no-argument constructor leaves it unchanged.
     */
    private static boolean optInToFlurry = true;

    public FlurryMessageBuilder() {

    }

    public FlurryMessageBuilder(boolean optIn) {
        optInToFlurry = optIn;
    }

    /**
     * Turns off location reporting and Flurry's own logging before building the agent with
     * FLURRY_KEY, then starts the session on this context.
     */
    public void startFlurrySession(Context mContext) {
        if (optInToFlurry) {
            FlurryAgent.setReportLocation(false);
            new FlurryAgent.Builder().withLogEnabled(false).build(mContext, FLURRY_KEY);
            FlurryAgent.onStartSession(mContext);
        }
    }

    public void endFlurrySession(Context mContext) {
        if (optInToFlurry)
            FlurryAgent.onEndSession(mContext);
    }

    public void sendMessage(String key) {
        if (optInToFlurry)
            FlurryAgent.logEvent(key);
    }

    public void sendMessage(String key, String parameterKey, String parameterData) {
        if (optInToFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put(parameterKey, parameterData);

            //Pass the key and map into the logEvent.
            FlurryAgent.logEvent(key, articleParams);
        }
    }

    /**
     * If both keys are equal, the HashMap keeps only the second value.
     */
    public void sendMessage(String key, String parameterKey1, String parameterData1,
                            String parameterKey2, String parameterData2) {
        if (optInToFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put(parameterKey1, parameterData1);
            articleParams.put(parameterKey2, parameterData2);

            //Pass the key and map into the logEvent.
            FlurryAgent.logEvent(key, articleParams);
        }
    }

    public void sendMessage(String key, String parameterKey1, String parameterData1,
                            String parameterKey2, String parameterData2,
                            String parameterKey3, String parameterData3) {
        if (optInToFlurry) {
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put(parameterKey1, parameterData1);
            articleParams.put(parameterKey2, parameterData2);
            articleParams.put(parameterKey3, parameterData3);

            //Pass the key and map into the logEvent.
            FlurryAgent.logEvent(key, articleParams);
        }
    }

    /**
     * Keys and values are paired by index; if the array lengths differ, nothing is logged, so two
     * keys with three values send no event.
     */
    public void sendMessage(String key, String parameterKeys[], String parameterData[]) {
        if (optInToFlurry && (parameterKeys.length == parameterData.length)) {
            Map<String, String> articleParams = new HashMap<String, String>();
            for (int i = 0; i < parameterKeys.length; i++)
                articleParams.put(parameterKeys[i], parameterData[i]);

            //Pass the key and map into the logEvent.
            FlurryAgent.logEvent(key, articleParams);
        }
    }
}
