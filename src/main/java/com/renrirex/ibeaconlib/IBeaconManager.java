package com.renrirex.ibeaconlib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.renrirex.ibeaconlib.entity.BeaconRegion;
import com.renrirex.ibeaconlib.entity.iBeaconClass;
import com.renrirex.ibeaconlib.utils.BluetoothUtil;
import com.renrirex.ibeaconlib.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks registered iBeacons from BLE scans and reports entering sign regions, danger regions and
 * the nearest region, and leaving regions that fall silent.
 */
public class IBeaconManager {
    /**
     * A region counts as left when no beacon of it has been heard for this many milliseconds.
     */
    public static final long BEACON_EXIT_MILLIS = 55000;

    private static IBeaconManager iBeaconManager;
    private Context context;
    private List<String> uuids;
    private List<BeaconRegion> signRegions;
    private List<BeaconRegion> dangerRegions = new ArrayList<>();
    private List<BeaconRegion> scanegions;
    private List<iBeaconClass.iBeacon> allBeacons;
    private Map<String, Long> deviceMills;
    private boolean inMyWorkRegion = false;
    private String inRegionId;
    private int inRegionRssi;
    private boolean isScanning = false;
    private boolean debugMode = false;

    private RegionMonitorListener monitorListener;
    private ScanCallback mScanCallback;


    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
            iBeaconClass.iBeacon iBeacon = iBeaconClass.fromScanData(bluetoothDevice, i, bytes);
            try {
                addDevice(iBeacon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private IBeaconManager(Context context) {
        this.context = context;
        uuids = new ArrayList<>();
        signRegions = new ArrayList<>();
        scanegions = new ArrayList<>();
        allBeacons = new ArrayList<>();
        deviceMills = new HashMap<>();
        inRegionId = "";
        inRegionRssi = 0;
        isScanning = false;
        debugMode = false;
    }

    public static IBeaconManager getInstance() {
        return iBeaconManager;
    }

    /**
     * Replaces any previous instance; getInstance returns null until this has been called.
     */
    public static IBeaconManager init(Context context) {
        iBeaconManager = new IBeaconManager(context);
        return iBeaconManager;
    }

    public boolean startBeaconScan() {
        if (!BluetoothUtil.hasBluetooth()) return false;
        if (!BluetoothUtil.isBluetoothOn()) {
            boolean b = BluetoothUtil.openBluetooth();
            if (b == false) return false;
        }

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With no LE scanner available the method still reports success without scanning or
            // setting isScanning.
            if (bluetoothAdapter.getBluetoothLeScanner() == null) return true;

            mScanCallback = new ScanCallback() {
              @Override
              public void onScanResult(int callbackType, ScanResult result) {
                  super.onScanResult(callbackType, result);
                  if (result == null) return;

                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                      iBeaconClass.iBeacon iBeacon = iBeaconClass.fromScanData(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                      try {
                          addDevice(iBeacon);
                      } catch (Exception e) {
                          e.printStackTrace();
                      }
                  }
              }
            };
            // Stops any scan already registered with this new callback object before starting, so
            // repeated calls start from a clean state.
            bluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
            // An empty filter list means every advertisement is delivered; uuid filtering happens
            // in addDevice.
            List<ScanFilter> filters=new ArrayList<>();
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();    //设置蓝牙LE扫描模式
            bluetoothAdapter.getBluetoothLeScanner().startScan(filters, settings, mScanCallback);    //调用蓝牙LEscanner 对象的 startScan方法， 参数为扫描设置类和扫描结果回调类
        } else {
            // Stopping first avoids registering the same legacy callback twice.
            bluetoothAdapter.stopLeScan(mLeScanCallback);
            bluetoothAdapter.startLeScan(mLeScanCallback);
        }
        if(debugMode == true){
            LogUtil.saveInfoLog("开始扫描");
            Log.i("ibeaconManager", "开始扫描");
        }

        isScanning = true;
        return true;
    }

    public void stopBeaconScan() {
        isScanning = false;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        //得到蓝牙适配器
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // Devices without a Bluetooth adapter return here after isScanning is already false.
        if(bluetoothAdapter == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            if(scanner != null) bluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
        } else {
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }

        if(debugMode == true){
            LogUtil.saveInfoLog("结束扫描");
            Log.i("ibeaconManager", "结束扫描");
        }
    }

    /**
     * Called from the scan callbacks; synchronized so scan results, updateBeacons and
     * getNearByBeaconRegion never touch the lists and map concurrently.
     */
    private synchronized void addDevice(iBeaconClass.iBeacon iBeacon) throws Exception {
        if (iBeacon == null) return;
        // Only advertisements whose proximity uuid was registered through setUuids are kept; with
        // an empty list every beacon is ignored.
        if (!uuids.contains(iBeacon.proximityUuid)) return;

        if(debugMode == true){
            LogUtil.saveInfoLog("扫描到:" + iBeacon.proximityUuid + "___" + iBeacon.major +" _______rssi:"+iBeacon.rssi);
        }

        BeaconRegion region = new BeaconRegion(iBeacon.proximityUuid, iBeacon.major, iBeacon.minor);

        boolean isExsit = false;
        // A device is matched by Bluetooth address and replaced in place, so each device appears
        // once with its latest RSSI.
        for (int i = 0; i < allBeacons.size(); i++) {
            iBeaconClass.iBeacon tmpIbeacon = allBeacons.get(i);
            if (tmpIbeacon.bluetoothAddress.equals(iBeacon.bluetoothAddress)) {
                allBeacons.remove(i);
                allBeacons.add(i, iBeacon);
                isExsit = true;
                break;
            }
        }
        if (!isExsit) {
            allBeacons.add(iBeacon);
        }

        // Keeps allBeacons ordered by descending RSSI, so index 0 is always the strongest beacon;
        // the else branch below and getNearByBeaconRegion rely on this.
        Collections.sort(allBeacons, new Comparator<iBeaconClass.iBeacon>() {
            @Override
            public int compare(iBeaconClass.iBeacon o1, iBeaconClass.iBeacon o2) {
                return o2.rssi - o1.rssi;
            }
        });

        // The timestamp is keyed by region id, not by device, so any beacon of a region keeps the
        // whole region alive.
        deviceMills.put(region.getRegionId(), System.currentTimeMillis());

        if(debugMode == true){
            LogUtil.saveInfoLog("add inMyWorkRegion:"+inMyWorkRegion);
        }

        if (isDangerRegions(region)) {
            if (monitorListener != null) {
                monitorListener.onEnteredDangerRegion(region);
            }
        }

        // Once inside a sign region, the nearest-region tracking below is frozen until
        // updateBeacons or clearRegionDevice resets inMyWorkRegion; danger-region callbacks above
        // still fire on every scan.
        if (inMyWorkRegion == true) return;

        if(!TextUtils.isEmpty(inRegionId)){
            if(region.getRegionId().equals(inRegionId)){
                inRegionRssi = iBeacon.rssi;
                if(debugMode == true){
                    LogUtil.saveInfoLog("所在区域："+region.getRegionId()+"  inRegionRssi = "+inRegionRssi);
                }
            }
        }

        if (isSignRegion(region)) {
            inMyWorkRegion = true;
            inRegionId = "";
            inRegionRssi = 0;
            scanegions.clear();
            scanegions.add(region);
            if (monitorListener != null) {
                if(debugMode == true){
                    LogUtil.saveInfoLog("进入考勤区域："+region.getRegionId());
                }
                monitorListener.onEnteredRegion(region);
            }
        } else {
            // A beacon seen for the first time only joins the list; region switching waits for its
            // second report, so a single stray advertisement cannot trigger onEnteredRegion.
            if (!isExsit) return;
            iBeaconClass.iBeacon closeestIbeacon = allBeacons.get(0);
            // Regions built here use minor 0, so a region stands for a uuid and major pair;
            // updateBeacons and getNearByBeaconRegion rebuild regions the same way from the
            // "uuid_major" key.
            BeaconRegion closetRegion = new BeaconRegion(closeestIbeacon.proximityUuid, closeestIbeacon.major, 0);

            // switch region only when the strongest beacon is clearly stronger than the current one
            boolean isEntered = false;
            if("".equals(inRegionId)){
                isEntered = true;
            }else {
                if(!closetRegion.getRegionId().equals(inRegionId)){
                    // A different strongest region replaces the current one only when its RSSI
                    // exceeds the current region's by more than 13 dBm, e.g. -60 against -75
                    // switches (15), -65 against -75 does not (10); this keeps the region from
                    // flapping between beacons of similar strength.
                    if(closeestIbeacon.rssi-inRegionRssi > 13){
                        isEntered = true;
                    }
                }
            }

            if(isEntered){
                inRegionId = closetRegion.getRegionId();
                inRegionRssi = closeestIbeacon.rssi;

                if (!scanegions.contains(closetRegion)) {
                    scanegions.add(0, closetRegion);
                }

                if (monitorListener != null) {
                    if(debugMode == true){
                        LogUtil.saveInfoLog("进入区域："+region.getRegionId());
                    }
                    monitorListener.onEnteredRegion(closetRegion);
                }
            }
        }

    }

    /**
     * Meant to be called periodically; regions unseen for more than BEACON_EXIT_MILLIS (55 s) are
     * dropped and reported once through onExitedRegion.
     */
    public synchronized void updateBeacons() {
        try {
            long nowTime = System.currentTimeMillis();
            List<BeaconRegion> removeRegions = new ArrayList<>();
            for (String deviceKey : deviceMills.keySet()) {
                String[] keys = deviceKey.split("_");
                // Relies on the region id having the form "uuid_major"; a uuid containing "_"
                // would split into the wrong parts.
                BeaconRegion region = new BeaconRegion(keys[0], Integer.valueOf(keys[1]), 0);
                if (nowTime - deviceMills.get(deviceKey) > BEACON_EXIT_MILLIS) {
                    if (scanegions.contains(region)) {
                        removeRegions.add(region);
                        scanegions.remove(region);
                        if(inRegionId.equals(region.getRegionId())){
                            inRegionId = "";
                            inRegionRssi = 0;
                        }
                        if (isSignRegion(region)) {
                            inMyWorkRegion = false;
                            if(debugMode == true){
                                LogUtil.saveInfoLog("updateBeacons 退出 inMyWorkRegion："+ inMyWorkRegion + "   region="+region.getRegionId());
                            }
                        }
                    }
                    // Stale beacons are cleared even when their region was never in scanegions,
                    // but only regions in scanegions reach onExitedRegion.
                    clearRegionDevice(region);
                }
            }

            if (monitorListener != null && removeRegions.size() > 0) {
                for(BeaconRegion region: removeRegions) {
                    // Timestamps are removed only for reported regions, and only when a listener
                    // is set; otherwise the stale entry stays and is re-examined on the next call.
                    deviceMills.remove(region.getRegionId());
                    if (isSignRegion(region)) {
                        inMyWorkRegion = false;
                    }
                    if(debugMode == true ){
                        LogUtil.saveInfoLog("monitorListener退出 inMyWorkRegion："+ inMyWorkRegion);
                        LogUtil.saveInfoLog("monitorListener退出："+region.getRegionId());
                    }

                }
                monitorListener.onExitedRegion(removeRegions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void clearRegionDevice(BeaconRegion region) {
        if (allBeacons == null) {
            if (inMyWorkRegion == true) {
                inMyWorkRegion = false;
            }
            return;
        }
        if (isSignRegion(region)) {
            inMyWorkRegion = false;
            if(debugMode == true) {
                LogUtil.saveInfoLog("clearRegionDevice 退出 inMyWorkRegion：" + inMyWorkRegion + "   region=" + region.getRegionId());
            }
        }
        List<iBeaconClass.iBeacon> removeBeacons = new ArrayList<>();
        for (iBeaconClass.iBeacon beacon : allBeacons) {
            if(beacon.proximityUuid.equals(region.getUuid()) && beacon.major == region.getMajor() ){
                removeBeacons.add(beacon);
            }
        }
        if(scanegions.contains(region)){
            scanegions.remove(region);
        }
        if(inRegionId.equals(region.getRegionId())){
            inRegionId = "";
            inRegionRssi = 0;
        }
        if (removeBeacons.size() > 0) {
            allBeacons.removeAll(removeBeacons);
        }
    }


    public synchronized BeaconRegion getNearByBeaconRegion() {
        BeaconRegion foundRegion = null;

        long nowTime = System.currentTimeMillis();

        for (BeaconRegion beaconRegion : scanegions) {
            if (isDangerRegions(beaconRegion)) continue;
            String key = beaconRegion.getRegionId();
            // Throws NullPointerException when scanegions holds a region with no timestamp, since
            // the unboxed Long would be null.
            if ((nowTime - deviceMills.get(key)) <= BEACON_EXIT_MILLIS) {
                foundRegion = beaconRegion;
                break;
            }
        }

        // Falls back to the strongest beacon when no tracked region is fresh; danger regions are
        // excluded on both paths.
        if (foundRegion == null && allBeacons.size() > 0) {
            iBeaconClass.iBeacon beacon = allBeacons.get(0);
            String key = beacon.proximityUuid + "_" + beacon.major;
            if ((nowTime - deviceMills.get(key)) <= BEACON_EXIT_MILLIS) {
                foundRegion = new BeaconRegion(beacon.proximityUuid, beacon.major, 0);
                if (isDangerRegions(foundRegion)) {
                    foundRegion = null;
                }
            }
        }

        return foundRegion;
    }

    private boolean isSignRegion(BeaconRegion iBeaconRegion) {
        for (BeaconRegion region : signRegions) {
            if (iBeaconRegion.getRegionId().equals(region.getRegionId())) return true;
        }
        return false;
    }

    public void addRegions(List<BeaconRegion> regions) {
        for (BeaconRegion region : regions) {
            // Duplicates are detected by region id, so the same region is added only once.
            if(isSignRegion(region)) continue;
            signRegions.add(region);
        }
    }

    public void addRegion(BeaconRegion region) {
        if(isSignRegion(region)) return;
        signRegions.add(region);
    }

    public void clearRegion() {
        synchronized (scanegions) {
            if (signRegions.isEmpty()) return;
            signRegions.clear();
        }
    }

    /**
     * 检测是否在危险区域
     */
    public boolean isDangerRegions(BeaconRegion beaconRegion) {
        for (BeaconRegion iBeaconRegion : dangerRegions) {
            if (beaconRegion.getUuid().equals(iBeaconRegion.getUuid())
                    && iBeaconRegion.getMajor()==beaconRegion.getMajor()
                    ) {
                return true;
            }
        }
        return false;
    }

    /**
     * 增加危险区域
     */
    public void addDangerRegion(BeaconRegion region) {
        // Danger regions are compared by uuid and major only, so minor is ignored.
        if(isDangerRegions(region)) return;
        dangerRegions.add(region);
    }

    /**
     * 设置所要搜索的uuid列表
     */
    public void setUuids(List<String> uuids) {
        this.uuids = uuids;
    }

    public boolean isScanning() {
        return isScanning;
    }

    public void setMonitorListener(RegionMonitorListener monitorListener) {
        this.monitorListener = monitorListener;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public interface RegionMonitorListener {
        /**
         * 进入区域
         */
        void onEnteredRegion(BeaconRegion enteredRegion);

        /**
         * 进入危险区域
         */
        void onEnteredDangerRegion(BeaconRegion beaconRegion);

        /**
         * 退出区域
         */
        void onExitedRegion(List<BeaconRegion> exitedRegion);

    }
}
