/*
 * Single shared holder of feed settings and the current feed items, reached through getInstance.
 * Building it registers it on the default EventBus, so a completed survey starts saving surveys
 * with the stored appContext.
 */
package com.pelmelix.whatsnewfeedlibrary.model;

import android.content.Context;
import android.util.Log;

import com.pelmelix.surveysystemlibrary.tnssurvey.events.SurveyCompletedEvent;
import com.pelmelix.whatsnewfeedlibrary.utility.WhatsNewUtility;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WhatsNewModel {

    public static final String STAGE_LEVEL_LIVE = "live";
    public static final String STAGE_LEVEL_STAGING = "staging";
    public static final String STAGE_LEVEL_DEV = "dev";


    public static String KEY_WHATS_NEW_NOTIFICATIONS = "whats_new_notifications";
    public static String KEY_WHATS_NEW_NEW_ITEMS_AVAILABLE = "WhatsNewNewItemsAvailable";
    public static String KEY_CHECK_WHATS_NEW_TIME = "CheckWhatsNewTime";
    private static WhatsNewModel _instance;

    public static final String WHATS_NEW_URL_BATTERY = "https://feed.example/battery/whats-new";
    public static final String WHATS_NEW_URL_POTM = "https://feed.example/potm/whats-new";


    public Context appContext;

    public String stageLevel = STAGE_LEVEL_LIVE;

    public boolean excludeSurveyType2 = false;

    public String whatsNewURL = "";
    public String whatsNewLanguage = Locale.getDefault().getISO3Language();
    public int actionBarColorId = 0;

    Set<WhatsNewItem> whatsNewItems = new HashSet<>();
    Set<WhatsNewItem> whatsNewNewItems = new HashSet<>();


    public WhatsNewModel() throws Exception {
        // This only rejects construction once getInstance has stored an instance; the constructor
        // never sets _instance itself.
        if(_instance != null) {
            throw new Exception("This is a singleton.  Only one instance should be created.");
        }

        EventBus.getDefault().register(this);
    }

    public static WhatsNewModel getInstance() {
        // Creates the instance lazily; if construction throws, the exception is dropped and null
        // is returned.
        if (_instance == null) {
            try {
                _instance = new WhatsNewModel();
            } catch (Exception e) {
            }
        }
        return _instance;
    }

    public void addWhatsNewItems(List<WhatsNewItem> items) {
        // Replace stored items with their updated versions
        for (WhatsNewItem item : items) {
            // HashSet.addAll keeps an existing equal element, so removing first lets the incoming
            // version replace it. A stored id "a" titled "Old" plus an incoming "a" titled "New"
            // leaves only "New".
            boolean result = whatsNewItems.remove(item);
            Log.i("WhatsNewModel", "Remove - " + result + ", " + item.id);
        }
        whatsNewItems.addAll(items);
    }

    public Set<WhatsNewItem> getWhatsNewItems() {
        // Returns the live set, so caller changes alter the model.
        return whatsNewItems;
    }

    public void clearWhatsNewItems() {
        whatsNewItems.clear();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onSurveyCompleteEvent(SurveyCompletedEvent event) {
        // Runs on the posting thread, using appContext as set at that moment.
        WhatsNewUtility.startActionSaveSurveys(appContext);
    }
}
