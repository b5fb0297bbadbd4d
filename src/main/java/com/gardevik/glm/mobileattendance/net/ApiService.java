/*
 * Retrofit interface for the app's HTTP calls; each call returns an RxJava Observable that emits
 * the decoded response. Most responses come wrapped in Result with a typed payload, which
 * DataModel unwraps. checkToken returns a raw Result and getEnvList returns ChangeEnvResponse
 * directly. DataModel gets the proxy for its other calls from ServiceManager and calls getEnvList
 * through a separate Retrofit instance.
 */
package com.gardevik.glm.mobileattendance.net;

import com.gardevik.glm.mobileattendance.bean.AWorker;
import com.gardevik.glm.mobileattendance.bean.ChangeEnvResponse;
import com.gardevik.glm.mobileattendance.bean.EnvListRequest;
import com.gardevik.glm.mobileattendance.bean.FaceAttendanceResult;
import com.gardevik.glm.mobileattendance.bean.FaceLoginResult;
import com.gardevik.glm.mobileattendance.bean.UpdateResponse;
import com.gardevik.glm.mobileattendance.bean.params.AFaceSearchParams;
import com.gardevik.glm.mobileattendance.bean.params.FaceCheckInOutWorkParams;
import com.gardevik.glm.mobileattendance.bean.params.FaceCheckInParams;
import com.gardevik.glm.mobileattendance.bean.params.FaceLoginParam;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    @GET("/glm/worker-app-aggregator/checkIdCardNo")
    Observable<Result<Boolean>> checkIdCard(@Query("identification") String identification);

    @GET("/glm/services/model-service/v1/api/device/getNewAppInfoByIdentifier")
    Observable<Result<UpdateResponse>> checkUpdate(@Query("identifier") String identifier);

    @GET("/glm/worker-app-aggregator/user")
    Observable<Result> checkToken();

    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than the host root. DataModel calls it with its own fixed base URL.
     */
    @POST("api/open/env/cloud/config/list")
    Observable<ChangeEnvResponse> getEnvList(@Body EnvListRequest request);

    @POST("/glm/worker-app-aggregator/worker/searchByFace")
    Observable<Result<AWorker>> searchByFace(@Body AFaceSearchParams params);

    @POST("/glm/worker-app-aggregator//attendance/faceCheckIn")
    Observable<Result<FaceAttendanceResult>> faceCheckIn(@Body FaceCheckInParams params);

    @POST("/glm/worker-app-aggregator//attendance/faceOutWorkCheckIn")
    Observable<Result<FaceAttendanceResult>> faceOutWorkCheckIn(@Body FaceCheckInOutWorkParams params);

    @POST("/glm/worker-app-aggregator/faceLogin")
    Observable<Result<FaceLoginResult>> faceLogin(@Body FaceLoginParam params);
}
