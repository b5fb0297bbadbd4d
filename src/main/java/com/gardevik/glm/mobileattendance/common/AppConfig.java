/*
 * Holds the static settings for face verification through Baidu's AI service: the token and verify
 * URLs, the API credentials, a group id, a license file name and license id, an access token and
 * an API host.
 */
package com.gardevik.glm.mobileattendance.common;

public class AppConfig {
    public static String MYAPIHOST = "";

    /**
     * 百度面部识别配置相关
     */
    public static final String ACCESS_TOEKN_URL = "https://aip.baidubce.com/oauth/2.0/token?";
    public static final String FACE_VERIFY = "https://aip.baidubce.com/rest/2.0/face/v3/faceverify"; // 1:1人脸识别

    public static String apiKey = "YOUR_API_KEY";
    public static String secretKey = "YOUR_SECRET_KEY";
    public static String groupID = "替换为你的人脸组groupID";

    // 1. 授权License，此处 licenseFileName 推荐在assets目录添加，便于管理。
    public static String licenseFileName = "idl-license.face-android";

    // 2. 百度后台应用包名对应的LicenseID
    public static String licenseID = "YOUR_LICENSE_ID";

    /**
     * This field is non-final and starts empty, so it is meant to be assigned at runtime.
     */
    public static String accessToken = "";

}
