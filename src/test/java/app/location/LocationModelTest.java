/*
 * Checks that a LocationModel stopped and started again still reports a fix. Robolectric supplies
 * the permission, an enabled GPS provider and a simulated GPS location.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import config.LocationConfig;

@RunWith(RobolectricTestRunner.class)
public class LocationModelTest {

    @Test
    public void startAfterStopStillLocates() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A simulated GPS fix, so the model can report one without a device.
        shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        LocationConfig.TIMEOUT_SECONDS = 1;
        // Updates add the provider name and errors add the message, in arrival order, so one list
        // shows what each start produced.
        List<String> results = new ArrayList<>();
        LocationModel model = new LocationModel(app, "test");
        model.setListener(new LocationModel.LocationUpdateListener() {
            @Override
            public void onLocationUpdate(Location location, boolean fromMe, String from, boolean isAssist, boolean isMock) {
                results.add(location.getProvider());
            }

            @Override
            public void onLocationError(String msg, String from, boolean isAssist, boolean isMock) {
                results.add(msg);
            }
        });
        model.start();
        model.stop();
        model.start();
        // Exactly two reports across the two starts, and the one after the restart is a GPS
        // location, not an error message.
        assertEquals(2, results.size());
        assertEquals(LocationManager.GPS_PROVIDER, results.get(1));
    }
}
