/*
 * Passes LocationHelper results on to one LocationUpdateListener, marking each as non-assisted
 * with the source "RAW". start asks the helper for a location and stop halts it. release frees the
 * helper and drops both it and the context, after which start and stop only log.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import logging.Logger;

public class LocationModel {
   private location.LocationHelper client;
   private Context context;
   private String tag;
   private LocationUpdateListener listener;
   private location.LocationListener2 locationCallback;

   public LocationModel(Context context, String tag) {
      this.context = context;
      this.tag = tag;
      locationCallback = new location.LocationListener2() {

         @Override
         public void UpdateLocation(Location location, boolean isFresh) {
            if (listener != null) {
               boolean isRealMock = false;
               // Location.isMock exists only from API S, so on older devices the mock flag passed
               // on is always false.
               if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                  isRealMock = location.isMock();
               }
               // The helper's freshness flag goes in the fromMe slot, and the platform flag goes
               // last.
               listener.onLocationUpdate(location, isFresh, "RAW", false, isRealMock);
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
      // The callback is built first so that it can be attached as soon as the helper exists.
      this.client = new location.LocationHelper(context);
      this.client.setCallback(locationCallback);
   }

   public void stop() {
      if (client != null)
         client.stop();
      Logger.info("LocationModel", "关闭定位");
   }

   public void release() {
      if (client != null) {
         client.release();
         client = null;
      }
      context = null;
   }

   public void start() {
      if (client != null)
         client.requestLocation();
      Logger.info("LocationModel", "开始定位");
   }

   public void setListener(LocationUpdateListener listener) {
      this.listener = listener;
   }

   public interface LocationUpdateListener {
      void onLocationUpdate(Location location, boolean fromMe, String from, boolean isAssist, boolean isMock);

      void onLocationError(String msg, String from, boolean isAssist, boolean isMock);
   }
}
