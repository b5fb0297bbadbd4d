/*
 * Declares a callback that receives one location with a boolean flag, or an error message.
 */
package location;

import android.location.Location;

public interface LocationListener2 {

    void UpdateLocation(Location location, boolean isFresh);

    void UpdateLocationError(String error);
}
