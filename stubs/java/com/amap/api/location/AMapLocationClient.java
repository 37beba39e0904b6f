/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClient, under the
 * obfuscated method names the app calls: a(listener) = setLocationListener, a() = startLocation,
 * e() = isStarted, b(listener) = unRegisterLocationListener, b() = stopLocation, f() = onDestroy.
 * It hands on to android.location.LocationManager: the last known fix is reported at once, then
 * every new fix of the providers the mode names. Without a location permission it reports error
 * code 12. Address parts come from android.location.Geocoder when present, else they stay empty.
 * Listeners are called on the main thread, as the SDK does.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapLocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new CopyOnWriteArrayList<AMapLocationListener>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private volatile boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /** setLocationListener */
    public void a(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** unRegisterLocationListener */
    public void b(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    /** startLocation; a second start restarts the requests. */
    public synchronized void a() {
        if (!hasLocationPermission()) {
            AMapLocation error = new AMapLocation("");
            error.setError(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
            dispatch(error);
            return;
        }
        if (started) {
            locationManager.removeUpdates(platformListener);
        }
        started = true;
        Location last = null;
        for (String provider : providersFor(option.getLocationMode())) {
            try {
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, option.getInterval(), 0, platformListener,
                            Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                // permission withdrawn meanwhile: no fixes from this provider
            } catch (IllegalArgumentException e) {
                // provider unknown on this device
            }
        }
        // When no provider gives a fix and there is no last known one, the listeners hear nothing
        // at all, whereas the AMap SDK calls them with a location whose error code is not 0.
        if (last != null) {
            onFix(last);
        }
    }

    /** isStarted */
    public boolean e() {
        return started;
    }

    /** stopLocation */
    public synchronized void b() {
        started = false;
        locationManager.removeUpdates(platformListener);
    }

    /** onDestroy */
    public void f() {
        b();
        listeners.clear();
    }

    private void onFix(Location fix) {
        if (!started || fix == null) {
            return;
        }
        if (fix.isFromMockProvider() && !option.isMockEnable()) {
            return;
        }
        if (option.isOnceLocation()) {
            b();
        }
        // The fix keeps the platform's WGS-84 coordinates as they come, whereas the AMap SDK gives
        // GCJ-02 coordinates for places in mainland China, so positions here can lie some hundreds
        // of metres from the real SDK's.
        final AMapLocation location = new AMapLocation(fix);
        if (option.isNeedAddress() && Geocoder.isPresent()) {
            // Geocoder may block on the network, so the address is looked up off the main thread.
            new Thread("AMapLocationAddress") {
                @Override
                public void run() {
                    fillAddress(location);
                    dispatch(location);
                }
            }.start();
        } else {
            dispatch(location);
        }
    }

    private void fillAddress(AMapLocation location) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address a = addresses.get(0);
                location.setAddress(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "",
                        a.getSubLocality(), a.getThoroughfare(), a.getSubThoroughfare());
            }
        } catch (Exception e) {
            // no geocoder service: the address parts stay empty
        }
    }

    private void dispatch(final AMapLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapLocationListener listener : listeners) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    private boolean hasLocationPermission() {
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private List<String> providersFor(AMapLocationClientOption.AMapLocationMode mode) {
        List<String> providers = new ArrayList<String>();
        List<String> all = locationManager.getAllProviders();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving
                && all.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors
                && all.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }
}
