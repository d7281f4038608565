package com.dorvovex.moon.widget.vo;

import com.google.android.gms.maps.model.LatLng;

/**
 * Moon data for one moment and place, posted by MoonInfoWorker on the EventBus and stored as
 * JSON by WidgetController.
 */
public class MoonInfoVO {
    public LatLng latLng;
    /**
     * Azimuth and altitude are in degrees and are shown as whole degrees.
     */
    public double azimuth;
    public double altitude;
    public String moonPhase;
    public String riseTimeStr;
    public String setTimeStr;
    public String dateStr;
}
