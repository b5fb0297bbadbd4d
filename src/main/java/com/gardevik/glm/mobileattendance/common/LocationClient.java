/*
 * Wraps an AMap location client for continuous high-accuracy positioning. startLocation tears down
 * any client left from an earlier call, builds a new one on the application context, attaches the
 * caller's listener and starts a request every 20 seconds. stopLocation stops, destroys and
 * unhooks the current client. Exceptions in startLocation are printed and not rethrown, so a
 * failed start gives the caller neither updates nor an error. A package-visible listener is also
 * provided that logs each field of a successful fix, or the error code and info.
 */
package com.gardevik.glm.mobileattendance.common;

import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.gardevik.glm.mobileattendance.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationClient {

    private AMapLocationClient mLocationClient;
    private AMapLocationListener mListener;

    public void startLocation(AMapLocationListener listener) {
        try {
            // Stopping first means that calling startLocation again replaces the running client
            // instead of adding a second update stream.
            stopLocation();
            mListener = listener;
            mLocationClient = new AMapLocationClient(AppUtils.getApp());
            //初始化AMapLocationClientOption对象
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mLocationClient.setLocationListener(mListener);


            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // The interval is in milliseconds, so 20000 gives a fix request every 20 seconds.
            mLocationOption.setInterval(20000);
            mLocationClient.setLocationOption(mLocationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为1000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mLocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            // The order is: stop requests, release the client, then remove the listener that
            // startLocation registered.
            mLocationClient.onDestroy();
            mLocationClient.unRegisterLocationListener(mListener);
        }
    }


    /**
     * 声明定位回调监听器
     * //此处已进行异常捕获，防止在个别机型出现机型异常问题
     */
    AMapLocationListener aMapLocationListener = aMapLocation -> {
        // A null location is ignored without logging anything.
        if (aMapLocation != null) {
            try {
                // Only error code 0 counts as a fix. Any other code goes to the error log with its
                // info.
                if (aMapLocation.getErrorCode() == 0) {
                    //可在其中解析aMapLocation获取相应内容。
                    Log.i("定位类型", aMapLocation.getLocationType() + "");
                    Log.i("获取纬度", aMapLocation.getLatitude() + "");
                    Log.i("获取经度", aMapLocation.getLongitude() + "");
                    Log.i("获取精度信息", aMapLocation.getAccuracy() + "");
                    Log.i("地址", aMapLocation.getAddress());
                    Log.i("国家信息", aMapLocation.getCountry());
                    Log.i("省信息", aMapLocation.getProvince());
                    Log.i("城市信息", aMapLocation.getCity());
                    Log.i("城区信息", aMapLocation.getDistrict());
                    Log.i("街道信息", aMapLocation.getStreet());
                    Log.i("街道门牌号信息", aMapLocation.getStreetNum());
                    Log.i("城市编码", aMapLocation.getCityCode());
                    Log.i("地区编码", aMapLocation.getAdCode());
                    Log.i("获取当前定位点的AOI信息", aMapLocation.getAoiName());
                    Log.i("获取当前室内定位的建筑物Id", aMapLocation.getBuildingId());
                    Log.i("获取当前室内定位的楼层", aMapLocation.getFloor());
                    Log.i("获取GPS的当前状态", aMapLocation.getGpsAccuracyStatus() + "");
                    //获取定位时间
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(aMapLocation.getTime());
                    Log.i("获取定位时间", df.format(date));
                } else {
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
}
