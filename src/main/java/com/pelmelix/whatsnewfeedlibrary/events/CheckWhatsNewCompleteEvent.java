package com.pelmelix.whatsnewfeedlibrary.events;

/**
 * This event is sent when the system has finished checking for news.
 */
public class CheckWhatsNewCompleteEvent {}
