/*
 * Produces one location per locate() call and hands it, or an error text, to a
 * BatchLocationListener. Flags read once from SpUtils at construction choose between two modes.
 * Realtime mode listens to the GPS and network providers until a reading meets
 * LocationConfig.ACCURACY_LIMIT or GPS_TIME_OUT seconds pass. Cloud mode gathers raw provider
 * readings, an AMap result and the providers' last known readings for a fixed window, converts the
 * raw and cached ones with CoordinateConverter.wgs84ToGcj02, and picks one by a chosen flag and by
 * accuracy. The caller's thread blocks on latches or a monitor wait while a private HandlerThread
 * registers the listeners and starts AMap, so provider callbacks arrive on that thread and write
 * the shared fields under the instance monitor.
 */
package location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import amap.AmapLocationClient;
import amap.LocationInfo;
import amap.LocationResult;
import amap.LocationResultListener;
import config.LocationConfig;
import logging.Logger;

/**
 * 定位工具类，集成高德定位与原生定位
 * 优先根据精度条件选择位置，如果不满足，选择一个最优结果，如果失败则直接返回失败结果
 * 云端计算模式：同时收集GPS、Network以及高德定位，等待结束后统一转换为高德坐标系（GCJ02），再选择最优位置
 */
public class CloudLocator {

    private static final String TAG = "LocationUtilsNewForServiceAccuracyWithCloudComputing";
    /**
     * These flags are set only in loadConfig, so a changed setting takes effect only in a new
     * instance. cloudEnabled selects cloud mode in getLocation and gates the cache slots;
     * rawEnabled decides whether cloud mode registers provider listeners and collects every
     * reading.
     */
    private boolean cloudEnabled = false;
    private boolean amapEnabled = false;
    private boolean amapGpsFirst = false;
    private boolean cacheEnabled = false;
    private boolean rawEnabled = false; // 原生定位开关（云端计算模式内部使用）
    /**
     * Written by the AMap listener and read in summarizeLocations; getLocation clears it and
     * amapLocation before each request.
     */
    private boolean amapSuccess = false;
    /**
     * 原生定位收集结果
     */
    private List<Location> rawLocations = new ArrayList<>();
    /**
     * Reset per request by getLocation; once it is true, later qualifying readings are not
     * flagged, so collection flags at most one list entry.
     */
    private boolean chosenFound = false; // 标记是否已找到chosen位置，避免重复标记
    private Location bestRawLocation = null; // 记录精度最高的原生位置，避免重复查找
    /**
     * Filled by loadCachedLocations only when cacheEnabled, and cleared per request only in cloud
     * mode; realtime mode reads last known readings into locals instead.
     */
    private Location[] cachedLocations = new Location[2]; // 0: GPS, 1: Network
    private AmapLocationClient amapClient;
    /**
     * The AMap result is passed to the callback unchanged; it is never converted and never a
     * candidate in selectBestLocation.
     */
    private AMapLocation amapLocation;
    /**
     * A new latch is made for each cloud request when AMap is on. The AMap listener counts it down
     * once on any result, which releases the timed await in getCloudLocation.
     */
    private CountDownLatch amapLatch;
    private volatile boolean destroyed = false; // 销毁状态标志，使用volatile确保线程可见性
    /**
     * True only while waitForRawLocations runs, so destroy() takes the lock to notify only when
     * someone may be waiting on it.
     */
    private volatile boolean waiting = false; // 等待状态标志，标识是否在等待收集
    private final Object lock = new Object(); // 等待锁对象
    private Context context;
    private GpsLocationListener gpsListener;
    private NetworkLocationListener networkListener;
    private boolean gpsEnabled, networkEnabled;
    private BatchLocationListener callback;
    private LocationManager locationManager;
    /**
     * Runs on the private HandlerThread: message 1 registers the provider listeners and message 2
     * starts AMap.
     */
    LocationHandler handler;
    /**
     * Realtime mode's answer: the first reading that meets the accuracy and time rule, or else the
     * most accurate reading seen so far.
     */
    private Location realtimeLocation;
    /**
     * handleRealtimeLocation counts it down on the first qualifying reading, which ends
     * getRealtimeLocation's timed await early.
     */
    private CountDownLatch realtimeLatch;  // 实时数据同步
    /**
     * Wall-clock milliseconds compared with Location.getTime(). Readings stamped before the
     * request never qualify and are not reported as fresh. locate() sets it, and each mode's
     * getter sets it again.
     */
    private long startTime;  // 定位开始时间
    private String errorMessage;  // 定位失败原因
    /**
     * Gate checked by onLocationReceived, so callbacks that arrive outside a request are dropped.
     */
    private boolean collecting = false;  // 是否在收集位置
    /**
     * Passed to the callback: true when the final reading's timestamp is not earlier than
     * startTime.
     */
    private boolean fresh = true;  // 是否新鲜

    /**
     * The context must be non-null. Config is loaded once here, and the HandlerThread started here
     * runs until destroy() quits its looper.
     */
    public CloudLocator(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        this.context = context;
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        gpsListener = new GpsLocationListener();
        networkListener = new NetworkLocationListener();
        loadConfig();
        HandlerThread handlerThread = new HandlerThread("LocationUtilsHanler");
        handlerThread.start();
        handler = new LocationHandler(handlerThread.getLooper());
    }

    /**
     * 标记位置为chosen
     *
     * @param location 要标记的位置
     */
    private void markChosen(Location location) {
        // Adds the chosen key to the location in place and keeps any extras it already carries;
        // isChosen reads the same key.
        if (location != null) {
            Bundle extras = location.getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putBoolean("chosen", true);
            location.setExtras(extras);
            Logger.info(TAG, "已标记位置为已选择");
        }
    }

    /**
     * 选择最优位置
     * 按照以下顺序选择位置：
     * 1. 原生定位收集结果中标记为chosen的位置
     * 2. 选择原生定位收集结果中精度最高的位置
     * 3. GPS和网络定位缓存中精度最高的位置
     *
     * @return 最优位置，如果都没有则返回null
     */
    private Location selectBestLocation() {

        // 1. 首先检查原生定位收集结果中是否有chosen位置
        Location selectedLocation = null;
        // During collection only collectRawLocation flags list entries, so this finds the first
        // reading that met ACCURACY_LIMIT after startTime, even when a later one was more
        // accurate. Example with a limit of 20 m and readings of 35, 15 and 10 m in that order: 15
        // m is returned, not 10 m.
        for (Location loc : rawLocations) {
            if (loc != null && isChosen(loc)) {
                selectedLocation = loc;
                Logger.info(TAG, "云端计算模式 - 找到标记为chosen的原生位置，精度:" + loc.getAccuracy() + "米");
                break;
            }
        }

        // 2. 没有chosen位置则选择原生定位收集结果中精度最高的位置
        if (selectedLocation == null && bestRawLocation != null) {
            // Reached when no raw reading qualified. bestRawLocation holds the smallest accuracy
            // value collected, the earliest on a tie, because collectRawLocation replaces it only
            // on a strictly smaller value.
            selectedLocation = bestRawLocation;
            markChosen(bestRawLocation); // 标记为chosen
            Logger.info(TAG, "云端计算模式 - 使用精度最高的原生位置，精度:" + bestRawLocation.getAccuracy() + "米");
        }

        // 3. 原生定位都没有则选择GPS和网络定位缓存中精度最高的位置
        if (selectedLocation == null) {
            // Cache fallback. With GPS at 12 m and network at 30 m, GPS wins. On equal values GPS
            // also wins, because network replaces it only when strictly smaller. Both slots are
            // null unless loadCachedLocations filled them.
            Location bestCacheLocation = null;
            float bestAccuracy = Float.MAX_VALUE;

            // 遍历缓存位置，找精度最高的（数值最小的）
            if (cachedLocations[0] != null) { // GPS
                float accuracy = cachedLocations[0].getAccuracy();
                if (accuracy < bestAccuracy) {
                    bestAccuracy = accuracy;
                    bestCacheLocation = cachedLocations[0];
                }
                Logger.info(TAG, "云端计算模式 - GPS缓存位置精度:" + accuracy + "米");
            }

            if (cachedLocations[1] != null) { // Network
                float accuracy = cachedLocations[1].getAccuracy();
                if (accuracy < bestAccuracy) {
                    bestAccuracy = accuracy;
                    bestCacheLocation = cachedLocations[1];
                }
                Logger.info(TAG, "云端计算模式 - Network缓存位置精度:" + accuracy + "米");
            }

            if (bestCacheLocation != null) {
                selectedLocation = bestCacheLocation;
                markChosen(bestCacheLocation); // 标记为chosen
                Logger.info(TAG, "云端计算模式 - 使用精度最高的缓存位置作为最终位置，精度:" + bestAccuracy + "米");
            }
        }

        // Null only when no raw reading arrived and no cached reading exists; an AMap success
        // alone does not produce a result here.
        return selectedLocation;
    }

    /**
     * 启动高德定位
     */
    private void startAmapLocation() {
        // When AMap is off, the latch is released at once so nothing blocks on a result that will
        // never come.
        if (!amapEnabled) {
            Logger.info(TAG, "云端计算模式 - 高德定位未启用，跳过高德位置获取");
            if (amapLatch != null) {
                amapLatch.countDown();
            }
            return;
        }

        Logger.info(TAG, "云端计算模式 - 启动高德位置监听");
        // The client is built lazily and reused across requests; release() and destroy() null it,
        // so the next start builds a new one.
        if (amapClient == null) {
            amapClient = new AmapLocationClient(context, true, amapGpsFirst);
        }
        // Each start installs a new listener over the previous one. Success needs both isSuccess()
        // and non-null data. Every outcome counts the latch down, so the wait ends on the first
        // result either way.
        amapClient.setLocationListener(new LocationResultListener() {
            @Override
            public void handleLocationResult(LocationResult<LocationInfo> result, AMapLocation location) {
                if (result.isSuccess() && result.getData() != null) {
                    amapLocation = location;
                    amapSuccess = true;
                    Logger.info(TAG,
                            "云端计算模式 - 高德定位成功，精度:" + result.getData().getAccuracy() + "米");
                } else {
                    amapSuccess = false;
                    Logger.error(TAG, "云端计算模式 - 高德定位失败");
                }
                if (amapLatch != null) {
                    amapLatch.countDown();
                }
            }
        });
        amapClient.startLocation();
    }

    /**
     * 汇总所有定位数据，进行坐标转换和最优位置选择
     */
    private Location summarizeLocations() {
        // Coordinates are converted before selection, so whichever reading is picked carries the
        // converted values. The chosen count in the log is taken before selectBestLocation may
        // flag a fallback, so it covers only readings flagged during collection.
        Logger.info(TAG, "云端计算模式 - 开始数据汇总");

        // 第一步：统一转换所有位置坐标到高德坐标系
        convertCoordinates();

        StringBuilder resultBuilder = new StringBuilder("云端计算数据汇总:\n");

        // 第二步：统计所有位置源
        if (amapSuccess && amapLocation != null) {
            resultBuilder.append("- 高德位置: 精度").append(amapLocation.getAccuracy()).append("米\n");
        }

        // Cached entries are listed only in cloud mode, matching convertCoordinates, which
        // converts them under the same flag.
        if (cloudEnabled) {
            if (cachedLocations[0] != null) {
                resultBuilder.append("- 缓存GPS位置: 精度").append(cachedLocations[0].getAccuracy()).append("米\n");
            }
            if (cachedLocations[1] != null) {
                resultBuilder.append("- 缓存Network位置: 精度").append(cachedLocations[1].getAccuracy()).append("米\n");
            }
        }

        resultBuilder.append("- 原生位置数量: ").append(rawLocations.size()).append("个\n");
        int chosenCount = 0;
        for (Location loc : rawLocations) {
            if (loc != null && isChosen(loc)) {
                chosenCount++;
            }
        }
        resultBuilder.append("- 标记为chosen的原生位置数量: ").append(chosenCount).append("个\n");

        Logger.info(TAG, resultBuilder.toString());

        // 第三步：选择最优位置
        Location selected = selectBestLocation();
        if (selected != null) {
            Logger.info(TAG, "云端计算模式 - 最终位置选择完成，精度:" + selected.getAccuracy() + "米");
        }

        return selected;
    }

    /**
     * 等待原生位置收集完成 - 仅在开启原生模式时调用
     * 使用锁等待，支持销毁时提前结束等待
     *
     * @param timeoutMs 超时时间（毫秒）
     * @return true表示等待完成，false表示等待被中断或已销毁
     */
    private boolean waitForRawLocations(long timeoutMs) {
        // A non-positive budget returns false, which getCloudLocation treats as an interruption;
        // it only calls this with remainingTime above zero.
        if (timeoutMs <= 0) {
            return false;
        }

        // Set before taking the lock so that destroy() notifies; the finally clears it on every
        // exit path.
        waiting = true;
        long startWaitTime = System.currentTimeMillis();

        try {
            // The loop wakes at least every 100 ms to re-check destroyed, and only destroy()
            // notifies this lock. Apart from destroy or an interrupt, it always runs for the whole
            // budget, because collection continues until the window closes and qualifying readings
            // are only flagged.
            synchronized (lock) {
                // 使用循环等待，每次最多等待100ms，以便及时响应destroy()
                while (System.currentTimeMillis() - startWaitTime < timeoutMs) {
                    // 检查是否被销毁，如果销毁则提前退出
                    if (destroyed) {
                        Logger.warn(TAG, "等待期间被销毁，提前退出");
                        return false;
                    }

                    // Recomputed on each pass because wait() can return early on a notify or
                    // spuriously. Example: a budget of 5970 ms with 5900 ms elapsed leaves 70 ms,
                    // so the last wait is 70 ms rather than 100 ms.
                    long remainingTime = timeoutMs - (System.currentTimeMillis() - startWaitTime);
                    if (remainingTime <= 0) {
                        break;
                    }

                    // 每次最多等待100ms，以便及时响应destroy()的通知
                    long waitTime = Math.min(100, remainingTime);
                    try {
                        lock.wait(waitTime);
                    } catch (InterruptedException e) {
                        Logger.warn(TAG, "等待被中断: " + e.getMessage());
                        return false;
                    }
                }

                // 等待超时完成
                return true;
            }
        } finally {
            waiting = false;
        }
    }

    /**
     * 汇总所有位置坐标系到高德坐标
     */
    private void convertCoordinates() {
        // Each Location is changed in place, so the list and array the callback receives hold the
        // converted values. The isAmapCoordinate flag keeps a location from being shifted twice if
        // it passes through here again.
        Logger.info(TAG, "开始转换位置坐标到高德坐标系（GCJ02）");

        // 转换原生位置列表中的位置
        for (Location location : rawLocations) {
            if (location != null) {
                try {
                    // 先检查位置是否已经是高德坐标
                    Bundle extras = location.getExtras();
                    if (extras != null && extras.getBoolean("isAmapCoordinate", false)) {
                        Logger.debug(TAG, "位置已经是高德坐标，跳过转换");
                        continue;
                    }

                    // The original values are kept only for the debug log.
                    double rawLongitude = location.getLongitude();
                    double rawLatitude = location.getLatitude();
                    double[] convertedCoords = CoordinateConverter.wgs84ToGcj02(
                            location.getLongitude(), location.getLatitude());
                    location.setLongitude(convertedCoords[0]);
                    location.setLatitude(convertedCoords[1]);

                    // 标记为已转换到高德坐标
                    if (extras == null) {
                        extras = new Bundle();
                    }
                    extras.putBoolean("isAmapCoordinate", true);
                    extras.putString("coordinateSystem", "GCJ02");
                    location.setExtras(extras);

                    Logger.debug(TAG,
                            "原生位置坐标转换完成: WGS84(" +
                                    String.format("%.6f", rawLongitude) + ", " +
                                    String.format("%.6f", rawLatitude) + ") -> " +
                                    "GCJ02(" + String.format("%.6f", convertedCoords[0]) + ", " +
                                    String.format("%.6f", convertedCoords[1]) + ")");
                } catch (Exception e) {
                    // A failure on one location is logged and the loop moves on, leaving that
                    // entry without the flag.
                    Logger.error(TAG, "转换原生位置坐标失败: " + e.getMessage());
                }
            }
        }

        // 转换缓存位置（如果启用）
        if (cloudEnabled) {
            // The same steps as for the raw list, done separately for the GPS slot and the network
            // slot.
            if (cachedLocations[0] != null) {
                try {
                    // 先检查是否已经是高德坐标
                    Bundle extras = cachedLocations[0].getExtras();
                    boolean isAlreadyAmap = extras != null &&
                            extras.getBoolean("isAmapCoordinate", false);

                    if (isAlreadyAmap) {
                        Logger.debug(TAG, "GPS缓存位置已经是高德坐标，跳过转换");
                    } else {
                        double[] convertedCoords = CoordinateConverter.wgs84ToGcj02(
                                cachedLocations[0].getLongitude(), cachedLocations[0].getLatitude());
                        cachedLocations[0].setLongitude(convertedCoords[0]);
                        cachedLocations[0].setLatitude(convertedCoords[1]);

                        // 标记已转换
                        if (extras == null) {
                            extras = new Bundle();
                        }
                        extras.putBoolean("isAmapCoordinate", true);
                        extras.putString("coordinateSystem", "GCJ02");
                        cachedLocations[0].setExtras(extras);

                        Logger.debug(TAG, "GPS缓存位置坐标转换完成: WGS84 -> GCJ02");
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "转换GPS缓存位置坐标失败: " + e.getMessage());
                }
            }

            if (cachedLocations[1] != null) {
                try {
                    // 先检查是否已经是高德坐标
                    Bundle extras = cachedLocations[1].getExtras();
                    boolean isAlreadyAmap = extras != null &&
                            extras.getBoolean("isAmapCoordinate", false);

                    if (isAlreadyAmap) {
                        Logger.debug(TAG, "Network缓存位置已经是高德坐标，跳过转换");
                    } else {
                        double[] convertedCoords = CoordinateConverter.wgs84ToGcj02(
                                cachedLocations[1].getLongitude(), cachedLocations[1].getLatitude());
                        cachedLocations[1].setLongitude(convertedCoords[0]);
                        cachedLocations[1].setLatitude(convertedCoords[1]);

                        // 标记已转换
                        if (extras == null) {
                            extras = new Bundle();
                        }
                        extras.putBoolean("isAmapCoordinate", true);
                        extras.putString("coordinateSystem", "GCJ02");
                        cachedLocations[1].setExtras(extras);

                        Logger.debug(TAG, "Network缓存位置坐标转换完成: WGS84 -> GCJ02");
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "转换Network缓存位置坐标失败: " + e.getMessage());
                }
            }
        }

        Logger.info(TAG, "所有位置坐标转换完成");
    }

    /**
     * 获取定位回调
     */
    private synchronized void onLocationReceived(Location location) {
        // The method is synchronized on the instance, so callbacks from the two providers never
        // interleave their updates to the list, bestRawLocation, chosenFound or realtimeLocation.
        if (!collecting || location == null) {
            return;
        }

        // The same flags decided whether listeners were registered. Cloud mode with raw collection
        // gathers every reading; any other case applies the realtime rules.
        if (cloudEnabled && rawEnabled) {
            // 云端计算模式下收集原生位置
            collectRawLocation(location);
        } else {
            // 原生定位模式，处理实时位置
            handleRealtimeLocation(location);
        }
    }

    /**
     * 获取缓存位置
     */
    private void loadCachedLocations() {
        // Called after the raw wait, so the last known readings may include ones the providers
        // produced during this request.
        if (!cacheEnabled) {
            Logger.info(TAG, "云端计算模式 - 缓存位置未启用，跳过缓存位置获取");
            return;
        }

        Logger.info(TAG, "云端计算模式 - 获取缓存位置");

        // 检查Context和权限
        if (!checkPermission()) {
            Logger.error(TAG, "云端计算模式 - Context无效、无权限或已被销毁，跳过缓存位置获取");
            return;
        }

        // getLocation captured the provider flags. A disabled provider is not queried, and a null
        // result leaves its slot as getLocation cleared it.
        Location lastGps = null;
        Location lastNetwork = null;

        // 获取GPS缓存
        if (gpsEnabled) {
            lastGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Logger.info(TAG, "云端计算模式 - GPS缓存位置获取");
        }

        // 获取网络缓存
        if (networkEnabled) {
            lastNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Logger.info(TAG, "云端计算模式 - Network缓存位置获取");
        }

        // 直接存储到cachedLocations，后续在汇总方法中进行坐标转换
        if (lastGps != null) {
            cachedLocations[0] = lastGps;
            Logger.info(TAG, "云端计算模式 - 缓存GPS位置，精度:" + lastGps.getAccuracy() + "米");
        }

        if (lastNetwork != null) {
            cachedLocations[1] = lastNetwork;
            Logger.info(TAG, "云端计算模式 - 缓存Network位置，精度:" + lastNetwork.getAccuracy() + "米");
        }

        // 日志记录缓存状态
        if (cachedLocations[0] != null && cachedLocations[1] != null) {
            Logger.info(TAG, "云端计算模式 - 已缓存GPS和Network位置");
        } else if (cachedLocations[0] != null) {
            Logger.info(TAG, "云端计算模式 - 仅缓存GPS位置");
        } else if (cachedLocations[1] != null) {
            Logger.info(TAG, "云端计算模式 - 仅缓存Network位置");
        } else {
            Logger.info(TAG, "云端计算模式 - 没有可用的缓存位置");
        }
    }

    /**
     * 云端计算模式获取位置
     */
    private Location getCloudLocation(LocationManager locationManager) {
        // 检查Context有效性
        if (!checkContext()) {
            // Fails after destroy() or when the context has been dropped.
            errorMessage = "云端计算模式Context无效或已被销毁，无法获取位置";
            Logger.error(TAG, "云端计算模式Context无效或已被销毁，无法获取位置");
            return null;
        }

        Logger.info(TAG, "云端计算模式 - 开始获取位置");
        // Opens the gate for provider callbacks; it stays open until the summary or an early
        // return.
        collecting = true;
        startTime = System.currentTimeMillis();

        // 启动高德定位（如果启用）
        if (amapEnabled) {
            // removeMessages drops any start still queued, so one AMap start is pending;
            // startAmapLocation then runs on the handler thread.
            amapLatch = new CountDownLatch(1);
            if (handler != null) {
                handler.removeMessages(2);
                handler.sendEmptyMessage(2);
            }
        }

        // 启动原生定位（如果启用）
        if (rawEnabled) {
            if (handler != null) {
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }
        }

        try {
            // GPS_TIME_OUT is in seconds, with a floor of 8. Example: GPS_TIME_OUT 5 gives 8 s.
            // With 30 ms already spent, 7970 ms remain and AMap may use min(8000, 7970) = 7970 ms;
            // if it answers after 2000 ms, the raw wait gets about 5970 ms. Both waits share one
            // budget measured from startTime.
            long effectiveTimeout = Math.max(8, LocationConfig.GPS_TIME_OUT); // 至少8秒

            // 统一时间监控：记录等待阶段开始时间和剩余时间
            long elapsedTime = System.currentTimeMillis() - startTime;
            long remainingTime = Math.max(0, (effectiveTimeout * 1000) - elapsedTime);

            Logger.info(TAG, "云端计算模式 - 开始等待，GPS_TIME_OUT:" + LocationConfig.GPS_TIME_OUT +
                    "s，有效超时:" + effectiveTimeout + "s，已耗时:" + elapsedTime + "ms，剩余时间:" + remainingTime + "ms");

            // 等待高德定位完成 - 考虑已消耗时间
            if (amapEnabled && amapLatch != null) {
                // await returns on a countdown or a timeout alike and its result is ignored, so a
                // slow AMap just leaves amapSuccess false.
                long amapRemainingTime = Math.min(8000, remainingTime); // 高德定位最多等待8秒
                if (amapRemainingTime > 0) {
                    Logger.info(TAG, "云端计算模式 - 等待高德定位完成，等待时间:" + amapRemainingTime + "ms");
                    amapLatch.await(amapRemainingTime, TimeUnit.MILLISECONDS);
                    Logger.info(TAG, "云端计算模式 - 高德定位等待完成");
                } else {
                    Logger.info(TAG, "云端计算模式 - 高德定位等待时间不足，跳过等待");
                }
            }

            // 等待原生位置收集完成（如果启用）- 考虑已消耗时间
            if (rawEnabled) {
                // 重新计算剩余时间
                elapsedTime = System.currentTimeMillis() - startTime;
                // Recomputed after the AMap wait so the whole request stays within
                // effectiveTimeout.
                remainingTime = Math.max(0, (effectiveTimeout * 1000) - elapsedTime);

                if (remainingTime > 0) {
                    Logger.info(TAG, "云端计算模式 - 等待原生位置收集完成，等待时间:" + remainingTime + "ms");
                    boolean waitCompleted = waitForRawLocations(remainingTime);
                    if (!waitCompleted) {
                        Logger.warn(TAG, "云端计算模式 - 原生位置收集等待被中断或销毁");
                        // This returns before any summary, so collected fixes are discarded.
                        collecting = false;
                        removeRawListeners(locationManager);
                        errorMessage = "云端计算模式等待被中断";
                        return null;
                    }
                    Logger.info(TAG, "云端计算模式 - 原生位置收集等待完成");
                } else {
                    Logger.info(TAG, "云端计算模式 - 原生位置收集等待时间不足，跳过等待");
                }
            }

            // 获取缓存位置（如果启用）
            if (cacheEnabled) {
                // The cache is read after collection and before the listeners are removed.
                loadCachedLocations();
            }

            // 停止监听
            if (rawEnabled) {
                // 只停止原生定位监听（GPS和Network）
                removeRawListeners(locationManager);
            }
            Logger.info(TAG, "云端计算模式 - 位置收集完成");

        } catch (Exception e) {
            // An exception from await or from the cache read still unregisters the provider
            // listeners before returning null.
            if (rawEnabled) {
                removeRawListeners(locationManager);
            }
            errorMessage = "云端计算模式获取位置异常," + e.getMessage();
            Logger.error(TAG, "云端计算模式获取位置异常," + e.getMessage());
            return null;
        }

        // 数据汇总和最优位置选择
        Location finalLocation = summarizeLocations();
        collecting = false;

        if (finalLocation == null) {
            errorMessage = "云端计算模式未获取到有效位置";
        }
        return finalLocation;
    }

    /**
     * Before API 23 permission is not checked; from 23 on, either the fine or the coarse
     * permission is enough. A null context, as after destroy(), ends in the permission error.
     */
    private Location getLocation(LocationManager lm) {
        // Android 6.0以下无需动态权限，FINE或COARSE任一授予即可定位
        if (context != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            if (lm == null) {
                errorMessage = "locationManager 为空无法定位";
                return null;
            }
            // Per-request reset. The previous result, the AMap result, the collected list and the
            // chosen bookkeeping are always cleared; the cache slots are cleared only in cloud
            // mode.
            realtimeLocation = null;
            amapLocation = null;
            amapSuccess = false;
            rawLocations.clear();
            // 重置相关变量
            chosenFound = false;
            bestRawLocation = null;
            if (cloudEnabled) {
                cachedLocations[0] = null;
                cachedLocations[1] = null;
            }

            //获取GPS、Network信息状态
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Provider states are captured once per request, and they also decide which listeners
            // are registered, queried and removed. With both off, the request ends here in either
            // mode, whatever the AMap flag says.
            if (!gpsEnabled && !networkEnabled) {
                errorMessage = "gps和网络定位服务均不可用";
                return null;
            }

            // 根据定位模式获取位置
            if (cloudEnabled) {
                // 云端计算模式
                return getCloudLocation(lm);
            } else {
                return getRealtimeLocation(lm);
            }

        } else {
            errorMessage = "没有位置权限无法定位";
            return null;
        }
    }

    // Removes the raw listeners that were registered for this request.
    private void removeRawListeners(LocationManager lm) {
        // Removes only the listeners for providers that were enabled when the request began,
        // matching what message 1 registered.
        if (gpsEnabled) {
            lm.removeUpdates(gpsListener);
        }
        if (networkEnabled) {
            lm.removeUpdates(networkListener);
        }
    }

    //  如果获取失败，返回null
    private Location getRealtimeLocation(LocationManager lm) {
        // Blocks the caller for up to GPS_TIME_OUT seconds while the handler thread registers the
        // listeners; handleRealtimeLocation ends the wait early on the first qualifying reading.
        Logger.info(TAG, "原生定位模式 - 开始获取位置");
        collecting = true;  //开始定位
        startTime = System.currentTimeMillis();
        realtimeLatch = new CountDownLatch(1);  //在这打一个值为1的标
        if (handler != null) { //确保 LocationHandler 是有效的
            handler.removeMessages(1);  //触发handler中的原生定位监听
            handler.sendEmptyMessage(1);
        } else {
            // Without a handler no listener is registered, so the await below runs to its full
            // timeout and the cache fallback decides the result.
            errorMessage = "locationUtilsHandler 为空不可用";
        }

        Location bestLocation = null;
        try {
            //等待GPS_TIME_OUT 秒后停止查找
            realtimeLatch.await(LocationConfig.GPS_TIME_OUT, TimeUnit.SECONDS);

            //时间到，退出查找
            collecting = false;
            //使用完毕后，移除监听器
            removeRawListeners(lm);
            Logger.info(TAG, "原生定位模式 - 获取到实时位置结束");
        } catch (Exception e) {
            collecting = false;
            removeRawListeners(lm);
            errorMessage = "获取实时位置异常," + e.getMessage();
            Logger.error(TAG, "获取实时位置异常," + e.getMessage());
            return null;
        }
        // realtimeLocation may hold a reading that missed ACCURACY_LIMIT; it is returned as is.
        // The cache is consulted only when no reading arrived at all.
        bestLocation = realtimeLocation;
        if (bestLocation == null) {
            errorMessage = "超时未获取到实时位置";
            //超时没有获取到最新的定位位置，就获取网络或gps最后一次定位的存储
            Location gpsLocation = null;
            if (gpsEnabled) {
                gpsLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Logger.info(TAG, "原生定位模式 - gps缓存位置获取");
            }
            Location networkLocation = null;
            if (networkEnabled) {
                networkLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                Logger.info(TAG, "原生定位模式 - network缓存位置获取");
            }

            //都为空
            if (gpsLocation == null && networkLocation == null) {
                errorMessage = "超时未获取到实时位置,且缓存位置为空";
            } else if (gpsLocation != null && networkLocation == null) {
                Logger.info(TAG, "原生定位模式 - 使用缓存gps位置");
                bestLocation = gpsLocation;
            } else if (gpsLocation == null && networkLocation != null) {
                Logger.info(TAG, "原生定位模式 - 使用缓存network位置");
                bestLocation = networkLocation;
            } else if (gpsLocation != null && networkLocation != null) {
                // When both cached readings exist, the newer timestamp wins, and GPS wins a tie.
                // Example: GPS stamped 1000 ms and network 1500 ms picks network.
                if (gpsLocation.getTime() >= networkLocation.getTime()) {
                    Logger.info(TAG, "原生定位模式 - 使用缓存gps位置,时间新");
                    bestLocation = gpsLocation;
                } else {
                    Logger.info(TAG, "原生定位模式 - 使用缓存network位置,时间新");
                    bestLocation = networkLocation;
                }
            }
        }
        // In this mode conversion happens only here, and it changes the returned object in place.
        // errorMessage may still hold the timeout text when a cached reading is returned; locate()
        // reads it only when the result is null.
        if (bestLocation != null) {
            //经度纬度WGS84转高德
            double[] convertedCoords = CoordinateConverter.wgs84ToGcj02(
                    bestLocation.getLongitude(), bestLocation.getLatitude());
            bestLocation.setLongitude(convertedCoords[0]);
            bestLocation.setLatitude(convertedCoords[1]);
            Logger.error(TAG, "原生定位模式 - 位置成功");
        } else {
            Logger.error(TAG, "原生定位模式 - 位置空");
        }
        return bestLocation;
    }

    /**
     * 收集原生位置数据
     */
    private void collectRawLocation(Location location) {
        // 收集原生位置
        rawLocations.add(location);
        // Readings are appended before any check, so the list can include stale or inaccurate
        // ones.
        Logger.info(TAG, "云端计算模式 - 收集原生位置，精度:" + location.getAccuracy() + "米");

        // 更新精度最高的位置（在这里只更新，不标记chosen）
        if (bestRawLocation == null || location.getAccuracy() < bestRawLocation.getAccuracy()) {
            bestRawLocation = location;
            Logger.info(TAG, "云端计算模式 - 更新精度最高的原生位置，精度:" + location.getAccuracy() + "米");
        }

        // 检查是否已满足要求
        if (location.getAccuracy() <= LocationConfig.ACCURACY_LIMIT && location.getTime() - startTime >= 0
        ) {
            // 第一个满足要求的位置标记为chosen（只标记一次）
            if (!chosenFound) {
                // To qualify, a reading needs accuracy at or under ACCURACY_LIMIT and a timestamp
                // no earlier than startTime. Only the first such reading is flagged, and nothing
                // here ends the wait.
                markChosen(location);
                chosenFound = true;
                Logger.info(TAG, "云端计算模式 - 标记第一个满足要求的位置为chosen，精度:" + location.getAccuracy() + "米");
            }
            // 不要立即完成，继续收集直到等待超时
        } else {
            Logger.info(TAG, "云端计算模式 - 位置不满足要求，精度:" + location.getAccuracy() + "米");
        }
    }

    /**
     * 初始化加载配置
     */
    private void loadConfig() {
        // Each flag is read once per instance, so toggling a setting needs a new CloudLocator.
        cloudEnabled = SpUtils.getBoolean("CLOUD_COMPUTING_ENABLED");
        amapEnabled = SpUtils.getBoolean("CLOUD_COMPUTING_AMAP_ENABLED");
        amapGpsFirst = SpUtils.getBoolean("CLOUD_COMPUTING_AMAP_GPS_FIRST");
        cacheEnabled = SpUtils.getBoolean("CLOUD_COMPUTING_CACHE_ENABLED");
        rawEnabled = SpUtils.getBoolean("CLOUD_COMPUTING_RAW_ENABLED");

        Logger.info(TAG, "云端计算配置 - 启用:" + cloudEnabled +
                ", 高德:" + amapEnabled + ", 高德GPS优先:" + amapGpsFirst +
                ", 缓存:" + cacheEnabled + ", 原生:" + rawEnabled);
    }

    // 开始定位，结果通过回调返回
    public void locate() {
        // Runs synchronously on the calling thread and blocks for up to the mode's timeout while
        // listener callbacks run on the handler thread. The result is delivered through the
        // callback before returning; with no callback set, it is dropped.
        collecting = true;
        fresh = false;
        startTime = System.currentTimeMillis();
        errorMessage = null;  //初始化得到的失败结果
        // Each mode resets startTime, so the freshness test below is judged against the start of
        // collection.
        Location location = getLocation(locationManager);
        if (location != null) {
            if (callback != null) {
                // Example: a cached reading stamped 5 s before the request gives a negative
                // difference and fresh=false; a reading received during collection gives true.
                if ((location.getTime() - startTime) >= 0) {
                    fresh = true;
                } else {
                    fresh = false;
                }
                // The list and array passed are this instance's own fields, which getLocation
                // clears at the next request (the array only in cloud mode), so a listener that
                // keeps them has to copy them.
                callback.onLocationsUpdated(location, fresh, rawLocations, cachedLocations, amapLocation);
            }
        } else {
            if (callback != null) {
                if (!TextUtils.isEmpty(errorMessage)) {
                    callback.UpdateLocationError(errorMessage);
                } else {
                    // Fallback text used when no step recorded a reason.
                    callback.UpdateLocationError("位置信息获取失败,请排查GPS或网络");
                }
            }
        }
    }

    public void setCallback(BatchLocationListener callback) {
        this.callback = callback;
    }

    /**
     * 移除定位监听并释放资源
     */
    public void release() {
        // Android 6.0以下无需动态权限，FINE或COARSE任一授予即可
        if (context != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // Runs only with a context and a granted permission. It unregisters both listeners,
            // drops queued messages and stops AMap, but keeps the handler thread, flags and
            // context, so the instance can serve another request.
            if (locationManager != null) {
                try {
                    locationManager.removeUpdates(gpsListener);
                    locationManager.removeUpdates(networkListener);
                } catch (Exception e) {
                }
            }
            if (handler != null) {  //全部业务结束后，移除待处理的定位消息
                handler.removeCallbacksAndMessages(null);
            }
            // 清理高德定位客户端（如果还存在）
            if (amapClient != null) {
                amapClient.stopLocation();
                amapClient = null;
            }
        }

    }

    /**
     * 销毁对象，清理所有资源，防止内存泄漏
     * 应该在不再需要使用时调用
     */
    public void destroy() {
        // destroyed is set first so that the wait loop, checkContext and the handler all see it;
        // the notify lets a wait in progress end at once instead of within 100 ms.
        destroyed = true; // 设置销毁标志

        // 如果正在等待收集完成，立即通知等待的地方结束
        if (waiting) {
            synchronized (lock) {
                lock.notifyAll();
            }
            Logger.info(TAG, "已通知等待中的位置获取操作");
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // Quitting the looper ends the HandlerThread; with handler null, later requests send
            // no messages.
            handler.getLooper().quit();
            handler = null;
        }

        // 清理高德定位客户端
        if (amapClient != null) {
            amapClient.stopLocation();
            amapClient = null;
        }

        // 清理原生定位资源
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(gpsListener);
                locationManager.removeUpdates(networkListener);
            } catch (Exception e) {
                // 忽略移除更新时的异常
            }
            // With locationManager and context null, any later locate() ends in getLocation's
            // permission error.
            locationManager = null;
        }

        if (amapLatch != null) {
            amapLatch = null;
        }

        if (rawLocations != null) {
            rawLocations.clear();
        }

        // 清理缓存位置
        if (cachedLocations != null) {
            cachedLocations[0] = null;
            cachedLocations[1] = null;
        }

        // 释放context引用，防止内存泄漏
        context = null;
    }

    /**
     * 检查是否已被销毁以及Context是否有效
     */
    private boolean checkContext() {
        // Checked first, so a destroyed instance reports that rather than the missing context.
        if (destroyed) { // 检查对象是否已被销毁
            Logger.warn(TAG, "LocationUtils已被销毁，无法执行操作");
            return false;
        }
        if (context == null) {
            Logger.error(TAG, "Context无效，无法执行位置相关操作");
            return false;
        }
        return true;
    }

    /**
     * Fails only when both fine and coarse permissions are denied on API 23 or later; earlier
     * levels pass once the context checks pass.
     */
    private boolean checkPermission() {
        if (!checkContext()) {
            return false;
        }
        // 检查位置权限（Android 6.0+需要动态权限）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            Logger.error(TAG, "没有位置权限，无法执行位置相关操作");
            return false;
        }
        return true;
    }

    private void handleRealtimeLocation(Location location) {
        // A qualifying reading is stored and the latch is counted down, which ends the caller's
        // wait, and collecting closes so later callbacks are ignored. Example with a 20 m limit:
        // readings of 50 m then 30 m keep 30 m as the interim answer, and a later 15 m reading
        // ends the wait.
        if (location.getAccuracy() <= LocationConfig.ACCURACY_LIMIT && location.getTime() - startTime >= 0) { // 原生定位模式情况直接拿精度比较
            if (realtimeLatch != null) {
                realtimeLocation = location;
                realtimeLatch.countDown();  //countDown()结束await()的等待，故而第一次满足要求时，就会提前结束
                collecting = false;
            }
            Logger.info(TAG, "原生定位模式 - 位置满足直接返回");
        } else {
            Logger.info(TAG, "原生定位模式 - 位置不是最佳");
            if (realtimeLocation != null) { //利用这个赋值暂且变量
                if (location.getAccuracy() < realtimeLocation.getAccuracy()) {
                    realtimeLocation = location;
                    Logger.info(TAG, "原生定位模式 - 精度提高了，先赋值");
                }
            } else {
                realtimeLocation = location;
            }
        }
    }

    // 判断位置的extras里是否标记了chosen
    public static boolean isChosen(Location location) {
        // Static, so callback code can test the flag on the locations it receives; a null location
        // or null extras count as not chosen.
        if (location != null && location.getExtras() != null) {
            return location.getExtras().getBoolean("chosen", false);
        }
        return false;
    }

    /**
     * Handler处理定位消息
     */
    class LocationHandler extends Handler {
        public LocationHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 先检查Context有效性，再决定是否处理消息
            if (!checkContext()) {
                Logger.error(TAG, "Handler收到消息但Context无效或已被销毁，忽略消息: " + msg.what);
                return;
            }

            // Message 1 registers each enabled provider with 0 ms and 0 m minimums, so every
            // reading is delivered. Registration happens on this looper thread, so the callbacks
            // run here too, using the provider flags that getLocation captured.
            switch (msg.what) {
                case 1: //实时定位和云端计算模式原生定位收集

                    // 检查权限
                    if (!checkPermission()) {
                        Logger.error(TAG, "Context无效、无权限或已被销毁，跳过位置获取");
                        return;
                    }

                    //判断了locationManager的对象为空，在release方法使用后，也会为空
                    if (gpsEnabled) {
                        Logger.info(TAG, "gps位置获取");
                        //设置监听GPS定位信息，最小时间间隔0 ms，最小距离0米
                        if (locationManager != null) {
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
                            Logger.info(TAG, "gps位置开始监听");
                        }
                    }

                    if (networkEnabled) {
                        Logger.info(TAG, "network位置获取");
                        //设置监听基站定位信息，最小时间间隔0 ms，最小距离0米
                        if (locationManager != null) {
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
                            Logger.info(TAG, "network位置开始监听");
                        }

                    }
                    break;
                case 2: // 高德定位
                    startAmapLocation();
                    break;
            }
        }
    }

    /**
     * 网络位置提供者监听器
     */
    private class NetworkLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Both listeners forward readings to the synchronized onLocationReceived; the status
            // callbacks only log.
            Logger.error(TAG, "onLocationChanged!" + "network");
            onLocationReceived(location);
        }

        //监听状态
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.error(TAG, "onStatusChanged!");
        }

        //监听定位是否打开
        @Override
        public void onProviderEnabled(String provider) {
            Logger.error(TAG, "onProviderEnabled!" + provider);
        }

        //监听定位是否关闭
        @Override
        public void onProviderDisabled(String provider) {
            Logger.error(TAG, "onProviderDisabled!" + provider);
        }
    }

    /**
     * GPS监听器
     */
    private class GpsLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Forwards readings the same way as the network listener. The two separate instances
            // let removeRawListeners unregister each provider on its own.
            Logger.error(TAG, "onLocationChanged!" + "GPS");
            onLocationReceived(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.error(TAG, "onStatusChanged!");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.error(TAG, "onProviderEnabled!" + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.error(TAG, "onProviderDisabled!" + provider);
        }
    }
}
