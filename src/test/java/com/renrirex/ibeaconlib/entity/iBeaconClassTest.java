package com.renrirex.ibeaconlib.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** IBeaconManager matches sign points by the uuid and major parsed from each advert. */
@RunWith(RobolectricTestRunner.class)
public class iBeaconClassTest {

    // flags AD, then the manufacturer AD: Apple 4C00, iBeacon 0215, uuid, major 10001, minor 5, tx -59
    private static final byte[] ADVERT = bytes("0201061AFF4C000215FDA50693A4E24FB1AFCFC6EB0764782527110005C5");

    @Test
    public void advertParsesIntoUuidMajorMinor() {
        iBeaconClass.iBeacon beacon = iBeaconClass.fromScanData(null, -70, ADVERT);
        assertEquals("fda50693-a4e2-4fb1-afcf-c6eb07647825", beacon.proximityUuid);
        assertEquals(10001, beacon.major);
        assertEquals(5, beacon.minor);
        assertEquals(-59, beacon.txPower);
        assertEquals(-70, beacon.rssi);
        assertEquals(new BeaconRegion(beacon.proximityUuid, 10001, 0),
                new BeaconRegion(beacon.proximityUuid, beacon.major, beacon.minor));
    }

    @Test
    public void advertOfAnotherKindIsNoBeacon() {
        // same length, but manufacturer 0x0059 instead of Apple's
        byte[] other = ADVERT.clone();
        other[5] = 0x59;
        assertNull(iBeaconClass.fromScanData(null, -70, other));
    }

    private static byte[] bytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
