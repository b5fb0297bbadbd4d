package assistlistener;

import android.location.Location;

import com.amap.api.location.AMapLocation;

public interface AssistLocationCallback {
    /**
     * Both an AMap fix and a raw fix were taken in one run (mixed SDK with the log switch on).
     */
    void needUploadDoubleLog(AMapLocation aMapLocation, Location location);

    void UpdateLocation(Location location, boolean isFromRaw, boolean isMock);

    void UpdateLocationError(String errorMsg);
}
