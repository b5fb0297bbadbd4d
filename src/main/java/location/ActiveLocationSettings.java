package location;

/**
 * Active-location settings copied from the server work config (WorkSettingRequestModel).
 */
public class ActiveLocationSettings {
    public static int sdk;
    public static int rawTimeOut;
    public static boolean mixLocationLog;
    public static boolean amapGpsFirst;
}
