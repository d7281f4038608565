package com.pelmelix.events;

/**
 * Event carrying a TCF format consent string.
 */
public class TcfConsentEvent {
    /**
     * Stored as given; this class does not check the consent string.
     */
    public String tcf;

    public TcfConsentEvent(String consent){
        tcf = consent;
    }
}
