/*
 * Names the string keys shared across the app. For example, ACCESS_TOKEN and WEB_LOGIN_INFO are
 * the storage keys that UserManager uses with SpUtils.
 */
package com.gardevik.glm.mobileattendance.common;

public interface Constants {
    String AGREE_PRIVACY_POLICY = "agreePrivacyPolicy";

    String ENVIRONMENT_KEY = "environment_key";

    /**
     * The token is stored under the literal "cookies". Changing this value would lose tokens that
     * were saved under the old key.
     */
    String ACCESS_TOKEN = "cookies";

    String CHANGE_ENV = "ifchange_env";

    String LONGITUDE = "longitude";

    String LATITUDE = "Latitude";

    String WEB_LOGIN_INFO =  "loginInfo";

    String  ENV_CODE = "envCode";

    String LONGITUDE_SUCCESS = "longitude_success";

    String LATITUDE_SUCCESS = "latitude_success";

    String PROJECT_ID="projectId";

    String ID_NUMBER="id_number";

    String UpdateType = "LGBAPP";

    public static String SYSTIME = "systime";

}
