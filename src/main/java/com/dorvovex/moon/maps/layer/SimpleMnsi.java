/*
 * Holds one snapshot of the device's cellular network: the overall radio type as both an int and a
 * display name, separate data and voice types, and the operator's country and network codes. The
 * two overall-type setters keep the int and string forms in step by converting through the two
 * static lookup methods, which map TelephonyManager constants to short names and back.
 * collectNetworkTypeInfo fills a given instance from the telephony system service. On API 25 and
 * later it reads the data and voice types directly, and before that by reflection. It passes the
 * exceptions it catches to the analytics crash reporter instead of throwing them.
 */
package com.dorvovex.moon.maps.layer;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dorvovex.moon.utility.Analytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SimpleMnsi {
    /**
     * Kept consistent with networkType only when it is written through one of the two setters
     * below.
     */
    private String networkTypeString;
    private int networkType;
    /**
     * -1 means "not read"; getNetworkTypeString(-1) reaches the final else branch and returns the
     * failure text.
     */
    private int dataNetworkType = -1;
    private int voiceNetworkType = -1;

    public String getNetworkTypeString() {
        return networkTypeString;
    }

    public void setNetworkTypeString(String networkTypeString) {
        this.networkTypeString = networkTypeString;
        // A name the switch does not know stores -1, and a null name throws NullPointerException,
        // because a string switch hashes its argument.
        this.networkType = getNetworkTypeFromString(networkTypeString);
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
        // An unlisted int stores "failed to find networkType", which getNetworkTypeFromString maps
        // back to -1 rather than to the original int.
        this.networkTypeString = getNetworkTypeString(networkType);
    }

    public int getDataNetworkType() {
        return dataNetworkType;
    }

    public void setDataNetworkType(int dataNetworkType) {
        this.dataNetworkType = dataNetworkType;
    }

    public String getDataNetworkTypeString() {
        return getNetworkTypeString(dataNetworkType);
    }

    public int getVoiceNetworkType() {
        return voiceNetworkType;
    }

    public String getVoiceNetworkTypeString() {
        return getNetworkTypeString(voiceNetworkType);
    }

    public void setVoiceNetworkType(int voiceNetworkType) {
        this.voiceNetworkType = voiceNetworkType;
    }

    /**
     * Compares the value against each constant in turn, so NETWORK_TYPE_LTE gives "LTE". Any value
     * not listed, such as -1, falls through to the failure text.
     */
    public static String getNetworkTypeString(int networkType) {
        if (networkType == TelephonyManager.NETWORK_TYPE_GPRS) {
            return "GPRS";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_EDGE) {
            return "EDGE";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_UMTS) {
            return "UMTS";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_HSDPA) {
            return "HSDPA";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_HSUPA) {
            return "HSUPA";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_HSPA) {
            return "HSPA";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_HSPAP) {
            return "HSPAP";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_CDMA) {
            return "CDMA";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_0) {
            return "EVDO_0";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_A) {
            return "EVDO_A";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
            return "EVDO_B";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            return "UNKNOWN";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_1xRTT) {
            return "1xRTT";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_IDEN) {
            return "IDEN";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
            return "LTE";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_EHRPD) {
            return "EHRPD";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_GSM) {
            return "GSM";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_TD_SCDMA) {
            return "TD_SCDMA";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_IWLAN) {
            return "IWLAN";
        } else {
            return "failed to find networkType";
        }
    }

    /**
     * Inverse of getNetworkTypeString, with labels matching its returned strings exactly and
     * case-sensitively, so "lte" gives -1.
     */
    public static int getNetworkTypeFromString(String networkTypeString) {
        switch (networkTypeString) {
            case "GPRS": return TelephonyManager.NETWORK_TYPE_GPRS;
            case "EDGE": return TelephonyManager.NETWORK_TYPE_EDGE;
            case "UMTS": return TelephonyManager.NETWORK_TYPE_UMTS;
            case "HSDPA": return TelephonyManager.NETWORK_TYPE_HSDPA;
            case "HSUPA": return TelephonyManager.NETWORK_TYPE_HSUPA;
            case "HSPA": return TelephonyManager.NETWORK_TYPE_HSPA;
            case "HSPAP": return TelephonyManager.NETWORK_TYPE_HSPAP;
            case "CDMA": return TelephonyManager.NETWORK_TYPE_CDMA;
            case "EVDO_0": return TelephonyManager.NETWORK_TYPE_EVDO_0;
            case "EVDO_A": return TelephonyManager.NETWORK_TYPE_EVDO_A;
            case "EVDO_B": return TelephonyManager.NETWORK_TYPE_EVDO_B;
            case "UNKNOWN": return TelephonyManager.NETWORK_TYPE_UNKNOWN;
            case "1xRTT": return TelephonyManager.NETWORK_TYPE_1xRTT;
            case "IDEN": return TelephonyManager.NETWORK_TYPE_IDEN;
            case "LTE": return TelephonyManager.NETWORK_TYPE_LTE;
            case "EHRPD": return TelephonyManager.NETWORK_TYPE_EHRPD;
            case "GSM": return TelephonyManager.NETWORK_TYPE_GSM;
            case "TD_SCDMA": return TelephonyManager.NETWORK_TYPE_TD_SCDMA;
            case "IWLAN": return TelephonyManager.NETWORK_TYPE_IWLAN;
            default: return -1;
        }
    }

    /**
     * Both stay null until collectNetworkTypeInfo parses the operator string. If the MCC parses
     * but the MNC does not, only networkMcc is set.
     */
    public Integer networkMcc;
    public Integer networkMnc;

    public static void collectNetworkTypeInfo(SimpleMnsi mnsi, Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // getSystemService can return null, in which case the instance is left untouched.
        if (telephonyManager != null) {
            // The SecurityException handler covers every type read, so a denied getNetworkType
            // skips the data and voice reads, but the operator code below still runs.
            try {
                mnsi.setNetworkType(telephonyManager.getNetworkType());
                // N_MR1 is API 25. On older releases the methods are looked up at runtime, and a
                // missing one throws NoSuchMethodException, leaving the field at -1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    mnsi.setDataNetworkType(telephonyManager.getDataNetworkType());
                    mnsi.setVoiceNetworkType(telephonyManager.getVoiceNetworkType());
                } else {
                    try {
                        Method m = telephonyManager.getClass().getMethod("getDataNetworkType");
                        if (m != null) {
                            // invoke returns a boxed Integer, which is unboxed to int for the
                            // setter.
                            mnsi.setDataNetworkType((Integer) m.invoke(telephonyManager));
                        }
                        m = telephonyManager.getClass().getMethod("getVoiceNetworkType");
                        if (m != null) {
                            mnsi.setVoiceNetworkType((Integer) m.invoke(telephonyManager));
                        }
                    } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                        // A failure on the data lookup also skips the voice lookup, because both
                        // are in one try block.
                        Analytics.MyAnalyticEventInterface.getInstance(context).pushCrashlytics(e, null);
                    }
                }
            } catch (SecurityException se) {
                Analytics.MyAnalyticEventInterface.getInstance(context).pushCrashlytics(se, null);
            }
            // The first three characters are taken as the MCC and the rest as the MNC, so "23415"
            // gives 234 and 15, while "23401" gives an MNC of 1, losing the leading zero. A string
            // that is null, shorter than three characters or non-numeric throws, and the exception
            // is caught below.
            String networkOperator = telephonyManager.getNetworkOperator();

            try {
                mnsi.networkMcc = Integer.parseInt(networkOperator.substring(0, 3));
                mnsi.networkMnc = Integer.parseInt(networkOperator.substring(3, networkOperator.length()));
            } catch (Exception e) {
                Analytics.MyAnalyticEventInterface.getInstance(context).pushCrashlytics(e, null);
            }
        }
    }

}
