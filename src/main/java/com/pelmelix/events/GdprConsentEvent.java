package com.pelmelix.events;

/**
 * Event carrying the non-personalized ads consent value.
 */
public class GdprConsentEvent {
    /**
     * Stored as given; this class does not check the value.
     */
    public String npa;

    public GdprConsentEvent(String consent){
        npa = consent;
    }
}
