/*
 * Wraps an AssistLocationClient built from preference values and passes its callbacks on to one
 * AssistLocationListener, marking every result as assisted. start records a timestamp and then
 * starts the client. The update callback compares each fix's time with that timestamp to decide
 * whether the fix arrived after the start. stop halts the client, while release drops both the
 * client and the context; after release, start and stop only log. The listener is read only when a
 * callback fires, so it can be set or replaced after construction.
 */
package app.location;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import assistlocation.AssistLocationClient;
import assistlistener.AssistLocationCallback;
import logging.Logger;

public class AssistLocationModel {
   private AssistLocationClient client;
   private Context context;
   private String tag;
   private long startTime;
   private AssistLocationListener listener;
   private AssistLocationCallback locationCallback;

   public AssistLocationModel(Context context, String tag) {
      this.context = context;
      this.tag = tag;
      // The callback is built before the client so that it can be attached by setCallback as soon
      // as the client exists.
      this.locationCallback = new AssistLocationCallback() {
         @Override
         public void needUploadDoubleLog(AMapLocation aMapLocation, Location location) {

         }

         @Override
         public void UpdateLocation(Location location, boolean isFromRaw, boolean isMock) {
            if (listener != null) {
               Logger.info("AssistLocationModel","高德辅助定位成功，是否mock:" + isMock);
               // fromMe is true only for a non-null fix whose time is at or after startTime: with
               // start at 1000 ms, a fix stamped 1000 gives true and one stamped 990 gives false.
               // The source is "RAW" when isFromRaw is set and "AMAP" otherwise.
               listener.onLocationUpdate(location, location != null && location.getTime() - startTime >= 0, isFromRaw ? "RAW" : "AMAP", true,isMock);
            }
         }

         @Override
         public void UpdateLocationError(String errorMsg) {
            Logger.info("AssistLocationModel",errorMsg);
            if (listener != null) {
               // Errors carry an empty source, isAssist true and isMock false, whatever the client
               // reports.
               listener.onLocationError(errorMsg, "", true, false);
            }
         }

      };
      // Only the timeout key has an explicit fallback, 3, when unset; the other keys use SpUtils's
      // own defaults.
      this.client = new AssistLocationClient(context, SpUtils.getInt("INITIATIVE_SDK")
              , SpUtils.getBoolean("INITIATIVE_LOCATIN_LOG")
              , SpUtils.getInt("INITIATIVE_ORIGINAL_CONFIG_TIME_OUT", 3)
              , SpUtils.getBoolean("INITIATIVE_AMAP_CONFIG_GPS_FIRST")
              , true, SpUtils.getBoolean("ASSIST_LOCATION_GPS_FIRST"));
      this.client.setCallback(locationCallback);
   }

   public void stop() {
      if (client != null)
         client.stop();
      Logger.info("AssistLocationModel", "关闭定位");
   }

   public void release() {
      if (client != null) {
         client.release();
         client = null;
      }
      context = null;
   }

   public void start() {
      startTime = System.currentTimeMillis();
      if (client != null)
         client.start();
      Logger.info("AssistLocationModel", "开始定位");

   }

   public void setListener(AssistLocationListener listener) {
      this.listener = listener;
   }

   public interface AssistLocationListener {
      void onLocationUpdate(Location location, boolean fromMe, String from, boolean isAssist, boolean isMock);

      void onLocationError(String msg, String from, boolean isAssist, boolean isMock);
   }
}
