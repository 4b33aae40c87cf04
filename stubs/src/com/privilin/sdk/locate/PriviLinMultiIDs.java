// Stand-in for the PriviLin beacon SDK's PriviLinMultiIDs: only the members this app calls.
package com.privilin.sdk.locate;

import java.util.ArrayList;
import java.util.List;

/**
 * One device (one MAC address) heard with several iBeacon identities: one PriviLin per identity.
 */
public class PriviLinMultiIDs {

    private final List<PriviLin> beaconList;

    public PriviLinMultiIDs(List<PriviLin> beaconList) {
        this.beaconList = new ArrayList<>(beaconList);
    }

    public List<PriviLin> getBeaconList() {
        return beaconList;
    }
}
