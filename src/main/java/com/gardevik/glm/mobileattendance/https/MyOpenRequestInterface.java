/*
 * Declares the app's HTTP endpoints as Retrofit methods that return RxJava observables. There is a
 * streamed download from any URL, an init call at a fixed path from the host root, and POST calls
 * whose path starts with a caller-supplied prefix. Each POST body is serialized by whatever
 * converter the building Retrofit instance has. Most replies are wrapped in GardevikResult, but
 * gray auth returns its bare response type.
 */
package com.gardevik.glm.mobileattendance.https;

import okhttp3.ResponseBody;

import com.gardevik.glm.mobileattendance.https.base.GardevikResult;
import com.gardevik.glm.mobileattendance.https.https_mode.AccessServiceResponse;
import com.gardevik.glm.mobileattendance.https.https_mode.AttendanceStateTipBody;
import com.gardevik.glm.mobileattendance.https.https_mode.AttendanceStateTipResponse;
import com.gardevik.glm.mobileattendance.https.https_mode.GrayAuthResponse;
import com.gardevik.glm.mobileattendance.https.https_mode.GrayUpgradeResponse;
import com.gardevik.glm.mobileattendance.https.https_mode.PostAccessServiceBody;
import com.gardevik.glm.mobileattendance.https.https_mode.PostGrayAuthBody;
import com.gardevik.glm.mobileattendance.https.https_mode.PostGrayUpgradeBody;
import com.gardevik.glm.mobileattendance.https.https_mode.PostRefreshTokenBody;
import com.gardevik.glm.mobileattendance.https.https_mode.PostUploadInfoBody;
import com.gardevik.glm.mobileattendance.https.https_mode.RefreshTokenResponse;
import com.gardevik.glm.mobileattendance.https.https_mode.UploadInfoResponse;
import com.gardevik.glm.mobileattendance.https.https_mode.WorkSettingBody;
import com.gardevik.glm.mobileattendance.https.https_mode.WorkSettingResponse;

import java.util.List;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface MyOpenRequestInterface {
    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url String imageStation);

    /**
     * The leading slash resolves against the host root of the base URL, and no prefix is inserted,
     * unlike the endpoints below.
     */
    @POST("/glm/iot/app/init")
    Observable<GardevikResult<AccessServiceResponse>> getAccessService(@Body PostAccessServiceBody body);

    /**
     * The prefix is a path parameter, so Retrofit URL-encodes it (encoded is not set) and a slash
     * inside it becomes %2F. With an empty prefix the path becomes "/api/open/app/gray/auth",
     * which resolves from the host root.
     */
    @POST("{url_prefix}/api/open/app/gray/auth")
    Observable<GrayAuthResponse> getGrayAuthService(@Path("url_prefix") String url_prefix, @Body PostGrayAuthBody body);

    /**
     * Same prefix rule as above; the result is wrapped in GardevikResult, unlike gray auth.
     */
    @POST("{url_prefix}/api/open/app/version/upgrade")
    Observable<GardevikResult<GrayUpgradeResponse>> getGrayUpgradeVersion(@Path("url_prefix") String url_prefix, @Body PostGrayUpgradeBody body);

    @POST("{url_prefix}/api/open/app/report/getProjectSettings")
    Observable<GardevikResult<WorkSettingResponse>> getWorkSetting(@Path("url_prefix") String url_prefix, @Body WorkSettingBody body);

    // 请求刷新Token所需参数
    @POST("{url_prefix}/api/open/model/getMqttTokenInfo/app")
    Observable<GardevikResult<List<RefreshTokenResponse>>> getRefreshToken(@Path("url_prefix") String url_prefix, @Body PostRefreshTokenBody body);

    /**
     * Posts the collected info under the same prefixed path scheme and returns a wrapped upload
     * result.
     */
    @POST("{url_prefix}/api/open/app/collect/permisson")
    Observable<GardevikResult<UploadInfoResponse>> uploadInfo(@Path("url_prefix") String url_prefix, @Body PostUploadInfoBody body);

    // 请求获取(工人)考勤打卡、打开APP提示信息
    @POST("{url_prefix}/api/open/app/message/record")
    Observable<GardevikResult<List<AttendanceStateTipResponse>>> getAttendanceStateTip(@Path("url_prefix") String url_prefix, @Body AttendanceStateTipBody body);
}
