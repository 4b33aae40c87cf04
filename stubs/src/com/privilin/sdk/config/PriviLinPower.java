// Stand-in for the PriviLin beacon SDK's PriviLinPower: only the members this app calls.
package com.privilin.sdk.config;

/**
 * Transmit power levels, from the weakest (index 0) to the strongest (index 7).
 */
public enum PriviLinPower {
    DBM_MINUS_30(-30),
    DBM_MINUS_20(-20),
    DBM_MINUS_16(-16),
    DBM_MINUS_12(-12),
    DBM_MINUS_8(-8),
    DBM_MINUS_4(-4),
    DBM_0(0),
    DBM_4(4);

    private final int dbm;

    PriviLinPower(int dbm) {
        this.dbm = dbm;
    }

    public int getDbm() {
        return dbm;
    }

    /** The level at index (clamped into 0-7). */
    public static PriviLinPower getPower(int index) {
        PriviLinPower[] powers = values();
        return powers[Math.max(0, Math.min(powers.length - 1, index))];
    }
}
