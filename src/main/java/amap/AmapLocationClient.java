/*
 * Wraps an AMap location client set to high-accuracy mode and turns each fix or failure it reports
 * into a LocationResult, with a LocationInfo on success or an error message on failure. The
 * constructor builds and configures the client. The set methods install the single receiver,
 * startLocation and stopLocation drive the client, and destroy releases it. Once destroy has run,
 * start and stop do nothing, because the client field is null.
 */
package amap;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import logging.Logger;

/**
 * One AMap fix per startLocation(), reported as a LocationResult of LocationInfo together with the
 * AMapLocation itself.
 */
public class AmapLocationClient {
    private static final String TAG = "AmapLocationClient";
    private AMapLocationClient client;
    private LocationResultListener listener;
    /**
     * An error code of 0 counts as success and copies latitude, longitude, accuracy, time and
     * address into a LocationInfo. A null location or any other code gives a failed result. Its
     * message is the SDK's error info, or a fixed text when the location is null.
     */
    private final AMapLocationListener amapListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            LocationResult<LocationInfo> result = new LocationResult<>();
            if (location != null && location.getErrorCode() == 0) {
                LocationInfo info = new LocationInfo();
                info.setLatitude(location.getLatitude());
                info.setLongitude(location.getLongitude());
                info.setAccuracy(location.getAccuracy());
                info.setTime(location.getTime());
                info.setAddress(location.getAddress());
                result.setSuccess(true);
                result.setData(info);
            } else {
                result.setSuccess(false);
                result.setMessage(location == null ? "高德定位失败" : location.getErrorInfo());
                Logger.warn(TAG, "高德定位失败:" + result.getMessage());
            }
            // The listener is read on each callback, so setting or clearing it takes effect on the
            // next fix. The raw AMapLocation, possibly null, is passed along with the result.
            if (listener != null) {
                listener.handleLocationResult(result, location);
            }
        }
    };

    /**
     * @param onceLocation true for a single fix (the service), false for continuous fixes (the H5 shell)
     * @param gpsFirst     ask GPS before the network provider
     */
    public AmapLocationClient(Context context, boolean onceLocation, boolean gpsFirst) {
        // The option is applied before the listener is attached, and no fix is requested until
        // startLocation.
        client = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(onceLocation);
        option.setGpsFirst(gpsFirst);
        client.setLocationOption(option);
        client.setLocationListener(amapListener);
    }

    public void setLocationListener(LocationResultListener listener) {
        this.listener = listener;
    }

    public void setListener(LocationResultListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (client != null) {
            client.startLocation();
        }
    }

    public void stopLocation() {
        if (client != null) {
            client.stopLocation();
        }
    }

    /**
     * Nulling the client makes later start, stop and destroy calls do nothing. Clearing the
     * listener keeps a late callback from reaching the old receiver.
     */
    public void destroy() {
        if (client != null) {
            client.onDestroy();
            client = null;
        }
        listener = null;
    }
}
