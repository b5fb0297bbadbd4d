// Stand-in for the AMap location SDK's AMapLocationListener (closed source, not served here).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
