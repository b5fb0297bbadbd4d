/*
 * Samples the accelerometer for a short burst and reports how far the acceleration magnitude
 * departs from 9.8, as a ShakeResult or an error through ShakeCallback. startShakeDetection
 * registers a listener that stores up to 10 samples and tracks the maximum, and a handler that
 * fires after 1000 ms. Whichever finishes first clears the shared active flag, unregisters the
 * listener and reports, so only one outcome is delivered. The listener and timeout share the
 * single-element arrays counter and active plus the result object. toJson turns a result into a
 * JSON map.
 */
package location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import json.JsonUtils;
import logging.Logger;

public class ShakeDetector {

    /**
     * Exactly one method is called per run when a callback is given, except when detection started
     * but the timeout never ran.
     */
    public interface ShakeCallback {
        void onShakeDetected(ShakeResult shakeResult);
        void onError(String errorMessage);
    }

    /**
     * detectionTime is the start time of sampling, not the time the result was reported.
     */
    public static class ShakeResult {
        private float maxIntensity;
        private float avgIntensity;
        private int sampleCount;
        private long detectionTime;

        public ShakeResult() {
        }

        public float getAvgIntensity() {
            return avgIntensity;
        }

        public long getDetectionTime() {
            return detectionTime;
        }

        public float getMaxIntensity() {
            return maxIntensity;
        }

        public int getSampleCount() {
            return sampleCount;
        }

        public void setAvgIntensity(float avgIntensity) {
            this.avgIntensity = avgIntensity;
        }

        public void setDetectionTime(long detectionTime) {
            this.detectionTime = detectionTime;
        }

        public void setMaxIntensity(float maxIntensity) {
            this.maxIntensity = maxIntensity;
        }

        public void setSampleCount(int sampleCount) {
            this.sampleCount = sampleCount;
        }
    }

    /**
     * The calling thread needs a Looper, since the timeout uses new Handler() bound to it; each
     * call starts an independent run with its own state.
     */
    public static void startShakeDetection(Context context, ShakeCallback callback) {
        if (context == null) {
            Logger.debug("ShakeDetectorUtils", "context为空，无法进行震动检测");
            if (callback != null) {
                callback.onError("context为空");
            }
            return;
        }

        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            Logger.debug("ShakeDetectorUtils", "无法获取SensorManager");
            if (callback != null) {
                callback.onError("无法获取SensorManager");
            }
            return;
        }

        final Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            Logger.debug("ShakeDetectorUtils", "设备不支持加速度传感器");
            if (callback != null) {
                callback.onError("设备不支持加速度传感器");
            }
            return;
        }

        Logger.info("ShakeDetectorUtils", "开始震动检测");

        final ShakeResult result = new ShakeResult();
        result.setDetectionTime(System.currentTimeMillis());
        result.setMaxIntensity(0);
        result.setAvgIntensity(0);
        result.setSampleCount(0);

        // One-element arrays give the anonymous listener and timeout runnable shared mutable
        // counters, which captured locals cannot be.
        final float[] intensities = new float[10];
        final int[] counter = {0};
        final boolean[] active = {true};

        final SensorEventListener listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // After completion, late events still queued are ignored here.
                if (!active[0] || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                    return;
                }

                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                float intensity = (float) Math.sqrt(x * x + y * y + z * z);
                // Deviation from the constant 9.8 in either direction: a magnitude of 12.3 gives
                // 2.5 and one of 7.3 also gives 2.5.
                float shakeIntensity = Math.abs(intensity - 9.8f);

                if (counter[0] < 10) {
                    intensities[counter[0]] = shakeIntensity;
                    counter[0]++;

                    if (shakeIntensity > result.getMaxIntensity()) {
                        result.setMaxIntensity(shakeIntensity);
                    }
                }

                // The tenth sample ends the run; the average is over all 10 slots, so samples
                // 1,1,1,1,1,2,2,2,2,2 give 1.5.
                if (counter[0] >= 10) {
                    active[0] = false;
                    sensorManager.unregisterListener(this);

                    float sum = 0;
                    for (float v : intensities) {
                        sum += v;
                    }
                    // Division by the fixed 10 matches the 10 filled slots only on this path.
                    result.setAvgIntensity(sum / 10);
                    result.setSampleCount(10);

                    Logger.info("ShakeDetectorUtils", String.format("\u9707动检测完成 - 最大强度: %.2f m/s\u00B2, 平均强度: %.2f m/s\u00B2",
                            result.getMaxIntensity(), result.getAvgIntensity()));

                    if (callback != null) {
                        callback.onShakeDetected(result);
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        // Fastest delay usually fills the 10 samples well before the 1000 ms timeout.
        boolean registered = sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        if (!registered) {
            Logger.debug("ShakeDetectorUtils", "注册加速度传感器失败");
            if (callback != null) {
                callback.onError("注册加速度传感器失败");
            }
            return;
        }

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Does nothing if the listener already completed and cleared active.
                if (active[0]) {
                    active[0] = false;
                    sensorManager.unregisterListener(listener);

                    // Averages only the samples taken: 1, 2, 3 and 2 give average 2.0, sample
                    // count 4 and max 3.
                    if (counter[0] > 0) {
                        float sum = 0;
                        for (int i = 0; i < counter[0]; i++) {
                            sum += intensities[i];
                        }
                        result.setAvgIntensity(sum / counter[0]);
                        result.setSampleCount(counter[0]);

                        Logger.info("ShakeDetectorUtils", String.format("\u9707动检测超时完成 - 最大强度: %.2f m/s\u00B2, 平均强度: %.2f m/s\u00B2",
                                result.getMaxIntensity(), result.getAvgIntensity()));

                        if (callback != null) {
                            callback.onShakeDetected(result);
                        }
                    } else {
                        Logger.debug("ShakeDetectorUtils", "震动检测超时，未采集到数据");
                        if (callback != null) {
                            callback.onError("震动检测超时");
                        }
                    }
                }
            }
        }, 1000);
    }

    /**
     * Returns null for a null result or when serialisation throws; the four keys match the
     * ShakeResult getters.
     */
    public static String toJson(ShakeResult result) {
        if (result == null) {
            return null;
        }

        try {
            Map<String, Object> map = new HashMap<>();
            map.put("maxIntensity", result.getMaxIntensity());
            map.put("avgIntensity", result.getAvgIntensity());
            map.put("sampleCount", result.getSampleCount());
            map.put("detectionTime", result.getDetectionTime());
            return JsonUtils.toJson(map);
        } catch (Exception e) {
            Logger.debug("ShakeDetectorUtils", "震动信息转换JSON异常: " + e.getMessage());
            return null;
        }
    }
}
