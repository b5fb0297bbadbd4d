/*
 * Passes CloudLocator batch results on to one CloudLocationListener unchanged: one network
 * location, a list of GPS fixes, an array of AMap locations and a best GPS fix, all marked
 * non-assisted with the source "RAW". start calls locate, stop calls the locator's release, and
 * release calls destroy and drops the locator and the context. After release, start and stop only
 * log.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import logging.Logger;

import java.util.List;

public class LocationModelWithCloudComputing {
   private location.CloudLocator cloudClient;
   private Context context;
   private String tag;
   private CloudLocationListener listener;
   private location.BatchLocationListener cloudCallback;

   public LocationModelWithCloudComputing(Context context, String tag) {
      this.context = context;
      this.tag = tag;

      cloudCallback = new location.BatchLocationListener() {
         @Override
         public void onLocationsUpdated(Location networkLocation, boolean isMock, List<Location> gpsLocations, Location[] amapLocations, Location bestGps) {
            if (listener != null) {
               boolean isRealMock = false;
               // On API S and above the network location is read here for its mock flag; below S
               // the flag passed on is false.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                  isRealMock = networkLocation.isMock();
               }
               // 传递所有批量数据
               listener.onLocationUpdate(networkLocation, isMock, "RAW", false, isRealMock,
                       gpsLocations, amapLocations, bestGps);
            }
         }

         @Override
         public void UpdateLocationError(String errorMsg) {
            if (listener != null) {
               // Errors carry an empty source, isAssist false and isMock false.
               listener.onLocationError(errorMsg, "", false, false);
            }
         }
      };

      this.cloudClient = new location.CloudLocator(context);
      this.cloudClient.setCallback(cloudCallback);
   }

   public void stop() {
      // stop releases the locator but keeps the reference, so a later start can call locate again;
      // only release destroys it and sets it to null.
      if (cloudClient != null)
         cloudClient.release();
      Logger.info("LocationModelWithCloudComputing", "关闭定位");
   }

   public void release() {
      if (cloudClient != null) {
         cloudClient.destroy(); // release 资源并置空对象
         cloudClient = null;
      }
      context = null;
   }

   public void start() {
      if (cloudClient != null)
         cloudClient.locate();
      Logger.info("LocationModelWithCloudComputing", "开始定位");
   }

   public void setListener(CloudLocationListener listener) {
      this.listener = listener;
   }

   public interface CloudLocationListener {
      // 批量定位回调方法
      void onLocationUpdate(Location networkLocation, boolean isInitial, String from, boolean isAssist, boolean isMock,
                            List<Location> gpsLocations, Location[] amapLocations, Location bestGps);

      void onLocationError(String msg, String from, boolean isAssist, boolean isMock);
   }
}
