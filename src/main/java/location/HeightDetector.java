/*
 * Takes a one-shot reading of air pressure and the magnetic field from the device sensors, adds
 * any GPS altitude from a given Location, and reports the result through a callback. detectHeight
 * fills a HeightData up front with the time and the GPS altitude. It then registers a listener for
 * each available sensor; each listener keeps its first reading, unregisters itself and runs a
 * shared completion check that calls onHeightDetected once every successfully registered sensor
 * has reported. A two-second timer posted on the caller's Looper ends the wait and reports
 * whatever was gathered, or an error if nothing was. toJson turns a HeightData into JSON holding
 * only its non-null fields plus the timestamp.
 */
package location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import json.JsonUtils;
import logging.Logger;

/**
 * 统一高度监测工具类
 * 采集气压计数据和GPS海拔（如果可用）
 * 同时采集磁场数据
 */
public class HeightDetector {

    /**
     * 高度信息数据类
     */
    public static class HeightData {
        /**
         * Boxed types let a value stay null when it was not measured, and the timeout path and
         * toJson use that null to tell present readings from absent ones. detectionTime is a
         * primitive that detectHeight sets before any measuring starts.
         */
        private Double pressure;                    // 气压值 (hPa)
        private Double altitudeFromGPS;             // 从GPS获取的海拔高度 (米)
        private Float magneticFieldX;               // 磁场X轴 (μT)
        private Float magneticFieldY;               // 磁场Y轴 (μT)
        private Float magneticFieldZ;                // 磁场Z轴 (μT)
        private Float magneticFieldStrength;        // 磁场强度 (μT)
        private long detectionTime;                  // 检测时间戳

        public Double getPressure() {
            return pressure;
        }

        public void setPressure(Double pressure) {
            this.pressure = pressure;
        }

        public Double getAltitudeFromGPS() {
            return altitudeFromGPS;
        }

        public void setAltitudeFromGPS(Double altitudeFromGPS) {
            this.altitudeFromGPS = altitudeFromGPS;
        }

        public Float getMagneticFieldX() {
            return magneticFieldX;
        }

        public void setMagneticFieldX(Float magneticFieldX) {
            this.magneticFieldX = magneticFieldX;
        }

        public Float getMagneticFieldY() {
            return magneticFieldY;
        }

        public void setMagneticFieldY(Float magneticFieldY) {
            this.magneticFieldY = magneticFieldY;
        }

        public Float getMagneticFieldZ() {
            return magneticFieldZ;
        }

        public void setMagneticFieldZ(Float magneticFieldZ) {
            this.magneticFieldZ = magneticFieldZ;
        }

        public Float getMagneticFieldStrength() {
            return magneticFieldStrength;
        }

        public void setMagneticFieldStrength(Float magneticFieldStrength) {
            this.magneticFieldStrength = magneticFieldStrength;
        }

        public long getDetectionTime() {
            return detectionTime;
        }

        public void setDetectionTime(long detectionTime) {
            this.detectionTime = detectionTime;
        }
    }

    /**
     * 高度检测回调接口
     */
    public interface HeightCallback {
        /**
         * The flags in detectHeight let only one of these two methods be called for each run. The
         * call can come after detectHeight has returned, and the data may be partial, for example
         * GPS altitude only.
         */
        void onHeightDetected(HeightData data);
        void onError(String error);
    }

    /**
     * 统一高度监测方法
     * 获取气压计数据和磁场数据，并附带GPS海拔信息
     * @param context 应用上下文
     * @param gpsLocation GPS位置信息（如果有）
     * @param callback 高度检测回调
     */
    public static void detectHeight(Context context, Location gpsLocation, final HeightCallback callback) {
        // Without a context nothing is measured, not even the GPS altitude, so the call ends here
        // with an error.
        if (context == null) {
            Logger.error("HeightDetectorUtils","context为空，无法进行高度检测");
            if (callback != null) {
                callback.onError("context为空");
            }
            return;
        }

        // Created before any sensor work so that the GPS altitude and timestamp carry into every
        // later fallback path. The timestamp marks the start of detection, not the moment the
        // readings arrived.
        final HeightData data = new HeightData();
        data.setDetectionTime(System.currentTimeMillis());

        // 从GPS获取海拔高度（如果可用）
        final Location finalGpsLocation = gpsLocation;
        // getAltitude() is stored only when the Location reports that it has an altitude.
        if (finalGpsLocation != null && finalGpsLocation.hasAltitude()) {
            data.setAltitudeFromGPS(finalGpsLocation.getAltitude());
            Logger.info("HeightDetectorUtils","已获取GPS海拔: " + data.getAltitudeFromGPS() + " 米");
        }

        // 获取传感器管理器
        final android.hardware.SensorManager sensorManager = 
                (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        
        // Without a SensorManager the outcome depends on GPS alone. A Location with altitude
        // yields success carrying only altitude and timestamp; otherwise onError is called.
        if (sensorManager == null) {
            Logger.error("HeightDetectorUtils","无法获取SensorManager");
            // 如果无法获取传感器，只返回GPS海拔（如果有）
            if (data.getAltitudeFromGPS() != null) {
                Logger.info("HeightDetectorUtils","无法获取SensorManager，仅返回GPS海拔");
                if (callback != null) {
                    callback.onHeightDetected(data);
                }
            } else {
                if (callback != null) {
                    callback.onError("无法获取SensorManager且无GPS海拔");
                }
            }
            return;
        }

        // 检查传感器是否可用
        Sensor pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        // Either sensor may be missing. A null sensor gets no listener and counts as already done
        // in the completion check.
        Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        
        if (pressureSensor == null && magneticSensor == null) {
            Logger.error("HeightDetectorUtils","设备不支持气压传感器和磁场传感器");
            // 如果传感器都不可用，只返回GPS海拔（如果有）
            if (data.getAltitudeFromGPS() != null) {
                Logger.info("HeightDetectorUtils","设备不支持气压传感器和磁场传感器，仅返回GPS海拔");
                if (callback != null) {
                    callback.onHeightDetected(data);
                }
            } else {
                if (callback != null) {
                    callback.onError("设备不支持气压传感器和磁场传感器且无GPS海拔");
                }
            }
            return;
        }
        
        Logger.info("HeightDetectorUtils","开始获取气压计数据和磁场数据");

        // 用于标记是否仍在检测中
        final boolean[] isDetecting = {true};

        // 标记是否已获取到数据，避免重复处理
        final boolean[] pressureProcessed = {false};
        // Like isDetecting, these flags are one-element arrays because the anonymous listeners,
        // the completion Runnable and the timeout must change them, and Java only lets inner
        // classes capture effectively final locals.
        final boolean[] magneticProcessed = {false};
        // hasFinished guards the success callback. isDetecting also silences the listeners and the
        // timeout, and completion sets both flags, so a timer firing after completion does
        // nothing.
        final boolean[] hasFinished = {false};

        // 创建检查完成标志的辅助方法
        final Runnable checkCompletion = new Runnable() {
            @Override
            public void run() {
                // Both listeners can call this check, and the early return keeps onHeightDetected
                // from firing a second time.
                if (hasFinished[0]) {
                    return;
                }
                
                // 检查所有需要的数据是否已获取
                boolean pressureDone = (pressureSensor == null || pressureProcessed[0]);
                boolean magneticDone = (magneticSensor == null || magneticProcessed[0]);
                
                // A processed flag is also set when registration fails, so a failed sensor counts
                // as done. For example, if pressure registered and magnetic failed, the first
                // pressure reading alone completes the run.
                if (pressureDone && magneticDone) {
                    hasFinished[0] = true;
                    isDetecting[0] = false;
                    Logger.info("HeightDetectorUtils","高度和磁场检测完成");
                    if (callback != null) {
                        callback.onHeightDetected(data);
                    }
                }
            }
        };

        // 气压传感器监听器
        final SensorEventListener[] pressureListenerRef = new SensorEventListener[1];
        if (pressureSensor != null) {
            pressureListenerRef[0] = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // 检查是否还在检测中
                    if (!isDetecting[0]) {
                        return;
                    }
                    
                    // The type check and the processed flag make sure only the first pressure
                    // event is stored, even if more events were already queued before
                    // unregistering took effect.
                    if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
                        // 先检查是否已经处理过，如果已处理则直接返回
                        if (pressureProcessed[0]) {
                            return;
                        }
                        // 立即注销，避免重复采集
                        sensorManager.unregisterListener(this);
                        pressureProcessed[0] = true;
                        
                        // For TYPE_PRESSURE, values[0] is the pressure in hPa; it is widened to
                        // double to fit HeightData.
                        float pressure = event.values[0];
                        data.setPressure((double) pressure);
                        Logger.info("HeightDetectorUtils", String.format("气压检测完成 - 气压: %.2f hPa", pressure));

                        // 检查是否完成
                        checkCompletion.run();
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
        }

        // 磁场传感器监听器
        final SensorEventListener[] magneticListenerRef = new SensorEventListener[1];
        if (magneticSensor != null) {
            magneticListenerRef[0] = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // 检查是否还在检测中
                    if (!isDetecting[0]) {
                        return;
                    }
                    
                    // Mirrors the pressure listener: only the first magnetic event is stored, and
                    // later ones are dropped by the processed flag or by isDetecting.
                    if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        // 先检查是否已经处理过，如果已处理则直接返回
                        if (magneticProcessed[0]) {
                            return;
                        }
                        // 立即注销，避免重复采集
                        sensorManager.unregisterListener(this);
                        magneticProcessed[0] = true;
                        
                        // TYPE_MAGNETIC_FIELD 的值单位是 μT (微特斯拉)
                        float x = event.values[0];
                        float y = event.values[1];
                        float z = event.values[2];
                        
                        // 保存磁场数据
                        data.setMagneticFieldX(x);
                        data.setMagneticFieldY(y);
                        data.setMagneticFieldZ(z);
                        
                        // 计算磁场强度 (μT) = sqrt(x² + y² + z²)
                        float strength = (float) Math.sqrt(x * x + y * y + z * z);
                        // Example: x=3, y=4, z=12 gives sqrt(9+16+144) = sqrt(169) = 13 μT.
                        data.setMagneticFieldStrength(strength);
                        
                        Logger.info("HeightDetectorUtils", String.format("磁场检测完成 - X: %.2f μT, Y: %.2f μT, Z: %.2f μT, 强度: %.2f μT", 
                                x, y, z, strength));
                        
                        // 检查是否完成
                        checkCompletion.run();
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
        }

        // 注册监听器
        boolean pressureRegistered = false;
        // SENSOR_DELAY_NORMAL is enough here because each listener keeps only its first reading
        // and then unregisters.
        boolean magneticRegistered = false;
        
        if (pressureSensor != null && pressureListenerRef[0] != null) {
            pressureRegistered = sensorManager.registerListener(
                pressureListenerRef[0],
                pressureSensor, 
                SensorManager.SENSOR_DELAY_NORMAL);
            if (!pressureRegistered) {
                Logger.error("HeightDetectorUtils","注册气压传感器失败");
                pressureProcessed[0] = true; // 标记为已处理，避免等待
            }
        } else {
            pressureProcessed[0] = true; // 没有传感器，标记为已处理
        }
        
        if (magneticSensor != null && magneticListenerRef[0] != null) {
            magneticRegistered = sensorManager.registerListener(
                magneticListenerRef[0],
                magneticSensor, 
                SensorManager.SENSOR_DELAY_NORMAL);
            if (!magneticRegistered) {
                Logger.error("HeightDetectorUtils","注册磁场传感器失败");
                magneticProcessed[0] = true; // 标记为已处理，避免等待
            }
        } else {
            magneticProcessed[0] = true; // 没有传感器，标记为已处理
        }

        // These flags are false both for a missing sensor and for a failed registration. So this
        // branch also catches one sensor being absent while the other fails to register, and no
        // timeout is posted on this path.
        if (!pressureRegistered && !magneticRegistered) {
            // 所有传感器都不可用
            Logger.error("HeightDetectorUtils","注册传感器失败且无可用传感器");
            // 如果传感器都不可用，只返回GPS海拔（如果有）
            if (data.getAltitudeFromGPS() != null) {
                Logger.info("HeightDetectorUtils","注册传感器失败，仅返回GPS海拔");
                if (callback != null) {
                    callback.onHeightDetected(data);
                }
            } else {
                if (callback != null) {
                    callback.onError("注册传感器失败且无GPS海拔");
                }
            }
            return;
        }

        // 立即检查一次完成状态（处理没有传感器或注册失败的情况）
        checkCompletion.run();

        // 设置超时，避免一直等待（2秒超时）
        new Handler().postDelayed(new Runnable() {
            // Handler() binds to the calling thread's Looper, which must exist. If both
            // registrations failed, the method has already reported and returned before this
            // runnable is posted.
            @Override
            public void run() {
                // 检查是否还在检测中，且未完成
                if (isDetecting[0] && !hasFinished[0]) {
                    // Reaching here means at least one registered sensor did not report within
                    // 2000 ms. Clearing isDetecting first makes any late event return at once.
                    isDetecting[0] = false;
                    // 注销监听器
                    if (pressureListenerRef[0] != null) {
                        // A listener that already reported has unregistered itself. Both are
                        // unregistered here so that whichever one is still waiting stops receiving
                        // events.
                        sensorManager.unregisterListener(pressureListenerRef[0]);
                    }
                    if (magneticListenerRef[0] != null) {
                        sensorManager.unregisterListener(magneticListenerRef[0]);
                    }
                    
                    // 即使超时，如果有部分数据也返回
                    if (data.getAltitudeFromGPS() != null || 
                        data.getPressure() != null || 
                        data.getMagneticFieldStrength() != null) {
                        // A GPS altitude alone is enough for success. magneticFieldStrength stands
                        // in for all the magnetic fields because the listener sets all four
                        // together.
                        Logger.info("HeightDetectorUtils","传感器检测超时，返回已有数据");
                        if (callback != null) {
                            callback.onHeightDetected(data);
                        }
                    } else {
                        // 如果完全没有数据，返回错误
                        Logger.error("HeightDetectorUtils","高度和磁场检测超时，且无任何数据");
                        if (callback != null) {
                            callback.onError("高度和磁场检测超时，且无任何数据");
                        }
                    }
                }
            }
        }, 2000); // 2秒超时
    }

    /**
     * 将HeightData对象转换为JSON字符串
     * @param data HeightData对象
     * @return JSON字符串（只包含有数据的字段，如果data为null或转换异常则返回null）
     */
    public static String toJson(HeightData data) {
        // Returns null both for null input and when serialization throws, so callers must handle a
        // null result.
        if (data == null) {
            return null;
        }
        try {
            // Absent readings are left out rather than written as null. A HeightData holding only
            // a timestamp becomes an object with just detectionTime.
            Map<String, Object> map = new HashMap<>();
            // 只添加有数据的字段
            if (data.getPressure() != null) {
                map.put("pressure", data.getPressure());
            }
            if (data.getAltitudeFromGPS() != null) {
                map.put("altitudeFromGPS", data.getAltitudeFromGPS());
            }
            if (data.getMagneticFieldX() != null) {
                map.put("magneticFieldX", data.getMagneticFieldX());
            }
            if (data.getMagneticFieldY() != null) {
                map.put("magneticFieldY", data.getMagneticFieldY());
            }
            if (data.getMagneticFieldZ() != null) {
                map.put("magneticFieldZ", data.getMagneticFieldZ());
            }
            if (data.getMagneticFieldStrength() != null) {
                map.put("magneticFieldStrength", data.getMagneticFieldStrength());
            }
            // detectionTime总是包含
            map.put("detectionTime", data.getDetectionTime());
            // JsonUtils serializes the map; any exception it throws is logged below and turned
            // into a null return.
            return JsonUtils.toJson(map);
        } catch (Exception e) {
            Logger.error("HeightDetectorUtils", "高度信息转换JSON异常: " + e.getMessage());
            return null;
        }
    }
}
