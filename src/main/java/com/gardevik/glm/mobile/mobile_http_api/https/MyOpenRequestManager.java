/*
 * Wraps the HTTP calls of an Android app's open-service API as RxJava 2 Observables, built on
 * Retrofit with Gson conversion. A single shared instance is reached through getInstance. init
 * reads the app id and secret from the environment manager, builds a Retrofit client against the
 * current host and keeps the generated request interface, which most request methods then call
 * with the URI prefix from HttpConfig. The file downloads and the access-service lookup build
 * their own one-off Retrofit clients instead. Downloads stream the response body to a file on an
 * io thread and signal a failed write as a stream error. Most methods subscribe and deliver on the
 * io scheduler.
 */
package com.gardevik.glm.mobile.mobile_http_api.https;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.gardevik.glm.mobile.mobile_http_api.deviceinfo.DeviceInfoUtils;
import com.gardevik.glm.mobile.mobile_http_api.environment.EnvironmentManager;
import com.gardevik.glm.mobile.mobile_http_api.https.base.GardevikResult;
import com.gardevik.glm.mobile.mobile_http_api.https.base.ProgressResponseListener;
import com.gardevik.glm.mobile.mobile_http_api.https.base.RetrofitUtils;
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
import com.gardevik.glm.mobile.mobile_http_api.utils.AppDownLoadPath;
import com.gardevik.glm.mobile.mobile_http_api.utils.RecordLogUtils;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import io.reactivex.functions.Function;

import logging.Logger;

import signing.SignUtils;

/**
 * Holds the shared client state that init fills in; the constructor is private, so instances come
 * only from SingletonHolder.
 */
public class MyOpenRequestManager {
    /**
     * Open-service app id, filled by init and read by getCurrentTime when it builds the signed
     * request.
     */
    String appid;
    /**
     * Secret paired with appid; read by init from the environment and mixed into the
     * getCurrentTime signature.
     */
    String secret;
    /**
     * Built by init against the host current at that moment; Retrofit fixes the base URL at build
     * time, so a later host change takes effect only after init runs again.
     */
    private Retrofit openServiceRetrofit;
    /**
     * Static device details that callers assign; uploadDoubleLocationInfo copies these three into
     * the terminal info, so values never set go out as empty strings and version 0.
     */
    public static String deviceModel = "";
    public static String serialNumber = "";
    /**
     * Sent as text in the upload, e.g. 37 becomes "37".
     */
    public static int vsersionCode = 0;
    /**
     * Generated from openServiceRetrofit by init; every method that calls it needs init to have
     * run first, since the field stays null until then.
     */
    private MyOpenRequestInterface myOpenServiceRequestInterface;

    /**
     * The holder class is loaded on the first call, so the shared instance is created lazily and
     * only once, with the JVM's class initialization making that thread-safe.
     */
    public static MyOpenRequestManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Streams a response body into fileSavePath + fileName, returning true once all bytes are
     * copied and flushed and false on any IOException. The two strings are joined directly, so the
     * folder must end with a path separator: "dl/" and "a.apk" give "dl/a.apk", while "dl" would
     * give "dla.apk".
     */
    private boolean writeResponseBodyToDisk(Context context, String fileSavePath, ResponseBody body, String fileName) {

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {

            File futureStudioIconFile = new File(fileSavePath + fileName);
            // Missing parent folders are created before the file is opened; FileOutputStream then
            // overwrites any existing file of the same name.
            File newFolder = new File(fileSavePath);
            if (!newFolder.exists()) {
                newFolder.mkdirs();
            }
            Logger.d("download", "path:" + fileSavePath + fileName);

            try {
                // Each read fills at most 4096 bytes, so a 10000-byte body needs at least three
                // reads before read returns -1.
                byte[] fileReader = new byte[4096];

                // OkHttp reports -1 when the server sends no length, so the progress log then
                // reads "of -1".
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);

                // The loop ends only at end of stream; each pass writes exactly the count read,
                // since a chunk can be shorter than the buffer.
                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Logger.d("download", "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                // Flushing before returning true makes sure buffered bytes have reached the file.
                outputStream.flush();

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            // a failure while closing the streams also counts as a failed download
            return false;
        }
    }

    /**
     * Builds a fresh Retrofit client per call, whose OkHttp client reports progress to the given
     * listener. It then fetches url and saves the body as savefile inside the folder given by
     * AppDownLoadPath. Nothing is requested until the returned Observable is subscribed.
     */
    public Observable<ResponseBody> downLoadApp(final Context context, String url, final String savefile, final ProgressResponseListener progressResponseListener) {
        retrofit2.Retrofit openServiceRetrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(EnvironmentManager.INSTANCE().getHost())
                .client(RetrofitUtils.getOkHttpClientWithProgress(progressResponseListener))
                .build();

        MyOpenRequestInterface requestInterface = openServiceRetrofit.create(MyOpenRequestInterface.class);

        return requestInterface.downloadFile(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody apply(ResponseBody responseBody) throws Exception {
                        // 将Response写入到从磁盘，并返回状态
                        Logger.i("download", "server contacted and has file");
                        // The write result is logged. If writing failed the stream ends with an
                        // error; otherwise the same response body is emitted downstream, so an
                        // emission means the file exists.
                        boolean writtenToDisk = writeResponseBodyToDisk(context, AppDownLoadPath.getAppDownLoadPath(context), responseBody, savefile);
                        Logger.i("download", "file download was a success? " + writtenToDisk);
                        if (!writtenToDisk) throw new IOException("could not write file: " + savefile);
                        return responseBody;
                    }
                })
                .observeOn(Schedulers.io());
    }

    /**
     * Same flow as downLoadApp, but writes into the caller's savePath, which must end with a
     * separator because writeResponseBodyToDisk joins it to savefile directly.
     */
    public Observable<ResponseBody> downLoadFile(final Context context, String url, final String savefile, final String savePath, final ProgressResponseListener progressResponseListener) {
        retrofit2.Retrofit openServiceRetrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(EnvironmentManager.INSTANCE().getHost())
                .client(RetrofitUtils.getOkHttpClientWithProgress(progressResponseListener))
                .build();

        MyOpenRequestInterface requestInterface = openServiceRetrofit.create(MyOpenRequestInterface.class);

        return requestInterface.downloadFile(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody apply(ResponseBody responseBody) throws Exception {
                        // 将Response写入到从磁盘，并返回状态
                        Logger.i("download", "server contacted and has file");
                        boolean writtenToDisk = writeResponseBodyToDisk(context, savePath, responseBody, savefile);
                        // A failed write throws before the log line, so that log only ever prints
                        // true.
                        if (!writtenToDisk) throw new IOException("could not write file: " + savefile);
                        Logger.i("download", "file download was a success? " + writtenToDisk);
                        return responseBody;
                    }
                })
                .observeOn(Schedulers.io());
    }

    /***
     * 人脸识别或人证核验时获取详情
     */
    public Observable<GardevikResult<FindDetailAckResponse>> findDetailAck(String businessId, String businessCode) {
        // Wraps the two ids into a request body and posts it through the shared interface; the map
        // returns its input unchanged, so the caller gets the server result on an io thread.
        FindDetailAckBody body = new FindDetailAckBody();
        body.setBusinessId(businessId);
        body.setBusinessCode(businessCode);
        return myOpenServiceRequestInterface.findDetailAck(HttpConfig.URI_PREFIX, body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<GardevikResult<FindDetailAckResponse>, GardevikResult<FindDetailAckResponse>>() {
                    @Override
                    public GardevikResult<FindDetailAckResponse> apply(GardevikResult<FindDetailAckResponse> result) throws Exception {
                        return result;
                    }
                })
                .observeOn(Schedulers.io());
    }


    /***
     * 获取云端接入服务列表
     */
    public Observable<GardevikResult<AccessServiceResponse>> getAccessService(PostAccessServiceBody body) {

        // Unlike the other requests, this one builds its own Retrofit client on each call. That
        // client is signed with the open-service id and secret read from the environment now, not
        // the values cached by init, so the method does not depend on init having run.
        String openServiceAppId = EnvironmentManager.INSTANCE().getEnvironment().getAppId_open();
        String openServiceAppSecret = EnvironmentManager.INSTANCE().getEnvironment().getAppSecret_open();

        // The stored environment host serves this call. While none is stored, the test service is
        // used only when the current host string equals the test host exactly; any other host
        // selects the production service.
        String openServiceBaseUrl = EnvironmentManager.INSTANCE().hostOr("https://test.service.example".equals(EnvironmentManager.INSTANCE().getHost()) ? "https://test.service.example" : "https://service.example");

        retrofit2.Retrofit openServiceRetrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(openServiceBaseUrl)
                .client(RetrofitUtils.getOkHttpClient(openServiceAppId, openServiceAppSecret))
                .build();

        // The map hands the parsed result through untouched; any transport or parsing error
        // reaches the subscriber as an error instead.
        return openServiceRetrofit.create(MyOpenRequestInterface.class)
                .getAccessService(body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<GardevikResult<AccessServiceResponse>, GardevikResult<AccessServiceResponse>>() {
                    @Override
                    public GardevikResult<AccessServiceResponse> apply(GardevikResult<AccessServiceResponse> result) throws Exception {
                        return result;
                    }
                })
                .observeOn(Schedulers.io());
    }

    /***
     * 获取移动端考勤状态提示语
     */
    public Observable<GardevikResult<List<AttendanceStateTipResponse>>> getAttendanceStateTip(String workerId) {
        // The only request whose final observeOn is the Android main thread, so subscribers can
        // update views directly but must not block there.
        AttendanceStateTipBody body = new AttendanceStateTipBody();
        body.setWorkerId(workerId);
        return myOpenServiceRequestInterface.getAttendanceStateTip(HttpConfig.URI_PREFIX, body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<GardevikResult<List<AttendanceStateTipResponse>>, GardevikResult<List<AttendanceStateTipResponse>>>() {

                    @Override
                    public GardevikResult<List<AttendanceStateTipResponse>> apply(GardevikResult<List<AttendanceStateTipResponse>> listGardevikResult) throws Exception {
                        return listGardevikResult;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /***
     * 获取用户当前时间
     */
    public Observable<GardevikResult<Long>> getCurrentTime() {

        // Uses the credentials cached by init.
        String appId = appid;
        String appSecret = secret;

        String timestamp = "appid" + appId;

        // The signature is SignUtils.sign over the secret, then "appid" followed by the app id,
        // then the secret again; with id A and secret S the input is S + "appidA" + S. The id and
        // this signature are then sent with the request.
        String sign = SignUtils.sign(appSecret + timestamp + appSecret);

        return myOpenServiceRequestInterface.getCurrentTime(HttpConfig.URI_PREFIX, appId, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<GardevikResult<Long>, GardevikResult<Long>>() {
                    @Override
                    public GardevikResult<Long> apply(GardevikResult<Long> result) throws Exception {
                        return result;
                    }
                })
                .observeOn(Schedulers.io());
    }

    /***
     * 获取云端鉴定坐标信息接口
     */
    public Observable<GrayAuthResponse> getGrayAuthService(PostGrayAuthBody body) {
        // The response type is not wrapped in GardevikResult, so callers read the GrayAuthResponse
        // fields directly.
        return myOpenServiceRequestInterface.getGrayAuthService(HttpConfig.URI_PREFIX, body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<GrayAuthResponse, GrayAuthResponse>() {
                    @Override
                    public GrayAuthResponse apply(GrayAuthResponse result) throws Exception {
                        return result;
                    }
                })
                .observeOn(Schedulers.io());
    }

    /***
     * 升级检测接口
     */
    public Observable<GardevikResult<GrayUpgradeResponse>> getGrayUpgradeVersion(PostGrayUpgradeBody body) {
        // Sends the caller's upgrade-check body as given and passes the server answer on unchanged
        // on an io thread.
        return myOpenServiceRequestInterface.getGrayUpgradeVersion(HttpConfig.URI_PREFIX, body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<GardevikResult<GrayUpgradeResponse>, GardevikResult<GrayUpgradeResponse>>() {

                    @Override
                    public GardevikResult<GrayUpgradeResponse> apply(GardevikResult<GrayUpgradeResponse> result) throws Exception {
                        return result;
                    }
                })
                .observeOn(Schedulers.io());
    }

    /***
     * 刷新TOKEN
     */
    public Observable<GardevikResult<List<RefreshTokenResponse>>> getRefreshToken(PostRefreshTokenBody body) {
        // The result carries a list of token entries, passed on unchanged; storing a new token is
        // left to the subscriber.
        return myOpenServiceRequestInterface.getRefreshToken(HttpConfig.URI_PREFIX, body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<GardevikResult<List<RefreshTokenResponse>>, GardevikResult<List<RefreshTokenResponse>>>() {
                    @Override
                    public GardevikResult<List<RefreshTokenResponse>> apply(GardevikResult<List<RefreshTokenResponse>> listGardevikResult) throws Exception {
                        return listGardevikResult;
                    }
                })
                .observeOn(Schedulers.io());
    }

    /***
     * 获取打卡配置
     */
    public Observable<GardevikResult<WorkConfigResponse>> getWorkConfig(String userId, String projectId) {
        // Builds the body from the user and project ids; both go out as given, including null.
        WorkConfigBody body = new WorkConfigBody();
        body.setUserId(userId);
        body.setProjectId(projectId);

        return myOpenServiceRequestInterface.getWorkConfig(HttpConfig.URI_PREFIX, body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<GardevikResult<WorkConfigResponse>, GardevikResult<WorkConfigResponse>>() {

                    @Override
                    public GardevikResult<WorkConfigResponse> apply(GardevikResult<WorkConfigResponse> workConfigGardevikResult) throws Exception {
                        return workConfigGardevikResult;
                    }
                })
                .observeOn(Schedulers.io());
    }


    /***
     * 获取移动端配置参数
     */

    public Observable<GardevikResult<WorkSettingResponse>> getWorkSetting(String workerId) {
        // Only the worker id is set on the body before it is posted through the shared interface.
        WorkSettingBody body = new WorkSettingBody();
        body.setWorkerId(workerId);
        return myOpenServiceRequestInterface.getWorkSetting(HttpConfig.URI_PREFIX, body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<GardevikResult<WorkSettingResponse>, GardevikResult<WorkSettingResponse>>() {

                    @Override
                    public GardevikResult<WorkSettingResponse> apply(GardevikResult<WorkSettingResponse> result) throws Exception {
                        return result;
                    }
                })
                .observeOn(Schedulers.io());
    }

    /**
     * Must be called before any method that uses myOpenServiceRequestInterface. It caches the
     * open-service credentials and builds the shared client against the host returned right now;
     * calling it again rebuilds both, e.g. after the environment changes.
     */
    public void init() {
        appid = EnvironmentManager.INSTANCE().getEnvironment().getAppId_open();
        secret = EnvironmentManager.INSTANCE().getEnvironment().getAppSecret_open();
        openServiceRetrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(EnvironmentManager.INSTANCE().getHost())
                .client(RetrofitUtils.getOkHttpClient(appid, secret))
                .build();

        myOpenServiceRequestInterface = openServiceRetrofit.create(MyOpenRequestInterface.class);
    }

    /***
     * 位置异常检测接口
     */
    public Observable<LocationCheatingResponse> locationCheating(LocationCheatingBody body) {
        // Like getGrayAuthService, the answer is the bare LocationCheatingResponse with no
        // GardevikResult wrapper.
        return myOpenServiceRequestInterface.locationCheating(HttpConfig.URI_PREFIX, body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<LocationCheatingResponse, LocationCheatingResponse>() {
                    @Override
                    public LocationCheatingResponse apply(LocationCheatingResponse result) throws Exception {
                        return result;
                    }
                })
                .observeOn(Schedulers.io());
    }

    /***
     * 人脸识别
     */
    public Observable<GardevikResult<Object>> postLocalFaceCompareCollection(LocalFaceCompareCollectionBody body) {
        // The payload type is Object, so Gson leaves its data untyped; the body is sent as the
        // caller built it.
        return myOpenServiceRequestInterface.postLocalFaceCompareCollection(HttpConfig.URI_PREFIX, body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<GardevikResult<Object>, GardevikResult<Object>>() {
                    @Override
                    public GardevikResult<Object> apply(GardevikResult<Object> result) throws Exception {
                        return result;
                    }
                })
                .observeOn(Schedulers.io());
    }

    /***
     * 上传高德location 和 系统location
     */
    public Observable<GardevikResult<UploadDoubleLocationInfoResponse>> uploadDoubleLocationInfo(String appCode, AMapLocation amapLocation, Location location) {

        // Returns null instead of an Observable when either location is missing, so callers must
        // check before subscribing.
        if (amapLocation == null || location == null) {
            return null;
        }

        final UploadDoubleLocationInfoBody body = new UploadDoubleLocationInfoBody();
        // Project, worker, name and device code are read from SpUtils under these keys, so
        // whatever was stored last is what gets sent.
        body.setProjectId(SpUtils.getString("projectId"));
        body.setUserId(SpUtils.getString("id_worker"));
        body.setUserName(SpUtils.getString("NAME_WORKER"));
        // The report time is the wall clock in milliseconds when the body is built, separate from
        // each location's own fix time set below.
        body.setReportTs(System.currentTimeMillis());
        body.setDeviceCode(SpUtils.getString("DEVICE_CODE"));

        // TerminalInfo and the two location classes are inner classes, so they are created through
        // the body instance with body.new.
        UploadDoubleLocationInfoBody.TerminalInfo terminalInfo = body.new TerminalInfo();
        terminalInfo.setFactoryName(DeviceInfoUtils.getInstance().getFactoryName());
        terminalInfo.setDeviceModel(deviceModel);
        terminalInfo.setSerialNumber(serialNumber);
        terminalInfo.setSystemVersion(DeviceInfoUtils.getInstance().getSystemVersion());
        terminalInfo.setAppCode(appCode);
        terminalInfo.setAppVersion(vsersionCode + "");
        body.setTerminalInfo(terminalInfo);

        UploadDoubleLocationInfoBody.RawLocationInfo rawLocationInfo = body.new RawLocationInfo();
        rawLocationInfo.setLng(location.getLongitude());
        rawLocationInfo.setLat(location.getLatitude());
        rawLocationInfo.setAlt(location.getAltitude());
        rawLocationInfo.setAccuracy(location.getAccuracy());
        rawLocationInfo.setProvider(location.getProvider());
        // sdkData carries the location object's toString text and ts its fix time in milliseconds;
        // the same pair is filled for the AMap fix below.
        rawLocationInfo.setSdkData(location.toString());
        rawLocationInfo.setTs(location.getTime());
        body.setRawLocationInfo(rawLocationInfo);

        UploadDoubleLocationInfoBody.AmapLocationInfo amapLocationInfo = body.new AmapLocationInfo();
        amapLocationInfo.setLng(amapLocation.getLongitude());
        amapLocationInfo.setLat(amapLocation.getLatitude());
        amapLocationInfo.setAlt(amapLocation.getAltitude());
        amapLocationInfo.setAccuracy(amapLocation.getAccuracy());
        amapLocationInfo.setProvider(amapLocation.getProvider());
        amapLocationInfo.setSdkData(amapLocation.toString());
        amapLocationInfo.setTs(amapLocation.getTime());
        body.setAmapLocationInfo(amapLocationInfo);


        return myOpenServiceRequestInterface.uploadDoubleLocationInfo(HttpConfig.URI_PREFIX, body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<GardevikResult<UploadDoubleLocationInfoResponse>, GardevikResult<UploadDoubleLocationInfoResponse>>() {
                    @Override
                    public GardevikResult<UploadDoubleLocationInfoResponse> apply(GardevikResult<UploadDoubleLocationInfoResponse> result) throws Exception {
                        // The body is logged only after the server has answered; a failed request
                        // skips this map, so nothing is recorded for it.
                        RecordLogUtils.recordLog(body.toString());
                        return result;
                    }
                })
                .observeOn(Schedulers.io());
    }

    /***
     * 上传信息
     */
    public Observable<GardevikResult<UploadInfoResponse>> uploadInfo(PostUploadInfoBody body) {
        // Posts the caller's body unchanged and passes the server result on on an io thread.
        return myOpenServiceRequestInterface.uploadInfo(HttpConfig.URI_PREFIX, body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<GardevikResult<UploadInfoResponse>, GardevikResult<UploadInfoResponse>>() {
                    @Override
                    public GardevikResult<UploadInfoResponse> apply(GardevikResult<UploadInfoResponse> result) throws Exception {
                        return result;
                    }
                })
                .observeOn(Schedulers.io());
    }


    /**
     * The constructor does no setup; the shared client is built only by init.
     */
    private MyOpenRequestManager() {

    }

    private static class SingletonHolder {
        private static MyOpenRequestManager INSTANCE = new MyOpenRequestManager();
    }
}
