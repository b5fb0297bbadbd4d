package com.gardevik.glm.mobile.mobile_http_api.net;

import com.gardevik.glm.mobile.mobile_http_api.bean.AWorker;
import com.gardevik.glm.mobile.mobile_http_api.bean.ChangeEnvResponse;
import com.gardevik.glm.mobile.mobile_http_api.bean.EnvListRequest;
import com.gardevik.glm.mobile.mobile_http_api.bean.FaceAttendanceResult;
import com.gardevik.glm.mobile.mobile_http_api.bean.FaceLoginResult;
import com.gardevik.glm.mobile.mobile_http_api.bean.WorkerRecentPhotoInfo;
import com.gardevik.glm.mobile.mobile_http_api.bean.params.AFaceSearchParams;
import com.gardevik.glm.mobile.mobile_http_api.bean.params.CheckDeviceLoginUserParams;
import com.gardevik.glm.mobile.mobile_http_api.bean.params.FaceCheckInOfflineParams;
import com.gardevik.glm.mobile.mobile_http_api.bean.params.FaceCheckInOutWorkParams;
import com.gardevik.glm.mobile.mobile_http_api.bean.params.FaceCheckInParams;
import com.gardevik.glm.mobile.mobile_http_api.bean.params.FaceLoginParam;
import com.gardevik.glm.mobile.mobile_http_api.bean.params.LivenessCheatingParams;

import io.reactivex.Observable;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 网络接口方法
 */
public interface ApiService {

    /**
     * 人脸登录
     *
     * @param faceLoginParam 人脸登录参数
     */
    @POST("/glm/worker-app-aggregator/faceLogin")
    Observable<Result<FaceLoginResult>> faceLogin(@Body FaceLoginParam faceLoginParam);

    /**
     * 人脸登录（新）
     *
     * @param faceLoginParam 人脸登录参数
     */
    @POST("/glm/worker-app-aggregator/faceLoginV2")
    Observable<Result<FaceLoginResult>> faceLoginV2(@Body FaceLoginParam faceLoginParam);

    /**
     * 人脸打卡
     *
     * @param faceCheckInParams 人脸打卡参数
     */
    @POST("/glm/worker-app-aggregator/attendance/faceCheckIn")
    Observable<Result<FaceAttendanceResult>> faceCheckIn(@Body FaceCheckInParams faceCheckInParams);

    /**
     * 离线人脸打卡
     *
     * @param faceCheckInOfflineParams 人脸打卡参数
     */
    @POST("/glm/worker-app-aggregator/attendance/faceCheckIn")
    Call<Result<FaceAttendanceResult>> faceCheckInOffline(@Body FaceCheckInOfflineParams faceCheckInOfflineParams);

    /**
     * 人脸打卡
     *
     * @param faceCheckInOutWorkParams 人脸打卡参数
     */
    @POST("/glm/worker-app-aggregator/attendance/faceOutWorkCheckIn")
    Observable<Result<FaceAttendanceResult>> faceOutWorkCheckIn(@Body FaceCheckInOutWorkParams faceCheckInOutWorkParams);

    /**
     * 人脸识别
     *
     * @param params 人脸识别参数
     */
    @POST("/glm/worker-app-aggregator/worker/searchByFace")
    Observable<Result<AWorker>> searchByFace(@Body AFaceSearchParams params);

    /**
     * 人脸识别
     *
     * @param params 人脸识别参数
     */
    @POST("/glm/worker-app-aggregator/worker/searchByFace")
    Call<Result<AWorker>> searchByFaceOffline(@Body AFaceSearchParams params);

    /**
     * 机构人脸识别
     *
     * @param params 人脸识别参数
     */
    @POST("/glm/worker-app-aggregator/lgb/mobileClock/searchByFace")
    Observable<Result<AWorker>> searchByFaceCompany(@Body AFaceSearchParams params);

    /**
     * 机构人脸打卡
     *
     * @param faceCheckInParams 人脸打卡参数
     */
    @POST("/glm/worker-app-aggregator/lgb/mobileClock/faceCheckIn")
    Observable<Result<FaceAttendanceResult>> faceCheckInCompany(@Body FaceCheckInParams faceCheckInParams);

    /**
     * 用户token校验
     */
    @GET("/glm/worker-app-aggregator/user")
    Observable<Result> checkToken();

    /**
     * 获取用户最近一次上传的头像 信息
     */
    @GET("/glm/worker-app-aggregator/worker/get")
    Observable<Result<WorkerRecentPhotoInfo>> getWorkerRecentPhoto(@Query("workerId") String workerId);

    /**
     * 查询身份证是否已被注册
     */
    @GET("/glm/worker-app-aggregator/checkIdCardNo")
    Observable<Result<Boolean>> checkIdCard(@Query("identification") String identification);

    /**
     * 活体被攻破反馈
     */
    @POST("/glm/worker-app-aggregator/worker/collect/livenessCheating")
    Observable<Result> livenessCheating(@Body LivenessCheatingParams params);

    /**
     * 检查当前登录的人与设备
     */
    @POST("/glm/worker-app-aggregator/deviceLoginUserCheck")
    Observable<Result> checkDeviceLoginUser(@Body CheckDeviceLoginUserParams params);

    /**
     * 获取环境配置列表
     */
    @POST("api/open/env/cloud/config/list")
    Observable<ChangeEnvResponse> getEnvList(@Body EnvListRequest request);
}
