/*
 * Chooses how many seconds to wait before the next location report, from a list of daily time
 * windows that each carry their own interval. updateConfig and clearConfig set the in-memory flag
 * and list and also write them to preferences under DYNAMIC_FREQUENCY_ENABLED and
 * DYNAMIC_FREQUENCY_CONFIG, the list as JSON. loadFromSharedPreferences restores them, so after a
 * restart it must run before getCurrentReportInterval can see the stored settings.
 * getCurrentReportInterval returns the first matching window's interval, shortened so the next
 * report lands near a window boundary, or the caller's default outside every window.
 */
package com.gardevik.glm.mobile.mobile_http_api.utils;

import android.text.TextUtils;

import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkConfigResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import logging.Logger;

/**
 * 动态定位频率工具类
 * 使用单例模式存储动态定位频率配置
 * 根据当前时间判断应该使用哪个定位频率
 * 定位频率数据存储在SharedPreferences中
 */
public class DynamicFrequencyUtil {

    private static final String TAG = "DynamicFrequencyUtil";

    /**
     * Set once inside the class lock; volatile lets the unlocked null check in getInstance see a
     * fully built object.
     */
    private static volatile DynamicFrequencyUtil instance;

    /**
     * 是否启用动态定位频率
     */
    private boolean dynamicFrequencyEnabled = false;

    /**
     * 动态定位频率配置列表
     */
    private List<WorkConfigResponse.NoFeelingLocationConfig.DynamicFrequencyConfig> dynamicFrequencyConfigList = new ArrayList<>();

    private DynamicFrequencyUtil() {
        // 私有构造函数
    }

    public static DynamicFrequencyUtil getInstance() {
        if (instance == null) {
            synchronized (DynamicFrequencyUtil.class) {
                if (instance == null) {
                    instance = new DynamicFrequencyUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 清除动态定位频率配置
     */
    public void clearConfig() {
        // Resets memory and both preference keys together, so a later loadFromSharedPreferences
        // also finds the feature off and the list empty.
        dynamicFrequencyEnabled = false;
        dynamicFrequencyConfigList.clear();
        SpUtils.putBoolean("DYNAMIC_FREQUENCY_ENABLED", false);
        SpUtils.putString("DYNAMIC_FREQUENCY_CONFIG", "");
    }

    /**
     * 根据当前时间获取应该使用的定位频率（秒）
     * 
     * @param defaultInterval 默认定位频率（秒）
     * @return 当前应该使用的定位频率（秒）
     */
    public int getCurrentReportInterval(final int defaultInterval) {
        // 如果未启用动态定位频率，返回默认值
        if (!dynamicFrequencyEnabled) {
            // A disabled flag and an empty list both return the caller's default unchanged, with
            // no boundary adjustment.
            return defaultInterval;
        }

        // 如果配置列表为空，返回默认值
        if (dynamicFrequencyConfigList == null || dynamicFrequencyConfigList.isEmpty()) {
            return defaultInterval;
        }

        try {
            // 获取当前时间
            long currentTimeMillis = System.currentTimeMillis();
            // Formats with the device's default time zone, so windows are compared against local
            // wall-clock hours and minutes.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            String currentTimeStr = timeFormat.format(new Date(currentTimeMillis));
            String[] timeParts = currentTimeStr.split(":");
            int currentHour = Integer.parseInt(timeParts[0]);
            int currentMinute = Integer.parseInt(timeParts[1]);
            // Seconds within the current minute, taken from the epoch milliseconds; later steps
            // subtract it so waits count from now rather than from the start of the minute.
            int currentSecond = (int) ((currentTimeMillis / 1000) % 60); // 当前秒数
            // 当前时间转换为分钟数
            int currentMinutes = currentHour * 60 + currentMinute;

            // 遍历配置列表，查找匹配的时间段
            for (WorkConfigResponse.NoFeelingLocationConfig.DynamicFrequencyConfig config : dynamicFrequencyConfigList) {
                // Entries missing either time are skipped here, though the second pass below still
                // uses their start time.
                if (config == null || TextUtils.isEmpty(config.getStartTime()) || TextUtils.isEmpty(config.getEndTime())) {
                    continue;
                }

                String[] startTimeParts = config.getStartTime().split(":");
                String[] endTimeParts = config.getEndTime().split(":");
                // Each time must split into exactly two parts on the colon; a non-numeric part
                // makes parseInt throw, and the outer catch turns that into the default interval.
                if (startTimeParts.length != 2 || endTimeParts.length != 2) {
                    continue;
                }

                // 解析开始时间
                int startHour = Integer.parseInt(startTimeParts[0]);
                int startMinute = Integer.parseInt(startTimeParts[1]);
                int startMinutes = startHour * 60 + startMinute;

                // 解析结束时间
                int endHour = Integer.parseInt(endTimeParts[0]);
                int endMinute = Integer.parseInt(endTimeParts[1]);
                int endMinutes = endHour * 60 + endMinute;

                // 判断当前时间是否在该时间段内
                boolean isInRange;
                // Both ends are inclusive: for 08:00-09:00 (480-540) every minute from 08:00
                // through 09:00 matches. When start is later than end the window wraps midnight,
                // so 23:00-01:00 matches from 23:00 on or up to 01:00.
                if (startMinutes <= endMinutes) {
                    // 正常情况：开始时间 <= 结束时间
                    isInRange = currentMinutes >= startMinutes && currentMinutes <= endMinutes;
                } else {
                    // 跨天情况：开始时间 > 结束时间（如 23:00-01:00）
                    isInRange = currentMinutes >= startMinutes || currentMinutes <= endMinutes;
                }

                // List order settles overlaps: the first matching entry returns, and later entries
                // are never checked.
                if (isInRange) {
                    // 找到匹配的时间段，返回对应的定位频率
                    int reportInterval = config.getReportInterval();
                    
                    // 计算距离时间段开始的分钟数
                    int minutesSinceStart = currentMinutes - startMinutes;
                    
                    // 如果当前时间正好在定位时段的开始边界（前10秒内），立即执行定位
                    if (minutesSinceStart == 0 && currentSecond < 10) {
                        // Within the first 10 seconds of the window's starting minute, a fixed
                        // 20-second wait is returned instead of the window's interval.
                        Logger.d(TAG, "当前时间 " + currentTimeStr + " 在定位时段开始边界，立即执行，返回间隔: 20秒");
                        return 20;
                    }
                    
                    // 计算定位时段结束时间（分钟数）
                    int endTimeMinutes = endMinutes;
                    // A wrapped window entered before midnight ends tomorrow: for 23:00-01:00 at
                    // 23:30, the end becomes 60+1440=1500, so 90 minutes remain.
                    if (startMinutes > endMinutes && currentMinutes >= startMinutes) {
                        // 跨天情况，且当前时间在开始时间之后，结束时间在第二天
                        endTimeMinutes += 1440; // 加上一天的分钟数
                    }
                    
                    // 计算距离时间段结束的剩余时间（秒）
                    int remainingMinutes = endTimeMinutes - currentMinutes;
                    // 如果是跨天情况，且当前时间在开始时间之前，剩余时间需要重新计算
                    if (startMinutes > endMinutes && currentMinutes < startMinutes) {
                        // After midnight in a wrapped window the end is later the same day, so the
                        // plain difference applies: at 00:20 in 23:00-01:00, 60-20=40 minutes
                        // remain.
                        remainingMinutes = endMinutes - currentMinutes;
                    }
                    // Example: window 08:00-09:00 with interval 300 at 08:58:30 gives 2*60-30=90
                    // seconds, which is below 300, so 90 is returned. During the 09:00 end minute
                    // the result is zero or negative, so the full interval is used.
                    int remainingSeconds = remainingMinutes * 60 - currentSecond;
                    
                    // 如果剩余时间小于配置间隔，且剩余时间大于0，则使用剩余时间作为间隔，
                    // 以确保下一个时段开始时执行
                    if (remainingSeconds > 0 && remainingSeconds < reportInterval) {
                        // 确保间隔不小于20秒
                        int adjustedInterval = Math.max(remainingSeconds, 20);
                        // The 20-second floor means 12 seconds left is returned as 20.
                        Logger.d(TAG, "当前时间 " + currentTimeStr + " 距离时段结束还有 " + remainingSeconds + 
                              "秒，小于配置间隔 " + reportInterval + "秒，返回 " + adjustedInterval + 
                              "秒以确保下一个时段开始时执行");
                        return adjustedInterval;
                    }
                    
                    Logger.d(TAG, "当前时间 " + currentTimeStr + " 匹配到动态频率配置 " + 
                          config.getStartTime() + "-" + config.getEndTime() + ", 使用频率: " + reportInterval + "秒");
                    return reportInterval;
                }
            }

            // 不在任何配置的时间段内时，计算距离下一个时段开始的时间
            // 找到最近的下一个时段开始时间
            int minutesUntilNextConfig = Integer.MAX_VALUE;
            // Outside every window this finds the soonest upcoming start; only the start time is
            // needed, so entries without an end time take part here.
            for (WorkConfigResponse.NoFeelingLocationConfig.DynamicFrequencyConfig config : dynamicFrequencyConfigList) {
                if (config == null || TextUtils.isEmpty(config.getStartTime())) {
                    continue;
                }
                String[] startTimeParts = config.getStartTime().split(":");
                if (startTimeParts.length != 2) {
                    continue;
                }
                int startHour = Integer.parseInt(startTimeParts[0]);
                int startMinute = Integer.parseInt(startTimeParts[1]);
                int startMinutes = startHour * 60 + startMinute;
                
                int diffMinutes;
                // A start at or before the current minute counts as tomorrow's: at 22:00 (1320), a
                // 06:00 start (360) is 1440-1320+360=480 minutes away.
                if (startMinutes > currentMinutes) {
                    // 在今天
                    diffMinutes = startMinutes - currentMinutes;
                } else {
                    // 在明天（加上24小时的分钟数）
                    diffMinutes = (1440 - currentMinutes) + startMinutes;
                }
                
                if (diffMinutes < minutesUntilNextConfig) {
                    minutesUntilNextConfig = diffMinutes;
                }
            }
            
            // Example: at 07:55:15 with the next start at 08:00, the wait is 5*60-15=285 seconds.
            // With a default of 600, 285 is returned; with a default of 120, the default is kept.
            if (minutesUntilNextConfig != Integer.MAX_VALUE) {
                // 计算距离下一个定位时段开始的秒数
                int nextConfigIntervalSeconds2 = minutesUntilNextConfig * 60 - currentSecond;
                
                // 如果距离下一个定位时段开始的时间小于默认间隔，使用该时间作为间隔
                // 这样可以确保在下一个定位时段开始时能立即执行
                if (nextConfigIntervalSeconds2 > 0 && nextConfigIntervalSeconds2 < defaultInterval) {
                    // 确保间隔不小于20秒
                    int adjustedInterval = Math.max(nextConfigIntervalSeconds2, 20);
                    Logger.d(TAG, "当前时间 " + currentTimeStr + " 在默认时段，距离下一个定位时段开始还有 " + 
                          nextConfigIntervalSeconds2 + "秒，小于默认间隔 " + defaultInterval + 
                          "秒，返回 " + adjustedInterval + "秒以确保时段开始时执行");
                    return adjustedInterval;
                }
            }
            
            Logger.d(TAG, "当前时间 " + currentTimeStr + " 未匹配到动态频率配置，使用默认频率: " + defaultInterval + "秒");
            return defaultInterval;
        } catch (Exception e) {
            // Any parse or format failure yields the default interval instead of propagating.
            Logger.e(TAG, "获取当前定位频率失败，使用默认频率:" + e.getMessage());
            return defaultInterval;
        }
    }

    /**
     * 获取动态定位频率配置列表
     * 
     * @return 动态定位频率配置列表
     */
    public List<WorkConfigResponse.NoFeelingLocationConfig.DynamicFrequencyConfig> getDynamicFrequencyConfig() {
        // Returns a shallow copy, so callers cannot change the list used for matching, though the
        // config objects themselves are shared.
        return new ArrayList<>(dynamicFrequencyConfigList);
    }

    /**
     * 是否启用动态定位频率
     * 
     * @return true-启用，false-未启用
     */
    public boolean isDynamicFrequencyEnabled() {
        return dynamicFrequencyEnabled;
    }

    /**
     * 从SharedPreferences加载动态定位频率配置
     */
    public void loadFromSharedPreferences() {
        try {
            // A missing flag reads as false through the default in SpUtils.getBoolean.
            dynamicFrequencyEnabled = SpUtils.getBoolean("DYNAMIC_FREQUENCY_ENABLED");
            String configJson = SpUtils.getString("DYNAMIC_FREQUENCY_CONFIG");
            if (!TextUtils.isEmpty(configJson)) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                // TypeToken gives Gson the generic element type, so entries come back as
                // DynamicFrequencyConfig objects rather than generic maps.
                java.lang.reflect.Type listType = new com.google.gson.reflect.TypeToken<List<WorkConfigResponse.NoFeelingLocationConfig.DynamicFrequencyConfig>>() {}.getType();
                List<WorkConfigResponse.NoFeelingLocationConfig.DynamicFrequencyConfig> parsedList = gson.fromJson(configJson, listType);
                if (parsedList != null) {
                    dynamicFrequencyConfigList = parsedList;
                } else {
                    // Gson returns null for JSON null; an empty list keeps the field non-null for
                    // clearConfig's clear call and for getDynamicFrequencyConfig's copy.
                    dynamicFrequencyConfigList = new ArrayList<>();
                }
            } else {
                dynamicFrequencyConfigList = new ArrayList<>();
            }
            Logger.i(TAG, "从SharedPreferences加载动态频率配置成功，启用状态: " + dynamicFrequencyEnabled + 
                  ", 配置数量: " + dynamicFrequencyConfigList.size());
        } catch (Exception e) {
            // A failed load switches the feature off in memory only; the stored values are left as
            // they were.
            Logger.e(TAG, "从SharedPreferences加载动态频率配置失败:" + e.getMessage());
            dynamicFrequencyEnabled = false;
            dynamicFrequencyConfigList = new ArrayList<>();
        }
    }

    /**
     * 更新动态定位频率配置
     * 
     * @param enabled 是否启用
     * @param configList 配置列表
     */
    public void updateConfig(boolean enabled, List<WorkConfigResponse.NoFeelingLocationConfig.DynamicFrequencyConfig> configList) {
        try {
            dynamicFrequencyEnabled = enabled;
            if (configList != null && !configList.isEmpty()) {
                // A copy is kept so later changes to the caller's list do not alter matching.
                dynamicFrequencyConfigList = new ArrayList<>(configList);
            } else {
                dynamicFrequencyConfigList = new ArrayList<>();
            }
            // 保存到SharedPreferences
            SpUtils.putBoolean("DYNAMIC_FREQUENCY_ENABLED", enabled);
            // A null or empty list is stored as an empty string, which loadFromSharedPreferences
            // reads back as an empty list.
            if (configList != null && !configList.isEmpty()) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                String configJson = gson.toJson(configList);
                SpUtils.putString("DYNAMIC_FREQUENCY_CONFIG", configJson);
            } else {
                SpUtils.putString("DYNAMIC_FREQUENCY_CONFIG", "");
            }
            Logger.i(TAG, "更新动态频率配置成功，启用状态: " + enabled + ", 配置数量: " + dynamicFrequencyConfigList.size());
        } catch (Exception e) {
            // A failure is only logged; fields set before it stay changed even if nothing was
            // written.
            Logger.e(TAG, "更新动态频率配置失败:" + e.getMessage());
        }
    }
}
