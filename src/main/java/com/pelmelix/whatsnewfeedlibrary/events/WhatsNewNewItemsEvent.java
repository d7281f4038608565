/*
 * Event whose final field fixes which item list it carries once built; the constructor keeps the
 * given reference.
 */
package com.pelmelix.whatsnewfeedlibrary.events;

import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewItem;

import java.util.List;

/**
 * Carries the new Whats New items
 */
public class WhatsNewNewItemsEvent {

    public final List<WhatsNewItem> whatsNewItems;

    public WhatsNewNewItemsEvent(List<WhatsNewItem> whatsNewItems) {
        this.whatsNewItems = whatsNewItems;
    }
}
