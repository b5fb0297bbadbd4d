package config;

import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;

/**
 * Settings the location classes and the core service read. Work hours are set by GlmCoreService
 * from WORK_TIME_DURATION2; accuracy and timeout come from the work settings the server sent
 * (WorkSettingRequestModel stores them), read once when this class is first used.
 */
public class LocationConfig {
    public static int workStartHour = 8;
    public static int workStartMinute = 0;
    public static int workEndHour = 19;
    public static int workEndMinute = 0;
    /** Hour from which the widened work window of WorkTimeExpandUtil opens. */
    public static int expandStartHour = workStartHour;
    /** Least time between two runs of the periodic work that GlmCoreIntentService accepts. */
    public static int triggerIntervalSeconds = 60;

    /** Metres: a fix at or under this accuracy is good enough to stop waiting. */
    public static int ACCURACY_THRESHOLD = SpUtils.getInt(SpUtils.SP_NAME, "noFeelingExpectMaxAccuracy", 50);
    public static int ACCURACY_LIMIT = ACCURACY_THRESHOLD;
    /** Seconds to wait for a fix. */
    public static int TIMEOUT_SECONDS = SpUtils.getInt(SpUtils.SP_NAME, "noFeelingLocationTimeOut", 15);
    public static int GPS_TIME_OUT = TIMEOUT_SECONDS;
}
