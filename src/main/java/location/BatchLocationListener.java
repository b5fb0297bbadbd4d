/*
 * Declares a callback that receives a location, a presence flag, a list, an array and one more
 * location together, or an error message.
 */
package location;

import android.location.Location;

import java.util.List;

public interface BatchLocationListener {
    void onLocationsUpdated(Location location, boolean hasLocation, List<Location> locations, 
                          Location[] locationArray, Location extraLocation);
    
    void UpdateLocationError(String error);
}
