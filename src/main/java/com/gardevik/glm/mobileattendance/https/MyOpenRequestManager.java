/*
 * Wraps the open-API endpoints in RxJava observables and saves downloaded files to local storage.
 * A single shared instance needs init() to build the Retrofit proxy that most request methods go
 * through. downLoadApp and getAccessService instead build a new Retrofit on each call: one with a
 * progress-reporting client, the other with a base URL picked from two hosts. Each request
 * subscribes on the io scheduler. All but getAttendanceStateTip also deliver on io, so callers
 * must switch to the main thread before touching views.
 */
package com.gardevik.glm.mobileattendance.https;

import android.content.Context;

import okhttp3.ResponseBody;

import com.gardevik.glm.mobileattendance.https.base.GardevikResult;
import com.gardevik.glm.mobileattendance.https.base.ProgressResponseListener;
import com.gardevik.glm.mobileattendance.https.base.RetrofitUtils;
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

import config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import io.reactivex.Observable;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import storage.FileStorage;

import logging.Logger;

import io.reactivex.functions.Function;

import retrofit2.Retrofit;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import retrofit2.converter.gson.GsonConverterFactory;

public class MyOpenRequestManager {
    /**
     * Set only by init(); it stays null until then.
     */
    private Retrofit openServiceRetrofit;
    /**
     * Proxy shared by the gray, work-setting, upload, refresh-token and tip requests; calling any
     * of them before init() throws NullPointerException on this null field.
     */
    private MyOpenRequestInterface myOpenServiceRequestInterface;

    // 将响应体写入 path + savefile，成功返回 true
    private boolean writeResponseBodyToDisk(Context context, String path, ResponseBody body, String savefile) {
        try {
            // Plain concatenation adds no separator, so path must end with one: "dl/" + "a.apk"
            // gives "dl/a.apk", while "dl" + "a.apk" gives "dla.apk" next to the folder.
            String ApkPatch = path + savefile;

            // The result of mkdirs is ignored; if the folder can't be made, the FileOutputStream
            // below throws FileNotFoundException, an IOException, and the method returns false.
            File dirFile = new File(path);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            Logger.d("download", "path:" + ApkPatch);
            File futureStudioIconFile = new File(ApkPatch);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // A 4096-byte buffer is reused; each pass writes only the count actually read, so
                // a short final read leaves no stale bytes in the file.
                byte[] fileReader = new byte[4096];
                // OkHttp reports -1 when the length is unknown; the value only feeds the progress
                // log and never limits the loop.
                long fileSize = body.contentLength();
                long fileSizeDowloaded = 0;
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);

                while (true) {
                    int read = inputStream.read(fileReader);
                    // read returns -1 only at end of stream; a return of 0 just loops again.
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                    fileSizeDowloaded += read;
                    Logger.d("download", "file download: " + fileSizeDowloaded + " of " + fileSize);
                }

                // Flushing before returning true pushes any buffered bytes out; the finally block
                // still closes both streams afterwards.
                outputStream.flush();
                return true;
            } catch (IOException e) {
                // Read or write failures land here; the finally block still closes whichever
                // streams were opened.
                return false;
            } finally {
                // inputStream is closed even when the FileOutputStream constructor failed and
                // outputStream is still null.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            // An IOException thrown by close in the finally block replaces the inner return value,
            // so a failed close reports false even after every byte was written.
            return false;
        }
    }

    public Observable<ResponseBody> downLoadApp(final Context context, String fileUrl, final String savefile, ProgressResponseListener progressListener) {
        // Builds a new Retrofit for each download, with a client that reports progress to the
        // listener, and does not use the instance from init(), so it works before init().
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppConfig.getInstance().getBaseUrl())
                .client(RetrofitUtils.getOkHttpClientWithProgress(progressListener))
                .build()
                .create(MyOpenRequestInterface.class)
                .downloadFile(fileUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody apply(ResponseBody responseBody) throws Exception {
                        // The body is written into FileStorage.getDownloadDir() + savefile, so the
                        // download folder path must end in a separator.
                        Logger.i("download", "server contacted and has file");
                        // Runs on an io thread because of the observeOn above. A failed write ends
                        // the stream with an error; otherwise subscribers receive the body after it
                        // has already been read through.
                        boolean writtenToDisk = writeResponseBodyToDisk(context, FileStorage.getDownloadDir(), responseBody, savefile);
                        Logger.i("download", "file download was a success? " + writtenToDisk);
                        if (!writtenToDisk) {
                            throw new IOException("failed to write " + savefile);
                        }
                        // The returned body's byte stream was closed by the write, so subscribers
                        // can't read its content again.
                        return responseBody;
                    }
                })
                .observeOn(Schedulers.io());
    }

    /**
     * Needs no init(): it reads the token and user id now and builds its own Retrofit for the
     * chosen host.
     */
    public Observable<GardevikResult<AccessServiceResponse>> getAccessService(PostAccessServiceBody body) {
        String accessToken = AppConfig.getInstance().getUserInfo().getAccessToken();
        String userid = AppConfig.getInstance().getUserInfo().getUserId();
        // 测试环境用测试地址，否则用正式地址
        String base_url = !("https://test.attendance.example".equals(AppConfig.getInstance().getBaseUrl())) ? "https://attendance.example" : "https://test.attendance.example" ;
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(base_url)
                .client(RetrofitUtils.getOkHttpClient(accessToken, userid))
                .build()
                .create(MyOpenRequestInterface.class)
                .getAccessService(body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<GardevikResult<AccessServiceResponse>, GardevikResult<AccessServiceResponse>>() {
                    // Identity map: the result is passed on unchanged, and the trailing observeOn
                    // delivers it on an io thread.
                    @Override
                    public GardevikResult<AccessServiceResponse> apply(GardevikResult<AccessServiceResponse> accessServiceResponseGardevikResult) throws Exception {
                        return accessServiceResponseGardevikResult;
                    }
                })
                .observeOn(Schedulers.io());
    }

    /**
     * Uses the proxy built by init(), with HttpConfig.URI_PREFIX filled into the path template.
     */
    public Observable<GrayAuthResponse> getGrayAuthService(PostGrayAuthBody body) {
        return myOpenServiceRequestInterface.getGrayAuthService(HttpConfig.URI_PREFIX, body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<GrayAuthResponse, GrayAuthResponse>() {
                    @Override
                    public GrayAuthResponse apply(GrayAuthResponse response) throws Exception {
                        return response;
                    }
                })
                .observeOn(Schedulers.io());
    }

    /**
     * Same route as the gray auth call; the upgrade reply arrives wrapped in GardevikResult on an
     * io thread.
     */
    public Observable<GardevikResult<GrayUpgradeResponse>> getGrayUpgradeVersion(PostGrayUpgradeBody body){
        return myOpenServiceRequestInterface.getGrayUpgradeVersion(HttpConfig.URI_PREFIX, body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<GardevikResult<GrayUpgradeResponse>, GardevikResult<GrayUpgradeResponse>>() {
                    @Override
                    public GardevikResult<GrayUpgradeResponse> apply(GardevikResult<GrayUpgradeResponse> response) throws Exception {
                        return response;
                    }
                })
                .observeOn(Schedulers.io());
    }

    /**
     * Builds the request body here from workerId alone, so callers pass only the id.
     */
    public Observable<GardevikResult<WorkSettingResponse>> getWorkSetting(String workerId) {
        WorkSettingBody body = new WorkSettingBody();
            body.setWorkerId(workerId);
        return myOpenServiceRequestInterface.getWorkSetting(HttpConfig.URI_PREFIX, body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<GardevikResult<WorkSettingResponse>, GardevikResult<WorkSettingResponse>>() {
                    @Override
                    public GardevikResult<WorkSettingResponse> apply(GardevikResult<WorkSettingResponse> response) throws Exception {
                        return response;
                    }
                })
                .observeOn(Schedulers.io());
    }

    // 初始化 Http
    public void init() {
        // Token and user id are read at this moment and handed to the client builder; init() must
        // run after user info is available.
        String accessToken = AppConfig.getInstance().getUserInfo().getAccessToken();
        String userid = AppConfig.getInstance().getUserInfo().getUserId();
        // Base URL and client are fixed when this instance is built; calling init() again builds a
        // new instance with fresh values and replaces the old one.
        openServiceRetrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppConfig.getInstance().getBaseUrl())
                .client(RetrofitUtils.getOkHttpClient(accessToken, userid))
                .build();
        // The proxy created here serves every request method below except downLoadApp and
        // getAccessService.
        myOpenServiceRequestInterface = openServiceRetrofit.create(MyOpenRequestInterface.class);
    }

    /**
     * 只在类内部初始化
     */
    private MyOpenRequestManager() {
    }

    /**
     * @desc 静态内部类持有单例，随内部类初始化创建
     */
    private static class SingletonHolder {
        private static MyOpenRequestManager INSTANCE = new MyOpenRequestManager();
    }

    /**
     * @desc 单例模式
     */
    public static MyOpenRequestManager getInstance() {
        // Every call returns the same instance, so state set by init() is shared by all callers;
        // the holder class loads on first call.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Sends the caller's body through the init() proxy and delivers the wrapped upload result on
     * an io thread.
     */
    public Observable<GardevikResult<UploadInfoResponse>> uploadInfo(PostUploadInfoBody body){
        return myOpenServiceRequestInterface.uploadInfo(HttpConfig.URI_PREFIX,body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<GardevikResult<UploadInfoResponse>, GardevikResult<UploadInfoResponse>>() {
                    @Override
                    public GardevikResult<UploadInfoResponse> apply(GardevikResult<UploadInfoResponse> response) throws Exception {
                        return response;
                    }
                })
                .observeOn(Schedulers.io());
    }


    // 请求刷新Token所需参数
    public Observable<GardevikResult<List<RefreshTokenResponse>>> getRefreshToken(PostRefreshTokenBody body){
        // Goes through the init() proxy; the reply holds a list, and it arrives on an io thread.
        return myOpenServiceRequestInterface.getRefreshToken(HttpConfig.URI_PREFIX, body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<GardevikResult<List<RefreshTokenResponse>>, GardevikResult<List<RefreshTokenResponse>>>() {
                    @Override
                    public GardevikResult<List<RefreshTokenResponse>> apply(GardevikResult<List<RefreshTokenResponse>> response) throws Exception {
                        return response;
                    }
                })
                .observeOn(Schedulers.io());
    }

    // 请求获取(工人)考勤打卡、打开APP提示信息
    public Observable<GardevikResult<List<AttendanceStateTipResponse>>> getAttendanceStateTip(String workerId) {
        // The body is built here from workerId, as in getWorkSetting.
        AttendanceStateTipBody body = new AttendanceStateTipBody();
        body.setWorkerId(workerId);
        // Unlike the other requests, this one ends with observeOn(AndroidSchedulers.mainThread()),
        // so subscribers get the tip list on the Android main thread and can update views
        // directly.
        return myOpenServiceRequestInterface.getAttendanceStateTip(HttpConfig.URI_PREFIX, body)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<GardevikResult<List<AttendanceStateTipResponse>>, GardevikResult<List<AttendanceStateTipResponse>>>() {
                    @Override
                    public GardevikResult<List<AttendanceStateTipResponse>> apply(GardevikResult<List<AttendanceStateTipResponse>> response) throws Exception {
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
