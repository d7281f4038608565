/*
 * Parses one site object from the best-signal response into package-visible fields that
 * BestSignalLayer reads for filtering and for drawing markers.
 */
package com.dorvovex.moon.maps.layer;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class BestSignalSite {
    String cellId;

    int mnc;
    int mcc;
    String carrierAbbreviation;
    int carrierId;
    String carrierName;

    double latitude;
    double longitude;

    double maxStrength;

    String networkType;

    Calendar date;

    public BestSignalSite(JSONObject jsonObject) {
        // Fields are read in order; a missing key or bad date stops parsing there, leaving later
        // fields at their defaults while the object is still built. Dates follow yyyy-MM-dd,
        // parsed with an English locale.
        try {

            this.cellId = jsonObject.getString("cell_id");

            this.mnc = jsonObject.getInt("mnc");
            this.mcc = jsonObject.getInt("mcc");
            this.carrierAbbreviation = jsonObject.getString("carrier_abbr");
            this.carrierId = jsonObject.getInt("carrier_id");
            this.carrierName = jsonObject.getString("carrier_name");

            JSONObject locationObject = jsonObject.getJSONObject("location");

            this.latitude = locationObject.getDouble("lat");
            this.longitude = locationObject.getDouble("lon");

            this.maxStrength = jsonObject.getDouble("max_strength");

            this.networkType = jsonObject.getString("network_type");

            date = Calendar.getInstance();

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            date.setTime(formatter.parse(jsonObject.getString("date")));

        } catch (Exception ex) {
            Log.w("BestSignalSite", "Error: " + ex.getMessage());
        }
    }
}
