package com.privilin.sdk.locate;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * BLEScanner for PriviLin SDK
 */
public final class BeaconScanner {
    
    private Context context = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private static BeaconScanner instance = null;
    
    private BeaconScanner() {
    }
    
    /**
     * Synchronized so concurrent first calls cannot create two scanners.
     */
    public static synchronized BeaconScanner getInstance()
    {
        if (instance == null) {
            instance = new BeaconScanner();
        }
        return instance;
    }
    
    /**
     * Checks if bluetooth LE is supported by hardware or not
     * 
     * @return true if the device has the bluetooth LE feature
     */
    public final boolean isBluetoothLeSupported() {
        
        boolean flag = false;
        
        try {
            // Throws if initialize has not been called yet, because context is still null; the
            // catch turns that into false.
            if (context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE)) {
                flag = true;
            }
        } catch (Exception e) {
            Log.e("PriviLinScanUnit", "isSuportBeacon", e);
        }
        
        return flag;
    }
    
    /**
     * Checks if bluetooth is enabled or not on device
     * 
     * @return true if an adapter is present and enabled
     */
    public final boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }
    
    /**
     * Releases bluetooth adapter
     */
    public final void releaseAdapter() {
        
        // Clears only this scanner's reference; a later start does nothing until initialize runs
        // again.
        if (bluetoothAdapter != null) {
            bluetoothAdapter = null;
        }
    }
    
    /**
     * Initializes bluetooth adapter
     * 
     * @param context context used to reach the bluetooth service
     * @return true if the adapter is present and enabled
     */
    public final synchronized boolean initialize(Context context) {
        
        this.context = context;
        boolean flag = false;
        
        // Only queries the adapter when the device reports the BLE feature; otherwise the adapter
        // is left as it was and false is returned.
        if (isBluetoothLeSupported()) {
            BluetoothManager bluetoothManager = (BluetoothManager) context
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = null;
            
            bluetoothAdapter = bluetoothManager.getAdapter();
            
            if (bluetoothAdapter != null) {
                flag = bluetoothAdapter.isEnabled();
            }
        }
        
        return flag;
    }
    
    /**
     * LeScanCallback
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BeaconScanCallback(this);
    
    /**
     * Starts device scanning
     * 
     */
    public final void start() {
        // Scanning starts only when the adapter is present and enabled, so calling start before
        // initialize does nothing.
        if (isBluetoothLeSupported() && isBluetoothEnabled()
                && bluetoothAdapter != null) {
            
            bluetoothAdapter.startLeScan(scanCallback);
        }
    }
    
    /**
     * Stops device scanning
     * 
     */
    public final void stop() {
        if (isBluetoothLeSupported() && bluetoothAdapter != null) {
            
            try {
                // Any exception from stopping the scan is swallowed, so stop can be called even
                // when no scan is running.
                bluetoothAdapter.stopLeScan(scanCallback);
            } catch (Exception e) {
                
            }
        }
    }
}
