/*
 * Turns Android Location objects into compact JSON text with fastjson. Each fix becomes an ordered
 * object holding position, accuracy, motion, provider, time, the mock flag and, when set, the
 * chosen extra. Lists and arrays become JSON arrays of those objects.
 */
package location;

import android.location.Location;
import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Location fixes as the JSON text the records keep (cloudComputing*Data) and the upload-state screen
 * reads back: one object per fix, an array for several; null for none.
 */
public final class LocationDataFormatter {
    private LocationDataFormatter() {
    }

    public static String formatLocation(Location location) {
        return location == null ? null : toJson(location).toJSONString();
    }

    public static String formatLocationList(List<Location> locations) {
        if (locations == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (Location location : locations) {
            // Null entries are skipped, so an empty or all-null list gives "[]".
            if (location != null) {
                array.add(toJson(location));
            }
        }
        return array.toJSONString();
    }

    public static String formatLocationArray(Location[] locations) {
        // Arrays.asList reuses the list path, including its skipping of null elements.
        return locations == null ? null : formatLocationList(java.util.Arrays.asList(locations));
    }

    private static JSONObject toJson(Location location) {
        // The true argument makes fastjson keep insertion order, so the keys come out in the order
        // they are put below.
        JSONObject json = new JSONObject(true);
        json.put("latitude", location.getLatitude());
        json.put("longitude", location.getLongitude());
        json.put("accuracy", location.getAccuracy());
        json.put("altitude", location.getAltitude());
        json.put("bearing", location.getBearing());
        json.put("speed", location.getSpeed());
        json.put("provider", location.getProvider());
        json.put("time", location.getTime());
        json.put("mock", location.isFromMockProvider());
        Bundle extras = location.getExtras();
        // The chosen flag is written only when the extras carry it, so a missing flag is different
        // from false.
        if (extras != null && extras.containsKey("chosen")) {
            json.put("chosen", extras.getBoolean("chosen"));
        }
        return json;
    }
}
