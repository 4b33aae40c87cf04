// Stand-in for the PriviLin beacon SDK's BeaconScanCallback (the scan callback BeaconScanner
// registers): turns iBeacon adverts into PriviLin objects for PriviLinManager.
package com.privilin.sdk.locate;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import java.util.Locale;

/**
 * Receives BluetoothAdapter LE scan results for a BeaconScanner. Each advert carrying iBeacon
 * manufacturer data (AD type 0xFF: 0x4C 0x00 0x02 0x15, 16-byte uuid, 2-byte major, 2-byte minor,
 * 1 signed byte of measured power, big-endian) becomes a PriviLin handed to PriviLinManager;
 * other adverts are ignored.
 */
public class BeaconScanCallback implements BluetoothAdapter.LeScanCallback {

    private static final int AD_TYPE_MANUFACTURER = 0xFF;
    /** Apple company id (0x004C, little-endian), iBeacon type 0x02, length 0x15. */
    private static final byte[] IBEACON_PREFIX = {0x4C, 0x00, 0x02, 0x15};
    private static final int IBEACON_DATA_LENGTH = 25;

    /** The scanner whose scans this callback receives. */
    private final BeaconScanner scanner;

    public BeaconScanCallback(BeaconScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device == null || scanRecord == null) {
            return;
        }
        PriviLin beacon = parse(device.getAddress(), rssi, scanRecord);
        if (beacon == null) {
            return;
        }
        try {
            beacon.deviceName = device.getName();
        } catch (SecurityException e) {
            // No BLUETOOTH_CONNECT permission: the name stays unknown.
        }
        PriviLinManager.getInstance().onBeaconScanned(beacon);
    }

    /** The iBeacon in the advert's AD structures, or null. */
    static PriviLin parse(String address, int rssi, byte[] record) {
        int i = 0;
        while (i < record.length) {
            int length = record[i] & 0xFF;
            if (length == 0 || i + length >= record.length) {
                break;
            }
            int type = record[i + 1] & 0xFF;
            int data = i + 2;
            if (type == AD_TYPE_MANUFACTURER && length - 1 >= IBEACON_DATA_LENGTH && startsWithPrefix(record, data)) {
                PriviLin beacon = new PriviLin(address);
                beacon.proximityUUID = uuidString(record, data + 4);
                beacon.major = ((record[data + 20] & 0xFF) << 8) | (record[data + 21] & 0xFF);
                beacon.minor = ((record[data + 22] & 0xFF) << 8) | (record[data + 23] & 0xFF);
                beacon.measuredPower = record[data + 24];
                beacon.rssi = rssi;
                beacon.lastSeen = SystemClock.elapsedRealtime();
                return beacon;
            }
            i += length + 1;
        }
        return null;
    }

    private static boolean startsWithPrefix(byte[] record, int offset) {
        for (int k = 0; k < IBEACON_PREFIX.length; k++) {
            if (record[offset + k] != IBEACON_PREFIX[k]) {
                return false;
            }
        }
        return true;
    }

    /** 16 bytes → "XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX". */
    private static String uuidString(byte[] record, int offset) {
        StringBuilder builder = new StringBuilder(36);
        for (int k = 0; k < 16; k++) {
            if (k == 4 || k == 6 || k == 8 || k == 10) {
                builder.append('-');
            }
            builder.append(String.format(Locale.US, "%02X", record[offset + k] & 0xFF));
        }
        return builder.toString();
    }
}
