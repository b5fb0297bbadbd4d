/*
 * Builds request bodies for the face check-in, face search, face login and other ApiService calls,
 * sends them, and unwraps each server Result. Values come partly from arguments and partly from
 * what is stored through SpUtils: location, project, worker and device codes. Each check-in method
 * copies the fields it sets on the body into a TreeMap, and getSign turns that map into the sign
 * field. The Observable methods emit the payload when isSuccess() holds and otherwise fail, mostly
 * with ServerDataException. The Offline methods make blocking Retrofit calls and throw IOException
 * instead, and faceCheckInOffline can first call searchByFaceOffline to confirm the face belongs
 * to the given worker.
 */
package com.gardevik.glm.mobile.mobile_http_api.net;

import android.os.Build;
import android.text.TextUtils;

import com.gardevik.glm.mobile.mobile_http_api.bean.AWorker;
import com.gardevik.glm.mobile.mobile_http_api.bean.ChangeEnvResponse;
import com.gardevik.glm.mobile.mobile_http_api.bean.EnvListRequest;
import com.gardevik.glm.mobile.mobile_http_api.bean.FaceAttendanceResult;
import com.gardevik.glm.mobile.mobile_http_api.bean.FaceLoginResult;
import com.gardevik.glm.mobile.mobile_http_api.bean.WorkerRecentPhotoInfo;
import com.gardevik.glm.mobile.mobile_http_api.bean.params.AFaceSearchParams;
import com.gardevik.glm.mobile.mobile_http_api.bean.params.CheckDeviceLoginUserParams;
import com.gardevik.glm.mobile.mobile_http_api.bean.params.DeviceInfo;
import com.gardevik.glm.mobile.mobile_http_api.bean.params.FaceCheckInOfflineParams;
import com.gardevik.glm.mobile.mobile_http_api.bean.params.FaceCheckInOutWorkParams;
import com.gardevik.glm.mobile.mobile_http_api.bean.params.FaceCheckInParams;
import com.gardevik.glm.mobile.mobile_http_api.bean.params.FaceLoginParam;
import com.gardevik.glm.mobile.mobile_http_api.bean.params.LivenessCheatingParams;
import com.gardevik.glm.mobile.mobile_http_api.environment.EnvironmentManager;
import com.gardevik.glm.mobile.mobile_http_api.js.model.OpenFaceDetectData;
import com.gardevik.glm.mobile.mobile_http_api.net.convert.JsonConverterFactory;
import com.gardevik.glm.mobile.mobile_http_api.net.retrofit.OkHttpManager;
import com.gardevik.glm.mobile.mobile_http_api.net.retrofit.RxSchedulers;
import com.gardevik.glm.mobile.mobile_http_api.net.retrofit.ServerDataException;
import com.gardevik.glm.mobile.mobile_http_api.net.retrofit.ServiceManager;
import com.gardevik.glm.mobile.mobile_http_api.utils.DeviceUtiils;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import io.reactivex.Observable;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.Response;
import retrofit2.Retrofit;

import logging.Logger;

import signing.SignUtils;

/**
 * 网络数据处理
 */
public class DataModel {
    /**
     * Log tag passed to Logger in faceCheckInOffline.
     */
    private static final String TAG = "DataModel";
    /**
     * livenessCheating sends this value as it stands. Nothing in this class assigns it, so it
     * stays empty until other code sets it.
     */
    public static String deviceModel = "";
    /**
     * livenessCheating sends this next to deviceModel, under the same rule.
     */
    public static String serialNumber = "";

    /**
     * 人脸打卡
     *
     * @param isSign                为true时设备码不参与签名
     * @param faceStr               人脸
     * @param inOutType             上下班
     * @param workerId              人员id
     * @param enterpriseInspectorId 企业检查员id
     * @param segmentId             工序
     * @param companyRole           是否使用机构接口
     */
    public static Observable<FaceAttendanceResult> faceCheckIn(boolean isSign, String faceStr, String inOutType,
                                                        String workerId, String enterpriseInspectorId,
                                                        String segmentId, boolean companyRole) {
        // The body and the signature map are filled from the same values. A field added to the
        // body but not to signParams goes out unsigned, and a value that differs between the two
        // makes the sign describe a different request.
        FaceCheckInParams faceCheckInParams = new FaceCheckInParams();
        faceCheckInParams.setFace(faceStr);
        faceCheckInParams.setInOutType(inOutType);
        faceCheckInParams.setLatitude(SpUtils.getString("Latitude"));
        faceCheckInParams.setLongitude(SpUtils.getString("longitude"));
        faceCheckInParams.setSegmentId(segmentId);
        // One timestamp string goes into both the body and the signature, so both hold the same
        // text, for example "1700000000000".
        String timestamp = String.valueOf(System.currentTimeMillis());
        faceCheckInParams.setTimestamp(timestamp);
        // workerId and enterpriseInspectorId are optional: a null or empty value is neither set on
        // the body nor signed. segmentId, face, inOutType and the stored location are always
        // signed, and a null one is joined as "null".
        boolean has_workerId = !TextUtils.isEmpty(workerId);
        if (has_workerId) {
            faceCheckInParams.setWorkerId(workerId);
        }
        if (!TextUtils.isEmpty(enterpriseInspectorId)) {
            faceCheckInParams.setEnterpriseInspectorId(enterpriseInspectorId);
        }

        //排序自然顺序结构数据
        Map<String, String> signParams = new TreeMap<String, String>();
        // Because signParams is a TreeMap, the put order here has no effect. For a worker check-in
        // with isSign false, the keys are joined in this order: deviceCode, face, inOutType,
        // latitude, longitude, segmentId, timestamp, workerId.
        signParams.put("segmentId", segmentId);
        signParams.put("face", faceStr);
        signParams.put("inOutType", inOutType);
        // Longitude and latitude are read back from the body, so the signed text matches what was
        // set above from the stored "longitude" and "Latitude" values.
        signParams.put("longitude", faceCheckInParams.getLongitude());
        signParams.put("latitude", faceCheckInParams.getLatitude());
        if (has_workerId) {
            signParams.put("workerId", workerId);
        }
        signParams.put("timestamp", timestamp);
        if (!TextUtils.isEmpty(enterpriseInspectorId)) {
            signParams.put("enterpriseInspectorId", enterpriseInspectorId);
        }
        // companyRole picks both the stored device-code key and the service instance:
        // getServiceCompany with faceCheckInCompany here, the default ones below.
        if (companyRole) {
            // The body carries the device code in both branches; isSign only decides whether it
            // also enters the signature.
            if (isSign) {
                faceCheckInParams.setDeviceCode(SpUtils.getString("DEVICE_CODE_COMPANY"));
            } else {
                faceCheckInParams.setDeviceCode(SpUtils.getString("DEVICE_CODE_COMPANY"));
                signParams.put("deviceCode", SpUtils.getString("DEVICE_CODE_COMPANY"));
            }
            //元素根据自然顺序拼接
            String sign = getSign(signParams);
            faceCheckInParams.setSign(sign);
            // The map runs on each emitted Result. A success yields getData(), and anything else
            // ends the stream with a ServerDataException that carries the whole Result.
            return ServiceManager.getServiceCompany().faceCheckInCompany(faceCheckInParams).compose(RxSchedulers.io_main()).map(faceAttendanceResultResult -> {
                if (faceAttendanceResultResult.isSuccess()) {
                    return faceAttendanceResultResult.getData();
                } else {
                    throw new ServerDataException(faceAttendanceResultResult);
                }
            });
        } else {
            // Same scheme as the company branch, but with the stored "DEVICE_CODE" and the default
            // service.
            if (isSign) {
                faceCheckInParams.setDeviceCode(SpUtils.getString("DEVICE_CODE"));
            } else {
                faceCheckInParams.setDeviceCode(SpUtils.getString("DEVICE_CODE"));
                signParams.put("deviceCode", SpUtils.getString("DEVICE_CODE"));
            }
            //元素根据自然顺序拼接
            String sign = getSign(signParams);
            faceCheckInParams.setSign(sign);
            return ServiceManager.getService().faceCheckIn(faceCheckInParams).compose(RxSchedulers.io_main()).map(faceAttendanceResultResult -> {
                if (faceAttendanceResultResult.isSuccess()) {
                    return faceAttendanceResultResult.getData();
                } else {
                    throw new ServerDataException(faceAttendanceResultResult);
                }
            });
        }
    }

    /**
     * 人脸打卡---离线，同步执行
     *
     * @param projectId 项目id
     * @param isSign    为true时设备码不参与签名
     * @param faceStr   人脸
     * @param longitude 经度
     * @param latitude  纬度
     * @param inOutType 上下班
     * @param workerId  人员id
     * @param timestamp 时间戳
     * @throws Exception 人脸校验或请求失败时抛出
     */
    public static Result<FaceAttendanceResult> faceCheckInOffline(String projectId, boolean isSign, String faceStr, String longitude, String latitude, String inOutType, String workerId, String timestamp) throws Exception {
        //先确定工人打卡成功前是否需要先同步验证
        boolean needFaceCheck = SpUtils.getBoolean("OFFLINE_NEED_FACE_DETECTED" + projectId);
        // The flag is stored per project, so the key is "OFFLINE_NEED_FACE_DETECTED" followed by
        // projectId, e.g. "OFFLINE_NEED_FACE_DETECTED42" for project 42.
        Logger.log(TAG, "是否需要离线考勤人脸检测" + "OFFLINE_NEED_FACE_DETECTED" + projectId + ":" + needFaceCheck);
        if (needFaceCheck) {
            // Runs a blocking face search before the check-in. Any failure here aborts with
            // IOException, and no check-in request is sent.
            Result<AWorker> workerQueryResult = searchByFaceOffline(faceStr);
            if (!workerQueryResult.isSuccess()) {
                throw new IOException(workerQueryResult.getMessage());
            } else {
                if (workerQueryResult.getData() == null) {
                    throw new IOException("人脸查询接口异常:response.getData()==null");
                } else {
                    // workerId must be non-null when this check runs. A face recognized as another
                    // worker aborts the call, and the message names that worker.
                    if (!workerId.equals(workerQueryResult.getData().getWorkerId())) {
                        throw new IOException("人脸不匹配,当前照片系统识别为:" + workerQueryResult.getData().getName());
                    }
                }
            }
        }

        // Unlike faceCheckIn, this method takes location, timestamp and workerId from the caller,
        // not from stored values or the clock. The caller therefore controls the time and place
        // that get signed.
        FaceCheckInOfflineParams faceCheckInOfflineParams = new FaceCheckInOfflineParams();
        faceCheckInOfflineParams.setFace(faceStr);
        // The fixed segmentId "-1" goes into both the body and the signature map. onlineState is
        // sent but not signed.
        faceCheckInOfflineParams.setSegmentId("-1");
        faceCheckInOfflineParams.setInOutType(inOutType);
        faceCheckInOfflineParams.setOnlineState("1");
        faceCheckInOfflineParams.setLongitude(longitude);
        faceCheckInOfflineParams.setLatitude(latitude);
        faceCheckInOfflineParams.setWorkerId(workerId);
        faceCheckInOfflineParams.setTimestamp(timestamp);
        faceCheckInOfflineParams.setDeviceCode(SpUtils.getString("DEVICE_CODE"));

        //排序自然顺序结构数据
        Map<String, String> signParams = new TreeMap<String, String>();
        // workerId is signed here without an emptiness check, so a null workerId is joined as
        // "null".
        signParams.put("face", faceStr);
        signParams.put("segmentId", "-1");
        signParams.put("inOutType", inOutType);
        signParams.put("longitude", longitude);
        signParams.put("latitude", latitude);
        signParams.put("workerId", workerId);
        signParams.put("timestamp", timestamp);

        // deviceCode enters the signature only when isSign is false; the body always carries it,
        // as set above.
        if (isSign) {
        } else {
            signParams.put("deviceCode", SpUtils.getString("DEVICE_CODE"));
        }
        //元素根据自然顺序拼接
        String sign = getSign(signParams);
        faceCheckInOfflineParams.setSign(sign);
        // execute() blocks the calling thread until the response arrives, so this method must not
        // be called on the Android main thread.
        Response<Result<FaceAttendanceResult>> response = ServiceManager.getService().faceCheckInOffline(faceCheckInOfflineParams).execute();
        // isSuccessful() reflects only the HTTP status. The Result body is returned without an
        // isSuccess() check, so the caller must inspect it.
        if (response.isSuccessful()) {
            return response.body();
        } else {
            throw new IOException("请求失败:" + response);
        }
    }

    /**
     * 人脸打卡，附带定位地址信息
     *
     * @param isSign     为true时设备码不参与签名
     * @param faceStr    人脸
     * @param aWorker    打卡人员
     * @param detectData 地址信息
     */
    public static Observable<FaceAttendanceResult> faceCheckInOutWork(boolean isSign, String faceStr, AWorker aWorker, OpenFaceDetectData detectData) {
        // detectData and aWorker are dereferenced without null checks, so both must be non-null.
        FaceCheckInOutWorkParams faceCheckInOutWorkParams = new FaceCheckInOutWorkParams();
        faceCheckInOutWorkParams.setFace(faceStr);
        // Province and building are always set and signed, even when empty or null. City, district
        // and address go into both the body and the signature only when non-empty.
        faceCheckInOutWorkParams.setProvince(detectData.getProvince());
        if (!TextUtils.isEmpty(detectData.getCity())) {
            faceCheckInOutWorkParams.setCity(detectData.getCity());
        }
        if (!TextUtils.isEmpty(detectData.getDistrict())) {
            faceCheckInOutWorkParams.setDistrict(detectData.getDistrict());
        }
        faceCheckInOutWorkParams.setBuilding(detectData.getBuilding());
        if (!TextUtils.isEmpty(detectData.getAddress())) {
            faceCheckInOutWorkParams.setAddress(detectData.getAddress());
        }

        // Location and projectId come from stored values, not from detectData.
        faceCheckInOutWorkParams.setLatitude(SpUtils.getString("Latitude"));
        faceCheckInOutWorkParams.setLongitude(SpUtils.getString("longitude"));
        String timestamp = String.valueOf(System.currentTimeMillis());
        faceCheckInOutWorkParams.setTimestamp(timestamp);
        faceCheckInOutWorkParams.setProjectId(SpUtils.getString("projectId"));

        if (!TextUtils.isEmpty(aWorker.getWorkerId())) {
            faceCheckInOutWorkParams.setWorkerId(aWorker.getWorkerId());
        }
        if (!TextUtils.isEmpty(aWorker.getEnterpriseInspectorId())) {
            faceCheckInOutWorkParams.setEnterpriseInspectorId(aWorker.getEnterpriseInspectorId());
        }


        //排序自然顺序结构数据
        Map<String, String> signParams = new TreeMap<String, String>();
        if (!TextUtils.isEmpty(detectData.getAddress())) {
            signParams.put("address", detectData.getAddress());
        }
        signParams.put("face", faceStr);
        signParams.put("province", detectData.getProvince());
        if (!TextUtils.isEmpty(detectData.getCity())) {
            signParams.put("city", detectData.getCity());
        }
        if (!TextUtils.isEmpty(detectData.getDistrict())) {
            signParams.put("district", detectData.getDistrict());
        }
        signParams.put("building", detectData.getBuilding());
        signParams.put("longitude", faceCheckInOutWorkParams.getLongitude());
        signParams.put("latitude", faceCheckInOutWorkParams.getLatitude());
        // projectId is read from storage a second time for the signature. Both reads use the same
        // key, so body and sign agree unless the stored value changes in between.
        signParams.put("projectId", SpUtils.getString("projectId"));
        signParams.put("timestamp", timestamp);

        if (!TextUtils.isEmpty(aWorker.getWorkerId())) {
            signParams.put("workerId", aWorker.getWorkerId());
        }
        if (!TextUtils.isEmpty(aWorker.getEnterpriseInspectorId())) {
            signParams.put("enterpriseInspectorId", aWorker.getEnterpriseInspectorId());
        }

        if (isSign) {
            faceCheckInOutWorkParams.setDeviceCode(SpUtils.getString("DEVICE_CODE"));
        } else {
            faceCheckInOutWorkParams.setDeviceCode(SpUtils.getString("DEVICE_CODE"));
            signParams.put("deviceCode", SpUtils.getString("DEVICE_CODE"));
        }
        //元素根据自然顺序拼接
        String sign = getSign(signParams);
        faceCheckInOutWorkParams.setSign(sign);
        // Sent only through the default service, because ApiService declares no company variant of
        // this endpoint.
        return ServiceManager.getService().faceOutWorkCheckIn(faceCheckInOutWorkParams).compose(RxSchedulers.io_main()).map(result -> {
            if (result.isSuccess()) {
                return result.getData();
            } else {
                throw new ServerDataException(result);
            }
        });
    }

    /**
     * 按自然顺序拼接参数与密钥后生成sign签名
     */
    private static String getSign(Map<String, String> signParams) {
        // The signature is built from a TreeMap, so the keys come out in natural String order
        // whatever order they were put in. The client and the checker must both join the same keys
        // in the same order. For {timestamp=T, face=F, inOutType=1} the joined text is
        // "face=F&inOutType=1&timestamp=T&secretKey=…", and that text goes to SignUtils.sign.
        // A null value is joined as the text "null". An empty map yields "&secretKey=…", with a
        // leading "&".
        String str = "";
        String secretKey = "YOUR_SECRET_KEY";//密钥
        //元素根据自然顺序拼接
        for (Map.Entry<String, String> v : signParams.entrySet()) {
            // After the first entry str is never empty, since it holds at least "=". So only the
            // first pair is written without a leading "&".
            if (TextUtils.isEmpty(str)) {
                str += v.getKey() + "=" + v.getValue();
            } else {
                str += "&" + v.getKey() + "=" + v.getValue();
            }
        }
        str += "&secretKey=" + secretKey;
        return SignUtils.sign(str);
    }

    /**
     * 人脸识别
     *
     * @param faceStr     人脸
     * @param companyRole 是否使用机构接口
     */
    public static Observable<AWorker> searchByFace(String faceStr, boolean companyRole) {
        // The search request is not signed; it carries only the face plus the stored project id
        // and logged-in worker id.
        AFaceSearchParams aFaceSearchParams = new AFaceSearchParams();
        aFaceSearchParams.setFace(faceStr);
        // companyRole picks both the stored keys and the service. The company case uses
        // "PROJECT_ID_COMPANY" and "WORKER_ID_COMPANY" with searchByFaceCompany; otherwise it is
        // "projectId" and "id_worker" with searchByFace.
        if (companyRole) {
            aFaceSearchParams.setProjectId(SpUtils.getString("PROJECT_ID_COMPANY"));
            aFaceSearchParams.setLoginWorkerId(SpUtils.getString("WORKER_ID_COMPANY"));
            return ServiceManager.getServiceCompany().searchByFaceCompany(aFaceSearchParams).compose(RxSchedulers.io_main()).map(result -> {
                if (result.isSuccess()) {
                    return result.getData();
                } else {
                    throw new ServerDataException(result);
                }
            });
        } else {
            aFaceSearchParams.setProjectId(SpUtils.getString("projectId"));
            aFaceSearchParams.setLoginWorkerId(SpUtils.getString("id_worker"));
            return ServiceManager.getService().searchByFace(aFaceSearchParams).compose(RxSchedulers.io_main()).map(result -> {
                if (result.isSuccess()) {
                    return result.getData();
                } else {
                    throw new ServerDataException(result);
                }
            });
        }
    }

    /**
     * 人脸识别---离线
     *
     * @param faceStr 人脸
     * @throws Exception 请求失败时抛出
     */
    public static Result<AWorker> searchByFaceOffline(String faceStr) throws Exception {
        AFaceSearchParams aFaceSearchParams = new AFaceSearchParams();
        aFaceSearchParams.setFace(faceStr);
        aFaceSearchParams.setProjectId(SpUtils.getString("projectId"));
        aFaceSearchParams.setLoginWorkerId(SpUtils.getString("id_worker"));
        // Blocking call to the same endpoint as the non-company searchByFace. It does not check
        // Result.isSuccess(); faceCheckInOffline does that itself.
        Response<Result<AWorker>> response = ServiceManager.getService().searchByFaceOffline(aFaceSearchParams).execute();
        if (response.isSuccessful()) {
            return response.body();
        } else {
            throw new IOException("人脸查询请求失败:" + response);
        }
    }

    /**
     * 人脸登录
     *
     * @param v2             是否使用新版登录接口
     * @param identification 登录标识
     * @param faceStr        人脸
     */
    public static Observable<FaceLoginResult> faceLogin(boolean v2, String identification, String faceStr) {
        FaceLoginParam faceLoginParam = new FaceLoginParam();
        faceLoginParam.setIdentification(identification);
        faceLoginParam.setFace(faceStr);
        // The device block reads Build.SERIAL and Build.DEVICE directly, not the static
        // deviceModel and serialNumber fields.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(Build.SERIAL);
        deviceInfo.setDeviceName(Build.DEVICE);
        faceLoginParam.setDevice(deviceInfo);
        // v2 changes only the endpoint, faceLoginV2; the body and the unwrapping stay the same.
        if (v2) {
            return ServiceManager.getService().faceLoginV2(faceLoginParam)
                    .compose(RxSchedulers.io_main())
                    .map(loginInfo -> {
                        if (loginInfo.isSuccess()) {
                            return loginInfo.getData();
                        } else {
                            // A failure here is a plain Exception with the server message, not a
                            // ServerDataException. Handlers that test for ServerDataException will
                            // not treat login failures that way.
                            throw new Exception(loginInfo.getMessage());
                        }
                    });
        } else {
            return ServiceManager.getService().faceLogin(faceLoginParam).compose(RxSchedulers.io_main()).map(loginInfo -> {
                if (loginInfo.isSuccess()) {
                    return loginInfo.getData();
                } else {
                    throw new Exception(loginInfo.getMessage());
                }
            });
        }
    }

    /**
     * 用户token校验
     */
    public static Observable<Result> checkToken() {
        // The raw Result passes through without an isSuccess() check, so the caller reads it.
        return ServiceManager.getService().checkToken().compose(RxSchedulers.io_main());
    }

    /**
     * 获取用户最近上传的头像
     */
    public static Observable<Result<WorkerRecentPhotoInfo>> fetchWorkerRecentPhotoInfo(String username) {
        // Both subscription and delivery run on io threads, so subscribers are called off the main
        // thread and must switch threads before touching views. The Result is not unwrapped.
        return ServiceManager.getService().getWorkerRecentPhoto(username)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * 查询身份证是否被注册
     */
    public static Observable<Result> checkIdCard(String identification) {
        // The Result<Boolean> is returned as a raw Result with no success check, and the caller
        // reads the Boolean from it.
        return ServiceManager.getService().checkIdCard(identification)
                .subscribeOn(Schedulers.io())
                .compose(RxSchedulers.io_main());
    }

    /**
     * 上传活体数据
     *
     * @param img   打卡照片
     * @param score 活体分数
     */
    public static Observable<Result> livenessCheating(String img, String score) {
        // tenantId is always sent as an empty string, and the project and worker ids come from
        // stored values.
        LivenessCheatingParams livenessCheatingParams = new LivenessCheatingParams();
        livenessCheatingParams.setTenantId("");
        livenessCheatingParams.setFaceLivenessScore(score);
        livenessCheatingParams.setClockPhoto(img);
        livenessCheatingParams.setProjectId(SpUtils.getString("projectId"));
        livenessCheatingParams.setWorkerId(SpUtils.getString("id_worker"));
        // Appending "" turns a null field into the text "null" instead of sending null.
        livenessCheatingParams.setDeviceModel(deviceModel + "");
        livenessCheatingParams.setSerialNumber(serialNumber + "");
        return ServiceManager.getService().livenessCheating(livenessCheatingParams).compose(RxSchedulers.io_main()).map(result -> {
            if (result.isSuccess()) {
                return result;
            } else {
                throw new ServerDataException(result);
            }
        });
    }

    /**
     * 获取环境列表
     */
    public static Observable<ChangeEnvResponse> getEnvList() {
        // Device details come from DeviceUtiils, not from the static fields above.
        EnvListRequest envListRequest = new EnvListRequest();
        envListRequest.setMODEL(DeviceUtiils.getDeviceModel());
        envListRequest.setBRAND(DeviceUtiils.getDeviceBrand());
        envListRequest.setSERIAL(DeviceUtiils.getDeviceSerial());
        envListRequest.setDEVICE(DeviceUtiils.getDeviceDevice());
        // Each call builds its own Retrofit with the signing OkHttp client, instead of going
        // through ServiceManager. The base URL is the stored environment host, this placeholder
        // while none is stored; the relative path in getEnvList resolves against it.
        return new Retrofit.Builder()
                .baseUrl(EnvironmentManager.INSTANCE().hostOr("https://api.example"))
                .client(OkHttpManager.getInstance().getOkHttpSign())
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(ApiService.class).getEnvList(envListRequest).compose(RxSchedulers.io_main()).map(response -> {
                    // On success the whole response object is returned, not a data field inside
                    // it.
                    if (response.isSuccess()) {
                        return response;
                    } else {
                        // Unlike the other methods, this one builds the exception from the message
                        // text, not from the response object.
                        throw new ServerDataException(response.getMessage().toString());
                    }
                });
    }

    /**
     * 校验当前设备上登录的人
     */
    public static Observable<Result> checkDeviceLoginUser(CheckDeviceLoginUserParams checkDeviceLoginUserParams) {
        // Results are delivered on an io thread, and a Result that is not a success fails the
        // stream with ServerDataException.
        return ServiceManager.getService().checkDeviceLoginUser(checkDeviceLoginUserParams).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).map(result -> {
                    if (result.isSuccess()) {
                        return result;
                    } else {
                        throw new ServerDataException(result);
                    }
                });
    }
}
