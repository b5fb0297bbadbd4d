/*
 * Runs one camera session that either logs a user in by face or records a site attendance, and the
 * launch extras choose the mode: a card ID means login, while an OpenFaceDetectData means
 * attendance. When liveness capture completes, handleLivenessResult takes one captured image and
 * either checks it remotely through LivenessVerifyTask or passes it straight to faceLogin and
 * faceCompare, each of which returns at once when its own extra is absent. Attendance tries an
 * on-device comparison against a stored photo and falls back to a server face search. It may ask
 * the user to confirm within a countdown, then posts an enter, leave or outside-attendance record
 * and shows a result popup. The popups, isOutsideAttendance and confirmSecondsLeft are shared
 * between these callbacks and messageHandler, and resetFaceDetect restarts detection after each
 * failure.
 */
package com.gardevik.glm.mobileattendance.activity.faceDetected;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.baidu.idl.face.platform.ui.utils.VolumeUtils;
import com.bumptech.glide.Glide;
import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.utils.ActivityUtil;
import com.gardevik.glm.mobile.app_part.utils.DateUtils;
import com.gardevik.glm.mobile.app_part.utils.UIStatusBarHelper;
import com.gardevik.glm.mobile.mobile_http_api.bean.AWorker;
import com.gardevik.glm.mobile.mobile_http_api.bean.FaceAttendanceResult;
import com.gardevik.glm.mobile.mobile_http_api.bean.FaceLoginResult;
import com.gardevik.glm.mobile.mobile_http_api.common.UserManager;
import com.gardevik.glm.mobile.mobile_http_api.environment.EnvironmentManager;
import com.gardevik.glm.mobile.mobile_http_api.https.MyOpenRequestManager;
import com.gardevik.glm.mobile.mobile_http_api.https.base.GardevikResult;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.LocalFaceCompareCollectionBody;
import com.gardevik.glm.mobile.mobile_http_api.js.model.OpenFaceDetectData;
import com.gardevik.glm.mobile.mobile_http_api.net.DataModel;
import com.gardevik.glm.mobile.mobile_http_api.net.retrofit.HttpCallback;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.MyApplication;
import com.gardevik.glm.mobileattendance.activity.face_compare.FaceCompareManager;
import com.gardevik.glm.mobileattendance.web.WebViewActivity;

import app.dorlanor.LocalComparePhotoCache;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import permission.PermissionHelper;

import io.reactivex.Observer;

import config.AppConstants;
import config.WebUrls;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import dialog.LoadingDialog;

import logging.Logger;

import lifecycle.ActivityLifecycleRegistry;

/**
 * Extends the liveness-capture activity from the face SDK and fills in its hooks: camera choice,
 * liveness level and the handling of the captured images.
 */
public class FaceLivenessDetectActivity extends FaceLivenessActivity {

    public static final String TAG = "FaceLivenessDetectActivity";

    /**
     * Confirmation popup showing the recognized person; messageHandler checks whether it is
     * showing to run or stop the countdown, and onDestroy dismisses it.
     */
    private PopupWindow faceInfoPopup;
    /**
     * Popup showing a submitted attendance; messageHandler closes it, and its dismiss listener
     * decides whether the activity finishes.
     */
    private PopupWindow resultPopup;
    /**
     * Kept as a field so the countdown in messageHandler can rewrite its label every second.
     */
    private Button confirmButton;
    /**
     * Set by submitAttendance before the request is sent, then read by showAttendanceResult and
     * messageHandler to pick the outside-attendance text and the immediate close that returns
     * RESULT_OK.
     */
    private Boolean isOutsideAttendance = false;
    /**
     * One Toast is reused, so each new error replaces the view of the previous one instead of
     * queueing another toast.
     */
    private Toast toast;
    PermissionHelper permissionHelper;

    boolean isCompany = false;
    boolean isFromH5Login = false;
    boolean isReleaseEnv = false;
    /**
     * Stays false while the camera permission is being requested, so onStop does not finish the
     * activity during that request.
     */
    boolean hasCameraPermission = false;

    //人脸对比确认按钮的倒计时
    private int confirmSecondsLeft = 15;

    /**
     * Opens attendance mode with request code 2000; the card ID extra is left out, so faceLogin
     * does nothing for this launch.
     */
    public static void startFaceDetect(Activity context, OpenFaceDetectData data, boolean isCompany) {
        // Static camera selector in the base activity, set before the activity is created so the
        // new instance reads it.
        currentCameraType = 1;

        Intent intent = new Intent(context, FaceLivenessDetectActivity.class);
        intent.putExtra("OpenFaceDetectData", data);
        intent.putExtra("IS_COMPANY", isCompany);
        context.startActivityForResult(intent, 2000);
    }

    /**
     * Opens face-login mode with the caller's request code; no OpenFaceDetectData is attached, so
     * faceCompare returns at once.
     */
    public static void startFaceLogin(Activity context, String cardId, int reqCode, boolean isFromH5Login) {
        currentCameraType = 1;

        Intent intent = new Intent(context, FaceLivenessDetectActivity.class);
        intent.putExtra("cardId", cardId);
        intent.putExtra("isFromH5Login", isFromH5Login);
        context.startActivityForResult(intent, reqCode);
    }

    /**
     * Builds the worker used when the on-device comparison succeeds, from values saved in
     * preferences; only the worker ID, name and group are set, and the enterprise inspector ID
     * stays unset.
     */
    private AWorker getLocalWorker(){
        AWorker worker = new AWorker();
        worker.setWorkerId(SpUtils.getString("id_worker"));
        worker.setName(SpUtils.getString("LOCAL_COMPARE_WORKER_NAME"));
        worker.setGroupName(SpUtils.getString("LOCAL_COMPARE_GROUP_NAME"));
        return worker;
    }

    /**
     * APP刷脸登录，入参已经是图片
     */
    final void faceLogin(String base64Image) {
        // The card ID from startFaceLogin is the only thing that enables login; attendance
        // launches have none and return here, which lets handleLivenessResult call both faceLogin
        // and faceCompare.
        String IDNumber = getIntent().getStringExtra("cardId");

        if (TextUtils.isEmpty(IDNumber)) {
            return;
        }

        LoadingDialog.getInstance().show("登录中...", this);
        DataModel.faceLogin(isFromH5Login, IDNumber, base64Image).subscribe(
                new HttpCallback<FaceLoginResult>() {
                    @Override
                    public void onSuccess(FaceLoginResult s) {
                        // The access token is stored before anything else, so the pages opened
                        // below start with an authenticated user.
                        UserManager.getInstance().setToken(s.getAccessToken());
                        Logger.d(TAG, "workerId:" + s.getWorkerId());
                        SpUtils.putString("LOGIN_WAY", "identification");
                        SpUtils.putString("LOGIN_FACE_URL", s.getPhotoUrl());
                        SpUtils.putString("id_number", IDNumber);
                        SpUtils.putString("phone", "");
                        LoadingDialog.getInstance().dismiss();
                        // A person with no worker ID is stored under the enterprise inspector ID,
                        // so id_worker holds whichever of the two the server returned.
                        String id_worker = s.getWorkerId();
                        if (TextUtils.isEmpty(id_worker)) {
                            id_worker = s.getEnterpriseInspectorId();
                        }
                        //上一次登录的个人信息为空时记录最新的时间戳
                        if (TextUtils.isEmpty(SpUtils.getString("id_worker"))) {
                            //记录时间戳
                            SpUtils.putLong("recent_login_time", System.currentTimeMillis());
                        }
                        // This must come after the recent_login_time check above, because that
                        // check reads the previous id_worker value that this line overwrites.
                        SpUtils.putString("id_worker", id_worker);
                        // Joins app ID, version code, version name and person ID with underscores,
                        // then removes every space; for example, A, 12, "1.0 beta" and w1 give
                        // A_12_1.0beta_w1.
                        String device_code = (AppConstants.APP_ID + "_" + MyApplication.versionCode + "_" + MyApplication.version + "_" + id_worker).replaceAll(" ", "");
                        SpUtils.putString("DEVICE_CODE", device_code);
                        Logger.i(TAG, "device_code:" + device_code);

                        // Save extra fields from faceLoginV2 response
                        if (isFromH5Login) {
                            // Each extra field is written even when it is missing, as an empty
                            // string, so values left over from an earlier login are replaced.
                            if (s.getUserId() != null) {
                                SpUtils.putString("userId", String.valueOf(s.getUserId()));
                            } else {
                                SpUtils.putString("userId", "");
                            }
                            if (s.getUid() != null) {
                                SpUtils.putString("uid", String.valueOf(s.getUid()));
                            } else {
                                SpUtils.putString("uid", "");
                            }
                            if (s.getAllAuthenticated() != null) {
                                SpUtils.putString("allAuthenticated", String.valueOf(s.getAllAuthenticated()));
                            } else {
                                SpUtils.putString("allAuthenticated", "");
                            }
                            if (!TextUtils.isEmpty(s.getPhone())) {
                                SpUtils.putString("phone", s.getPhone());
                            } else {
                                SpUtils.putString("phone", "");
                            }
                            Logger.i(TAG, "faceLoginV2 extra fields saved: userId=" + s.getUserId()
                                    + ", uid=" + s.getUid()
                                    + ", allAuthenticated=" + s.getAllAuthenticated()
                                    + ", phone=" + s.getPhone());
                        }

                        //关闭之前所有页面
                        ActivityLifecycleRegistry.getInstance().finishAll();

                        // finishAll has already closed the registered pages, this one included, so
                        // the web page started next becomes the only screen after this activity's
                        // own finish.
                        if (isFromH5Login) {
                            //刷脸登录成功后跳转H5
                            String url = WebUrls.getH5Url();
                            WebViewActivity.startWebView(FaceLivenessDetectActivity.this, url, true, false, false);
                        } else {
                            WebViewActivity.startWebViewFull(FaceLivenessDetectActivity.this,
                                    EnvironmentManager.INSTANCE().getWorkerLeaderLoginURL(), true, false, false, true);
                        }
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.getInstance().dismiss();
                        e.printStackTrace();
                        FaceLivenessDetectActivity.this.showToastError(e.getMessage());
                        // On a failed login, the same camera session starts capturing again
                        // instead of closing.
                        resetFaceDetect(false);
                    }
                });
    }

    /**
     * 人脸1:1比对
     */
    final void faceCompare(String base64Image) {
        // In face-login mode there is no OpenFaceDetectData, so the method returns here.
        OpenFaceDetectData data = (OpenFaceDetectData) getIntent().getSerializableExtra("OpenFaceDetectData");
        if (data == null) return;
        SpUtils.putString("projectId", data.getProjectId());
        // The on-device path needs both the captured image and the stored recent photo to decode;
        // if either is missing, it falls through to the server search.
        if (shouldLocalCompare(data)) {
            Bitmap attendanceBitmap = base64ToBitmap(base64Image);
            LocalComparePhotoCache.getInstance().setAppContext(this);
            Bitmap localBitmap = LocalComparePhotoCache.getInstance().getRecentPhoto();
            if (attendanceBitmap != null && localBitmap != null) {
                // The threshold is read once, so the comparison result and the collection report
                // use the same value.
                final float threshold = getCompareThreshold();
                LoadingDialog.getInstance().show("人脸比对中...", this);
                FaceCompareManager.getInstance().compare(this, attendanceBitmap, localBitmap,
                        new FaceCompareManager.FaceCompareCallback() {
                            @Override
                            public void onSuccess(float score) {
                                Logger.d(TAG, "比对分数：" + score);
                                // A score equal to the threshold passes; with a threshold of 0.7,
                                // a score of 0.72 submits attendance directly, while 0.65 is
                                // reported with a low-score reason and falls back to the server
                                // search.
                                boolean compareSuccess = score >= threshold;
                                String failReason = compareSuccess ? null : "比对分数低于阈值";
                                // The report is sent before the destroyed-activity check, so it
                                // goes out even when the screen has already closed.
                                reportFaceCompare(data, threshold, score, compareSuccess, failReason);
                                if (ActivityUtil.isDestroy(FaceLivenessDetectActivity.this)) {
                                    return;
                                }
                                LoadingDialog.getInstance().dismiss();
                                if (compareSuccess) {
                                    // isJump is true here, so after the result popup closes the
                                    // activity finishes instead of capturing again.
                                    submitAttendance(getLocalWorker(), data, base64Image, true);
                                } else {
                                    searchWorkerByFace(base64Image, data);
                                }
                            }

                            @Override
                            public void onFailure(String errorMsg) {
                                // A comparison error is reported with no score, then handled like
                                // a low score by searching the server.
                                reportFaceCompare(data, threshold, null, false, errorMsg);
                                if (ActivityUtil.isDestroy(FaceLivenessDetectActivity.this)) {
                                    return;
                                }
                                LoadingDialog.getInstance().dismiss();
                                searchWorkerByFace(base64Image, data);
                            }
                        });
                return;
            }
            searchWorkerByFace(base64Image, data);
            return;
        }
        searchWorkerByFace(base64Image, data);
    }

    private void handleLivenessResult(HashMap<String, String> result) {

        // An empty image map means the SDK produced nothing to verify, so no request is made and
        // no reset happens.
        if (result == null || result.size() == 0) {
            return;
        }
        Intent intent = getIntent();
        OpenFaceDetectData data = (OpenFaceDetectData) intent.getSerializableExtra("OpenFaceDetectData");

        List<Map.Entry<String, String>> entryList = new ArrayList<>(result.entrySet());// 将map.entrySet()转换成list

        if (!entryList.isEmpty()) {
            // Uses the first entry in the HashMap's iteration order; the keys are not examined.
            Map.Entry<String, String> bestImgEntry = entryList.get(0);//取第一张图
            String bestImg = bestImgEntry.getValue();
            // A null or false low-check flag sends the image to remote liveness verification. A
            // true flag, or no OpenFaceDetectData at all as in face login, skips that check and
            // goes straight to faceLogin and faceCompare.
            if (data != null && data.getLowCheck() == null) {
                //需要通过接口进行活体检测
                verifyLivenessRemote(bestImg);
            } else if (data != null && data.getLowCheck() != null && !data.getLowCheck()) {
                //需要通过接口进行活体检测
                verifyLivenessRemote(bestImg);
            } else {
                faceLogin(bestImg);
                faceCompare(bestImg);
            }
        }
    }

    /**
     * 验证活体检测（线上）
     */
    private void verifyLivenessRemote(final String image) {
        // The loading dialog is shown on the UI thread because the verification itself runs on a
        // new background thread, whose LivenessPassedRunnable later dismisses it on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.getInstance().show("动态识别中...", FaceLivenessDetectActivity.this);
            }
        });
        // 若识别成功，请求识别接口获取相应信息
        new Thread(new LivenessVerifyTask(this, image)).start();
    }

    /**
     * 判断是否为WORKER角色
     */
    private static boolean isWorkerRole(OpenFaceDetectData data) {
        // Only the exact string WORKER counts, so a roles value that lists several roles does not
        // match.
        if (data == null) return false;
        String roles = data.getRoles();
        return !TextUtils.isEmpty(roles) && "WORKER".equals(roles);
    }

    /**
     * PopupWindow 消失时的处理
     */
    private void onPopupDismissed(boolean finishAfterDismiss) {
        // Every closing of the result popup restarts detection; only a popup shown with isJump
        // true also ends the activity.
        Log.i(TAG, "popupWindowForFaceAttendance is dismiss!");
        resetFaceDetect(false);
        if (finishAfterDismiss) {
            finish();
        }
    }

    /**
     * 再次识别点击回调
     */
    private void onFaceAgainClicked(View v) {
        // No dismiss listener is set on this popup, so the reset here is what restarts capture.
        resetFaceDetect(false);
        faceInfoPopup.dismiss();
    }

    /**
     * 确认考勤点击回调
     */
    private void onConfirmClicked(AWorker worker, OpenFaceDetectData data, String base64Image, View v) {
        // isJump is false for a manual confirmation, so the result popup closes after one second
        // and the camera stays open for the next person.
        submitAttendance(worker, data, base64Image, false);
    }

    /**
     * Called from the upload callback rather than the main thread, so the dialog and toast are
     * moved onto the UI thread.
     */
    final void onLivenessFailed() {
        resetFaceDetect(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.getInstance().dismiss();
                FaceLivenessDetectActivity.this.showToastError("动态识别失败," + "请通过正规手段打卡,多次检测失败将会锁定人员打卡功能!");
            }
        });
    }

    /**
     * Runs when the verification call returned no response at all; capture restarts and the user
     * sees an interface-error message.
     */
    final void onLivenessNoResult() {
        resetFaceDetect(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.getInstance().dismiss();
                FaceLivenessDetectActivity.this.showToastError("动态识别接口异常，无返回值");
            }
        });
    }

    /**
     * Checks only that a stored photo string exists; faceCompare still falls back to the server
     * search if it cannot get the recent photo from the cache.
     */
    private boolean hasLocalComparePhoto() {
        return !TextUtils.isEmpty(SpUtils.getString("LOCAL_COMPARE_RECENT_PHOTO"));
    }

    /**
     * Always returns a value in (0, 1]: an unset preference reads as 0 and becomes 0.7, as does
     * 1.5, while a stored 0.85 is kept.
     */
    private float getCompareThreshold() {
        float threshold = 0f;
        float defaultValue = threshold;
        threshold = SpUtils.getFloat("com.gardevik.glm.sharePrefer", "LOCAL_FACE_COMPARE_SCORE", defaultValue);
        if (threshold <= 0.0f || threshold > 1.0f) {
            threshold = 0.7f;
        }
        return threshold;
    }

    private void reportFaceCompare(OpenFaceDetectData data, float threshold, Float compareScore, boolean compareSuccess, String compareErrorReason) {
        // Reporting is switched on separately from local comparison itself, and when switched off
        // nothing is sent.
        if (!SpUtils.getBoolean("LOCAL_FACE_COMPARE_COLLECTION_ENABLE")) {
            return;
        }
        String workerId = SpUtils.getString("id_worker");
        String projectId = data != null ? data.getProjectId() : null;
        // Without a worker ID or project ID the record could not be attributed, so it is dropped
        // with a warning.
        if (TextUtils.isEmpty(workerId) || TextUtils.isEmpty(projectId)) {
            Logger.w(TAG, "localFaceCompareCollection skipped: workerId or projectId missing");
            return;
        }
        LocalFaceCompareCollectionBody body = new LocalFaceCompareCollectionBody();
        body.workerId = workerId;
        body.workerName = SpUtils.getString("LOCAL_COMPARE_WORKER_NAME");
        body.projectId = projectId;
        // The threshold goes into compareScore, while the measured score goes into resultScore
        // only when a comparison produced one.
        body.compareScore = String.valueOf(threshold);
        body.compareErrorReason = compareErrorReason;
        body.compareSuccess = compareSuccess;
        body.compareTime = System.currentTimeMillis();
        if (compareScore != null) {
            body.resultScore = String.valueOf(compareScore);
        }
        // The report is sent and then ignored by the attendance flow: success and failure are only
        // logged, and neither changes what the user sees.
        MyOpenRequestManager.getInstance().postLocalFaceCompareCollection(body)
                .subscribe(new Observer<GardevikResult<Object>>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(GardevikResult<Object> result) {
                        Logger.d(TAG, "localFaceCompareCollection http success="
                                + (result != null && result.isSuccess()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(TAG, "localFaceCompareCollection failed: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Sends the image to the server to identify the person, and showFaceInfoDialog decides what to
     * do with the match.
     */
    private void searchWorkerByFace(String base64Image, OpenFaceDetectData data) {
        LoadingDialog.getInstance().show("人脸信息校验中...", this);
        DataModel.searchByFace(base64Image, isCompany).subscribe(new HttpCallback<AWorker>() {
            @Override
            public void onSuccess(AWorker worker) {
                LoadingDialog.getInstance().dismiss();
                showFaceInfoDialog(worker, data, base64Image);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoadingDialog.getInstance().dismiss();
                //提示
                if (e.getMessage() != null) {
                    // Missing face data gets an extra prompt to contact the administrator, a
                    // message containing 223120 gets a fixed liveness-failure text, and any other
                    // message is shown as it is; a null message shows nothing, but capture still
                    // resets.
                    if (e.getMessage().contains("FACE_NOT_FOUND") || e.getMessage().contains("人脸信息不存在")) {
                        showToastError(e.getMessage() + ";请联系管理员！！！");
                    } else if (e.getMessage().contains("223120")) {
                        showToastError("动态识别失败!");
                    } else {
                        showToastError(e.getMessage());
                    }
                }
                resetFaceDetect(false);
            }
        });
    }

    /**
     * 判断是否应当走本地对比：开关 + 角色 + 有照片 + 阈值有效。
     */
    private boolean shouldLocalCompare(OpenFaceDetectData data) {
        // All conditions must hold: the feature switch, the WORKER role, a stored photo and a
        // positive threshold.
        if (!SpUtils.getBoolean("LOCAL_FACE_COMPARE_ENABLE")) {
            return false;
        }
        if (!isWorkerRole(data)) {
            return false;
        }
        if (!hasLocalComparePhoto()) {
            return false;
        }
        return getCompareThreshold() > 0f;
    }

    /**
     * isJump chooses between finishing after the result is shown and returning to capture for the
     * next attendance.
     */
    private void showAttendanceResult(final FaceAttendanceResult r, final boolean isJump) {
        resultPopup = new PopupWindow(this);
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_view_face_attendance_result, null);

        ImageView iv = view.findViewById(R.id.iv_worker_header_photo);

        // Glide.with rejects a destroyed activity, so the method stops before loading and before
        // showing the popup.
        if (ActivityUtil.isDestroy(this)) {
            Log.w(TAG, "You cannot start a load for a destroyed activity");
            return;
        }

        Glide.with(this).load(r.getPhoto()).error(R.mipmap.img_default_header)
                .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv);
        ((TextView) view.findViewById(R.id.tv_worker_name)).setText(r.getName());
        String time = DateUtils.timeMillis2Date(r.getClockedTime(), "HH:mm");
        ((TextView) view.findViewById(R.id.tv_time)).setText(time);

        TextView textView = view.findViewById(R.id.tv_in_out_hint);
        // isOutsideAttendance was set by submitAttendance before this request, so the text matches
        // the kind of record just posted.
        if (isOutsideAttendance) {
            textView.setText("外勤打卡成功");
        } else {
            textView.setText(r.getInOutType() + "场考勤成功");
        }

        resultPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        resultPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        resultPopup.setContentView(view);
        resultPopup.setBackgroundDrawable(new ColorDrawable(0));
        resultPopup.setOutsideTouchable(false);
        resultPopup.setFocusable(true);
        // Closing the popup by any route, including messageHandler's automatic close, goes through
        // onPopupDismissed.
        resultPopup.setOnDismissListener(() -> onPopupDismissed(isJump));
        resultPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // Outside attendance closes at once and returns success to the caller. Enter or leave
        // records stay visible for one second; with isJump the preview stops first so no new
        // capture starts while the activity is about to finish.
        if (isOutsideAttendance) {
            messageHandler.sendEmptyMessageDelayed(1, 0);
        } else {
            if (isJump) {
                //停止预览
                stopPreview();
            }
            messageHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * A match with the logged-in person submits at once without showing the popup. A mismatch is
     * rejected for a worker outside company mode. Any other mismatch opens a confirmation popup
     * that times out after 15 seconds.
     */
    private void showFaceInfoDialog(final AWorker aWorker, final OpenFaceDetectData data, final String base64Image) {
        faceInfoPopup = new PopupWindow(this);
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actvity_dialog_face_info, null);

        ImageView iv = view.findViewById(R.id.iv_worker_header_photo);

        if (ActivityUtil.isDestroy(this)) {
            Log.w(TAG, "You cannot start a load for a destroyed activity");
            return;
        }

        Glide.with(this).load(aWorker.getPhoto()).error(R.mipmap.img_default_header)
                .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv);
        LinearLayout sure_operation = view.findViewById(R.id.sure_operation_ll);
        String workerid = SpUtils.getString("id_worker");
        // A match is either the worker ID or the enterprise inspector ID equal to the stored
        // id_worker; a null ID on the recognized person never matches.
        boolean isWorker = Objects.nonNull(aWorker.getWorkerId()) && aWorker.getWorkerId().equals(workerid);
        boolean isIns = Objects.nonNull(aWorker.getEnterpriseInspectorId()) && aWorker.getEnterpriseInspectorId().equals(workerid);
        if (isWorker || isIns) {
            //识别到的人员即当前登录人员，直接打卡
            sure_operation.setVisibility(View.INVISIBLE);
            // The popup has not been shown at this point, so the dismiss in submitAttendance does
            // not affect what is on screen.
            submitAttendance(aWorker, data, base64Image, true);
        } else {
            //工人角色且非企业模式时，只能本人打卡
            String roles = data.getRoles();
            // A worker outside company mode may record attendance only for themselves, so a
            // different face is refused and capture restarts.
            boolean type = !TextUtils.isEmpty(roles) && roles.equals("WORKER");
            if (!isCompany && type) {
                faceInfoPopup.dismiss();
                showToastError("人脸检测不一致，请重新拍照");
                resetFaceDetect(false);
                return;
            }
            sure_operation.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_worker_name)).setText(aWorker.getName());
            ((TextView) view.findViewById(R.id.tv_group_name)).setText(aWorker.getGroupName());
            TextView timeAndInOut = view.findViewById(R.id.tv_time_in_out_type);
            // A null type means outside attendance; enter and leave get their own labels, and any
            // other value leaves the time text unset.
            if (data.getType() == null) {
                timeAndInOut.setText(DateUtils.getDate("MM-dd HH:mm") + "外勤打卡");
            } else {
                if (data.getType().equals("enter")) {
                    timeAndInOut.setText(DateUtils.getDate("MM-dd HH:mm") + "进场");
                } else if (data.getType().equals("leave")) {
                    timeAndInOut.setText(DateUtils.getDate("MM-dd HH:mm") + "出场");
                }
            }

            Button retakeButton = view.findViewById(R.id.btn_face_again);
            confirmButton = view.findViewById(R.id.btn_attendance_ok);

            retakeButton.setOnClickListener(v -> onFaceAgainClicked(v));
            confirmButton.setOnClickListener(v -> onConfirmClicked(aWorker, data, base64Image, v));
            faceInfoPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            faceInfoPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            faceInfoPopup.setContentView(view);
            faceInfoPopup.setBackgroundDrawable(new ColorDrawable(0));
            //倒计时刷新button
            confirmSecondsLeft = 15;
            // The countdown value is reset on every show, so a new popup starts from 15 even if an
            // earlier countdown was cut short.
            confirmButton.setText("确认考勤(" + confirmSecondsLeft + "s)");
            faceInfoPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            // Starts the countdown chain: each 1002 message schedules the next one for as long as
            // the popup is showing.
            messageHandler.sendEmptyMessageDelayed(1002, 1000);
        }
    }

    /**
     * Checks the location time, chooses the kind of record from data.getType(), sends it, and then
     * dismisses the confirmation popup if one exists.
     */
    private void submitAttendance(AWorker aWorker, OpenFaceDetectData data, String base64Image, boolean isJump) {
        // The location timestamp saved under systime must be at most 600 seconds old; anything
        // older fails with a location-timeout message and ends the activity.
        if ((System.currentTimeMillis() - SpUtils.getLongRaw("systime")) > 600 * 1000) {
            showToastError("定位超时，考勤失败");
            finish();
            return;
        }
        // Outside attendance has no enter or leave type and needs an address; without one the
        // activity ends.
        if (data.getType() == null) {
            if (TextUtils.isEmpty(data.getAddress())) {
                showToastError("位置信息获取失败，无法外勤打卡");
                finish();
                return;
            }
            isOutsideAttendance = true;
            checkInOutWork(base64Image, aWorker, data, isJump);
        } else {
            // Enter is sent with isOut "1" and leave with "0"; any other type throws before a
            // request is made.
            if (data.getType().equals("enter")) { // 进场
                isOutsideAttendance = false;
                checkIn(isReleaseEnv, base64Image, "1", aWorker, data.getSegmentId(), isJump);
            } else if (data.getType().equals("leave")) { // 出场
                isOutsideAttendance = false;
                checkIn(isReleaseEnv, base64Image, "0", aWorker, data.getSegmentId(), isJump);
            } else {
                throw new RuntimeException("未知进出场类别：" + data.getType());
            }
        }
        if (faceInfoPopup != null) {
            faceInfoPopup.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Posts an enter or leave record for the recognized person, with both the worker ID and the
     * enterprise inspector ID as the server may match either.
     */
    public void checkIn(boolean isReleaseEnv, String base64Image, String isOut, AWorker faceResult, String segmentId, final boolean isJump) {
        LoadingDialog.getInstance().show("提交考勤中...", this);
        DataModel.faceCheckIn(isReleaseEnv, base64Image, isOut, faceResult.getWorkerId(), faceResult.getEnterpriseInspectorId(), segmentId, isCompany).subscribe(new HttpCallback<FaceAttendanceResult>() {
            @Override
            public void onSuccess(FaceAttendanceResult s) {
                // The position at the time of a successful record is copied from the current
                // longitude and Latitude keys, spelled as they are stored.
                SpUtils.putString("longitude_success", SpUtils.getString("longitude"));
                SpUtils.putString("latitude_success", SpUtils.getString("Latitude"));
                // The result popup is built before the loading dialog goes away, so the screen
                // does not show the bare camera between the two.
                showAttendanceResult(s, isJump);
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                FaceLivenessDetectActivity.this.showToastError(e.getMessage());
                LoadingDialog.getInstance().dismiss();
                resetFaceDetect(false);
            }
        });
    }

    @Override
    public void initChangeCamera() {
        // Face login always sets the camera switch; attendance sets it unless the low-check flag
        // is explicitly false.
        String IDNumber = getIntent().getStringExtra("cardId");
        if (!TextUtils.isEmpty(IDNumber)) {
            //如果是刷脸登录，更换摄像头
            needChangeCamerea = true;
            return;
        } else {
            //普通考勤
            OpenFaceDetectData data = (OpenFaceDetectData) getIntent().getSerializableExtra("OpenFaceDetectData");

            if (data != null && data.getLowCheck() != null && !data.getLowCheck()) {
                needChangeCamerea = false;
            } else {
                needChangeCamerea = true;
            }
        }
    }

    @Override
    protected void initSingleMovement() {
        // The level check below decides the final liveness flags, whatever this block sets.
        OpenFaceDetectData data = (OpenFaceDetectData) getIntent().getSerializableExtra("OpenFaceDetectData");

        if (data != null && data.getLowCheck() != null && !data.getLowCheck()) {
            isSingleMovement = true;
            isNeedLiveDetectedAction = true;
            Logger.e(TAG, "动态识别" + isNeedLiveDetectedAction);
        } else {
            isSingleMovement = true;
            isNeedLiveDetectedAction = true;
            Logger.e(TAG, "动态识别" + isNeedLiveDetectedAction);
        }

        //按配置的活体检测等级设置
        currentLevel = SpUtils.getString("LIVENESS_CHECK_LEVEL");

        // An empty level becomes L1 with an action required, L0 turns off the liveness action, and
        // any other value keeps the action on.
        if (TextUtils.isEmpty(currentLevel)) {
            //未配置时默认L1
            isSingleMovement = true;
            isNeedLiveDetectedAction = true;
            currentLevel = "L1";
        } else if ("L0".equals(currentLevel)) {
            isSingleMovement = true;
            isNeedLiveDetectedAction = false;
        } else {
            isSingleMovement = true;
            isNeedLiveDetectedAction = true;
        }

        //刷脸登录固定为L1
        String IDNumber = getIntent().getStringExtra("cardId");
        // Face login ignores the configured level and always uses L1 with an action.
        if (!TextUtils.isEmpty(IDNumber)) {
            isSingleMovement = true;
            isNeedLiveDetectedAction = true;
            currentLevel = "L1";
        }
    }

    /**
     * Posts an outside-attendance record; the whole OpenFaceDetectData goes to the server, which
     * carries the address that submitAttendance checked.
     */
    public void checkInOutWork(String base64Image, AWorker faceResult, OpenFaceDetectData data, final boolean isJump) {
        LoadingDialog.getInstance().show("提交外勤打卡中...", this);
        DataModel.faceCheckInOutWork(isReleaseEnv, base64Image, faceResult, data).subscribe(new HttpCallback<FaceAttendanceResult>() {
            @Override
            public void onSuccess(FaceAttendanceResult s) {
                SpUtils.putString("longitude_success", SpUtils.getString("longitude"));
                SpUtils.putString("latitude_success", SpUtils.getString("Latitude"));
                showAttendanceResult(s, isJump);
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                FaceLivenessDetectActivity.this.showToastError(e.getMessage());
                LoadingDialog.getInstance().dismiss();
                resetFaceDetect(false);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIStatusBarHelper.setStatusBarLightMode(this);
        UIStatusBarHelper.setImmersionStatusBar(this, -1);

        //设置当前环境
        String envCode = SpUtils.getString("envCode");
        // An empty code and the three listed codes count as non-release; every other non-empty
        // code makes the check-in request use the release setting.
        if (TextUtils.isEmpty(envCode)) {
            isReleaseEnv = false;
        } else if (!envCode.equals("glm-prod-pre-register") && !envCode.equals("glm-test-pre-register") && !envCode.equals("fat")) {
            isReleaseEnv = true;
        } else {
            isReleaseEnv = false;
        }

        permissionHelper = new PermissionHelper();
        isCompany = getIntent().getBooleanExtra("IS_COMPANY", false);

        //如果cardid不为空，则变成人脸登录
        String cardId = getIntent().getStringExtra("cardId");
        // Read here because faceLogin's success path uses it to choose which page to open and
        // which extra fields to store.
        isFromH5Login = getIntent().getBooleanExtra("isFromH5Login", false);
        if (!TextUtils.isEmpty(cardId)) {
            setTitle("人脸登录");
        } else {
            setTitle("移动考勤");
        }

        // Without the camera permission, the preview is started only from the grant callback,
        // after the same 1.5-second delay that onResume uses; a refusal ends the activity.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            hasCameraPermission = false;
            permissionHelper.requestPermission(this,
                    "需要获取相机权限，进行人脸登录和考勤考勤，建议选择\"仅在使用中允许\"", new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onSuccess() {
                            hasCameraPermission = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setVolumeControlStream(AudioManager.STREAM_MUSIC);
                                            mVolumeReceiver = VolumeUtils.registerVolumeReceiver(FaceLivenessDetectActivity.this, FaceLivenessDetectActivity.this);
                                            if (mTipsTopView != null) {
                                                mTipsTopView.setText(R.string.detect_face_in);
                                            }
                                            startPreview();
                                        }
                                    }, 1500);
                                }
                            });
                        }

                        @Override
                        public void onError(String message) {
                            hasCameraPermission = false;
                            finish();
                        }
                    });
        } else {
            hasCameraPermission = true;
        }

        // Registering lets ActivityLifecycleRegistry.finishAll, called after a face login, close
        // this page too.
        ActivityLifecycleRegistry.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending countdown and result-close messages are removed so they cannot touch popups or
        // finish the activity after destruction.
        if (messageHandler != null) {
            //释放内存
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (faceInfoPopup != null) {
            faceInfoPopup.dismiss();
        }
        // Removed so the registry no longer holds a destroyed activity.
        ActivityLifecycleRegistry.getInstance().remove(this);
    }

    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageArr) {
        super.onLivenessCompletion(status, message, base64ImageArr);
        // Only a successful and completed capture is processed; every timeout status closes the
        // activity, and other statuses are left to the base class.
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            handleLivenessResult(base64ImageArr);
        } else if (status == FaceStatusEnum.Error_DetectTimeout ||
                status == FaceStatusEnum.Error_LivenessTimeout ||
                status == FaceStatusEnum.Error_Timeout) {
            showToastError("检测人脸超时！");
            finish();
        }
    }

    /**
     * Can be called from background threads, such as LivenessVerifyTask, because all view work is
     * posted to the UI thread.
     */
    public void showToastError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Empty or null messages show nothing, which is how errors without a message are
                // silenced.
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                View toastRoot = getLayoutInflater().inflate(R.layout.my_toast, null);
                TextView textView = toastRoot.findViewById(cn.jiguang.demo.R.id.tv_tip);
                String msgLower = message.toLowerCase();
                //切换网络时，接口请求失败显示的异常信息
                if (msgLower.contains("unable to resolve host")
                        || msgLower.contains("failed to connect to")) {
                    // Host-resolution and connection failures, matched without regard to case, are
                    // replaced with one network-error text.
                    textView.setText("设备网络异常,请重连网络");
                } else {
                    textView.setText(message);
                }
                if (toast == null) {
                    toast = new Toast(FaceLivenessDetectActivity.this);
                    toast.setGravity(Gravity.CENTER, 12, 20);
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                toast.setView(toastRoot);
                toast.show();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        Logger.e(TAG, "相机onResume ");

        // Each resume with the permission granted restarts the preview after 1.5 seconds; without
        // it the permission flow in onCreate handles the start.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            hasCameraPermission = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setVolumeControlStream(AudioManager.STREAM_MUSIC);
                            mVolumeReceiver = VolumeUtils.registerVolumeReceiver(FaceLivenessDetectActivity.this, FaceLivenessDetectActivity.this);
                            if (mTipsTopView != null) {
                                mTipsTopView.setText(R.string.detect_face_in);
                            }
                            startPreview();
                        }
                    }, 1500);
                }
            });
        } else {
            hasCameraPermission = false;
        }
    }

    @Override
    public void onStop() {
        Log.i(TAG, "人脸采集 ==> 触发onStop");
        super.onStop();
        // Leaving the screen ends the session, but only once the permission is held, so a stop
        // during the permission request leaves the activity alive.
        if (hasCameraPermission) {
            finish();
        }
    }

    @Override
    public void preOnCreate() {
        // Hook from the base activity that prepares application resources before the capture
        // screen is set up.
        MyApplication.initSensitiveResources();
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run on the
     * main looper. Message 1 closes the result popup and, for outside attendance, returns success.
     * Message 1002 is one tick of the confirmation countdown.
     */
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    //外勤打卡成功后返回结果并关闭页面
                    if (isOutsideAttendance) {
                        // Outside attendance returns RESULT_OK with FACE_ATTENDANCE_RESULT set to
                        // success to the caller.
                        Intent intent = new Intent();
                        intent.putExtra("FACE_ATTENDANCE_RESULT", "success");
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    // Dismissing runs onPopupDismissed, which restarts detection and, when isJump
                    // was set, finishes the activity.
                    if(resultPopup != null && resultPopup.isShowing()){
                        resultPopup.dismiss();
                    }
                    break;
                case 1002:
                    // Starting from 15, each tick subtracts one, so the 15th tick, about 15
                    // seconds after showing, reaches 0 and times out.
                    confirmSecondsLeft--;
                    // Once the popup has been dismissed by confirm or retake, the tick does
                    // nothing and schedules no further tick, which ends the chain.
                    if(faceInfoPopup != null && faceInfoPopup.isShowing()) {
                        if (confirmSecondsLeft == 0) {
                            showToastError("确认超时，请重新拍照");
                            resetFaceDetect(false);
                            faceInfoPopup.dismiss();
                        } else {
                            confirmButton.setText("确认考勤(" + confirmSecondsLeft + "s)");
                            messageHandler.sendEmptyMessageDelayed(1002, 1000);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void startActivity(Intent intent) {
        // Every activity started from here, the web pages after face login included, uses the same
        // enter and exit animation.
        super.startActivity(intent);
        overridePendingTransition(R.anim.bottom_in, R.anim.out_to_left);
    }
}
