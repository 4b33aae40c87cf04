package com.renrirex.ibeaconlib.utils;

import android.bluetooth.BluetoothAdapter;

/**
 * 蓝牙开关工具（默认蓝牙适配器）
 */
public class BluetoothUtil {

    /**
     * 设备是否有蓝牙
     */
    public static boolean hasBluetooth() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * 蓝牙是否已打开
     */
    public static boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 打开蓝牙，失败时返回false
     */
    public static boolean openBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return false;
        try {
            return adapter.enable();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
