// Stand-in for the PriviLin beacon SDK's RangingBeaconsListener: only the members this app calls.
package com.privilin.sdk;

import com.privilin.sdk.locate.SKYRegion;

import java.util.List;

/**
 * Gets the beacons heard, once per scan interval while ranging, on the SDK's background thread
 * (not the UI thread). Each call gets a new list, possibly empty.
 */
public interface RangingBeaconsListener {

    /** Beacons (PriviLin) of devices heard with one iBeacon identity. */
    void onRangedBeacons(SKYRegion region, List beaconList);

    /** Devices (PriviLinMultiIDs) heard with more than one iBeacon identity. */
    void onRangedBeaconsMultiIDs(SKYRegion region, List beaconList);

    /** All beacons (PriviLin) estimated within 1 m. */
    void onRangedNearbyBeacons(SKYRegion region, List nearbyBeaconList);
}
