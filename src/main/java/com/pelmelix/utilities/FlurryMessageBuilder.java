package com.pelmelix.utilities;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Put pre-defined messages into HashMap to make it easier to send data to flurry
 */

public class FlurryMessageBuilder {

    /**
     * Must be set before startFlurrySession, which passes it as the session key.
     */
    public static String FLURRY_KEY;
    /**
     * Static, so the opt-in given to any constructor applies to every instance; the no-arg
     * constructor leaves the last value in place.
     */
    private static boolean optInToFlurry = true;

    public FlurryMessageBuilder(){

    }

    /**
     * Sets the shared opt-in flag; false turns every method here into a no-op.
     */
    public FlurryMessageBuilder(boolean optIn){
        optInToFlurry = optIn;
    }

    /**
     * Flurry logging and location reporting are turned off before the session starts.
     */
    public void startFlurrySession(Context ctx){
        if(optInToFlurry) {
            FlurryAgent.setReportLocation(false);
            new FlurryAgent.Builder().withLogEnabled(false).build(ctx, FLURRY_KEY);
            FlurryAgent.onStartSession(ctx);
        }
    }

    public void endFlurrySession(Context ctx){
        if(optInToFlurry)
            FlurryAgent.onEndSession(ctx);
    }

    /**
     * Use this to send a useage to flurry with only the event name.
     *
     * @param eventName  {@code String} Event title.
     */
    public void sendMessage(String eventName){
        if(optInToFlurry)
            FlurryAgent.logEvent(eventName);
    }

    /**
     * Use this to send a useage to flurry with categoryMessage stored under the key categoryTitle.
     *
     * @param eventName  {@code String} Event title.
     * @param categoryTitle  {@code String} Event key.
     * @param categoryMessage  {@code String} Event value.
     */
    public void sendMessage(String eventName, String categoryTitle, String categoryMessage){
        if(optInToFlurry) {
            HashMap<String, String> messages = new HashMap<String, String>();
            messages.put(categoryTitle, categoryMessage);
            FlurryAgent.logEvent(eventName, messages);
        }
    }

    /**
     * Use this to send a useage to flurry with categoryMessage stored under the key categoryTitle and categoryMessageTwo stored under the key categoryTitleTwo.
     *
     * @param eventName  {@code String} Event title.
     * @param categoryTitle  {@code String} Event key.
     * @param categoryMessage  {@code String} Event value.
     * @param categoryTitleTwo  {@code String} Event key.
     * @param categoryMessageTwo  {@code String} Event value.
     */
    public void sendMessage(String eventName, String categoryTitle, String categoryMessage, String categoryTitleTwo, String categoryMessageTwo){
        // If both keys are equal the second value replaces the first in the map.
        if(optInToFlurry) {
            HashMap<String, String> messages = new HashMap<String, String>();
            messages.put(categoryTitle, categoryMessage);
            messages.put(categoryTitleTwo, categoryMessageTwo);
            FlurryAgent.logEvent(eventName, messages);
        }
    }

    /**
     * Use this to send a useage to flurry with categoryMessage stored under the key categoryTitle, categoryMessageTwo stored under the key categoryTitleTwo, and categoryMessageThree stored under the key categoryTitleThree.
     *
     * @param eventName  {@code String} Event title.
     * @param categoryTitle  {@code String} Event key.
     * @param categoryMessage  {@code String} Event value.
     * @param categoryTitleTwo  {@code String} Event key.
     * @param categoryMessageTwo  {@code String} Event value.
     * @param categoryTitleThree  {@code String} Event key.
     * @param categoryMessageThree  {@code String} Event value.
     */
    public void sendMessage(String eventName, String categoryTitle, String categoryMessage, String categoryTitleTwo, String categoryMessageTwo, String categoryTitleThree, String categoryMessageThree){
        // Equal keys collapse, so the last value given for a key is the one sent.
        if(optInToFlurry) {
            HashMap<String, String> messages = new HashMap<String, String>();
            messages.put(categoryTitle, categoryMessage);
            messages.put(categoryTitleTwo, categoryMessageTwo);
            messages.put(categoryTitleThree, categoryMessageThree);
            FlurryAgent.logEvent(eventName, messages);
        }
    }

    /**
     * Use this to send a useage to flurry with categoryMessage[0] stored under the key categoryTitle[0], categoryMessage[1] stored under the key categoryTitle[1], etc.
     * Nothing is sent if the arrays differ in length.
     *
     * @param eventName  {@code String} Event title.
     * @param categoryTitle  {@code String[]} Event keys.
     * @param categoryMessage  {@code String[]} Event values.
     */
    public void sendMessage(String eventName, String[] categoryTitle, String[] categoryMessage){
        if(optInToFlurry) {
            // Unequal lengths drop the event silently rather than sending partial pairs.
            if(categoryTitle.length == categoryMessage.length) {
                HashMap<String, String> messages = new HashMap<String, String>();
                for(int i=0; i<categoryTitle.length; i++){
                    messages.put(categoryTitle[i], categoryMessage[i]);
                }

                FlurryAgent.logEvent(eventName, messages);
            }
        }
    }
}
