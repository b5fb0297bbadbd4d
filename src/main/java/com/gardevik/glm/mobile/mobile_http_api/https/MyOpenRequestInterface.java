/*
 * Declares the HTTP calls a mobile app makes to its backend as a Retrofit service, where each
 * method returns an RxJava Observable for the reply. The init call uses a fixed path. Every other
 * JSON call takes a caller-supplied prefix as the start of its path, so each caller must pass that
 * prefix on every call. The calls cover gray-release auth and upgrade checks, location and work
 * configuration, server time, token refresh, uploads of permission, location and face-compare
 * data, sign-in status lookup, and a streamed file download.
 */
package com.gardevik.glm.mobile.mobile_http_api.https;

import com.gardevik.glm.mobile.mobile_http_api.https.base.GardevikResult;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.AccessServiceResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.AttendanceStateTipBody;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.AttendanceStateTipResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.FindDetailAckBody;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.FindDetailAckResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.GrayAuthResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.GrayUpgradeResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.LocalFaceCompareCollectionBody;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.LocationCheatingBody;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.LocationCheatingResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.PostAccessServiceBody;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.PostGrayAuthBody;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.PostGrayUpgradeBody;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.PostRefreshTokenBody;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.PostUploadInfoBody;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.RefreshTokenResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.UploadDoubleLocationInfoBody;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.UploadDoubleLocationInfoResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.UploadInfoResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkConfigBody;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkConfigResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkSettingBody;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkSettingResponse;

import okhttp3.ResponseBody;

import java.util.List;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface MyOpenRequestInterface {
    //    获取配置接口
    @POST("/glm/iot/app/init")
    Observable<GardevikResult<AccessServiceResponse>> getAccessService(@Body PostAccessServiceBody body);

    // 反查接入中心
    @POST("{url_prefix}/api/open/app/gray/auth")
    Observable<GrayAuthResponse> getGrayAuthService(@Path("url_prefix") String host, @Body PostGrayAuthBody body);
    //获取定位配置信息
    @POST("{url_prefix}/api/open/app/location/config")
    Observable<GardevikResult<WorkConfigResponse>> getWorkConfig(@Path("url_prefix") String host, @Body WorkConfigBody bean);
    //获取服务器时间
    @GET("{url_prefix}/api/open/device/getCurrentTime")
    Observable<GardevikResult<Long>> getCurrentTime(@Path("url_prefix") String host, @Query("appid") String app, @Query("sign") String sign);
    //    灰度升级请求
    @POST("{url_prefix}/api/open/app/version/upgrade")
    Observable<GardevikResult<GrayUpgradeResponse>> getGrayUpgradeVersion(@Path("url_prefix") String host, @Body PostGrayUpgradeBody body);
    //    刷新token请求
    @POST("{url_prefix}/api/open/model/getMqttTokenInfo/app")
    Observable<GardevikResult<List<RefreshTokenResponse>>> getRefreshToken(@Path("url_prefix") String host, @Body PostRefreshTokenBody body);
    //    添加发送消息请求记录
    @POST("{url_prefix}/api/open/app/message/record")
    Observable<GardevikResult<List<AttendanceStateTipResponse>>> getAttendanceStateTip(@Path("url_prefix") String host, @Body AttendanceStateTipBody body);
    //    获取工作界面功能配置
    @POST("{url_prefix}/api/open/app/report/getProjectSettings")
    Observable<GardevikResult<WorkSettingResponse>> getWorkSetting(@Path("url_prefix") String host, @Body WorkSettingBody body);
    //    提交权限信息
    @POST("{url_prefix}/api/open/app/collect/permisson")
    Observable<GardevikResult<UploadInfoResponse>> uploadInfo(@Path("url_prefix") String host, @Body PostUploadInfoBody body);
    //    提交新版定位和预警信息接口
    @POST("{url_prefix}/api/open/app/collect/gpsLocation")
    Observable<GardevikResult<UploadDoubleLocationInfoResponse>> uploadDoubleLocationInfo(@Path("url_prefix") String host, @Body UploadDoubleLocationInfoBody body);
    //    查询工人是否已经签到
    @POST("{url_prefix}/api/open/app/lgb/tencent/sign/status")
    Observable<GardevikResult<FindDetailAckResponse>> findDetailAck(@Path("url_prefix") String host, @Body FindDetailAckBody body);
    //    定位作弊接口
    @POST("{url_prefix}/api/open/app/collect/locationCheating")
    Observable<LocationCheatingResponse> locationCheating(@Path("url_prefix") String host, @Body LocationCheatingBody body);
    //    人脸识别信息接口
    @POST("{url_prefix}/api/open/worker/localFaceCompareCollection")
    Observable<GardevikResult<Object>> postLocalFaceCompareCollection(@Path("url_prefix") String host, @Body LocalFaceCompareCollectionBody body);

    //    文件下载功能
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String filePolicy);
}
