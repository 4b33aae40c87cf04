package com.renrirex.ibeaconlib.entity;

import android.bluetooth.BluetoothDevice;

/**
 * 从BLE广播数据中解析iBeacon
 */
public class iBeaconClass {

    private static final int AD_TYPE_MANUFACTURER = 0xFF;

    public static class iBeacon {
        public String name;
        public int major;
        public int minor;
        public String proximityUuid;
        public String bluetoothAddress;
        public int txPower;
        public int rssi;
    }

    /**
     * 解析一条扫描记录；不是iBeacon广播（厂商数据 4C 00 02 15 + uuid(16) + major(2) + minor(2) + txPower(1)）时返回null
     */
    public static iBeacon fromScanData(BluetoothDevice device, int rssi, byte[] scanData) {
        if (scanData == null) return null;

        int pos = 0;
        while (pos + 1 < scanData.length) {
            int len = scanData[pos] & 0xff;
            if (len == 0) break;
            int type = scanData[pos + 1] & 0xff;
            int start = pos + 2;
            int end = pos + 1 + len;
            if (end > scanData.length) break;
            if (type == AD_TYPE_MANUFACTURER && end - start >= 25
                    && (scanData[start] & 0xff) == 0x4c && (scanData[start + 1] & 0xff) == 0x00
                    && (scanData[start + 2] & 0xff) == 0x02 && (scanData[start + 3] & 0xff) == 0x15) {
                return parse(device, rssi, scanData, start + 4);
            }
            pos = end;
        }
        return null;
    }

    private static iBeacon parse(BluetoothDevice device, int rssi, byte[] data, int offset) {
        iBeacon beacon = new iBeacon();

        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            hex.append(String.format("%02x", data[offset + i] & 0xff));
        }
        beacon.proximityUuid = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-"
                + hex.substring(12, 16) + "-" + hex.substring(16, 20) + "-" + hex.substring(20, 32);

        beacon.major = ((data[offset + 16] & 0xff) << 8) | (data[offset + 17] & 0xff);
        beacon.minor = ((data[offset + 18] & 0xff) << 8) | (data[offset + 19] & 0xff);
        // 1米处的信号强度，有符号字节
        beacon.txPower = data[offset + 20];
        beacon.rssi = rssi;

        if (device != null) {
            beacon.bluetoothAddress = device.getAddress();
            try {
                beacon.name = device.getName();
            } catch (SecurityException e) {
                beacon.name = null;
            }
        }
        return beacon;
    }
}
