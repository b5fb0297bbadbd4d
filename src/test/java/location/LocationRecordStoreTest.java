/*
 * Checks how LocationRecordStore writes location data into LitePal under Robolectric. A GPS fix
 * must become one GPSRecord plus one matching GPSRecordCheck row that is still awaiting upload. A
 * Bluetooth tag's distance must be rounded to two places even under a locale with decimal commas.
 * A failed fix must keep only its error code and text on the check row.
 */
package location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.location.Location;
import android.location.LocationManager;



import com.gardevik.unifyface.mysql.sqlmodel.BluetoothScanRecord;
import com.gardevik.unifyface.mysql.sqlmodel.GPSRecord;
import com.gardevik.unifyface.mysql.sqlmodel.GPSRecordCheck;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

import ble.BleDevice;

@RunWith(RobolectricTestRunner.class)
public class LocationRecordStoreTest {
    @Before
    public void setUp() {
        // The first test expects exactly 1 GPS record after one save, so each test relies on the
        // database starting with no rows.
        LitePal.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void gpsFixIsStoredWithItsPendingCheckRow() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(12f);
        fix.setTime(1_700_000_000_000L);

        LocationRecordStore.saveGpsRecord(0, fix, "W1", null, false, "native", false, false,
                false, null, null, null);

        assertEquals(1, LocationRecordStore.countGpsRecords());
        GPSRecord last = LocationRecordStore.findLastGpsRecord();
        assertNotNull(last);
        assertEquals("W1", last.getWorkerId());
        assertEquals(31.2304, last.getLatitude(), 1e-9);
        assertEquals("GPS", last.getLocationType());

        // The check row is found by the upload-state text the store writes for rows not yet sent.
        // Exactly one must exist, and it must carry the same longitude and time as the GPSRecord.
        List<GPSRecordCheck> checks = LitePal.where("uploadState = ?", "未上传").find(GPSRecordCheck.class);
        assertEquals(1, checks.size());
        assertEquals(121.4737, checks.get(0).getLongitude(), 1e-9);
        assertEquals(last.getTime(), checks.get(0).getTime());
    }

    @Test
    public void tagDistanceIsStoredWhereTheLocaleWritesDecimalCommas() {
        Locale before = Locale.getDefault();
        // Under this default, locale-aware number formatting writes 3,14 rather than 3.14. The
        // saved distance 3.14159 must still be read back as 3.14.
        Locale.setDefault(Locale.GERMANY);
        try {
            BleDevice tag = new BleDevice();
            tag.setIdentifier("T1");
            tag.setDistance(3.14159);
            LocationRecordStore.saveBluetoothRecord(0, tag, "W1", null);
        } finally {
            // Restores the locale even when saving throws, so later tests do not run under German
            // formatting.
            Locale.setDefault(before);
        }
        assertEquals(3.14, LitePal.findLast(BluetoothScanRecord.class).getDistance(), 1e-9);
    }

    @Test
    public void failedFixKeepsOnlyTheError() {
        LocationRecordStore.saveGpsRecord(3, null, "W1", "定位超时", false, "native", false, false,
                false, null, null, null);

        GPSRecordCheck check = LitePal.findLast(GPSRecordCheck.class);
        assertEquals(3, check.getErrorCode());
        assertEquals("定位超时", check.getErrorInfo());
        // With a null Location the coordinates keep their default of 0.0.
        assertEquals(0.0, check.getLatitude(), 0.0);
    }
}
