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

import od.e_2;

import retrofit2.Call;

import sh.a_2;
import sh.f_2;
import sh.o_2;
import sh.t_2;

/**
 * 网络接口方法
 */
public interface ApiService {

    /**
     * 人脸登录
     *
     * @param faceLoginParam 人脸登录参数
     */
    @o_2("/glm/worker-app-aggregator/faceLogin")
    e_2<Result<FaceLoginResult>> faceLogin(@a_2 FaceLoginParam faceLoginParam);

    /**
     * 人脸登录（新）
     *
     * @param faceLoginParam 人脸登录参数
     */
    @o_2("/glm/worker-app-aggregator/faceLoginV2")
    e_2<Result<FaceLoginResult>> faceLoginV2(@a_2 FaceLoginParam faceLoginParam);

    /**
     * 人脸打卡
     *
     * @param faceCheckInParams 人脸打卡参数
     */
    @o_2("/glm/worker-app-aggregator/attendance/faceCheckIn")
    e_2<Result<FaceAttendanceResult>> faceCheckIn(@a_2 FaceCheckInParams faceCheckInParams);

    /**
     * 离线人脸打卡
     *
     * @param faceCheckInOfflineParams 人脸打卡参数
     */
    @o_2("/glm/worker-app-aggregator/attendance/faceCheckIn")
    Call<Result<FaceAttendanceResult>> faceCheckInOffline(@a_2 FaceCheckInOfflineParams faceCheckInOfflineParams);

    /**
     * 人脸打卡
     *
     * @param faceCheckInOutWorkParams 人脸打卡参数
     */
    @o_2("/glm/worker-app-aggregator/attendance/faceOutWorkCheckIn")
    e_2<Result<FaceAttendanceResult>> faceOutWorkCheckIn(@a_2 FaceCheckInOutWorkParams faceCheckInOutWorkParams);

    /**
     * 人脸识别
     *
     * @param params 人脸识别参数
     */
    @o_2("/glm/worker-app-aggregator/worker/searchByFace")
    e_2<Result<AWorker>> searchByFace(@a_2 AFaceSearchParams params);

    /**
     * 人脸识别
     *
     * @param params 人脸识别参数
     */
    @o_2("/glm/worker-app-aggregator/worker/searchByFace")
    Call<Result<AWorker>> searchByFaceOffline(@a_2 AFaceSearchParams params);

    /**
     * 机构人脸识别
     *
     * @param params 人脸识别参数
     */
    @o_2("/glm/worker-app-aggregator/lgb/mobileClock/searchByFace")
    e_2<Result<AWorker>> searchByFaceCompany(@a_2 AFaceSearchParams params);

    /**
     * 机构人脸打卡
     *
     * @param faceCheckInParams 人脸打卡参数
     */
    @o_2("/glm/worker-app-aggregator/lgb/mobileClock/faceCheckIn")
    e_2<Result<FaceAttendanceResult>> faceCheckInCompany(@a_2 FaceCheckInParams faceCheckInParams);

    /**
     * 用户token校验
     */
    @f_2("/glm/worker-app-aggregator/user")
    e_2<Result> checkToken();

    /**
     * 获取用户最近一次上传的头像 信息
     */
    @f_2("/glm/worker-app-aggregator/worker/get")
    e_2<Result<WorkerRecentPhotoInfo>> getWorkerRecentPhoto(@t_2("workerId") String workerId);

    /**
     * 查询身份证是否已被注册
     */
    @f_2("/glm/worker-app-aggregator/checkIdCardNo")
    e_2<Result<Boolean>> checkIdCard(@t_2("identification") String identification);

    /**
     * 活体被攻破反馈
     */
    @o_2("/glm/worker-app-aggregator/worker/collect/livenessCheating")
    e_2<Result> livenessCheating(@a_2 LivenessCheatingParams params);

    /**
     * 检查当前登录的人与设备
     */
    @o_2("/glm/worker-app-aggregator/deviceLoginUserCheck")
    e_2<Result> checkDeviceLoginUser(@a_2 CheckDeviceLoginUserParams params);

    /**
     * 获取环境配置列表
     */
    @o_2("api/open/env/cloud/config/list")
    e_2<ChangeEnvResponse> getEnvList(@a_2 EnvListRequest request);
}
