/*
 * Scans nearby Wi‑Fi access points and reports them through ScanCallback2 as WifiInfoModel
 * records. scanWifi first checks the context, the callback, the permissions, the WifiManager and
 * whether Wi‑Fi is on. In ACTIVE mode it then requests a new scan and waits for the system's
 * results broadcast; in any other mode it reads the cached results at once. Both paths end in
 * handleScanResults, which converts each ScanResult with buildWifiInfo, marks saved networks using
 * loadConfiguredBssids, and keeps one record per upper-case BSSID. The callback sees onStart, then
 * onResult calls, then onFinish, or onError in place of onFinish; a failed precondition calls
 * onError without onStart.
 */
package location;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

/**
 * Every member is static and no static state is kept; each active scan gets its own receiver and
 * its own pending flag.
 */
public class WifiScanUtils {
    
    /**
     * 扫描模式
     */
    public enum ScanMode {
        /**
         * When startScan returns false, no retry is made and no cached results are delivered; the
         * caller gets onStart followed by onError.
         */
        ACTIVE,   // 主动扫描（触发新扫描，有频率限制）
        /**
         * The results can be stale because no scan is requested; an empty cache ends in onFinish
         * with an empty list, not in onError.
         */
        PASSIVE   // 被动扫描（读取系统缓存）
    }

    /**
     * 扫描回调接口
     */
    public interface ScanCallback2 {
        /**
         * Called only after every check in scanWifi has passed; in active mode it comes after the
         * receiver is registered but before startScan.
         */
        void onStart();
        /**
         * Can be called more than once for the same BSSID when a later result for it differs in
         * level or frequency; results without a BSSID never reach this method.
         */
        void onResult(WifiInfoModel wifiInfoModel);
        /**
         * Receives the deduplicated records, one per BSSID, taken from a HashMap, so their order
         * is unspecified and can differ from the onResult order.
         */
        void onFinish(List<WifiInfoModel> list);
        /**
         * Arrives either in place of onStart or after it (failed startScan, Wi‑Fi turning off
         * during an active scan, or an exception while reading results); onFinish does not follow
         * it.
         */
        void onError(String msg);
    }

    /**
     * WiFi信息实体类
     * 
     * 字段说明：
     * - absoluteTimestamp: 绝对时间戳（毫秒），表示WiFi扫描结果的绝对时间
     *   WiFi的timestamp是自开机以来的时间（微秒），此处转换为绝对时间戳
     *   计算方式：System.currentTimeMillis() - SystemClock.elapsedRealtime() + timestamp / 1000
     */
    public static class WifiInfoModel {
        /**
         * Empty string rather than null when the scan reported no name or the unknown-SSID
         * placeholder, with one pair of surrounding double quotes removed.
         */
        private String ssid;
        /**
         * Upper case, or empty when the scan result had none; records with an empty value are
         * dropped during deduplication.
         */
        private String bssid;
        private String capabilities; // 包含认证方式信息，如 [WPA2-PSK-CCMP], [ESS]
        /**
         * Copied from ScanResult.level, which is in dBm, so a value closer to zero means a
         * stronger signal.
         */
        private int level; // 信号强度
        /**
         * Copied from ScanResult.frequency, in MHz.
         */
        private int frequency; // 频率
        private long absoluteTimestamp; // 扫描结果的绝对时间戳（毫秒）
        /**
         * True only when this BSSID equals a saved network's stored BSSID; saved networks that
         * store no BSSID never match.
         */
        private boolean isConfigured; // 是否已配置/保存

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public String getBssid() {
            return bssid;
        }

        public void setBssid(String bssid) {
            this.bssid = bssid;
        }

        public String getCapabilities() {
            return capabilities;
        }

        public void setCapabilities(String capabilities) {
            this.capabilities = capabilities;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getFrequency() {
            return frequency;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }

        public long getAbsoluteTimestamp() {
            return absoluteTimestamp;
        }

        public void setAbsoluteTimestamp(long absoluteTimestamp) {
            this.absoluteTimestamp = absoluteTimestamp;
        }

        public boolean isConfigured() {
            return isConfigured;
        }

        public void setConfigured(boolean configured) {
            isConfigured = configured;
        }

        @Override
        public String toString() {
            return "WifiInfoModel{" +
                    "ssid='" + ssid + '\'' +
                    ", bssid='" + bssid + '\'' +
                    ", capabilities='" + capabilities + '\'' +
                    ", level=" + level +
                    ", frequency=" + frequency +
                    ", absoluteTimestamp=" + absoluteTimestamp +
                    ", isConfigured=" + isConfigured +
                    '}';
        }
    }

    /**
     * 检查WiFi扫描所需权限
     *
     * @param context 上下文
     * @return 是否有权限
     */
    public static boolean hasScanPermissions(Context context) {
        // A null context counts as lacking permission; scanWifi checks for null before calling
        // this, so this guard serves direct callers.
        if (context == null) {
            return false;
        }
        
        // ACCESS_WIFI_STATE is required on every API level, and each failure is logged here as
        // well as in scanWifi.
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) 
                != PackageManager.PERMISSION_GRANTED) {
            Logger.error("WifiScanUtils", "缺少ACCESS_WIFI_STATE权限");
            return false;
        }
        
        // Below API 23 the location check is skipped, so ACCESS_WIFI_STATE alone is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasFineLocation = androidx.core.content.ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean hasCoarseLocation = androidx.core.content.ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            
            // Either fine or coarse location is accepted; the check fails only when both are
            // missing.
            if (!hasFineLocation && !hasCoarseLocation) {
                Logger.error("WifiScanUtils", "缺少位置权限（Android 6.0+需要）");
                return false;
            }
        }
        
        return true;
    }

    /**
     * 从配置中加载已配置的 BSSID 列表
     */
    private static List<String> loadConfiguredBssids(WifiManager wifiManager) {
        // Built fresh on each call, and empty rather than null after any failure.
        List<String> configuredBssids = new ArrayList<>();
        try {
            // A null return or an exception both give an empty list, so every result is then
            // marked as not configured and the scan still continues.
            List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
            if (configured != null) {
                for (WifiConfiguration c : configured) {
                    if (c.BSSID != null && !c.BSSID.isEmpty()) {
                        // Upper-cased so that it matches the upper-case BSSIDs compared in
                        // buildWifiInfo.
                        configuredBssids.add(c.BSSID.toUpperCase());
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("WifiScanUtils", "获取已配置网络列表失败: " + e.getMessage());
        }
        return configuredBssids;
    }

    /**
     * 构建 WifiInfoModel 对象
     */
    private static WifiInfoModel buildWifiInfo(ScanResult scanResult, List<String> configuredBssids) {
        WifiInfoModel wifiInfoModel = new WifiInfoModel();
        
        // 设置 SSID（去掉引号）
        String ssid = scanResult.SSID;
        // Hidden networks and the placeholder both become "", so callers test for empty rather
        // than null.
        if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equals(ssid)) {
            ssid = "";
        } else {
            // A quote is stripped only when the value is quoted at both ends, e.g. "Office" in
            // quotes becomes Office; a value quoted on one side only is kept as it is.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        wifiInfoModel.setSsid(ssid);
        
        // 设置 BSSID（转大写）
        if (scanResult.BSSID != null) {
            // Upper-casing makes the BSSID a case-insensitive key for both the configured check
            // and the map in handleScanResults.
            wifiInfoModel.setBssid(scanResult.BSSID.toUpperCase());
        } else {
            wifiInfoModel.setBssid("");
        }
        
        // 设置 capabilities（认证方式信息）
        if (scanResult.capabilities != null) {
            wifiInfoModel.setCapabilities(scanResult.capabilities);
        } else {
            wifiInfoModel.setCapabilities("");
        }
        
        // 设置其他字段
        wifiInfoModel.setLevel(scanResult.level);
        wifiInfoModel.setFrequency(scanResult.frequency);
        
        // WiFi 扫描结果的 timestamp 是自开机以来的微秒数
        // 转换为毫秒后，加上基准时间差，得到绝对时间戳
        long timestampMillis = scanResult.timestamp / 1000; // 转为毫秒
        // Example: with elapsedRealtime at 600,000 ms and a timestamp of 590,000,000 µs (590,000
        // ms), the result is currentTimeMillis minus 10,000, meaning the access point was seen ten
        // seconds ago.
        long absoluteTimestamp = System.currentTimeMillis() - android.os.SystemClock.elapsedRealtime() + timestampMillis;
        wifiInfoModel.setAbsoluteTimestamp(absoluteTimestamp);
        
        // 设置 isConfigured 字段
        boolean isConfigured = false;
        // A null or empty BSSID is never marked configured; the raw ScanResult BSSID is
        // upper-cased again here rather than read back from the model.
        if (!TextUtils.isEmpty(scanResult.BSSID) && configuredBssids != null) {
            isConfigured = configuredBssids.contains(scanResult.BSSID.toUpperCase());
        }
        wifiInfoModel.setConfigured(isConfigured);
        
        return wifiInfoModel;
    }
    
    /**
     * 判断两个 WiFi 扫描结果是否相同（用于判断是否需要去重）
     */
    private static boolean isSameScanResult(WifiInfoModel oldInfo, WifiInfoModel newInfo) {
        // Null on either side counts as different, so the caller stores and reports the new
        // record.
        if (oldInfo == null || newInfo == null) {
            return false;
        }
        
        // 1. 判断 BSSID 是否相同
        if (!TextUtils.equals(oldInfo.getBssid(), newInfo.getBssid())) {
            return false;
        }
        
        // 2. 判断 level 和 frequency 是否相同
        if (oldInfo.getLevel() != newInfo.getLevel() || 
            oldInfo.getFrequency() != newInfo.getFrequency()) {
            return false;
        }
        
        // 注意：不比较 absoluteTimestamp 和 capabilities
        
        return true;
    }

    /**
     * 处理扫描结果
     */
    private static void handleScanResults(Context context, WifiManager wifiManager, ScanCallback2 callback) {
        // The whole body sits in one try, so an exception on any entry abandons the rest of the
        // list: onError is sent, onFinish is not, and some onResult calls may already have
        // happened.
        try {
            // 获取扫描结果
            List<ScanResult> scanResults = wifiManager.getScanResults();
            // An empty or null cache is treated as a normal outcome and finishes with an empty
            // list.
            if (scanResults == null || scanResults.isEmpty()) {
                Logger.warn("WifiScanUtils", "扫描结果为空");
                callback.onFinish(new ArrayList<>());
                return;
            }
            
            Logger.info("WifiScanUtils", "获取到 " + scanResults.size() + " 个扫描结果");

            // 获取已配置的网络列表
            List<String> configuredBssids = loadConfiguredBssids(wifiManager);

            // 使用 Map 进行去重和更新，key 为 BSSID
            Map<String, WifiInfoModel> wifiMap = new HashMap<>();
            
            for (ScanResult scanResult : scanResults) {
                // Null entries are skipped without logging.
                if (scanResult == null) {
                    continue;
                }

                WifiInfoModel newWifiInfo = buildWifiInfo(scanResult, configuredBssids);
                
                // 去重：如果 BSSID 已存在，需要判断是否相同
                if (!TextUtils.isEmpty(newWifiInfo.getBssid())) {
                    String bssidKey = newWifiInfo.getBssid().toUpperCase();
                    WifiInfoModel existingInfo = wifiMap.get(bssidKey);
                    
                    // 判断是否需要更新（新对象和旧对象不完全相同）
                    if (existingInfo == null || !isSameScanResult(existingInfo, newWifiInfo)) {
                        wifiMap.put(bssidKey, newWifiInfo);
                        // 立即回调给上层
                        callback.onResult(newWifiInfo);
                    }
                }
            }

            // 转换为 List
            List<WifiInfoModel> wifiInfoList = new ArrayList<>(wifiMap.values());
            Logger.info("WifiScanUtils", "扫描完成，共 " + wifiInfoList.size() + " 个WiFi（去重后）");
            
            // 返回 List
            callback.onFinish(wifiInfoList);
            
        } catch (Exception e) {
            Logger.error("WifiScanUtils", "处理扫描结果异常: " + e.getMessage());
            callback.onError("处理扫描结果异常: " + e.getMessage());
        }
    }

    /**
     * 扫描WiFi（主动模式）- 触发新扫描，有频率限制
     *
     * @param context 上下文
     * @param callback 扫描回调，不能为空
     */
    private static void startActiveScan(Context context, WifiManager wifiManager, ScanCallback2 callback) {
        Logger.info("WifiScanUtils", "开始主动扫描WiFi");
        
        // 用于标记是否由当前调用主动触发的扫描
        final boolean[] isActiveScan = {false};
        
        // Registering and unregistering both go through the application context, so the same
        // context is used for both calls whatever component the caller passed.
        final Context appContext = context.getApplicationContext();
        
        // The one-element array lets the anonymous receiver read and clear the flag; it becomes
        // true only after startScan succeeds, so broadcasts that arrive earlier, such as a Wi‑Fi
        // state delivered at registration, are ignored.
        BroadcastReceiver scanResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                
                // A state broadcast matters only while a scan is pending: disabling or disabled
                // ends the scan with onError, and any other state leaves the receiver registered
                // and waiting.
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    if (isActiveScan[0] && (state == WifiManager.WIFI_STATE_DISABLING
                            || state == WifiManager.WIFI_STATE_DISABLED)) {
                        // Cleared first so that any later broadcast reaching this receiver is
                        // ignored.
                        isActiveScan[0] = false;
                        try {
                            appContext.unregisterReceiver(this);
                        } catch (Exception e) {
                            Logger.error("WifiScanUtils", "注销广播接收器失败: " + e.getMessage());
                        }
                        callback.onError("WiFi已关闭，扫描中止");
                    }
                    return;
                }
                
                // Once the flag is set, any results broadcast is accepted, even one caused by a
                // scan from another app; only the first one is used, because the flag is cleared
                // and the receiver removed.
                if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                    // 只处理由当前调用主动触发的扫描
                    if (!isActiveScan[0]) {
                        Logger.debug("WifiScanUtils", "忽略非主动扫描的广播");
                        return;
                    }
                    
                    isActiveScan[0] = false; // 重置标记
                    
                    // 移除广播接收器
                    try {
                        // A failure to unregister is logged, and the results are still processed.
                        appContext.unregisterReceiver(this);
                    } catch (Exception e) {
                        Logger.error("WifiScanUtils", "注销广播接收器失败: " + e.getMessage());
                    }
                    
                    // 处理扫描结果
                    handleScanResults(context, wifiManager, callback);
                }
            }
        };
        
        // 注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        
        try {
            // Registering before startScan ensures the results broadcast cannot arrive before a
            // receiver exists; with no Handler argument, onReceive, and therefore onResult and
            // onFinish in this mode, run on the main thread.
            appContext.registerReceiver(scanResultReceiver, intentFilter);
        } catch (Exception e) {
            Logger.error("WifiScanUtils", "注册广播接收器失败: " + e.getMessage());
            // onStart has not been called yet, so the caller sees only onError.
            callback.onError("注册广播接收器失败: " + e.getMessage());
            return;
        }
        
        // 调用onStart
        callback.onStart();
        
        // 启动扫描
        boolean scanStarted = wifiManager.startScan();
        // onStart has already fired, so a failed start produces onStart followed by onError.
        if (scanStarted) {
            isActiveScan[0] = true; // 标记由当前调用触发
            Logger.info("WifiScanUtils", "WiFi扫描已启动");
        } else {
            Logger.error("WifiScanUtils", "启动扫描失败，可能受到频率限制");
            
            // 注销广播接收器
            try {
                // Removed here because no scan is pending that would remove it later.
                appContext.unregisterReceiver(scanResultReceiver);
            } catch (Exception e) {
                Logger.error("WifiScanUtils", "注销广播接收器失败: " + e.getMessage());
            }
            
            callback.onError("启动扫描失败，可能受到频率限制（通常每分钟最多4次主动扫描）");
        }
    }
    
    /**
     * 扫描WiFi（被动模式）- 读取系统缓存，不触发新扫描
     *
     * @param context 上下文
     * @param callback 扫描回调，不能为空
     */
    private static void startPassiveScan(Context context, WifiManager wifiManager, ScanCallback2 callback) {
        // Runs synchronously on the caller's thread, so every callback has fired by the time
        // scanWifi returns.
        Logger.info("WifiScanUtils", "开始被动扫描WiFi（读取系统缓存）");
        
        // 调用onStart
        callback.onStart();
        
        // 直接读取系统缓存
        handleScanResults(context, wifiManager, callback);
    }
    
    /**
     * 扫描WiFi
     *
     * @param context 上下文
     * @param scanMode 扫描模式（ACTIVE:主动扫描 或 PASSIVE:被动扫描）
     * @param callback 扫描回调，不能为空
     */
    public static void scanWifi(Context context, ScanMode scanMode, ScanCallback2 callback) {
        // The checks run in this order, and each failure returns before onStart.
        if (context == null) {
            Logger.error("WifiScanUtils", "context为空");
            if (callback != null) {
                callback.onError("context为空");
            }
            return;
        }
        
        // With no callback there is nowhere to report to, so this failure and the scan are only
        // logged.
        if (callback == null) {
            Logger.error("WifiScanUtils", "callback为空");
            return;
        }
        
        // 检查权限
        if (!hasScanPermissions(context)) {
            // hasScanPermissions has already logged which permission is missing.
            Logger.error("WifiScanUtils", "权限不足");
            callback.onError("权限不足，需要位置权限（Android 6.0+）和WiFi状态权限");
            return;
        }
        
        // 获取WifiManager
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        
        // getSystemService can return null when the service is unavailable.
        if (wifiManager == null) {
            Logger.error("WifiScanUtils", "无法获取WifiManager");
            callback.onError("无法获取WifiManager");
            return;
        }
        
        // 检查WiFi是否开启
        if (!wifiManager.isWifiEnabled()) {
            // Checked only here before the scan; in active mode, Wi‑Fi being switched off later is
            // caught by the receiver.
            Logger.error("WifiScanUtils", "WiFi未启用");
            callback.onError("WiFi未启用，请先开启WiFi");
            return;
        }
        
        // 根据扫描模式执行不同的扫描逻辑
        if (scanMode == ScanMode.ACTIVE) {
            // ACTIVE is the only mode that requests a scan; a null scanMode also takes the else
            // branch.
            startActiveScan(context, wifiManager, callback);
        } else {
            // 默认都是被动扫描
            startPassiveScan(context, wifiManager, callback);
        }
    }

}
