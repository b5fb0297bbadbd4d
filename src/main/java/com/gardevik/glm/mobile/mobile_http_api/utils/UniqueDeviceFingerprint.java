/*
 * Builds a device identifier from twelve readings: hardware and build text, boot time, file and
 * partition times, screen, version, vendor, architecture, disk size and Java system properties.
 * Each available reading becomes a labeled "KEY:value|" segment, and the joined text is hashed to
 * a lowercase MD5 hex string. Each reader is a private static helper that returns null when its
 * value is absent or fails, and the main method drops null segments, so which segments exist and
 * their fixed order decide the hash. Only the boot time is computed once per process and cached
 * under the class lock; every other reading is taken fresh on each call. Two more public methods
 * log build-time details and compare two identifiers taken a second apart.
 */
package com.gardevik.glm.mobile.mobile_http_api.utils;

import android.os.Build;
import android.os.SystemClock;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import logging.Logger;

/**
 * 基于系统安装时间的设备唯一标识符生成器
 * 重点使用系统安装时间相关的信息和基础硬件信息
 */
public class UniqueDeviceFingerprint {
    private final static String TAG = "UniqueDeviceFingerprint";

    // 进程内首次计算出的开机时间，之后的调用复用该值
    private static String cachedBootTime;

    /**
     * 生成基于系统安装时间的唯一设备标识符
     * @return 设备唯一标识符
     */
    public static String getSystemInstallTimeIdentifier() {
        // An exception that escapes any step here abandons the partial string and returns
        // getFallbackIdentifier instead, so callers get a string on both paths.
        try {
            StringBuilder identifierBuilder = new StringBuilder();

            // 1. 硬件平台信息
            String hardware = getHardware();
            // A segment is appended only when its value is non-null, so a missing reading removes
            // its whole segment rather than leaving an empty slot; with only hardware "h" and boot
            // time "150" present, the hashed text would be "HARD_WARE:h|BOOT_TIME:150|".
            if (hardware != null) {
                identifierBuilder.append("HARD_WARE:").append(hardware).append("|");
            }

            // 2. 系统启动时间
            String bootTime = getSystemBootTime();
            // The boot time is the only cached reading, so after the first call it stays fixed for
            // the life of the process even if the wall clock is later changed.
            if (bootTime != null) {
                identifierBuilder.append("BOOT_TIME:").append(bootTime).append("|");
            }

            // 3. 系统关键文件的修改时间
            String systemFileTime = getSystemFileTime();
            // The file time comes from the first qualifying path in a fixed list, so this segment
            // depends on which system paths exist and are readable on the device.
            if (systemFileTime != null) {
                identifierBuilder.append("SYSTEM_FILE_TIME:").append(systemFileTime).append("|");
            }

            // 4. 系统分区信息（基于文件系统时间）
            String partitionTime = getSystemPartitionTime();
            if (partitionTime != null) {
                identifierBuilder.append("SYSTEM_PARTITION_TIME:").append(partitionTime).append("|");
            }

            // 5. 屏幕信息
            String screenRes = getScreenResolution();
            // The screen resolution and density helpers fall back to fixed default strings, so
            // these two segments are present unless an exception occurs, and every device lacking
            // the properties contributes the same values.
            if (screenRes != null) {
                identifierBuilder.append("SCREEN_RES:").append(screenRes).append("|");
            }

            String screenDensity = getScreenDensity();
            if (screenDensity != null) {
                identifierBuilder.append("SCREEN_DENSITY:").append(screenDensity).append("|");
            }

            // 6. 系统版本信息
            String systemVersion = getSystemVersion();
            if (systemVersion != null) {
                identifierBuilder.append("SYSTEM_VERSION:").append(systemVersion).append("|");
            }

            // 7. Android版本信息
            String androidVersion = getAndroidVersion();
            // When the release property is absent, getAndroidVersion returns os.version, the same
            // value getSystemVersion reads, so these two segments can carry identical text.
            if (androidVersion != null) {
                identifierBuilder.append("ANDROID_VERSION:").append(androidVersion).append("|");
            }

            // 8. 制造商信息
            String manufacturer = getManufacturer();
            if (manufacturer != null) {
                identifierBuilder.append("MANUFACTURER:").append(manufacturer).append("|");
            }

            // 9. CPU架构
            String cpuArch = getCpuArchitecture();
            if (cpuArch != null) {
                identifierBuilder.append("CPU_ARCH:").append(cpuArch).append("|");
            }

            // 10. 系统存储信息
            String storageInfo = getStorageInfo();
            if (storageInfo != null) {
                identifierBuilder.append("STORAGE_INFO:").append(storageInfo).append("|");
            }

            // 11. 系统属性信息
            String systemProps = getSystemProperties();
            // The properties segment contains its own "|" separators, so the joined string has
            // nested pipes; within this class the text is only hashed and never split, so the
            // nesting does not affect the result.
            if (systemProps != null) {
                identifierBuilder.append("SYSTEM_PROPERTIES:").append(systemProps).append("|");
            }

            // 生成最终标识符
            String identifier = calculateMD5(identifierBuilder.toString());

            // The joined input is logged before hashing, which shows exactly which segments
            // produced a given identifier.
            Logger.log(TAG, "系统安装时间信息: " + identifierBuilder.toString());
            Logger.log(TAG, "系统安装时间标识符: " + identifier);

            return identifier;

        } catch (Exception e) {
            Logger.log(TAG, "获取系统安装时间标识符失败: " + e.getMessage());
            // The fallback hashes a smaller, differently labeled set of Java properties, so its
            // value differs from the normal identifier even on the same device.
            return getFallbackIdentifier();
        }
    }

    /**
     * 获取系统启动时间
     * @return 系统启动时间戳（秒）
     */
    private static synchronized String getSystemBootTime() {
        // The method is synchronized, so concurrent first calls compute and publish cachedBootTime
        // under the class lock, and later calls return the stored string without recomputing.
        if (cachedBootTime != null) {
            return cachedBootTime;
        }
        try {
            // 使用Java的System.currentTimeMillis()和系统运行时间计算
            long currentTime = System.currentTimeMillis();
            long uptimeMillis = getUptimeMillis();
            
            // getUptimeMillis reports -1 when the read fails; this test skips that value and also
            // zero, leaving the cache unset so a later call tries again.
            if (uptimeMillis > 0) {
                // 计算系统启动时间 = 当前时间 - 系统运行时间
                long bootTime = currentTime - uptimeMillis;
                // Example: currentTime 250,500 ms and uptime 100,000 ms give bootTime 150,500 ms
                // and bootTimeSec 150. The two clocks are read at slightly different instants, so
                // repeated computations can drift by a millisecond and truncation can turn that
                // into a one-second change; caching keeps the value fixed within one process.
                long bootTimeSec = bootTime / 1000; // 转换为秒
                
                Logger.log(TAG, "通过Java系统方法计算开机时间成功: " + bootTimeSec);
                cachedBootTime = String.valueOf(bootTimeSec);
                return cachedBootTime;
            }
        } catch (Exception e) {
            Logger.log(TAG, "获取系统开机时间失败: " + e.getMessage());
        }
        // A null here makes the main method leave out the BOOT_TIME segment entirely.
        return null;
    }

    /**
     * 获取系统关键文件的修改时间
     * @return 系统文件修改时间戳
     */
    private static String getSystemFileTime() {
        try {
            // 检查系统关键文件的修改时间
            String[] systemFiles = {
                "/system/build.prop",
                "/system/app",
                "/system/bin",
                "/system/lib"
            };
            
            // Paths are tried in list order and the first that exists with a positive lastModified
            // wins, so "/system/build.prop" takes priority; java.io.File reports 0 when the time
            // cannot be read, which moves the loop on to the next path, and null results if none
            // qualify.
            for (String filePath : systemFiles) {
                File file = new File(filePath);
                if (file.exists()) {
                    long lastModified = file.lastModified();
                    if (lastModified > 0) {
                        String fileTime = String.valueOf(lastModified);
                        Logger.log(TAG, "获取系统文件时间成功: " + filePath + " -> " + fileTime);
                        return fileTime;
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "获取系统文件时间失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取系统分区信息
     * @return 系统分区时间信息
     */
    private static String getSystemPartitionTime() {
        try {
            // 检查系统分区的修改时间
            File systemDir = new File("/system");
            if (systemDir.exists()) {
                long lastModified = systemDir.lastModified();
                if (lastModified > 0) {
                    String partitionTime = String.valueOf(lastModified);
                    Logger.log(TAG, "获取系统分区时间成功: " + partitionTime);
                    return partitionTime;
                }
            }
            
            // 如果/system不可用，检查/data分区
            File dataDir = new File("/data");
            // "/data" is consulted only when "/system" is missing or reports 0; both branches
            // produce a millisecond value in the same format, so the hash cannot tell which
            // directory answered.
            if (dataDir.exists()) {
                long lastModified = dataDir.lastModified();
                if (lastModified > 0) {
                    String partitionTime = String.valueOf(lastModified);
                    Logger.log(TAG, "获取数据分区时间成功: " + partitionTime);
                    return partitionTime;
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "获取系统分区时间失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取系统运行时间（毫秒）
     * @return 系统运行时间
     */
    private static long getUptimeMillis() {
        try {
            // 使用SystemClock.elapsedRealtime()作为系统运行时间（包含深度睡眠）
            // elapsedRealtime already counts milliseconds since boot, including deep sleep.
            long uptimeMillis = SystemClock.elapsedRealtime();
            
            return uptimeMillis;
        } catch (Exception e) {
            Logger.log(TAG, "获取系统运行时长失败: " + e.getMessage());
        }
        // -1 is reached only if elapsedRealtime throws; getSystemBootTime treats any value not
        // above zero as a failed reading.
        return -1;
    }

    /**
     * 获取硬件平台信息
     * @return 硬件平台信息
     */
    private static String getHardware() {
        try {
            // 使用Build类获取硬件信息
            String hardware = Build.HARDWARE + Build.FINGERPRINT;
            // String concatenation turns a null field into the text "null", so hardware is never
            // null here and only two empty fields can be rejected; the hardware name and build
            // fingerprint are joined with no separator between them.
            if (hardware != null && !hardware.isEmpty()) {
                Logger.log(TAG, "获取硬件平台成功: " + hardware);
                return hardware;
            }
        } catch (Exception e) {
            Logger.log(TAG, "获取硬件平台失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取屏幕分辨率
     * @return 屏幕分辨率
     */
    private static String getScreenResolution() {
        try {
            // 尝试获取屏幕分辨率
            // 这里使用系统属性作为备选方案
            String width = System.getProperty("screen.width");
            String height = System.getProperty("screen.height");
            
            // Both dimensions must be present; if either is missing, neither is used and the fixed
            // default below is returned instead.
            if (width != null && height != null) {
                String resolution = width + "x" + height;
                Logger.log(TAG, "获取屏幕分辨率成功: " + resolution);
                return resolution;
            }
            
            // 如果无法获取，返回默认值
            String defaultResolution = "1080x1920";
            Logger.log(TAG, "使用默认屏幕分辨率: " + defaultResolution);
            return defaultResolution;
        } catch (Exception e) {
            Logger.log(TAG, "获取屏幕分辨率失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取屏幕密度
     * @return 屏幕密度
     */
    private static String getScreenDensity() {
        try {
            // 尝试获取屏幕密度
            String density = System.getProperty("screen.density");
            // Unlike the resolution check, an empty density string is also rejected here and
            // replaced by the default.
            if (density != null && !density.isEmpty()) {
                Logger.log(TAG, "获取屏幕密度成功: " + density);
                return density;
            }
            
            // 如果无法获取，返回默认值
            String defaultDensity = "320";
            Logger.log(TAG, "使用默认屏幕密度: " + defaultDensity);
            return defaultDensity;
        } catch (Exception e) {
            Logger.log(TAG, "获取屏幕密度失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取系统版本
     * @return 系统版本
     */
    private static String getSystemVersion() {
        try {
            // 使用系统属性获取系统版本
            String version = System.getProperty("os.version");
            // Returns only a non-empty os.version; otherwise null, and the SYSTEM_VERSION segment
            // is dropped.
            if (version != null && !version.isEmpty()) {
                Logger.log(TAG, "获取系统版本成功: " + version);
                return version;
            }
        } catch (Exception e) {
            Logger.log(TAG, "获取系统版本失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取Android版本信息
     * @return Android版本信息
     */
    private static String getAndroidVersion() {
        try {
            // 通过系统属性获取Android版本
            String androidVersion = System.getProperty("ro.build.version.release");
            // The "ro.build.version.release" name is looked up among Java system properties via
            // System.getProperty, so it yields a value only if a property by that name is set in
            // this process; otherwise the os.version branch supplies the result.
            if (androidVersion != null && !androidVersion.isEmpty()) {
                Logger.log(TAG, "获取Android版本成功: " + androidVersion);
                return androidVersion;
            }
            
            // 备选方案：使用Java系统属性
            String javaVersion = System.getProperty("os.version");
            if (javaVersion != null && !javaVersion.isEmpty()) {
                Logger.log(TAG, "通过系统属性获取版本: " + javaVersion);
                return javaVersion;
            }
        } catch (Exception e) {
            Logger.log(TAG, "获取Android版本失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取系统构建日期
     * @return 构建日期字符串
     */
    private static String getBuildDate() {
        // getBuildDate, getBuildDateUtc and getBuildFingerprint are called only from
        // printDetailedTimeInfo, so they never feed into the identifier.
        try {
            // 通过系统属性获取构建日期
            String buildDate = System.getProperty("ro.build.date");
            if (buildDate != null && !buildDate.isEmpty()) {
                Logger.log(TAG, "获取系统构建日期成功: " + buildDate);
                return buildDate;
            }
        } catch (Exception e) {
            Logger.log(TAG, "获取系统构建日期失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取系统构建日期UTC时间戳
     * @return UTC时间戳
     */
    private static String getBuildDateUtc() {
        try {
            // 通过系统属性获取构建日期UTC时间戳
            String buildDateUtc = System.getProperty("ro.build.date.utc");
            if (buildDateUtc != null && !buildDateUtc.isEmpty()) {
                Logger.log(TAG, "获取系统构建日期UTC成功: " + buildDateUtc);
                return buildDateUtc;
            }
        } catch (Exception e) {
            Logger.log(TAG, "获取系统构建日期UTC失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取系统构建指纹
     * @return 构建指纹
     */
    private static String getBuildFingerprint() {
        try {
            // 通过系统属性获取构建指纹
            String buildFingerprint = System.getProperty("ro.build.fingerprint");
            if (buildFingerprint != null && !buildFingerprint.isEmpty()) {
                Logger.log(TAG, "获取构建指纹成功: " + buildFingerprint);
                return buildFingerprint;
            }
        } catch (Exception e) {
            Logger.log(TAG, "获取构建指纹失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取制造商信息
     * @return 制造商信息
     */
    private static String getManufacturer() {
        try {
            // 通过系统属性获取制造商信息
            String manufacturer = System.getProperty("ro.product.manufacturer");
            // If the manufacturer property is empty or absent, the Java vendor string stands in,
            // so this segment describes the runtime vendor on such devices.
            if (manufacturer != null && !manufacturer.isEmpty()) {
                Logger.log(TAG, "获取制造商成功: " + manufacturer);
                return manufacturer;
            }
            
            // 备选方案：使用Java系统属性
            String javaVendor = System.getProperty("java.vendor");
            if (javaVendor != null && !javaVendor.isEmpty()) {
                Logger.log(TAG, "通过Java供应商获取制造商信息: " + javaVendor);
                return javaVendor;
            }
        } catch (Exception e) {
            Logger.log(TAG, "获取制造商失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取CPU架构
     * @return CPU架构
     */
    private static String getCpuArchitecture() {
        try {
            // 获取系统架构
            String arch = System.getProperty("os.arch");
            // Returns the JVM's os.arch value when non-empty; otherwise the CPU_ARCH segment is
            // omitted.
            if (arch != null && !arch.isEmpty()) {
                Logger.log(TAG, "获取CPU架构成功: " + arch);
                return arch;
            }
        } catch (Exception e) {
            Logger.log(TAG, "获取CPU架构失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取存储信息
     * @return 存储信息
     */
    private static String getStorageInfo() {
        try {
            // 获取系统存储信息
            File root = new File("/");
            // getTotalSpace returns the size of the partition holding "/", not the free space, so
            // it does not change as files are written; it returns 0 when the size cannot be
            // determined, and that 0 is still appended rather than omitted.
            long totalSpace = root.getTotalSpace();
            
            // The format is the total size in bytes for the root path, for example
            // "1000".
            String storageInfo = String.valueOf(totalSpace);
            Logger.log(TAG, "获取存储信息成功: " + storageInfo);
            return storageInfo;
        } catch (Exception e) {
            Logger.log(TAG, "获取存储信息失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取系统属性信息
     * @return 系统属性信息
     */
    private static String getSystemProperties() {
        try {
            StringBuilder propsBuilder = new StringBuilder();
            
            // 获取关键的系统属性
            String[] propNames = {
                "os.name",
                "os.arch", 
                "os.version",
                "java.version",
                "java.vendor",
                "user.name",
                "user.home",
                "user.dir",
                "file.separator",
                "path.separator",
                "line.separator"
            };
            
            // Each non-empty property is appended as "name:value|" in array order; os.name "A" and
            // os.arch "B" with nothing else set would give "os.name:A|os.arch:B|".
            for (String propName : propNames) {
                String propValue = System.getProperty(propName);
                if (propValue != null && !propValue.isEmpty()) {
                    propsBuilder.append(propName).append(":").append(propValue).append("|");
                }
            }
            
            // Null is returned only when no listed property has a non-empty value, so an empty
            // SYSTEM_PROPERTIES segment is never appended.
            if (propsBuilder.length() > 0) {
                String props = propsBuilder.toString();
                Logger.log(TAG, "获取系统属性成功: " + props);
                return props;
            }
        } catch (Exception e) {
            Logger.log(TAG, "获取系统属性失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取系统语言
     * @return 系统语言
     */
    private static String getSystemLanguage() {
        try {
            String language = System.getProperty("user.language");
            String country = System.getProperty("user.country");
            
            // Language and country are joined with an underscore, so "en" and "US" give "en_US"; a
            // country without a language yields null.
            if (language != null && country != null) {
                String locale = language + "_" + country;
                Logger.log(TAG, "获取系统语言成功: " + locale);
                return locale;
            }
            
            if (language != null) {
                Logger.log(TAG, "获取系统语言成功: " + language);
                return language;
            }
        } catch (Exception e) {
            Logger.log(TAG, "获取系统语言失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 获取时区信息
     * @return 时区信息
     */
    private static String getTimezoneInfo() {
        try {
            String timezone = System.getProperty("user.timezone");
            // A missing or empty user.timezone falls through to the fixed default string, so this
            // method returns null only on an exception.
            if (timezone != null && !timezone.isEmpty()) {
                Logger.log(TAG, "获取时区信息成功: " + timezone);
                return timezone;
            }
            
            // 如果无法获取，返回默认值
            String defaultTimezone = "GMT+8";
            Logger.log(TAG, "使用默认时区: " + defaultTimezone);
            return defaultTimezone;
        } catch (Exception e) {
            Logger.log(TAG, "获取时区信息失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 计算MD5哈希值
     * @param input 输入字符串
     * @return MD5哈希值
     */
    private static String calculateMD5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() with no charset uses the platform default encoding, so any non-ASCII text
            // in the input is hashed as that encoding's bytes.
            byte[] digest = md.digest(input.getBytes());
            
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // "%02x" prints each byte as two lowercase hex digits, treating negative bytes as
                // unsigned: 10 becomes "0a" and -1 becomes "ff"; the 16 MD5 bytes yield 32
                // characters.
                sb.append(String.format("%02x", b));
            }
            
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.log(TAG, "MD5算法不可用: " + e.getMessage());
            // The hashCode result is a signed decimal string that can start with "-" and is
            // shorter than the 32-character hex form.
            return String.valueOf(input.hashCode());
        }
    }

    /**
     * 获取后备标识符
     * @return 后备标识符
     */
    private static String getFallbackIdentifier() {
        try {
            // 如果基于系统安装时间的方法失败，使用基础信息
            StringBuilder fallbackBuilder = new StringBuilder();
            
            // 使用基本的系统信息
            fallbackBuilder.append("OS:").append(System.getProperty("os.name"))
                          .append("|ARCH:").append(System.getProperty("os.arch"))
                          .append("|VERSION:").append(System.getProperty("os.version"))
                          .append("|JAVA:").append(System.getProperty("java.version"))
                          .append("|USER:").append(System.getProperty("user.name"))
                          .append("|HOME:").append(System.getProperty("user.home"));
            
            // StringBuilder appends a missing property as the text "null", so the fallback stays
            // deterministic for a given set of properties and shares the MD5 hex format of the
            // main path.
            String fallbackId = calculateMD5(fallbackBuilder.toString());
            return fallbackId;
        } catch (Exception e) {
            Logger.log(TAG, "生成备用标识符失败: " + e.getMessage());
            // A random UUID with its dashes removed is 32 hex characters, like the MD5 form, but
            // it changes on every call, so a stability check that reaches this branch reports a
            // mismatch.
            return UUID.randomUUID().toString().replace("-", "");
        }
    }

    /**
     * 打印详细的时间信息用于调试
     */
    public static void printDetailedTimeInfo() {
        Logger.log(TAG, "=== 详细时间信息 ===");
        Logger.log(TAG, "系统构建日期: " + getBuildDate());
        String buildDateUtc = getBuildDateUtc();
        Logger.log(TAG, "系统构建时间戳: " + buildDateUtc);
        
        // 转换UTC时间戳为可读时间
        if (buildDateUtc != null) {
            try {
                // The UTC build value is read as seconds and scaled to milliseconds, so "100"
                // becomes 100,000 ms; a non-numeric value throws NumberFormatException, which is
                // caught so the remaining lines are still logged.
                long timestamp = Long.parseLong(buildDateUtc) * 1000L; // 转换为毫秒
                Date date = new Date(timestamp);
                // SimpleDateFormat formats in the device's default time zone and locale, so the
                // readable time depends on device settings; a new instance per call avoids sharing
                // a formatter that is not thread-safe.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String readableTime = sdf.format(date);
                Logger.log(TAG, "系统构建时间(可读): " + readableTime);
            } catch (Exception e) {
                Logger.log(TAG, "时间戳转换失败: " + e.getMessage());
            }
        }
        
        Logger.log(TAG, "系统文件时间: " + getSystemFileTime());
        Logger.log(TAG, "系统分区时间: " + getSystemPartitionTime());
        Logger.log(TAG, "构建指纹: " + getBuildFingerprint());
        Logger.log(TAG, "硬件平台: " + getHardware());
    }

    /**
     * 验证标识符是否稳定
     * @return 是否稳定
     */
    public static boolean verifyIdentifierStability() {
        Logger.log(TAG, "=== 验证系统安装时间标识符稳定性 ===");
        
        // Each call recomputes every segment except the cached boot time, so a mismatch means some
        // other reading changed within the interval or the random fallback was used; neither call
        // returns null, so the equals check below is safe.
        String identifier1 = getSystemInstallTimeIdentifier();
        Logger.log(TAG, "第一次获取: " + identifier1);
        
        // 等待1秒后再次获取
        try {
            // Blocks the calling thread for one second, so this method should not run on a thread
            // that must stay responsive.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // for callers; the second reading then runs without waiting out the full second.
            Thread.currentThread().interrupt();
        }
        
        String identifier2 = getSystemInstallTimeIdentifier();
        Logger.log(TAG, "第二次获取: " + identifier2);
        
        boolean isStable = identifier1.equals(identifier2);
        Logger.log(TAG, "标识符稳定性: " + (isStable ? "✅ 稳定" : "❌ 不稳定"));
        
        return isStable;
    }
}
