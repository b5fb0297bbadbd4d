/*
 * Reads the battery percentage from the sticky battery-changed broadcast and stores it in
 * preferences under "REMAIN_POWER" each time saveBatteryLevel is called.
 */
package app.location;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import logging.Logger;

public class BatteryModel {
    private Context context;

    public BatteryModel(Context context) {
        this.context = context;
    }

    /**
     * 读手机电量
     * @return 返回0-100
     */
    private int readBatteryLevel() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver returns the last sticky battery intent without subscribing
        // to later broadcasts.
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        // Integer division scales to a percentage: level 45 on scale 50 gives 90. Missing extras
        // default to level 0 and scale 100.
        return level * 100 / scale;
    }

    /**
     * 存储电量
     */
    public void saveBatteryLevel() {
        int level = readBatteryLevel();
        Logger.info("BatteryModel","电量剩余" + level);
        SpUtils.putInt("REMAIN_POWER", level); // 保存电量
    }
}
