/*
 * Builds request bodies, sends them through ApiService and turns the server's Result wrappers into
 * the payloads callers subscribe to. Each call applies RxSchedulers.io_main before map, so the
 * success check and unwrapping run after that transformer. A failed Result becomes an error in the
 * stream, mostly a ServerDataException that also shows a toast. Project id and coordinates are
 * read from SpUtils, so they must be stored before the requests that use them. The two attendance
 * calls add a sign that getSign computes from the same values placed in the body.
 */
package com.gardevik.glm.mobileattendance.net;

import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.gardevik.glm.mobileattendance.bean.AWorker;
import com.gardevik.glm.mobileattendance.bean.ChangeEnvResponse;
import com.gardevik.glm.mobileattendance.bean.EnvListRequest;
import com.gardevik.glm.mobileattendance.bean.FaceAttendanceResult;
import com.gardevik.glm.mobileattendance.bean.FaceLoginResult;
import com.gardevik.glm.mobileattendance.bean.UpdateResponse;
import com.gardevik.glm.mobileattendance.bean.params.AFaceSearchParams;
import com.gardevik.glm.mobileattendance.bean.params.DeviceInfo;
import com.gardevik.glm.mobileattendance.bean.params.FaceCheckInOutWorkParams;
import com.gardevik.glm.mobileattendance.bean.params.FaceCheckInParams;
import com.gardevik.glm.mobileattendance.bean.params.FaceLoginParam;
import com.gardevik.glm.mobileattendance.js.model.OpenFaceDetectData;
import com.gardevik.glm.mobileattendance.net.convert.JsonConverterFactory;
import com.gardevik.glm.mobileattendance.net.retrofit.OkHttpManager;
import com.gardevik.glm.mobileattendance.net.retrofit.RxSchedulers;
import com.gardevik.glm.mobileattendance.net.retrofit.ServerDataException;
import com.gardevik.glm.mobileattendance.net.retrofit.ServiceManager;
import com.gardevik.glm.mobileattendance.utils.AppUtils;
import com.gardevik.glm.mobileattendance.utils.DeviceUtiils;
import com.gardevik.glm.mobileattendance.utils.SpUtils;
import com.gardevik.tool.CheckNull;
import com.gardevik.tool.Md5;

import io.reactivex.Observable;

import java.util.Map;
import java.util.TreeMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 数据交互
 */
public class DataModel {

    /**
     * 人脸登录
     *
     * @param identification 身份证号
     * @param face           人脸信息 base64
     * @return FaceLoginResult
     */
    public static Observable<FaceLoginResult> faceLogin(String identification, String face) {
        FaceLoginParam faceLoginParam = new FaceLoginParam();
        faceLoginParam.setIdentification(identification);
        faceLoginParam.setFace(face);
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(Build.SERIAL);
        deviceInfo.setDeviceName(Build.DEVICE);
        faceLoginParam.setDevice(deviceInfo);
        return ServiceManager.getService().faceLogin(faceLoginParam)
                .compose(RxSchedulers.io_main())
                .map(faceLoginResultResult -> {
                    // A failed login shows the toast here and errors with a plain Exception
                    // carrying the same "[code]:message" text. Subscribers therefore cannot tell
                    // it apart by type the way they can with ServerDataException.
                    if (!faceLoginResultResult.isSuccess()) {
                        Toast.makeText(AppUtils.getApp(), "[" + faceLoginResultResult.getCode() + "]:" + faceLoginResultResult.getMessage(), Toast.LENGTH_SHORT).show();
                        throw new Exception("[" + faceLoginResultResult.getCode() + "]:" + faceLoginResultResult.getMessage());
                    }
                    return faceLoginResultResult.getData();
                });
    }

    /**
     * 检测版本更新
     *
     * @return 更新信息
     */
    public static Observable<UpdateResponse> checkUpdate() {
        // The identifier is a fixed string. Update info is unwrapped from Result, and a failed
        // Result becomes a ServerDataException.
        return ServiceManager.getService().checkUpdate("LGBAPP")
                .compose(RxSchedulers.io_main())
                .map(updateResponseResult -> {
                    if (!updateResponseResult.isSuccess()) {
                        throw new ServerDataException(updateResponseResult);
                    }
                    return updateResponseResult.getData();
                });
    }

    /**
     * 检验token是否有效
     *
     * @return 返回是否有效
     */
    public static Observable<Result> checkToken() {
        // Nothing is unwrapped here: the raw Result reaches the subscriber, which has to check
        // isSuccess itself.
        return ServiceManager.getService().checkToken()
                .compose(RxSchedulers.io_main());
    }

    /**
     * 获取服务器列表
     *
     * @return 返回服务器列表
     */
    public static Observable<ChangeEnvResponse> getEnvList() {
        EnvListRequest envListRequest = new EnvListRequest();
        envListRequest.setMODEL(DeviceUtiils.getDeviceModel());
        envListRequest.setBRAND(DeviceUtiils.getDeviceBrand());
        envListRequest.setSERIAL(DeviceUtiils.getDeviceSerial());
        envListRequest.setDEVICE(DeviceUtiils.getDeviceDevice());

        // Each call builds a fresh Retrofit with a fixed base URL and the signing OkHttp client.
        // This request therefore bypasses ServiceManager's cache and the currently selected host.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://env.example")
                .client(OkHttpManager.getInstance().getOkHttpSign())
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(ApiService.class).getEnvList(envListRequest)
                .compose(RxSchedulers.io_main())
                .map(changeEnvResponseResult -> {
                    // ChangeEnvResponse is its own response type. On success the whole object is
                    // passed on; on failure its message text becomes the ServerDataException
                    // message.
                    if (!changeEnvResponseResult.isSuccess()) {
                        throw new ServerDataException(changeEnvResponseResult.getMessage().toString());
                    }
                    return changeEnvResponseResult;
                });
    }

    /**
     * 验证身份证是否正确
     *
     * @return 验证结果
     */
    public static Observable<Result> checkIdCard(String identification) {
        // As with checkToken, the Result is passed on unchanged for the caller to inspect.
        return ServiceManager.getService().checkIdCard(identification).compose(RxSchedulers.io_main());
    }

    /**
     * searchByFace
     *
     * @param face face
     * @return AWorker
     */
    public static Observable<AWorker> searchByFace(String face) {
        AFaceSearchParams aFaceSearchParams = new AFaceSearchParams();
        aFaceSearchParams.setFace(face);
        // The project id is read from SpUtils under "projectId", so it must have been saved before
        // this call.
        aFaceSearchParams.setProjectId(SpUtils.getString("projectId"));
        return ServiceManager.getService().searchByFace(aFaceSearchParams)
                .compose(RxSchedulers.io_main())
                .map(aWorkerResult -> {
                    if (!aWorkerResult.isSuccess()) {
                        throw new ServerDataException(aWorkerResult);
                    }
                    return aWorkerResult.getData();
                });
    }

    /**
     * 考勤
     *
     * @param face        人脸信息 base64
     * @param inOutType   签到类型
     * @param workerId    workId
     * @param segmentId   segmentId
     * @return result
     */
    public static Observable<FaceAttendanceResult> faceCheckIn(String face, String inOutType, String workerId, String segmentId) {
        FaceCheckInParams faceCheckInParams = new FaceCheckInParams();
        faceCheckInParams.setFace(face);
        faceCheckInParams.setInOutType(inOutType);
        // Latitude and longitude are stored under keys that differ in case, "Latitude" and
        // "longitude". The same keys are read again for the sign map, and both reads must return
        // the same values or the sign will not match the body.
        faceCheckInParams.setLatitude(SpUtils.getString("Latitude"));
        faceCheckInParams.setLongitude(SpUtils.getString("longitude"));
        faceCheckInParams.setSegmentId(segmentId);
        // One timestamp string goes into both the body and the sign map, so both carry an
        // identical value.
        String timestamp = String.valueOf(System.currentTimeMillis());
        faceCheckInParams.setTimestamp(timestamp);
        faceCheckInParams.setWorkerId(workerId);
        // A TreeMap orders keys by String order, so the signed text runs face, inOutType,
        // latitude, longitude, segmentId, timestamp, workerId, whatever order the put calls below
        // use.
        Map<String, String> params = new TreeMap<>();
        params.put("segmentId", segmentId);
        params.put("face", face);
        params.put("inOutType", inOutType);
        params.put("longitude", SpUtils.getString("longitude"));
        params.put("latitude", SpUtils.getString("Latitude"));
        params.put("workerId", workerId);
        params.put("timestamp", timestamp);
        faceCheckInParams.setSign(getSign(params));
        return ServiceManager.getService().faceCheckIn(faceCheckInParams)
                .compose(RxSchedulers.io_main())
                .map(faceAttendanceResultResult -> {
                    if (!faceAttendanceResultResult.isSuccess()) {
                        throw new ServerDataException(faceAttendanceResultResult);
                    }
                    return faceAttendanceResultResult.getData();
                });
    }

    /**
     * 考勤
     *
     * @param face 人脸信息 base64
     * @return result
     */
    public static Observable<FaceAttendanceResult> faceCheckInOutWork(String face, AWorker aWorker, OpenFaceDetectData data) {
        FaceCheckInOutWorkParams faceCheckInOutWorkParams = new FaceCheckInOutWorkParams();
        faceCheckInOutWorkParams.setFace(face);
        faceCheckInOutWorkParams.setProvince(data.getProvince());
        // City and district are sent only when non-empty. The sign map below uses the same checks,
        // so a field left out of the body is also left out of the signature.
        if (!TextUtils.isEmpty(data.getCity())) {
            faceCheckInOutWorkParams.setCity(data.getCity());
        }
        if (!TextUtils.isEmpty(data.getDistrict())) {
            faceCheckInOutWorkParams.setDistrict(data.getDistrict());
        }
        faceCheckInOutWorkParams.setBuilding(data.getBuilding());
        faceCheckInOutWorkParams.setAddress(data.getAddress());
        faceCheckInOutWorkParams.setLatitude(SpUtils.getString("Latitude"));
        faceCheckInOutWorkParams.setLongitude(SpUtils.getString("longitude"));
        String timestamp = String.valueOf(System.currentTimeMillis());
        faceCheckInOutWorkParams.setTimestamp(timestamp);
        faceCheckInOutWorkParams.setProjectId(SpUtils.getString("projectId"));
        // aWorker and data must be non-null, since their getters are called without checks.
        faceCheckInOutWorkParams.setWorkerId(aWorker.getWorkerId());
        // Keys sort to address, building, city, district, face, latitude, longitude, projectId,
        // province, timestamp, workerId. projectId comes before province because 'j' sorts before
        // 'v'.
        Map<String, String> params = new TreeMap<>();
        params.put("address", data.getAddress());
        params.put("face", face);
        params.put("province", data.getProvince());
        if (!TextUtils.isEmpty(data.getCity())) {
            params.put("city", data.getCity());
        }
        if (!TextUtils.isEmpty(data.getDistrict())) {
            params.put("district", data.getDistrict());
        }
        params.put("building", data.getBuilding());
        params.put("longitude", SpUtils.getString("longitude"));
        params.put("latitude", SpUtils.getString("Latitude"));
        params.put("projectId", SpUtils.getString("projectId"));
        params.put("timestamp", timestamp);
        params.put("workerId", aWorker.getWorkerId());
        faceCheckInOutWorkParams.setSign(getSign(params));

        return ServiceManager.getService().faceOutWorkCheckIn(faceCheckInOutWorkParams)
                .compose(RxSchedulers.io_main())
                .map(faceAttendanceResultResult -> {
                    if (!faceAttendanceResultResult.isSuccess()) {
                        throw new ServerDataException(faceAttendanceResultResult);
                    }
                    return faceAttendanceResultResult.getData();
                });
    }

    /**
     * Joins the sorted entries as key=value pairs separated by &, appends &secretKey= with the
     * constant key, and returns Md5.encryption of that text. For example, {b=2, a=1} gives
     * "a=1&b=2&secretKey=..." before hashing. String concatenation writes a null value as the text
     * "null".
     */
    private static String getSign(Map<String, String> params) {
        String sign = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The first pair is written without a leading &; each later pair is prefixed with one.
            if (CheckNull.isNull(sign)) {
                sign = entry.getKey() + "=" + entry.getValue();
            } else {
                sign = sign + "&" + entry.getKey() + "=" + entry.getValue();
            }
        }
        sign = sign + "&secretKey=" + "SECRET_KEY_PLACEHOLDER";
        return Md5.encryption(sign);
    }
}
