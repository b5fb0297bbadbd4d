/*
 * Gets one location per request from Android's own providers, AMap, or both, and hands the result
 * to an AssistLocationCallback. requestLocation posts begin to the main looper. begin resets the
 * round's fields, registers the enabled raw providers with a timeout and starts AMap. Each source
 * records its fix and sets its done flag, and finishIfDone reports once both flags are set. The
 * fixes and flags are shared by the listeners, the timeout and begin, and all of them run on the
 * main thread, so no locking is used.
 */
package assistlocation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;

import amap.AmapLocationClient;
import assistlistener.AssistLocationCallback;
import logging.Logger;

/**
 * Assist location: a raw fix from Android's providers, an AMap fix, or both (sdk 0 = raw + AMap,
 * 1 = raw, 2 = AMap). Raw is preferred when both arrive; with the mix log switch on, a run that got
 * both also hands both to needUploadDoubleLog. With once set, each request ends after its first
 * report; otherwise raw updates keep coming until pauseLocation/stopLocation. Callbacks run on the
 * main looper.
 */
public class AssistLocationClient {
    private static final String TAG = "AssistLocationClient";
    public static final int SDK_MIX = 0;
    public static final int SDK_RAW = 1;
    public static final int SDK_AMAP = 2;

    private Context context;
    private final int sdk;
    private final boolean mixLocationLog;
    private final int rawTimeoutSec;
    private final boolean amapGpsFirst;
    private final boolean once;
    private final boolean assistGpsFirst;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private AmapLocationClient amapClient;
    private AssistLocationCallback callback;

    /**
     * The fix each source delivered in the current round; a null value means that source gave
     * none.
     */
    private Location rawFix;
    private AMapLocation amapFix;
    /**
     * Set when a source has answered, failed, timed out or is not used by the chosen sdk;
     * finishIfDone waits for both.
     */
    private boolean rawDone;
    private boolean amapDone;
    /**
     * Stops a round from reporting twice. In continuous mode it also sends later raw fixes
     * straight to report.
     */
    private boolean reported;
    /**
     * True when rawFix came from lastKnown after a timeout and not from a live update.
     */
    private boolean rawCached;

    private final LocationListener rawListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // After the round has reported, continuous mode passes each new raw fix straight to
            // the callback and leaves the round's fields alone.
            if (reported && !once) {
                report(location, true);
                return;
            }
            rawFix = location;
            // A live fix clears rawCached, so finishIfDone prefers it over an AMap fix. Removing
            // the timeout keeps it from replacing this fix with a last-known one.
            rawCached = false;
            rawDone = true;
            handler.removeCallbacks(rawTimeout);
            finishIfDone();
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
     * Runs when no live raw fix came in time. It falls back to the newest last-known fix, which
     * may be null, and marks it as cached so that an AMap fix wins over it.
     */
    private final Runnable rawTimeout = () -> {
        Logger.info(TAG, "原生定位超时");
        rawFix = lastKnown();
        rawCached = true;
        rawDone = true;
        finishIfDone();
    };

    public AssistLocationClient(Context context, int sdk, boolean mixLocationLog, int rawTimeoutSec,
                                boolean amapGpsFirst, boolean once, boolean assistGpsFirst) {
        this.context = context;
        this.sdk = sdk;
        this.mixLocationLog = mixLocationLog;
        this.rawTimeoutSec = rawTimeoutSec;
        this.amapGpsFirst = amapGpsFirst;
        this.once = once;
        this.assistGpsFirst = assistGpsFirst;
        // locationManager may be null; begin and lastKnown then treat raw as done with no fix.
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setCallback(AssistLocationCallback callback) {
        this.callback = callback;
    }

    public void setLocationCallback(AssistLocationCallback callback) {
        this.callback = callback;
    }

    public void removeLocationCallback() {
        this.callback = null;
    }

    public void start() {
        requestLocation();
    }

    public void requestLocation() {
        // Posting keeps begin on the same thread as the listeners and the timeout.
        handler.post(this::begin);
    }

    @SuppressLint("MissingPermission")
    private void begin() {
        if (context == null) {
            return;
        }
        // A round that has its AMap fix but still waits on raw ends now, with what it has.
        if (!reported && amapDone && !rawDone) {
            rawTimeout.run();
        }
        // Ends the previous round's raw updates, timeout and AMap request before the fields are
        // cleared.
        pauseLocation();
        rawFix = null;
        amapFix = null;
        rawCached = false;
        reported = false;
        // A source the sdk does not use counts as done from the start. With SDK_RAW, amapDone is
        // true and only raw is awaited. Any value other than 1 or 2 waits on both sources, as mix
        // does.
        rawDone = sdk == SDK_AMAP;
        amapDone = sdk == SDK_RAW;
        if (!rawDone) {
            if (!hasPermission() || locationManager == null) {
                // Without permission or a manager, raw ends with no fix, so the round waits only
                // on AMap.
                rawDone = true;
            } else {
                String first = assistGpsFirst ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                String second = assistGpsFirst ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
                boolean any = false;
                // Both enabled providers are registered, with a 1000 ms interval and no minimum
                // distance. The first fix from either ends the raw wait.
                for (String provider : new String[]{first, second}) {
                    if (locationManager.isProviderEnabled(provider)) {
                        locationManager.requestLocationUpdates(provider, 1000L, 0f, rawListener, Looper.getMainLooper());
                        any = true;
                    }
                }
                if (any) {
                    // The timeout is at least one second: rawTimeoutSec 0 gives 1000 ms and 15
                    // gives 15000 ms.
                    handler.postDelayed(rawTimeout, Math.max(1, rawTimeoutSec) * 1000L);
                } else {
                    // With no provider enabled, no timeout is posted and raw is done at once.
                    rawDone = true;
                }
            }
        }
        if (!amapDone) {
            if (amapClient == null) {
                amapClient = new AmapLocationClient(context, true, amapGpsFirst);
            }
            amapClient.setLocationListener((result, location) -> {
                // A failed AMap result still marks AMap as done, with no fix.
                amapFix = result.isSuccess() ? location : null;
                amapDone = true;
                finishIfDone();
            });
            amapClient.startLocation();
        }
        // Covers rounds where both flags are already set, for example SDK_RAW without permission,
        // which then reports the error at once.
        finishIfDone();
    }

    private void finishIfDone() {
        if (reported || !rawDone || !amapDone) {
            return;
        }
        reported = true;
        // AMap-only or single-shot rounds stop raw updates here. Otherwise the raw listener stays
        // on and keeps reporting through its first branch.
        if (once || sdk == SDK_AMAP) {
            stopRaw();
        }
        // Runs before the choice below, so a cached raw fix is still logged together with the AMap
        // fix.
        if (mixLocationLog && rawFix != null && amapFix != null && callback != null) {
            callback.needUploadDoubleLog(amapFix, rawFix);
        }
        // Order of preference: a live raw fix, then AMap, then a cached raw fix, then an error.
        // Example: after a timeout gives a cached fix and AMap succeeds, the AMap fix is reported
        // with fromRaw false.
        if (rawCached && amapFix != null) {
            rawFix = null;
        }
        if (rawFix != null) {
            report(rawFix, true);
        } else if (amapFix != null) {
            report(amapFix, false);
        } else if (callback != null) {
            callback.UpdateLocationError(hasPermission() ? "辅助定位未获取到位置" : "没有位置权限无法定位");
        }
    }

    private void report(Location location, boolean fromRaw) {
        // Location.isMock exists from API 31; older devices use isFromMockProvider.
        boolean mock = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? location.isMock() : location.isFromMockProvider();
        if (callback != null) {
            callback.UpdateLocation(location, fromRaw, mock);
        }
    }

    @SuppressLint("MissingPermission")
    private Location lastKnown() {
        if (!hasPermission() || locationManager == null) {
            return null;
        }
        Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location net = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (gps == null) {
            return net;
        }
        if (net == null) {
            return gps;
        }
        // Picks the newer of the two last-known fixes by getTime; a tie goes to GPS.
        return gps.getTime() >= net.getTime() ? gps : net;
    }

    private boolean hasPermission() {
        // Either fine or coarse permission is enough. After release, context is null and this
        // returns false.
        return context != null && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    private void stopRaw() {
        handler.removeCallbacks(rawTimeout);
        if (locationManager != null) {
            locationManager.removeUpdates(rawListener);
        }
    }

    public void pauseLocation() {
        // Stops both sources but leaves the round's flags as they are; a later requestLocation
        // ends that round through begin's first check.
        stopRaw();
        if (amapClient != null) {
            amapClient.stopLocation();
        }
    }

    public void stop() {
        pauseLocation();
    }

    public void stopLocation() {
        pauseLocation();
    }

    public void release() {
        pauseLocation();
        if (amapClient != null) {
            amapClient.destroy();
            amapClient = null;
        }
        callback = null;
        // With context null, later begin calls return at once.
        context = null;
    }

    public void destroy() {
        release();
    }
}
