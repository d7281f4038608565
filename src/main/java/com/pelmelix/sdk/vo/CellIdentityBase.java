/*
 * Wraps one platform CellIdentity object of any radio technology behind a single type. Callers can
 * test its kind with isCellIdentity against the CELL_IDENTITY_* codes or unwrap it with get().
 * Every overloaded constructor stores into the same field, and the argument's static type decides
 * which constructor runs. PCI and TAC are separate values set through setters, not read from the
 * wrapped identity.
 */
package com.pelmelix.sdk.vo;

import android.os.Build;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;

public class CellIdentityBase {

    /**
     * These are the codes accepted by isCellIdentity, and CELL_IDENTITY_NULL never matches.
     */
    public static final int CELL_IDENTITY_NULL = 0x1;
    public static final int CELL_IDENTITY_GSM = 0x2;
    public static final int CELL_IDENTITY_CDMA = 0x3;
    public static final int CELL_IDENTITY_LTE = 0x4;
    public static final int CELL_IDENTITY_TDSCDMA = 0x5;
    public static final int CELL_IDENTITY_WCDMA = 0x6;
    public static final int CELL_IDENTITY_NR = 0x7;

    /**
     * Null only when a constructor received null, in which case isCellIdentity returns false for
     * every code.
     */
    Object cellIdentityObj = null;

    public CellIdentityBase(CellIdentity ci) {
        cellIdentityObj = ci;
    }

    public CellIdentityBase(CellIdentityGsm cig) {
        cellIdentityObj = cig;
    }

    public CellIdentityBase(CellIdentityTdscdma citdscdma) {
        cellIdentityObj = citdscdma;
    }

    public CellIdentityBase(CellIdentityCdma cic) {
        cellIdentityObj = cic;
    }

    public CellIdentityBase(CellIdentityLte cil) {
        cellIdentityObj = cil;
    }

    public CellIdentityBase(CellIdentityWcdma ciw) {
        cellIdentityObj = ciw;
    }

    public CellIdentityBase(CellIdentityNr cinr) {
        cellIdentityObj = cinr;
    }

    public Object get() {
        return cellIdentityObj;
    }

    public int PCI = 0;
    private int TAC = 0;

    public int getPCI() {
        return PCI;
    }

    public int getTAC() {
        return TAC;
    }

    /**
     * An unknown code falls out of the switch and returns false. The TDSCDMA and NR cases test the
     * API level first (28 and 29), so the instanceof against a class an older platform lacks is
     * never evaluated.
     */
    public boolean isCellIdentity(int cellIdentityType) {
        if (cellIdentityObj == null) return false;
        switch (cellIdentityType) {
            case CELL_IDENTITY_NULL:
                return false;
            case CELL_IDENTITY_GSM:
                return (cellIdentityObj instanceof CellIdentityGsm);
            case CELL_IDENTITY_CDMA:
                return (cellIdentityObj instanceof CellIdentityCdma);
            case CELL_IDENTITY_LTE:
                return (cellIdentityObj instanceof CellIdentityLte);
            case CELL_IDENTITY_TDSCDMA:
                return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                        (cellIdentityObj instanceof CellIdentityTdscdma));
            case CELL_IDENTITY_WCDMA:
                return (cellIdentityObj instanceof CellIdentityWcdma);
            case CELL_IDENTITY_NR:
                return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                        (cellIdentityObj instanceof CellIdentityNr));
        }
        return false;
    }

    public void setPCI(int pci) {
        PCI = pci;
    }

    public void setTAC(int tac) {
        TAC = tac;
    }
}
