package com.pelmelix.whatsnewfeedlibrary.events;

import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewItem;

import java.util.List;

/**
 * Carries all of the Whats New items
 */
public class WhatsNewUpdateEvent {

    /**
     * The list is stored by reference, so later changes by the sender are visible here.
     */
    public final List<WhatsNewItem> whatsNewItems;

    public WhatsNewUpdateEvent(List<WhatsNewItem> whatsNewItems) {
        this.whatsNewItems = whatsNewItems;
    }
}
