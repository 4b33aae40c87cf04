package com.renrirex.sgrydt.service;

import static com.renrirex.sgrydt.service.IBeaconServiceTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.renrirex.sgrydt.AppTestCase;
import com.renrirex.sgrydt.net.NetWork;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The location service reports a fix to the server, at most once per interval. */
public class GpsServiceTest extends AppTestCase {

    private static Location fix(double longitude, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void locationFixIsReported() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        IBeaconServiceTest.deviceOn();
        IBeaconServiceTest.started(startMain("zhangsan"), GpsService.class);
        LocationManager locations = app.getSystemService(LocationManager.class);

        shadowOf(locations).simulateLocation(fix(121.4737, 31.2304));
        waitFor("the fix on the server", () -> !rows("gpsLogs").isEmpty());
        Map<String, Object> reported = rows("gpsLogs").get(0);
        assertEquals("zhangsan", reported.get("userId"));
        assertEquals(121.4737, Double.parseDouble(String.valueOf(reported.get("longNum"))), 1e-9);
        assertEquals(31.2304, Double.parseDouble(String.valueOf(reported.get("latNum"))), 1e-9);

        // a second fix within the interval is not sent
        shadowOf(locations).simulateLocation(fix(121.5, 31.3));
        okhttp3.Dispatcher calls = NetWork.getInstance().okHttpClient.dispatcher();
        waitFor("no request in flight", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        assertEquals(1, rows("gpsLogs").size());
        assertEquals(121.4737, Double.parseDouble(String.valueOf(rows("gpsLogs").get(0).get("longNum"))), 1e-9);
    }
}
