/*
 * Receives each result with its raw AMap fix, which may be null.
 */
package amap;

import com.amap.api.location.AMapLocation;

public interface LocationResultListener {
    void handleLocationResult(LocationResult<LocationInfo> result, AMapLocation location);
}
