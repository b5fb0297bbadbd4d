// Stand-in for the AMap location SDK's AMapLocationClient (closed source, not served here): takes
// its fix from Android's LocationManager (GPS first when asked, else network then GPS) and reports
// it as an AMapLocation in GCJ-02 on the main looper; with no provider or permission it reports
// an AMapLocation carrying an error code.
package com.amap.api.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import location.CoordinateConverter;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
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

    /**
     * The AMap SDK's constructor throws until privacy consent has been recorded through its static
     * calls; this stub performs no such check.
     */
    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        handler.post(() -> {
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                fail("缺少定位权限");
                return;
            }
            // Only the GPS-first, interval and once-location options steer this stub. The location
            // mode and HTTP timeout, which the AMap SDK uses, are ignored here.
            String[] providers = option.isGpsFirst()
                    ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                    : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
            Location last = null;
            boolean any = false;
            for (String provider : providers) {
                if (manager == null || !manager.isProviderEnabled(provider)) {
                    continue;
                }
                any = true;
                manager.requestLocationUpdates(provider, option.getInterval(), 0f, updates, Looper.getMainLooper());
                Location known = manager.getLastKnownLocation(provider);
                if (last == null && known != null) {
                    last = known;
                }
            }
            if (!any) {
                fail("定位服务未开启");
                return;
            }
            if (last != null) {
                deliver(last);
            }
        });
    }

    public void stopLocation() {
        if (manager != null) {
            manager.removeUpdates(updates);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location raw) {
        AMapLocation fix = new AMapLocation(raw);
        double[] lngLat = CoordinateConverter.wgs84ToGcj02(raw.getLongitude(), raw.getLatitude());
        fix.setLongitude(lngLat[0]);
        fix.setLatitude(lngLat[1]);
        fix.setLocationType(LocationManager.GPS_PROVIDER.equals(raw.getProvider())
                ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_WIFI);
        if (option.isOnceLocation()) {
            stopLocation();
        }
        if (listener != null) {
            listener.onLocationChanged(fix);
        }
    }

    private void fail(String info) {
        AMapLocation fix = new AMapLocation("amap");
        fix.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        fix.setErrorInfo(info);
        if (listener != null) {
            listener.onLocationChanged(fix);
        }
    }
}
