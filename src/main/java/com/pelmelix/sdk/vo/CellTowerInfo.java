/*
 * Holds one cell's identity, built either from a legacy CellLocation or from a technology-specific
 * CellIdentity. Each constructor stamps the creation time and fills only the fields that source
 * provides, leaving the rest null. CDMA base-station coordinates arrive as integers in
 * quarter-seconds and are converted to degrees, with Integer.MAX_VALUE meaning unknown. equals,
 * toString and copy all work on the same subset of fields: cid and lac, the CDMA ids and
 * coordinates, and the NR fields.
 */
package com.pelmelix.sdk.vo;

import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.pelmelix.sdk.utility.ErrorReporter;

public class CellTowerInfo {
    public static final String TAG = "CellTowerInfo";

    /**
     * Milliseconds since the epoch at construction. copy keeps it and equals ignores it.
     */
    public Long timeStamp;

    // CDMA Cell Location
    public Integer baseStationId = null;
    /**
     * Held in degrees as the reported quarter-second value divided by 14400, or null when unknown.
     */
    public Double baseStationLatitude = null;
    public Double baseStationLongitude = null;

    public Integer networkId = null;
    public Integer systemId = null;

    // GSM Cell Location
    public Integer cid = null;
    /**
     * The LTE and WCDMA constructors also fill cid and lac, from CI/TAC and CID/LAC, so equals can
     * tell those cells apart.
     */
    public Integer lac = null;

    /**
     * The gsm*, lte*, psc and wcdmaUarfcn fields are not compared by equals, not printed by
     * toString and not carried over by copy.
     */
    public Integer gsmArfcn = null;
    public Integer gsmBsic = null;

    public Integer lteEarfcn = null;
    public Integer lteCi = null;
    public Integer ltePci = null;
    public Integer lteTac = null;
    public Integer lteBandwidth = null;

    public Integer psc = null;
    public Integer wcdmaUarfcn = null;

    public Long nrNci = null;
    public Integer nrArfcn = null;
    public Integer nrPci = null;
    public Integer nrTac = null;


    /**
     * Leaves every field null, timeStamp included. copy starts from it.
     */
    public CellTowerInfo() {

    }

    /**
     * A CellLocation that is neither CDMA nor GSM yields an object with only timeStamp set.
     */
    public CellTowerInfo(CellLocation cl) {
        timeStamp = System.currentTimeMillis();

        if (cl instanceof CdmaCellLocation) {
            getCdmaCellLocation(cl);
        } else if (cl instanceof GsmCellLocation) {
            getGsmCellLocation(cl);
        }

    }

    /**
     * Only called after the constructor's instanceof check, so the cast succeeds. The catch branch
     * would return without setting any field.
     */
    private void getCdmaCellLocation(CellLocation cdmaCellLocation) {
        CdmaCellLocation ccl = null;
        try {
            ccl = (CdmaCellLocation) cdmaCellLocation;
        } catch (ClassCastException cce) {
            cce.printStackTrace();
            ErrorReporter.getInstance().report(cce, null);
            return;
        }

        baseStationId = ccl.getBaseStationId();
        // An unknown coordinate is reported as Integer.MAX_VALUE. Otherwise there are 4 × 3600 =
        // 14400 quarter-seconds per degree, so 576000 / 14400.0 = 40.0 degrees.
        if (ccl.getBaseStationLongitude() == Integer.MAX_VALUE)
            baseStationLongitude = null;
        else
            baseStationLongitude = ccl.getBaseStationLongitude() / 14400.0;

        if (ccl.getBaseStationLatitude() == Integer.MAX_VALUE)
            baseStationLatitude = null;
        else
            baseStationLatitude = ccl.getBaseStationLatitude() / 14400.0;

        networkId = ccl.getNetworkId();
        systemId = ccl.getSystemId();
    }

    /**
     * Fills only cid and lac. The cast is guarded by the constructor's instanceof check.
     */
    private void getGsmCellLocation(CellLocation cellLocation) {
        GsmCellLocation gcl = null;

        try {
            gcl = (GsmCellLocation) cellLocation;
        } catch (ClassCastException cce) {
            cce.printStackTrace();
            ErrorReporter.getInstance().report(cce, null);
            return;
        }

        cid = gcl.getCid();
        lac = gcl.getLac();

    }

    /**
     * Uses the same degree conversion as the CellLocation path, but an unknown coordinate leaves
     * the field at its null default instead of assigning null.
     */
    public CellTowerInfo(CellIdentityCdma lcc) {
        timeStamp = System.currentTimeMillis();

        baseStationId = lcc.getBasestationId();
        if (lcc.getLatitude() != Integer.MAX_VALUE)
            baseStationLatitude = lcc.getLatitude() / 14400.0;
        if (lcc.getLongitude() != Integer.MAX_VALUE)
            baseStationLongitude = lcc.getLongitude() / 14400.0;

        networkId = lcc.getNetworkId();
        systemId = lcc.getSystemId();

    }

    public CellTowerInfo(CellIdentityGsm lcg) {
        timeStamp = System.currentTimeMillis();
        cid = lcg.getCid();
        lac = lcg.getLac();
        // The ARFCN and BSIC getters exist from API 24, so at older levels these stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            gsmArfcn = lcg.getArfcn();
            gsmBsic = lcg.getBsic();
        }

    }

    public CellTowerInfo(CellIdentityLte lcl) {
        timeStamp = System.currentTimeMillis();

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
            lteEarfcn = lcl.getEarfcn();
        }

        lteCi = lcl.getCi();
        ltePci = lcl.getPci();
        lteTac = lcl.getTac();

        // CI and TAC are mirrored into cid and lac so LTE cells take part in equals and toString.
        cid = lcl.getCi();
        lac = lcl.getTac();

        // getBandwidth exists from API 28.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
            lteBandwidth = lcl.getBandwidth();
        }
    }

    public CellTowerInfo(CellIdentityWcdma lcw) {
        timeStamp = System.currentTimeMillis();
        cid = lcw.getCid();
        lac = lcw.getLac();
        psc = lcw.getPsc();
        // getUarfcn exists from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            wcdmaUarfcn = lcw.getUarfcn();
        }
    }

    /**
     * NR cells set only the nr* fields, which equals() compares.
     */
    public CellTowerInfo(CellIdentityNr lcn) {
        timeStamp = System.currentTimeMillis();
        nrNci = lcn.getNci();
        nrArfcn = lcn.getNrarfcn();
        nrPci = lcn.getPci();
        nrTac = lcn.getTac();
    }


    // Don't compare timestamps
    public boolean equals(CellTowerInfo cti) {

        // Overloads rather than overrides Object.equals, so equals(Object) calls and hash-based
        // collections do not use it. Each compared field must be null on both sides or equal by
        // value, and the first difference returns false.
        if (cid == null) {
            if (cti.cid != null)
                return false;
        } else {
            if (!cid.equals(cti.cid))
                return false;
        }

        if (lac == null) {
            if (cti.lac != null)
                return false;
        } else {
            if (!lac.equals(cti.lac))
                return false;
        }

        if (networkId == null) {
            if (cti.networkId != null)
                return false;
        } else {
            if (!networkId.equals(cti.networkId))
                return false;
        }

        if (systemId == null) {
            if (cti.systemId != null)
                return false;
        } else {
            if (!systemId.equals(cti.systemId))
                return false;
        }

        if (baseStationId == null) {
            if (cti.baseStationId != null)
                return false;
        } else {
            if (!baseStationId.equals(cti.baseStationId))
                return false;
        }

        if (baseStationLatitude == null) {
            if (cti.baseStationLatitude != null)
                return false;
        } else {
            // Double.equals compares exact bit patterns, so 40.0 and 40.0000001 count as different
            // coordinates.
            if (!baseStationLatitude.equals(cti.baseStationLatitude))
                return false;
        }

        if (baseStationLongitude == null) {
            if (cti.baseStationLongitude != null)
                return false;
        } else {
            if (!baseStationLongitude.equals(cti.baseStationLongitude))
                return false;
        }

        // The NR fields follow the same null-or-equal rule, written as conditional expressions.
        if (nrNci == null ? cti.nrNci != null : !nrNci.equals(cti.nrNci))
            return false;
        if (nrArfcn == null ? cti.nrArfcn != null : !nrArfcn.equals(cti.nrArfcn))
            return false;
        if (nrPci == null ? cti.nrPci != null : !nrPci.equals(cti.nrPci))
            return false;
        if (nrTac == null ? cti.nrTac != null : !nrTac.equals(cti.nrTac))
            return false;

        return true;
    }

    @Override
    public String toString() {
        // Prints the time stamp followed by the fields equals compares, separated by spaces, with
        // null fields shown as "null".
        return "CellTowerInfo: " + timeStamp + " " + cid + " " + lac + " " + networkId + " " +
                systemId + " " + baseStationId + " " + baseStationLatitude + " " + baseStationLongitude +
                " " + nrNci + " " + nrArfcn + " " + nrPci + " " + nrTac;

    }

    /**
     * Copies timeStamp and every field equals compares, so the copy equals the original. The gsm*,
     * lte*, psc and wcdmaUarfcn fields stay null in it. The boxed values are immutable, so sharing
     * them links nothing between the two objects.
     */
    public CellTowerInfo copy() {
        CellTowerInfo ret = new CellTowerInfo();

        ret.timeStamp = timeStamp;
        ret.baseStationId = baseStationId;
        ret.baseStationLatitude = baseStationLatitude;
        ret.baseStationLongitude = baseStationLongitude;
        ret.networkId = networkId;
        ret.systemId = systemId;
        ret.cid = cid;
        ret.lac = lac;
        ret.nrPci = nrPci;
        ret.nrNci = nrNci;
        ret.nrArfcn = nrArfcn;
        ret.nrTac = nrTac;

        return ret;
    }
}
