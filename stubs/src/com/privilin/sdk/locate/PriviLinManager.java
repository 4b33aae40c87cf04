// Stand-in for the PriviLin beacon SDK's PriviLinManager: only the members this app calls. It scans
// through Android's Bluetooth LE API (BeaconScanner) instead of the vendor's service.
package com.privilin.sdk.locate;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.privilin.sdk.RangingBeaconsListener;
import com.privilin.sdk.ScanServiceStateCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Beacon ranging: init(context), startScanService(callback) and, once the callback hears
 * onServiceConnected, startRangingBeacons(null). While ranging, BeaconScanner's LE scan feeds
 * iBeacon adverts (through BeaconScanCallback) into a cache, and every scan interval the
 * RangingBeaconsListener gets, on a background thread, the beacons heard during that interval plus
 * those heard within the cache time before it. A device heard with several identities is reported
 * as one PriviLinMultiIDs. stopScanService / stopRangingBeasons stop the scan; the cache keeps the
 * last beacons heard, so PriviLinCommunication can connect to one of them afterwards.
 */
public class PriviLinManager {

    private static final double NEARBY_METRES = 1.0;

    private static PriviLinManager instance;

    private Context context;
    private volatile long cacheTimeMillisecond = 5000;
    private volatile long scanTimerIntervalMillisecond = 1000;
    private volatile RangingBeaconsListener rangingBeaconsListener;

    /** "mac|uuid|major|minor" → last advert heard. */
    private final Map<String, PriviLin> cache = new LinkedHashMap<>();

    private HandlerThread thread;
    private Handler handler;
    private boolean ranging;
    private SKYRegion rangingRegion;
    private long lastTickTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            deliver();
        }
    };

    private PriviLinManager() {
    }

    public static synchronized PriviLinManager getInstance() {
        if (instance == null) {
            instance = new PriviLinManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        BeaconScanner.getInstance().initialize(this.context);
    }

    /** How long a beacon stays reported after it was last heard (default 5000). */
    public void setCacheTimeMillisecond(long cacheTimeMillisecond) {
        this.cacheTimeMillisecond = cacheTimeMillisecond;
    }

    /** How often the listener is called while ranging (default 1000). */
    public void setScanTimerIntervalMillisecond(long scanTimerIntervalMillisecond) {
        this.scanTimerIntervalMillisecond = scanTimerIntervalMillisecond;
    }

    public void setRangingBeaconsListener(RangingBeaconsListener listener) {
        this.rangingBeaconsListener = listener;
    }

    /** Starts the background thread; the callback hears onServiceConnected on the main thread. */
    public synchronized void startScanService(final ScanServiceStateCallback callback) {
        if (thread == null) {
            thread = new HandlerThread("PriviLinScan");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onServiceConnected();
                }
            });
        }
    }

    /** Stops ranging and the background thread. */
    public synchronized void stopScanService() {
        stopRanging();
        if (thread != null) {
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }

    /**
     * Starts the LE scan and the periodic reports (all beacons; region is passed back to the
     * listener). Needs startScanService first; does nothing when Bluetooth is off.
     */
    public synchronized void startRangingBeacons(SKYRegion region) {
        rangingRegion = region;
        if (handler == null || ranging) {
            return;
        }
        BeaconScanner scanner = BeaconScanner.getInstance();
        if (context != null) {
            // Bluetooth may have been switched on since init.
            scanner.initialize(context);
        }
        ranging = true;
        scanner.start();
        lastTickTime = SystemClock.elapsedRealtime();
        handler.postDelayed(tick, scanTimerIntervalMillisecond);
    }

    public synchronized void stopRangingBeasons(SKYRegion region) {
        stopRanging();
    }

    private void stopRanging() {
        if (!ranging) {
            return;
        }
        ranging = false;
        BeaconScanner.getInstance().stop();
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
    }

    /** From BeaconScanCallback: an iBeacon advert was heard. */
    void onBeaconScanned(PriviLin beacon) {
        String key = beacon.getDeviceAddress() + "|" + beacon.getProximityUUID() + "|"
                + beacon.getMajor() + "|" + beacon.getMinor();
        synchronized (cache) {
            cache.remove(key);
            cache.put(key, beacon);
        }
    }

    /**
     * The beacons of one device address in the cache, the most recently heard first (for
     * PriviLinCommunication.connect).
     */
    public List<PriviLin> getCachedBeacons(String deviceAddress) {
        List<PriviLin> found = new ArrayList<>();
        synchronized (cache) {
            for (PriviLin beacon : cache.values()) {
                if (beacon.getDeviceAddress() != null && beacon.getDeviceAddress().equalsIgnoreCase(deviceAddress)) {
                    found.add(0, beacon);
                }
            }
        }
        return found;
    }

    /** One report: prune the cache, group by device, call the listener, schedule the next. */
    private void deliver() {
        long now = SystemClock.elapsedRealtime();
        Map<String, List<PriviLin>> byDevice = new LinkedHashMap<>();
        List<PriviLin> nearby = new ArrayList<>();
        synchronized (cache) {
            Iterator<PriviLin> iterator = cache.values().iterator();
            while (iterator.hasNext()) {
                PriviLin beacon = iterator.next();
                if (beacon.lastSeen < lastTickTime && now - beacon.lastSeen > cacheTimeMillisecond) {
                    iterator.remove();
                    continue;
                }
                List<PriviLin> ofDevice = byDevice.get(beacon.getDeviceAddress());
                if (ofDevice == null) {
                    ofDevice = new ArrayList<>();
                    byDevice.put(beacon.getDeviceAddress(), ofDevice);
                }
                ofDevice.add(beacon);
                double distance = beacon.getDistance();
                if (distance >= 0 && distance <= NEARBY_METRES) {
                    nearby.add(beacon);
                }
            }
        }
        lastTickTime = now;
        List<PriviLin> singles = new ArrayList<>();
        List<PriviLinMultiIDs> multiples = new ArrayList<>();
        for (List<PriviLin> ofDevice : byDevice.values()) {
            if (ofDevice.size() == 1) {
                singles.add(ofDevice.get(0));
            } else {
                multiples.add(new PriviLinMultiIDs(ofDevice));
            }
        }
        SKYRegion region;
        synchronized (this) {
            if (!ranging) {
                return;
            }
            region = rangingRegion;
        }
        RangingBeaconsListener listener = rangingBeaconsListener;
        if (listener != null) {
            listener.onRangedBeacons(region, singles);
            listener.onRangedBeaconsMultiIDs(region, multiples);
            listener.onRangedNearbyBeacons(region, nearby);
        }
        synchronized (this) {
            if (ranging && handler != null) {
                handler.postDelayed(tick, scanTimerIntervalMillisecond);
            }
        }
    }
}
