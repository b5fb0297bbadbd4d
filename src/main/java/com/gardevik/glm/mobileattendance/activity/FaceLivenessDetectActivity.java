/*
 * Runs the inherited liveness capture and, once it succeeds, sends the eye-state crop image to the
 * server to log in by ID card number, to match a worker for attendance, or both. When the screen
 * is launched with OpenFaceDetectData whose lowCheck is null or false, the image first gets a
 * remote liveness score on a background thread before those calls run. A matched worker is shown
 * in a confirmation popup whose 15-second countdown is driven by handlerUI. Confirming posts an
 * entry, exit or out-of-office check-in, and the result popup then either restarts detection or
 * opens the list page and finishes. The fields progressDialog, popupWindow, outWork and timeOut
 * are shared across these callbacks.
 */
package com.gardevik.glm.mobileattendance.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.gardevik.glm.mobileattendance.R;
import com.gardevik.glm.mobileattendance.bean.AWorker;
import com.gardevik.glm.mobileattendance.bean.FaceAttendanceResult;
import com.gardevik.glm.mobileattendance.bean.FaceLoginResult;
import com.gardevik.glm.mobileattendance.bean.params.FaceVerifyResponse;
import com.gardevik.glm.mobileattendance.common.UserManager;
import com.gardevik.glm.mobileattendance.environment.EnvironmentManager;
import com.gardevik.glm.mobileattendance.faceverify.FaceVerify;
import com.gardevik.glm.mobileattendance.js.model.OpenFaceDetectData;
import com.gardevik.glm.mobileattendance.net.DataModel;
import com.gardevik.glm.mobileattendance.net.retrofit.HttpCallback;
import com.gardevik.glm.mobileattendance.utils.ActivityUtil;
import com.gardevik.glm.mobileattendance.utils.SpUtils;
import com.gardevik.glm.mobileattendance.utils.UIDisplayHelper;
import com.gardevik.glm.mobileattendance.utils.UIStatusBarHelper;
import com.gardevik.glm.mobileattendance.web.WebClientBuilder;
import com.gardevik.glm.mobileattendance.web.WebViewActivity;
import com.gardevik.tool.DateUtils;

import java.util.HashMap;

/**
 * 此类继承于百度权威人脸识别的FaceLivenessActivity ，里面预留了 checkFaceFromServer
 * 方法，将拿到照片的数据给App处理
 */
public class FaceLivenessDetectActivity extends FaceLivenessActivity {
    public final static String TAG = FaceLivenessDetectActivity.class.getSimpleName();
    /**
     * Intent extra key for the ID card number; checkCardIdLogin runs only when this extra is
     * non-empty.
     */
    public static final String CARD_ID = "cardId";
    /**
     * Intent extra key for the serialized OpenFaceDetectData; each method that needs it reads it
     * again from the intent instead of caching it.
     */
    public static final String OPEN_FACE_DETECT_DATA = "OpenFaceDetectData";
    /**
     * handlerUI message that closes the attendance result popup, and for an out-of-office punch
     * also leaves this screen.
     */
    public final static int POPUP_WINDOW_DISMISS = 1;
    /**
     * handlerUI message for one tick of the one-second confirmation countdown on attendOk.
     */
    public final static int POPUP_WINDOW_DISMISS_15 = 1002;
    private ProgressDialog progressDialog;
    private PopupWindow popupWindow;
    private PopupWindow popupWindowForFaceAttendance;
    /**
     * Set by the confirm button just before a check-in request, then read by
     * showFaceAttendanceView and handlerUI to pick the out-of-office path.
     */
    private Boolean outWork = false;
    /**
     * Seconds left on the confirm button; reset to 15 for every new confirmation popup and
     * decremented once per tick.
     */
    private int timeOut = 15;
    /**
     * Kept as a field so handlerUI can rewrite the countdown label on each tick.
     */
    private Button attendOk;
    /**
     * 通过获取cardId启动人脸识别界面
     *
     * @param activity           上下文
     * @param cardId             身份证号码
     * @param requestCodeForFace 请求码
     */
    public static void actionActivity(Activity activity, String cardId, int requestCodeForFace) {
        // currentCameraType is a static field of the base class, so it is set to the front camera
        // here, before the new activity exists.
        currentCameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;
        Intent intent = new Intent(activity, FaceLivenessDetectActivity.class);
        intent.putExtra(CARD_ID, cardId);
        // The caller receives RESULT_OK only from checkCardIdLogin after a successful face login.
        activity.startActivityForResult(intent, requestCodeForFace);
    }

    /**
     * 通过OpenFaceDetectData启动人脸识别界面
     */
    public static void actionActivity(Context activity, OpenFaceDetectData openFaceDetectData) {
        currentCameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;
        Intent intent = new Intent(activity, FaceLivenessDetectActivity.class);
        intent.putExtra(OPEN_FACE_DETECT_DATA, openFaceDetectData);
        // Started without a request code, so no result goes back to the caller; the outcome is
        // shown in this screen's popups instead.
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIStatusBarHelper.setStatusBarLightMode(this);
        UIStatusBarHelper.setImmersionStatusBar(this, Color.WHITE);
    }

    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageCropMap) {
        super.onLivenessCompletion(status, message, base64ImageCropMap);
        // Both the OK status and the inherited mIsCompletion flag must hold. The three timeout
        // statuses close the screen, and any other status is left to the base activity.
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            checkFaceFromServer(base64ImageCropMap);      // 此处将图片的数据传给App处理
        } else if (status == FaceStatusEnum.Error_DetectTimeout ||
                status == FaceStatusEnum.Error_LivenessTimeout ||
                status == FaceStatusEnum.Error_Timeout) {
            showToast("检测人脸超时！");
            finish();
        }
    }

    /**
     * 对接业务服务器检测人脸
     */
    private void checkFaceFromServer(HashMap<String, String> base64ImageCropMap) {
        // An empty or missing crop map means nothing was captured, so the screen is left as it is.
        if (base64ImageCropMap == null || base64ImageCropMap.size() == 0) {
            return;
        }
        // lowCheck null or false sends the image to remote verification first. lowCheck true, or
        // no detect data at all, runs both checks directly. Each check returns early when its own
        // extra is missing, so a CARD_ID-only launch only logs in. Only the crop stored under the
        // Eye key is used.
        OpenFaceDetectData faceDetectData = (OpenFaceDetectData) getIntent().getSerializableExtra(OPEN_FACE_DETECT_DATA);
        if (faceDetectData != null && faceDetectData.getLowCheck() == null) {
            checkFaceVerify(base64ImageCropMap.get(LivenessTypeEnum.Eye.name()));
        } else if (faceDetectData != null && faceDetectData.getLowCheck() != null && !faceDetectData.getLowCheck()) {
            checkFaceVerify(base64ImageCropMap.get(LivenessTypeEnum.Eye.name()));
        } else {//不使用高清识别
            checkCardIdLogin(base64ImageCropMap.get(LivenessTypeEnum.Eye.name()));
            checkFaceAttendance(base64ImageCropMap.get(LivenessTypeEnum.Eye.name()));
        }
    }


    /**
     * 人脸考勤
     */
    private void checkFaceAttendance(String realPhoto) {
        OpenFaceDetectData faceDetectData = (OpenFaceDetectData) getIntent().getSerializableExtra(OPEN_FACE_DETECT_DATA);
        // Without detect data the launch came from the card-id path, so no attendance search is
        // made.
        if (faceDetectData == null) {
            return;
        }
        progressDialog = ProgressDialog.show(this, "", "正在提交...");
        // Stores the project id in shared preferences before the search request is sent.
        SpUtils.putString("projectId", faceDetectData.getProjectId());
        // On success the matched worker goes to the confirmation popup; on error a message is
        // shown and liveness capture restarts.
        DataModel.searchByFace(realPhoto).subscribe(new HttpCallback<AWorker>() {
            @Override
            public void onSuccess(AWorker bean) {
                ActivityUtil.hideProgress(progressDialog);
                showFaceResultDialog(bean, faceDetectData, realPhoto);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ActivityUtil.hideProgress(progressDialog);
                if (e.getMessage() != null) {
                    // Messages containing either not-found marker get a hint to contact an
                    // administrator. Messages containing "223120" are replaced with a generic
                    // liveness-failure text. A null message shows no toast at all.
                    if (e.getMessage().contains("FACE_NOT_FOUND") ||
                            e.getMessage().contains("人脸信息不存在")) {
                        showToast(e.getMessage() + ";请联系管理员！！！");
                    } else if (e.getMessage().contains("223120")) {
                        showToast("活体检测失败!");
                    } else {
                        showToast(e.getMessage());
                    }
                }
                resetFaceDetect(false);
            }
        });
    }

    /**
     * 显示人脸识别后展示结果页面
     */
    private void showFaceResultDialog(AWorker bean, OpenFaceDetectData faceDetectData, String realPhoto) {
        //设置contentView
        popupWindow = new PopupWindow(this);
        View contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.actvity_dialog_face_info, null);
        ImageView header_iv = (ImageView) contentView.findViewById(R.id.iv_worker_header_photo);
        // Checked before Glide.with, which refuses loads for a destroyed activity. Returning here
        // leaves the popup unshown and starts no countdown.
        if (ActivityUtil.isDestroy(this)) {
            Log.w(TAG, "You cannot start a load for a destroyed activity");
            return;
        }
        Glide.with(this).load(bean.getPhoto()).
                error(R.mipmap.img_default_header).apply(RequestOptions.bitmapTransform(new CircleCrop())).
                into(header_iv);
        ((TextView) contentView.findViewById(R.id.tv_worker_name)).setText(bean.getName());
        ((TextView) contentView.findViewById(R.id.tv_group_name)).setText(bean.getGroupName());
        TextView tv_time_in_out_type = (TextView) contentView.findViewById(R.id.tv_time_in_out_type);
        // A null type is labelled as an out-of-office punch, and "enter" and "leave" as entry and
        // exit. Any other type keeps the label text from the layout.
        if (faceDetectData.getType() == null) {
            String dataMouth = DateUtils.getDate("MM-dd HH:mm");
            tv_time_in_out_type.setText(dataMouth + "外勤打卡");
        } else if (faceDetectData.getType().equals("enter")) {
            String dataMouth = DateUtils.getDate("MM-dd HH:mm");
            tv_time_in_out_type.setText(dataMouth + "进场");
        } else if (faceDetectData.getType().equals("leave")) {
            String dataMouth = DateUtils.getDate("MM-dd HH:mm");
            tv_time_in_out_type.setText(dataMouth + "出场");
        }
        Button btn_face_again = (Button) contentView.findViewById(R.id.btn_face_again);
        attendOk = (Button) contentView.findViewById(R.id.btn_attendance_ok);
        // Retake restarts liveness and closes the popup. The pending countdown tick then finds the
        // popup hidden and does not reschedule.
        btn_face_again.setOnClickListener(v -> {
            resetFaceDetect(false);
            popupWindow.dismiss();
        });
        attendOk.setOnClickListener(v -> {
            // If the 'systime' timestamp in preferences is more than 600000 ms (ten minutes) old,
            // the punch is refused and the screen closes.
            if (System.currentTimeMillis() - (long) SpUtils.getLongRaw("systime") > 600000) {//600 000
                Toast.makeText(FaceLivenessDetectActivity.this, "定位超时，考勤失败", Toast.LENGTH_LONG).show();
                popupWindow.dismiss();
                finish();
            } else {
                // A non-empty address takes precedence: the punch is sent as out-of-office even
                // when the type is "enter" or "leave". "enter" sends check-in type "1", "leave"
                // sends "0", and both pass the segment id as the region id.
                if (!TextUtils.isEmpty(faceDetectData.getAddress())) {
                    outWork = true;
                    faceCheckInOutWork(realPhoto, bean, faceDetectData);
                } else if (faceDetectData.getType() == null) {
                    Toast.makeText(FaceLivenessDetectActivity.this, "位置信息获取失败，无法外勤打卡", Toast.LENGTH_LONG).show();
                    popupWindow.dismiss();
                    finish();
                } else if (faceDetectData.getType().equals("enter")) {
                    outWork = false;
                    faceCheckIn(realPhoto, "1", bean,faceDetectData.getSegmentId());
                } else if (faceDetectData.getType().equals("leave")) {
                    outWork = false;
                    faceCheckIn(realPhoto, "0", bean,faceDetectData.getSegmentId());
                } else {
                    throw new RuntimeException("未知进出场类别：" + faceDetectData.getType());
                }
                // Reached after every branch that starts a request, which also stops the countdown
                // at its next tick.
                popupWindow.dismiss();
            }
        });
        popupWindow.setWidth(UIDisplayHelper.dp2px(this, 300));
        popupWindow.setHeight(UIDisplayHelper.dp2px(this, 300));
        popupWindow.setContentView(contentView);
        // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Example: the label shows 15s, the first tick arrives after 1000 ms and shows 14s, and so
        // on; the fifteenth tick reaches 0 and dismisses the popup, about 15 seconds after it was
        // shown.
        timeOut = 15;
        attendOk.setText("确认考勤(" + timeOut + "s)");
        //显示PopupWindow
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        handlerUI.sendEmptyMessageDelayed(POPUP_WINDOW_DISMISS_15, 1000);
    }

    /**
     * 请求卡片数据
     */
    private void checkCardIdLogin(String realPhoto) {
        String idNum = getIntent().getStringExtra(CARD_ID);
        // An attendance-only launch has no card id, so no login request is made.
        if (TextUtils.isEmpty(idNum)) {
            return;
        }
        progressDialog = ProgressDialog.show(this, "", "正在提交...");

        DataModel.faceLogin(idNum, realPhoto).subscribe(new HttpCallback<FaceLoginResult>() {
            @Override
            public void onSuccess(FaceLoginResult bean) {
                // The token is stored and the id number saved before the web page opens. The
                // screen then finishes with RESULT_OK.
                UserManager.getInstance().setToken(bean.getAccessToken());
                SpUtils.putString("id_number", idNum);
                ActivityUtil.hideProgress(progressDialog);
                new WebClientBuilder().url(EnvironmentManager.INSTANCE().getWorkerLeaderLoginURL()).isFirst(true).go();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                ActivityUtil.hideProgress(progressDialog);
                e.printStackTrace();
                showToast(e.getMessage());
                resetFaceDetect(false);
            }
        });
    }

    /**
     * 人脸活体验证
     */
    private void checkFaceVerify(final String imageBase64) {
        // The verify call blocks, so it runs on a new thread, and UI work is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final FaceVerifyResponse result = FaceVerify.faceVerify(imageBase64);
                // The score must exceed 0.6, so a score of exactly 0.6 fails. A null result
                // restarts detection without a toast.
                if (result == null || result.getResult().getFace_liveness() <= 0.6) {
                    resetFaceDetect(false);
                    if (result != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("活体检测失败");
                            }
                        });
                    }
                } else {
                    //进入登录页面
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After a passing score both checks run, and each still skips itself
                            // when its intent extra is missing.
                            checkCardIdLogin(imageBase64);
                            checkFaceAttendance(imageBase64);// 连带着执行人脸考勤
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * 无感知考勤打卡  进场
     */
    public void faceCheckIn(String realPhoto, String checkInType, AWorker aWorker, String regionId) {
        // checkInType is "1" for entry and "0" for exit, as chosen by the confirm button; regionId
        // carries the segment id.
        progressDialog = ProgressDialog.show(this, "", "正在提交...");
        DataModel.faceCheckIn(realPhoto, checkInType, aWorker.getWorkerId(),regionId).subscribe(new HttpCallback<FaceAttendanceResult>() {
            @Override
            public void onSuccess(FaceAttendanceResult bean) {
                // On success the currently stored coordinates are copied to the *_success keys
                // before the result popup is shown.
                SpUtils.putString("longitude_success", SpUtils.getString("longitude"));
                SpUtils.putString("latitude_success", SpUtils.getString("Latitude"));
                showFaceAttendanceView(bean);
                ActivityUtil.hideProgress(progressDialog);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                showToast(e.getMessage());
                ActivityUtil.hideProgress(progressDialog);
                resetFaceDetect(false);
            }
        });
    }


    /**
     * 无感知考勤打卡
     * 外勤打卡
     */
    public void faceCheckInOutWork(String realPhoto, AWorker aWorker, OpenFaceDetectData faceDetectData) {
        progressDialog = ProgressDialog.show(this, "", "正在提交...");
        // The whole detect data, including its address, is passed to the out-of-office request
        // together with the matched worker.
        DataModel.faceCheckInOutWork(realPhoto, aWorker, faceDetectData).subscribe(new HttpCallback<FaceAttendanceResult>() {
            @Override
            public void onSuccess(FaceAttendanceResult bean) {
                SpUtils.putString("longitude_success", SpUtils.getString("longitude"));
                SpUtils.putString("latitude_success", SpUtils.getString("Latitude"));
                showFaceAttendanceView(bean);
                ActivityUtil.hideProgress(progressDialog);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                showToast(e.getMessage());
                ActivityUtil.hideProgress(progressDialog);
                resetFaceDetect(false);
            }
        });
    }

    /**
     * @description 显示人脸识别考勤结果view
     */
    private void showFaceAttendanceView(FaceAttendanceResult bean) {
        // Created anew for each result, so a later result does not reuse an earlier window.
        popupWindowForFaceAttendance = new PopupWindow(this);
        //加载弹窗布局
        View contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popup_view_face_attendance_result, null);
        ImageView header_iv = contentView.findViewById(R.id.iv_worker_header_photo);
        if (ActivityUtil.isDestroy(this)) {
            Log.w(TAG, "You cannot start a load for a destroyed activity");
            return;
        }
        Glide.with(this).load(bean.getPhoto()).
                error(R.mipmap.img_default_header).apply(RequestOptions.bitmapTransform(new CircleCrop())).
                into(header_iv);
        ((TextView) contentView.findViewById(R.id.tv_worker_name)).setText(bean.getName());
        ((TextView) contentView.findViewById(R.id.tv_time)).setText(DateUtils.timeMillis2Date(bean.getClockedTime(), "HH:mm"));
        TextView tv_in_out_hint = contentView.findViewById(R.id.tv_in_out_hint);
        // Reads outWork as set by the confirm button that started this request.
        if (outWork) {
            tv_in_out_hint.setText("外勤打卡成功");
        } else {
            tv_in_out_hint.setText(bean.getInOutType() + "场考勤成功");
        }
        popupWindowForFaceAttendance.setWidth(UIDisplayHelper.dp2px(this, 300));
        popupWindowForFaceAttendance.setHeight(UIDisplayHelper.dp2px(this, 260));
        popupWindowForFaceAttendance.setContentView(contentView);
        popupWindowForFaceAttendance.setBackgroundDrawable(new ColorDrawable(0));
        // Focusable and not closed by outside touches, so it closes only through handlerUI or the
        // system.
        popupWindowForFaceAttendance.setOutsideTouchable(false);// 是否允许点外部消失
        popupWindowForFaceAttendance.setFocusable(true);
        //设置PopupWindow被关闭事件--弹窗消失
        popupWindowForFaceAttendance.setOnDismissListener(() -> {
            Log.i(TAG, "popupWindowForFaceAttendance is dismiss!");
            resetFaceDetect(false);
        });
        //设置PopupWindow显示对位置
        popupWindowForFaceAttendance.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // An out-of-office result is closed at once through handlerUI; entry and exit results stay
        // visible for 3000 ms.
        if (outWork) {
            handlerUI.sendEmptyMessageDelayed(POPUP_WINDOW_DISMISS, 0);
        } else {
            handlerUI.sendEmptyMessageDelayed(POPUP_WINDOW_DISMISS, 3000);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * the main looper.
     */
    public Handler handlerUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case POPUP_WINDOW_DISMISS:
                    // For out-of-office the list page opens and this screen finishes before the
                    // popup is dismissed.
                    if (outWork) {
                        WebViewActivity.goTOList();
                        FaceLivenessDetectActivity.this.finish();
                    }
                    if (popupWindowForFaceAttendance != null && popupWindowForFaceAttendance.isShowing()) {
                        popupWindowForFaceAttendance.dismiss();
                    }
                    break;
                case POPUP_WINDOW_DISMISS_15:
                    // Decrements on every tick, but reschedules only while the popup is showing,
                    // so hiding the popup ends the loop.
                    FaceLivenessDetectActivity.this.timeOut--;
                    if (popupWindow != null && popupWindow.isShowing()) {
                        if (FaceLivenessDetectActivity.this.timeOut == 0) {
                            Toast.makeText(FaceLivenessDetectActivity.this, "确认超时，请重新拍照", Toast.LENGTH_LONG).show();
                            resetFaceDetect(false);
                            popupWindow.dismiss();
                        } else {
                            FaceLivenessDetectActivity.this.attendOk.setText("确认考勤(" + FaceLivenessDetectActivity.this.timeOut + "s)");
                            FaceLivenessDetectActivity.this.handlerUI.sendEmptyMessageDelayed(POPUP_WINDOW_DISMISS_15, 1000);
                        }
                    }
                    break;
            }

        }
    };

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handlerUI != null) {
            // Removes pending countdown ticks so they no longer update the popup or the button
            // after destroy.
            handlerUI.removeMessages(POPUP_WINDOW_DISMISS_15);
        }
    }
}
