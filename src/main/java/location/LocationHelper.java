/*
 * Gets one device location per request by blocking the calling thread until an accurate enough fix
 * arrives or a timeout passes, then falling back to the providers' last known locations.
 * requestLocation resets the request state and calls fetchLocation, which checks permission and
 * enabled providers, arms a CountDownLatch and posts message 1 to a private HandlerThread, where
 * LocationHandler registers the GPS and network listeners. Both listeners feed onNewLocation,
 * which keeps the best fix so far and releases the latch on a good one. The chosen location is
 * passed through CoordinateConverter and sent to the LocationListener2 callback; otherwise error
 * text is sent. release ends the handler thread.
 */
package location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import config.LocationConfig;
import logging.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 位置信息获取.
 */
public class LocationHelper {

    private Context context;

    /**
     * Best fix seen in the current request; cleared before listeners start, written under the
     * object lock by onNewLocation and read by fetchLocation after the wait.
     */
    private Location lastLocation;
    /**
     * Latch of count 1 for the current request; onNewLocation counts it down on a good fix, so the
     * blocked caller wakes before the timeout.
     */
    private CountDownLatch latch;
    /**
     * Wall-clock start of the request in milliseconds; fixes timestamped earlier than this count
     * as not fresh and never end the wait early.
     */
    private long startTime;

    /**
     * gps定位监听
     */
    private GpsListener gpsListener = new GpsListener();

    /**
     * 网络定位监听
     */
    private NetworkListener networkListener = new NetworkListener();

    private String errorMessage;
    private LocationManager locationManager;
    private LocationListener2 callback;
    /**
     * Whether the delivered location is timestamped at or after startTime; recomputed for each
     * successful request.
     */
    private boolean fresh = true;
    /**
     * Gate for onNewLocation: set before a request starts and cleared on a good fix, after the
     * wait, or on an exception, so late listener callbacks change nothing.
     */
    private boolean listening = false;
    /**
     * Runs on the HandlerThread made in the constructor; fetchLocation posts to it and release
     * quits its looper and sets it to null.
     */
    LocationHandler handler;
    /**
     * Written by fetchLocation before message 1 is sent and read by LocationHandler to decide
     * which providers to register.
     */
    boolean gpsEnabled, networkEnabled;
    private static final String LOG_TAG = "LocationUtilsNewForServiceAccuracy";


    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public LocationHelper(Context context) {
        this.context = context;
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        // Each instance starts its own thread; listeners registered from it get their callbacks on
        // its looper, away from the thread blocked in fetchLocation.
        HandlerThread localHandlerThread = new HandlerThread("LocationUtilsHanler");
        localHandlerThread.start();
        this.handler = new LocationHandler(localHandlerThread.getLooper());
    }

    /**
     * 对定位的监听到位置信息进行处理
     */
    private synchronized void onNewLocation(Location newLocation) {
        // Ignores callbacks outside an active request and null locations; the method is
        // synchronized, so the GPS and network listeners cannot interleave here.
        if (listening&&newLocation!=null) {
            // A fix is good when its accuracy radius is within the configured threshold and its
            // timestamp is not before startTime, so a precise but cached fix still does not end
            // the wait.
            if ((newLocation.getAccuracy() <=LocationConfig.ACCURACY_THRESHOLD)
                    && (newLocation.getTime()-startTime)>=0) {
                // The fix is stored and the wait released only while a latch exists; once
                // released, listening turns false and later fixes are dropped.
                if (latch != null) {
                    lastLocation = newLocation;
                    latch.countDown();
                    listening=false;
                }
                Logger.info(LOG_TAG, "位置满足直接返回");
            }else {
                Logger.info(LOG_TAG, "位置不是最佳");
                // Otherwise keeps the more accurate of the held and new fix: with 80 m held, a 30
                // m fix replaces it and a 120 m fix is ignored. On timeout this best fix is
                // returned even if it failed the threshold.
                if (lastLocation!=null) {
                        if (newLocation.getAccuracy() < lastLocation.getAccuracy()) {
                            //新定位到的位置精度高直接赋值
                            lastLocation = newLocation;
                            Logger.info(LOG_TAG, "精度提高了，先赋值");
                        }
                }else {
                    // The first fix of a request is always kept, so a timeout still returns
                    // something when any fix arrived.
                    lastLocation = newLocation;
                }
            }
        }
    }

    /**
     * 获取位置信息
     *
     * @return Location
     */
    private Location fetchLocation(LocationManager manager) {
        // Returns the converted location, or null with errorMessage set; the do-while(false) lets
        // each failed check break straight to the single return.
        Location location = null;
        do {
            if (this.context == null) {
                errorMessage = "没有位置权限无法定位";
                break;
            }
            // From Android 6.0 either fine or coarse permission is enough; with neither, no
            // listeners are registered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != 0 && ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != 0) {
                    errorMessage = "没有位置权限无法定位";
                    return location;
                }
            }
            if (manager == null) {
                location = null;
                errorMessage = "locationManager 为空无法定位";
                break;
            }
            // Cleared before the new latch is armed so a fix from an earlier request cannot be
            // returned for this one.
            this.lastLocation = null;
            this.gpsEnabled = manager.isProviderEnabled("gps");
            this.networkEnabled = manager.isProviderEnabled("network");
            if (!this.gpsEnabled && !this.networkEnabled) {
                errorMessage = "gps和网络定位服务均不可用";
                location = null;
                break;
            }

            // The local reference is awaited, so the wait always uses this request's latch even if
            // the field is later replaced or cleared.
            CountDownLatch currentLatch = new CountDownLatch(1);
            latch = currentLatch;
            if (handler != null) {
                // Dropping any pending message 1 first leaves at most one pending registration
                // request.
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            } else {
                errorMessage = "locationUtilsHandler 为空不可用";
            }
            try {
                // Waits up to the configured timeout; await's boolean result is not used, so a
                // timeout and an early release both go on to read lastLocation.
                currentLatch.await(LocationConfig.TIMEOUT_SECONDS, TimeUnit.SECONDS);
                // Reads the result and closes the gate under the same lock as onNewLocation, so a
                // fix cannot land between the read and the reset.
                synchronized (this) {
                    location = lastLocation;
                    listening = false;
                }
                // Listeners are removed only for providers found enabled at the start of this
                // request.
                if (gpsEnabled) {
                    manager.removeUpdates(gpsListener);
                }
                if (networkEnabled) {
                    manager.removeUpdates(networkListener);
                }
                Logger.info(LOG_TAG, "获取到实时位置结束");
            } catch (Exception e) {
                // Restores the interrupt flag, then stop removes both listeners and clears queued
                // handler messages before the error is reported.
                if (e instanceof InterruptedException) Thread.currentThread().interrupt();
                synchronized (this) {
                    listening = false;
                }
                stop();
                errorMessage = "获取实时位置异常," + e.getMessage();
                Logger.debug(LOG_TAG, "获取实时位置异常," + e.getMessage());
                location = null;
                break;
            }
            // Reached only when no fix arrived at all; the last known GPS and network locations
            // are then tried as a fallback.
            if (location == null) {
                errorMessage = "超时未获取到实时位置";
                Location lastLocationByGps = null;
                Location lastLocationByNet = null;
                if (gpsEnabled) {
                    lastLocationByGps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    Logger.info(LOG_TAG, "gps缓存位置获取");
                }
                if (networkEnabled) {
                    lastLocationByNet = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    Logger.info(LOG_TAG, "network缓存位置获取");
                }
                if (lastLocationByGps == null && lastLocationByNet == null) {
                    location = null;
                    errorMessage = "超时未获取到实时位置,且缓存位置为空";
                } else if (lastLocationByGps == null) {
                    if (lastLocationByNet != null) {
                        Logger.info(LOG_TAG, "使用缓存network位置");
                        location = lastLocationByNet;
                    }
                } else if (lastLocationByNet == null) {
                    Logger.info(LOG_TAG, "使用缓存gps位置");
                    location = lastLocationByGps;
                } else {
                    // With both cached, the newer timestamp wins and a tie goes to GPS: GPS at
                    // 1000 ms and network at 1500 ms selects network.
                    if (lastLocationByGps.getTime() >= lastLocationByNet.getTime()) {
                        Logger.info(LOG_TAG, "使用缓存gps位置,时间新");
                        location = lastLocationByGps;
                    } else {
                        Logger.info(LOG_TAG, "使用缓存network位置,时间新");
                        location = lastLocationByNet;
                    }
                }
            }

            if (location != null) {
                // convert takes longitude then latitude and returns them in the same order, index
                // 0 longitude and index 1 latitude; the Location is changed in place.
                double[] lngLat = CoordinateConverter.convert(location.getLongitude(), location.getLatitude());
                location.setLongitude(lngLat[0]);
                location.setLatitude(lngLat[1]);

                Logger.debug(LOG_TAG, "位置成功");
            } else {
                Logger.debug(LOG_TAG, "位置空");
            }

        } while (false);
        return location;
    }

    /**
     * 停止定位
     */
    public void stop() {
        // Returns without doing anything when there is no context or, from Android 6.0, neither
        // location permission is granted.
        if (context == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != 0 && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != 0)))
            return;
        if (locationManager!=null){
            try {
                locationManager.removeUpdates(gpsListener);
                locationManager.removeUpdates(networkListener);
            } catch (Exception ignored) {
            }
        }
        if (handler != null) {
            // Clears every message, so a registration message still queued will not add listeners
            // after stopping.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Ends the handler thread and drops the manager and context; a later requestLocation then
     * fails at the null-context check and reports an error through the callback.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
            handler = null;
        }
        if (locationManager!=null){
            try {
                locationManager.removeUpdates(gpsListener);
                locationManager.removeUpdates(networkListener);
            } catch (Exception ignored) {
            }
            locationManager = null;
        }
        if (latch!=null) latch=null;
        lastLocation = null;

        listening = false;
        errorMessage = null;
        context = null;
    }

    /**
     * 请求获取位置信息,并通过回调返回结果或错误信息
     */
    public void requestLocation() {
        // Opens the gate before fetchLocation starts the listeners, so their first fixes are
        // accepted.
        listening = true;
        fresh = false;
        startTime=System.currentTimeMillis();
        errorMessage= null;
        // Blocks the calling thread for up to the configured timeout.
        Location location = fetchLocation(locationManager);

        if (location != null) {
            if (callback != null) {
                // A fix from the live request is fresh; a cached fallback timestamped before
                // startTime is sent with fresh false.
                if (location.getTime()-startTime>=0) fresh = true;
                else fresh = false;
                callback.UpdateLocation(location, fresh);
            }
        } else {
            if (callback != null) {
                // Uses the specific errorMessage when one was set, else a generic failure message.
                if (!TextUtils.isEmpty(errorMessage)) callback.UpdateLocationError(errorMessage);
                else callback.UpdateLocationError("位置信息获取失败,请排查GPS或网络");
            }
        }
    }

    /**
     * gps定位监听
     */
    private class GpsListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            Logger.debug(LOG_TAG, "onLocationChanged!GPS");
            // Forwards every GPS fix to the shared synchronized handler.
            onNewLocation(location);
        }

        @Override
        public void onProviderDisabled(String s) {
            Logger.debug(LOG_TAG, "onProviderDisabled!" + s);
        }

        @Override
        public void onProviderEnabled(String s) {
            Logger.debug(LOG_TAG, "onProviderEnabled!" + s);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            Logger.debug(LOG_TAG, "onStatusChanged!");
        }
    }

    /**
     * 当网络定位之后回调的函数
     */
    private class NetworkListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            Logger.debug(LOG_TAG, "onLocationChanged!network");
            onNewLocation(location);
        }

        @Override
        public void onProviderDisabled(String s) {
            Logger.debug(LOG_TAG, "onProviderDisabled!" + s);
        }

        @Override
        public void onProviderEnabled(String s) {
            Logger.debug(LOG_TAG, "onProviderEnabled!" + s);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            Logger.debug(LOG_TAG, "onStatusChanged!");
        }
    }

    /**
     * With no callback set, requestLocation still fetches a location but reports nothing.
     */
    public void setCallback(LocationListener2 callback) {
        this.callback = callback;
    }

    /**
     * Handles only message 1, which registers the location listeners on this handler's thread.
     */
    class LocationHandler extends Handler {
        public LocationHandler(Looper looper) {
            super(looper);
        }

        @SuppressLint("MissingPermission")
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Checks permission again on the handler thread, as for fetchLocation: pre-Android
            // 6.0, or fine or coarse granted.
            if ((message.what == 1) && (context != null) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (ContextCompat.checkSelfPermission(
                    context, Manifest.permission.ACCESS_FINE_LOCATION) == 0 || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == 0))) {
                if (gpsEnabled) {
                    Logger.info(LOG_TAG, "gps位置获取");
                    if (locationManager != null) {
                        // Minimum time 0 and distance 0 ask for every update the provider produces
                        // until removeUpdates is called.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, gpsListener);
                        Logger.info(LOG_TAG, "gps位置开始监听");
                    }
                }
                if (networkEnabled) {
                    Logger.info(LOG_TAG, "network位置获取");
                    if (locationManager != null) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, networkListener);
                        Logger.info(LOG_TAG, "network位置开始监听");
                    }
                }

            }
        }
    }
}
