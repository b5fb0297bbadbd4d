package config;

/**
 * The app's fixed identifiers as the servers know it. deviceId (the device type the gray upgrade
 * and double-location upload send) and deviceCodePrefix (the first part of DEVICE_CODE) are one
 * value.
 */
public class AppConstants {
    /** The app's short name sent as appName to the access service and token refresh. */
    public static final String APP_NAME = "lgb";
    /** Sent as appName with the device-info upload of a worker's phone. */
    public static final String WORKER_TYPE = "lgb";
    public static final String APP_ID = "lgb_android";
    public static final String deviceId = "lgb_android";
    public static final String deviceCodePrefix = deviceId;
    public static final String GRAY_UPGRADE_KEY = deviceId;
    /** Title of the server notices posted from MQTT messages. */
    public static final String NOTIFY_TITLE = "乐工宝通知";
}
