/*
 * Reads the device's current network state from ConnectivityManager and TelephonyManager, and
 * prepares HTTPS connections. getActiveDataNetwork picks the active Network with a strategy that
 * depends on the API level, and getActiveDataNetworkCapabilities builds on it.
 * getActiveDataNetworkType maps the active network to a ConnectivityManager TYPE_* int, or -1.
 * getMobileNetworkSignalInfo turns the last registered cell into a MobileNetworkSignalInfo, stamps
 * it with time and zone, saves it to SignalInfoStore and then adds the device location. The TLS
 * helpers install a default-initialised SSLContext and delegate host name checks to the verifier
 * captured when the class is initialised.
 */
package com.pelmelix.sdk.network;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

import signal.SignalInfoStore;

import com.pelmelix.sdk.utility.M2SdkLogger;
import com.pelmelix.sdk.utility.ErrorReporter;
import com.pelmelix.sdk.utility.LocationProvider;
import com.pelmelix.sdk.vo.MobileNetworkSignalInfo;

import java.security.SecureRandom;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class NetworkUtils {

    private static M2SdkLogger logger = M2SdkLogger.getLogger();
    private static String TAG = "NetworkUtils";
    /**
     * Read once during class initialisation, so DO_NOT_VERIFY keeps using the verifier that was
     * the default at that moment, even if the default is replaced later.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Returns null when ConnectivityManager is unavailable or no active network is found.
     */
    public static Network getActiveDataNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // getActiveNetwork only exists from API 23, so at older levels the active NetworkInfo
            // is matched against each network's NetworkInfo by their toString() text, and the
            // first match is returned.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                final Network[] allNetworks = cm.getAllNetworks();
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null) {
                    logger.d(TAG, "Active NI: " + ni.toString());

                    for (Network network : allNetworks) {
                        NetworkInfo networkInfo = cm.getNetworkInfo(network);
                        // getNetworkInfo can return null for a network the platform no longer
                        // tracks, and such a network is skipped.
                        if (networkInfo != null && ni.toString().equals(networkInfo.toString()))
                            return network;
                    }
                }
                logger.d(TAG, "Active NI: NULL");
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Can still be null when there is no default network.
                return cm.getActiveNetwork();
            }
        }
        return null;
    }

    /**
     * Returns null if the service is missing, no active network is found, or the platform has no
     * capabilities for that network.
     */
    public static NetworkCapabilities getActiveDataNetworkCapabilities(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network network = getActiveDataNetwork(context);
            if (network != null) {
                NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                return nc;
            }
        }
        return null;
    }

    /**
     * Three paths by API level: below 23 the deprecated active NetworkInfo type, from 23 to 27 the
     * NetworkInfo of getActiveNetwork, and from 28 a mapping from transport flags. Returns -1 when
     * the service, the network or its info is unavailable.
     */
    @SuppressWarnings("deprecation")
    public static int getActiveDataNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null) {
                    logger.d(TAG, "getActiveDataNetwork < 23 - " + ni.getTypeName() + ", " + ni.getType() + ", " + ni.getExtraInfo() + ", " + ni.isConnected());
                    return ni.getType();
                }
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                Network network = cm.getActiveNetwork();
                if (network != null) {
                    NetworkInfo ni = cm.getNetworkInfo(network);
                    if (ni != null) {
                        logger.d(TAG, "getActiveDataNetwork (24-27) - Active NI - " + ni.getTypeName() + ", " + ni.getType() + ", " + ni.getExtraInfo() + ", " + ni.isConnected());
                        return ni.getType();
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Network network = cm.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                    if (nc != null) {
                        logger.d(TAG, "getActiveDataNetwork (28+) - Active NC - " + nc);
                        // Transports are tested in a fixed order and the first hit wins, so a
                        // network reporting both cellular and Wi-Fi transports is returned as
                        // TYPE_MOBILE.
                        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            return ConnectivityManager.TYPE_MOBILE;
                        }
                        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            return ConnectivityManager.TYPE_WIFI;
                        }
                        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                            return 2;
                        }
                        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                            return ConnectivityManager.TYPE_ETHERNET;
                        }
                        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            return ConnectivityManager.TYPE_VPN;
                        }
                        // Wi-Fi Aware and LoWPAN transports are both reported as TYPE_ETHERNET.
                        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                            return ConnectivityManager.TYPE_ETHERNET;
                        }
                        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
                            return ConnectivityManager.TYPE_ETHERNET;
                        }
                    }
                }
            }
        }
        // Also returned for an active network whose transports match none of the checks above.
        return -1;
    }

    /**
     * Returns null unless TelephonyManager exists, the API level is at least 17, and
     * getAllCellInfo lists a registered GSM, CDMA, LTE or (from API 18) WCDMA cell.
     */
    public static MobileNetworkSignalInfo getMobileNetworkSignalInfo(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        MobileNetworkSignalInfo nsi = null;

        if (telephonyManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            List<CellInfo> cil = telephonyManager.getAllCellInfo();
            if (cil != null && !cil.isEmpty()) {
                // nsi is replaced on each registered cell, so the last one wins: a registered LTE
                // cell at index 0 and a registered WCDMA cell at index 2 yield the WCDMA info.
                for (int i = 0; i < cil.size(); i++) {
                    CellInfo cell = cil.get(i);
                    if (cell.isRegistered()) {
                        if (cell instanceof CellInfoGsm) {
                            CellInfoGsm gsm = (CellInfoGsm) cell;
                            nsi = new MobileNetworkSignalInfo(gsm);
                        } else if (cell instanceof CellInfoCdma) {
                            CellInfoCdma cdma = (CellInfoCdma) cell;
                            nsi = new MobileNetworkSignalInfo(cdma);
                            cdma.getCellSignalStrength();
                        } else if (cell instanceof CellInfoLte) {
                            CellInfoLte lte = (CellInfoLte) cell;
                            nsi = new MobileNetworkSignalInfo(lte);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cell instanceof CellInfoWcdma) {
                            CellInfoWcdma wcdma = (CellInfoWcdma) cell;
                            nsi = new MobileNetworkSignalInfo(wcdma);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                CellSignalStrengthWcdma wcs = wcdma.getCellSignalStrength();
                                // Only the WCDMA path copies dBm, ASU, bit error rate and cell
                                // identity into nsi after construction. The other types rely on
                                // their constructor alone.
                                nsi.wcdmaDbm = wcs.getDbm();
                                nsi.wcdmaAsu = wcs.getAsuLevel();
                                // The bit error rate is only available from the text form
                                String sig = wcs.toString();
                                int index = sig.indexOf("ber=");
                                if (index != -1) {
                                    try {
                                        // Everything after "ber=" up to the end of the text is
                                        // parsed as an int. If that remainder is not a bare
                                        // number, the NumberFormatException is reported and
                                        // wcdmaBitErrorRate is not assigned here.
                                        String ber = sig.substring(index + 4);
                                        nsi.wcdmaBitErrorRate = Integer.parseInt(ber);

                                    } catch (NumberFormatException nfe) {
                                        ErrorReporter.getInstance().report(nfe, null);
                                    }
                                }

                                CellIdentityWcdma wci = wcdma.getCellIdentity();
                                nsi.wcdmaCid = wci.getCid();
                                nsi.wcdmaLac = wci.getLac();
                                nsi.wcdmaPsc = wci.getPsc();
                            }
                        }
                    }
                }
            }

            if (nsi != null) {

                // Time and zone are set before the save, so the stored record carries them.
                nsi.timeStamp = System.currentTimeMillis();
                // Passing true asks for the short daylight-saving name, whether or not daylight
                // time is currently in effect.
                nsi.timeZone = TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT);

                SignalInfoStore sis = SignalInfoStore.getInstance(context);
                sis.save(nsi, telephonyManager);

                // Location fields are filled after the save call, and only when LocationProvider
                // returns a location.
                Location location = LocationProvider.getInstance().getLocation(context);
                if (location != null) {
                    nsi.locationTimeStamp = location.getTime();
                    nsi.latitude = location.getLatitude();
                    nsi.longitude = location.getLongitude();
                    nsi.accuracy = location.getAccuracy();
                    nsi.locationProvider = location.getProvider();
                }
            }
        }

        return nsi;
    }

    /**
     * All of type, subtype, extra info, reason, state, availability and connection must match.
     * Unlike the other helpers, this is an instance method.
     */
    boolean networkInfosAreEqual(NetworkInfo prev, final NetworkInfo ni) {
        return (prev.getType() == ni.getType() && prev.getSubtype() == ni.getSubtype()
                && prev.getExtraInfo().equals(ni.getExtraInfo()) && prev.getReason().equals(ni.getReason())
                && prev.getState() == ni.getState() && prev.isAvailable() == ni.isAvailable()
                && prev.isConnected() == ni.isConnected());
    }

    /**
     * Both manager arguments to init are null, so the JSSE default key and trust managers are
     * used, together with a fresh SecureRandom.
     */
    public static void trustAllHosts(HttpsURLConnection connection) {

        // Install a TLS context that uses the platform's default trust managers
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            connection.setSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().report(e, null);
        }
    }


    // verifies host names with the platform's default verifier
    public final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Returns exactly what the captured platform verifier decides for this host and
            // session.
            return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
        }
    };

}
