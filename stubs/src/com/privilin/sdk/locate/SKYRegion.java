// Stand-in for the PriviLin beacon SDK's SKYRegion: only the members this app calls (the type).
package com.privilin.sdk.locate;

/**
 * A region to range beacons in. The app always passes null (all beacons), and the stand-in
 * ranges all beacons, so a region carries nothing.
 */
public class SKYRegion {
}
