package com.dorvovex.moon.listener;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;

/**
 * Simple listener layer to support several listeners for OnCameraChangeListener
 */

public class MapsListener implements GoogleMap.OnCameraChangeListener{
    /** holder of {@link GoogleMap.OnCameraChangeListener} subscriptions **/
    ArrayList<GoogleMap.OnCameraChangeListener> mListeners = new ArrayList<GoogleMap.OnCameraChangeListener>();

    /**
     * Passes each camera change to every subscriber in the order they were added. Duplicates are
     * called as many times as they were added.
     */
    @Override
    /**
     * pushes the callback for camera change to all subscriptions
     * @param pos is the latest {@link CameraPosition} used for the listener
     */
    public void onCameraChange(CameraPosition pos) {
        // Changing the list from inside a callback while this loop runs throws
        // ConcurrentModificationException.
        for (GoogleMap.OnCameraChangeListener listener : mListeners){
            listener.onCameraChange(pos);
        }
    }

    /**
     * subscribe the given listener to this listener
     * @param listener is an additional listener to be subscribed
     */
    public void addListener(GoogleMap.OnCameraChangeListener listener){
        mListeners.add(listener);
    }

    /**
     * removes all listeners from this control
     */
    public void removeAllListeners(){
        mListeners.clear();
    }

    /**
     * removes a specific listener instance from this object
     * @param listener to be removed, if found
     */
    public void removeListener(GoogleMap.OnCameraChangeListener listener){
        // Only the first equal entry is removed, so a listener added twice stays subscribed once.
        mListeners.remove(listener);
    }
}
