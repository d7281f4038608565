/*
 * Holds process-wide static state for free or pro status. isFree returns false at once when pro is
 * already set; otherwise it loads the installation time once per process from the default
 * SharedPreferences, storing the current time in seconds on first run. If that time falls inside
 * either of two fixed promotion windows, pro is switched on and the brought-by message is set.
 */
package com.dorvovex.moon.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

public class Platform {

    private static boolean free = true;
    private static boolean amazon;
    private static String brought_by;

    public static boolean fakeLocation = false;

    private static long installationTime;
    /**
     * A non-zero installationTime means it is already loaded, so preferences are read and the
     * windows checked at most once per process.
     */
    private static void updateInstallationDate(Context c) {
        if (Platform.installationTime != 0) return;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        Platform.installationTime = sharedPref.getLong("install_time", 0);
        if (Platform.installationTime == 0) {
            Platform.installationTime = System.currentTimeMillis() / 1000;
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("install_time", Platform.installationTime);
            // commit writes synchronously, so the stored time is on disk before the window check
            // runs.
            editor.commit();
            Platform.log("new time: " + Platform.installationTime);
        }
        Platform.log("Installation time: " + Platform.installationTime);

        // The time is kept in seconds, so it is multiplied by 1000 for Date's milliseconds.
        Date installationDate =  new Date(Platform.installationTime * 1000);

        // Promotion windows: installs inside either range get the paid features
        Date time1 = new Date(1386601200000l);
        Date time2 = new Date(1386781200000l);

        Date time3 = new Date(1434708000000l);
        Date time4 = new Date(1434996000000l);
        // after and before are strict, so an install at exactly a boundary millisecond falls
        // outside a window.
        if ((installationDate.after(time1) && installationDate.before(time2)) ||
            (installationDate.after(time3) && installationDate.before(time4))) {
            brought_by = "You have now all Paid-Features, thanks to App of the DateYear";
            Platform.setPro();
            Platform.log("make pro");
        }
    }

    public static String getBroughtBy() {
        return brought_by;
    }

    /**
     * Returns true only on the call that actually switches from free to pro; later calls return
     * false.
     */
    public static boolean setPro() {
        if (free) {
            free = false;
            return true;

        }
        return false;
    }

    public static boolean isFree(Context c) {
        if (free==false) {
            return free;
        }
        Platform.updateInstallationDate(c);
        return free;
    }

    public static boolean isAmazon() {
        return amazon;
    }


    /**************************************************************************/
    // LOG
    /**************************************************************************/
    public static void log(String s) {
        MoonUtil.log("Platform", s);
    }
}
