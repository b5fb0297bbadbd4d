/*
 * Shared string keys, directory fragments and integer result codes, gathered as interface fields
 * so any class can use them by name. The string values are the real keys: UserManager passes
 * several of them straight to SpUtils to read, write and remove stored entries. Renaming a field
 * is therefore harmless, but editing its value leaves anything stored under the old string
 * unreachable. The values follow no single casing style, and two fields hold the same text, so
 * equality checks cannot tell those two apart.
 */
package com.gardevik.glm.mobile.mobile_http_api.common;

/**
 * Interface fields are implicitly public, static and final, so the modifiers written below add
 * nothing. Each value is a compile-time constant that Java inlines into the classes reading it, so
 * a changed value only reaches those classes once they are recompiled.
 */
public interface Constants {
    public static final String CHANGE_ENV = "ifchange_env";
    public static final String ENVIRONMENT_KEY = "environment_key";
    public static final String ENV_NAME = "envName";
    public static final String ENV_CODE = "envCode";
    public static final String ENV_HOST = "envHost";
    public static final String GLM_TINE = "glm_time";
    public final static String AGREE_PRIVACY_POLICY = "agreePrivacyPolicy";
    public final static String SYSTIME = "systime";
    /**
     * Holds the login token for UserManager under the text "cookies", not "ACCESS_TOKEN". isLogin
     * treats any non-empty string here as logged in, and logout removes it.
     */
    public final static String ACCESS_TOKEN = "cookies";
    /**
     * Each _COMPANY key is a different string from its plain counterpart, for example
     * ACCESS_TOKEN_COMPANY versus ACCESS_TOKEN or PROJECT_ID_COMPANY versus "projectId", so both
     * variants can be stored at once without overwriting each other.
     */
    public final static String ACCESS_TOKEN_COMPANY = "ACCESS_TOKEN_COMPANY";
    public final static String UID = "uid";
    public final static String ILLEAGAL_APPS = "ILLEAGAL_APPS";
    public final static String ILLEAGAL_APP_CHECK_ENABLE = "ILLEAGAL_APP_CHECK_ENABLE";
    public final static String USER_ID = "userId";
    public final static String TENANT_ID_COMPANY = "TENANT_ID_COMPANY";
    public final static String COMPANY_ID_COMPANY = "COMPANY_ID_COMPANY";
    public final static String ORG_ID_COMPANY = "ORG_ID_COMPANY";
    public final static String REGISTRATION_ID = "registrationId";
    public final static String Ali_MQTT_TOKEN = "Ali_MQTT_TOKEN";
    public final static String MQTT_STATE = "MQTT_STATE";
    public final static String PROJECT_ID = "projectId";
    public final static String POSITION_TYPE = "position_type";
    public final static String ID_NUMBER = "id_number";
    public final static String ID_WORKER = "id_worker";
    public final static String NAME_WORKER = "NAME_WORKER";

    public final static String WORKER_ID_COMPANY = "WORKER_ID_COMPANY";
    public final static String PROJECT_ID_COMPANY = "PROJECT_ID_COMPANY";

    //高精度考勤信息
    public final static String GET_SHAKE_INFO_ENABLED = "GET_SHAKE_INFO_ENABLED";
    public final static String INITIATIVE_LOCATIN_LOG = "INITIATIVE_LOCATIN_LOG";
    //获取高精度考勤
    public final static String GET_HIGH_INFO_ENABLED = "GET_HIGH_INFO_ENABLED";
    public final static String WIFI_LIST_SCAN_ENABLED = "WIFI_LIST_SCAN_ENABLED";
    //获取附近设备mac
    public final static String NEARBY_DEVICE_CHECK_ENABLED = "NEARBY_DEVICE_CHECK_ENABLED";
    public final static String NEARBY_DEVICE_CHECK_DISTANCE = "NEARBY_DEVICE_CHECK_DISTANCE";
    public final static String DYNAMIC_FREQUENCY_ENABLED = "DYNAMIC_FREQUENCY_ENABLED";
    //动态频率
    public final static String DYNAMIC_FREQUENCY_CONFIG = "DYNAMIC_FREQUENCY_CONFIG";
    //缓存上报定位信息
    public final static String CLOUD_COMPUTING_CACHE_ENABLED = "CLOUD_COMPUTING_CACHE_ENABLED";
    //原始驱动上报定位信息
    public final static String CLOUD_COMPUTING_RAW_ENABLED = "CLOUD_COMPUTING_RAW_ENABLED";
    //云计算定位
    public final static String CLOUD_COMPUTING_ENABLED = "CLOUD_COMPUTING_ENABLED";
    //云计算高德地图定位
    public final static String CLOUD_COMPUTING_AMAP_ENABLED = "CLOUD_COMPUTING_AMAP_ENABLED";

    //非工作时间保活
    public final static String NON_WORKTIME_KEEP_ALIVE = "NON_WORKTIME_KEEP_ALIVE";
    //无感考勤前台播放声音
    public final static String NO_NEED_MP3 = "NO_NEED_MP3";
    //上报定位功能是否出发前台服务
    public final static String NO_FEELING_FOREGROUND_SERVICE = "NO_FEELING_FOREGROUND_SERVICE";
    //上报时间间隔
    public final static String WORK_REPORT_INTERVAL = "workReportInterval";
    /**
     * The _LOCAL keys differ from WORK_REPORT_INTERVAL and WORK_SCAN_DURATION_TIME, so writing one
     * never changes the other.
     */
    public final static String WORK_REPORT_INTERVAL_LOCAL = "workReportIntervalLocal";
    //扫描时长时间
    public final static String WORK_SCAN_DURATION_TIME = "workScanDurationTime";
    public final static String WORK_SCAN_DURATION_TIME_LOCAL = "workScanDurationTimeLocal";
    public final static String WORK_CONFIG_USE_LOCAL = "WORK_CONFIG_USE_LOCAL";
    //工作时间
    public final static String WORK_TIME_DURATION = "WORK_TIME_DURATION2";
    //上班时间，下班时间
    public final static String WORK_HOUR_START = "workHourStart";
    public final static String WORK_HOUR_END = "workHourEnd";
    //缓存的无感考勤返回的开关配置
    public final static String NO_FEELING_GPS = "NO_FEELING_GPS";
    public final static String NO_FEELING_BLE = "NO_FEELING_BLE";

    //使用的定位sdk类型
    public final static String USE_LOCATION_SDK_TYPE = "UseLocationSDKType";
    //主动定位配置
    public final static String INITIATIVE_SDK = "INITIATIVE_SDK";

    /**
     * These are distinct from NO_FEELING_GPS and NO_FEELING_BLE above: the stored strings differ,
     * so they address separate entries despite the similar field names.
     */
    public final static String NOFEELLING_GPS = "nofeeling_attendance_gps";
    public final static String NOFEELLING_BLE = "nofeeling_attendance_ble";
    //上次心跳时间
    public final static String LAST_BEAT_TIME = "LAST_BEAT_TIME";
    //人脸录入登录地址
    public final static String LOGIN_FACE_URL = "LOGIN_FACE_URL";
    //最后一次扫描危险app时间
    public final static String LAST_SCAN_ILLEGAL_APP_TIME = "LAST_SCAN_ILLEGAL_APP_TIME";
    public final static String LAST_SCAN_ILLEGAL_APP_PROJECT_ID = "LAST_SCAN_ILLEGAL_APP_PROJECT_ID";
    public final static String LAST_WORKERMANAGER_TIME = "LAST_WORKERMANAGER_TIME";
    //最后一次上传无感考勤数据时间
    public final static String LAST_DO_NO_FEELING_ASSIST_LOCATION_TIME = "LAST_DO_NO_FEELING_ASSIST_LOCATION_TIME";
    //上次登录时间
    public final static String RECENT_LOGIN_TIME = "recent_login_time";
    //上传总数
    public final static String TOTAL_UPLOAD_GPS_COUNT = "TOTAL_UPLOAD_GPS_COUNT";
    public final static String TOTAL_UPLOAD_BLE_COUNT = "TOTAL_UPLOAD_BLE_COUNT";
    public final static String TOTAL_UPLOAD_DOUBLE_COUNT = "TOTAL_UPLOAD_DOUBLE_COUNT";
    //上次上传成功时间
    public final static String UPLOAD_GPS_SUCCESS_TIME = "UPLOAD_GPS_SUCCESS_TIME";
    public final static String UPLOAD_BLE_SUCCESS_TIME = "UPLOAD_BLE_SUCCESS_TIME";
    public final static String UPLOAD_DOUBLE_SUCCESS_TIME = "UPLOAD_DOUBLE_SUCCESS_TIME";
    public final static String LATITUDE = "Latitude";
    //蓝牙剩余电量
    public final static String REMAIN_POWER = "REMAIN_POWER";
    public final static String BATTERY_INTERVAL_TIME = "BATTERY_INTERVAL_TIME";

    //配置高精度定位参数
    public final static String INITIATIVE_ORIGINAL_CONFIG_TIME_OUT = "INITIATIVE_ORIGINAL_CONFIG_TIME_OUT";
    public final static String INITIATIVE_AMAP_CONFIG_GPS_FIRST = "INITIATIVE_AMAP_CONFIG_GPS_FIRST";
    public final static String CLOUD_COMPUTING_AMAP_GPS_FIRST = "CLOUD_COMPUTING_AMAP_GPS_FIRST";
    public final static String NO_FEELING_LOCATION_TIME_OUT = "noFeelingLocationTimeOut";
    public final static String NO_FEELING_EXPECT_MAX_ACCURACY = "noFeelingExpectMaxAccuracy";
    /**
     * UserManager never uses this key alone. It prefixes it with the current environment mark and
     * an underscore, so each environment keeps its own entry; for example, a mark of X gives the
     * key "X_loginInfo".
     */
    public static final String WEB_LOGIN_INFO = "loginInfo";
    public static final String L0 = "L0";
    public static final String L1 = "L1";
    public static final String L2 = "L2";
    public static final String L3 = "L3";
    //本地人脸比对
    public static final String LOCAL_COMPARE_GROUP_NAME = "LOCAL_COMPARE_GROUP_NAME";
    /**
     * This key, LOCAL_COMPARE_GROUP_NAME and LOCAL_COMPARE_RECENT_PHOTO are all removed by
     * UserManager.logout, so none of these entries survives a logout.
     */
    public static final String LOCAL_COMPARE_WORKER_NAME = "LOCAL_COMPARE_WORKER_NAME";
    public static final String LOCAL_COMPARE_RECENT_PHOTO = "LOCAL_COMPARE_RECENT_PHOTO";
    public static final String DEVICE_CODE_COMPANY = "DEVICE_CODE_COMPANY";
    public static final String DEVICE_CODE = "DEVICE_CODE";
    //更新包名称
    public static final String DOWNLOAD_APP_NAME = "app.apk";
    //以下是扫描过滤条件key
    public static final String SCAN_FILTER_KEY_SN = "SCAN_FILTER_KEY_SN";
    public static final String SCAN_FILTER_KEY_POWER = "SCAN_FILTER_KEY_POWER";
    public static final String SCAN_FILTER_KEY_DISTANCE = "SCAN_FILTER_KEY_DISTANCE";
    public final static String ASSIST_LOCATION_ENABLED = "ASSIST_LOCATION_ENABLED";
    public final static String ASSIST_LOCATION_GPS_FIRST = "ASSIST_LOCATION_GPS_FIRST";
    public final static String ASSIST_LOCATION_REPORT_INTERVAL = "ASSIST_LOCATION_REPORT_INTERVAL";
    public final static String ALL_AUTHENTICATED = "allAuthenticated";
    public final static String HAS_USED = "HAS_USED";
    public final static String AMAP_LOC = "amap_loc";
    public final static String LOC_CLIENT = "loc_client";
    public final static String HAS_FRONT_LOCATION_PERMISSION = "HAS_FRONT_LOCATION_PERMISSION";
    public final static String HAS_BACKGROUND_LOCATION_PERMISSION = "HAS_BACKGROUND_LOCATION_PERMISSION";
    public final static String HAS_BLUETOOTH_PERMISSION = "HAS_BLUETOOTH_PERMISSION";
    public final static String HAS_NOTIFYCATION_PERMISSION = "HAS_NOTIFYCATION_PERMISSION";
    public final static String NEED_SHOW_TOKEN_INVALIDATION_MSG = "need_show_token_invalidation_msg";

    /**
     * PHONE and LOGIN_WAY_PHONE both equal "phone", so a stored value cannot show which constant
     * wrote it. A string switch also cannot list both as separate cases, because duplicate case
     * labels do not compile. LOGIN_WAY_PHONE and LOGIN_WAY_IDENTIFICATION do differ, so comparing
     * against those two separates them.
     */
    public final static String PHONE = "phone";
    public final static String LOGIN_WAY_PHONE = "phone";
    public final static String LOGIN_WAY_IDENTIFICATION = "identification";
    public final static String LOGIN_WAY = "LOGIN_WAY";
    public final static String LIVENESS_CHECK_LEVEL = "LIVENESS_CHECK_LEVEL";
    public final static String DEVICE_LOGIN_USER_CHECK_ENABLED = "DEVICE_LOGIN_USER_CHECK_ENABLED";
    /**
     * The slash at each end lets this sit between a base path without a trailing slash and a file
     * name; for example, "/data" + APP_DIR + DOWNLOAD_APP_NAME gives "/data/app/app.apk".
     */
    public final static String APP_DIR = "/app/";

    //离线考勤
    public final static String OFFLINE_PROJECT_ID = "offline_project_id";
    /**
     * Unlike the lowercase offline_project_* keys around it, this value is uppercase; string keys
     * compare case-sensitively, so it must be used exactly as declared.
     */
    public final static String OFFLINE_PROJECT_PARAM = "OFFLINE_PROJECT_PARAM";

    public final static String OFFLINE_PROJECT_TIME = "offline_project_time";
    public final static String OFFLINE_PROJECT_NAME = "offline_project_name";
    public final static String OFFLINE_PROJECT_WORKER_ID = "offline_project_worker_id";
    public final static String OFFLINE_PROJECT_LOG = "offline_project_log";
    public final static String OFFLINE_PROJECT_LAT = "offline_project_lat";
    public final static String OFFLINE_PROJECT_DIRECTION = "offline_project_direction";
    public final static String OFFLINE_PROJECT_WORKER_NAME = "offline_project_worker_name";
    public final static String OFFLINE_NEED_FACE_DETECTED = "OFFLINE_NEED_FACE_DETECTED";
    public final static String OFFLINE_ATTENDANCE_NEED = "OFFLINE_ATTENDANCE_NEED";

    /**
     * Built like APP_DIR with a slash at each end, so TAKE_PHOTO_DIR + "a.jpg" gives
     * "/offlinePhoto/a.jpg".
     */
    public final static String TAKE_PHOTO_DIR = "/offlinePhoto/";
    public final static String PDF_File_DIR = "/pdf/";

    /**
     * The casing differs from LATITUDE ("Latitude" against "longitude"); keys match only with
     * identical case, so the paired coordinates must each be looked up by their own constant.
     */
    public final static String LONGITUDE = "longitude";
    public final static String LONGITUDE_SUCCESS = "longitude_success";
    public final static String LATITUDE_SUCCESS = "latitude_success";
    /**
     * Result codes run 0 to 4. CODE_GPS_BLE_GET_SUCCESS is 0 but is declared last, and 1 to 4 are
     * the other cases; every value is distinct, so a code maps back to exactly one constant.
     */
    public static final int CODE_GPS_GET_FAIL = 1;

    public static final int CODE_BLE_GET_FAIL = 2;
    public static final int CODE_WORK_TIME_NO_RIGHT = 3;
    /**
     * These codes are plain integers, not bit flags: 1 | 2 gives 3, which is
     * CODE_WORK_TIME_NO_RIGHT, so combining the GPS and BLE failure codes with OR does not produce
     * this value.
     */
    public static final int CODE_GPS_BLE_FAIL = 4;
    public static final int CODE_GPS_BLE_GET_SUCCESS = 0;

    public static final String LOCAL_FACE_COMPARE_ENABLE = "LOCAL_FACE_COMPARE_ENABLE";
    public static final String LOCAL_FACE_COMPARE_SCORE = "LOCAL_FACE_COMPARE_SCORE";
    public static final String LOCAL_FACE_COMPARE_COLLECTION_ENABLE = "LOCAL_FACE_COMPARE_COLLECTION_ENABLE";
}
