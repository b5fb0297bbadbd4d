/*
 * Records attendance with no network. Each tap on check-in or check-out remembers the direction
 * ("1" or "0") and asks for the camera permission. It then launches the system camera to write
 * into a fixed temporary file. On a good result that file moves under a timestamped name, and an
 * OfflineRecordUploadNo row is saved with the worker, project and last stored coordinates. The
 * pending direction survives recreation through the saved instance state, because the activity may
 * be rebuilt while the camera is open. A network listener updates the status line and calls
 * OfflineRecordUploader.uploadAll when the connection comes back.
 */
package com.gardevik.glm.mobileattendance.activity.offline_activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.TextView;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.base_mvp.PermissionBaseActivity;
import com.gardevik.glm.mobile.app_part.utils.AppTakePhotoPath;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.unifyface.mysql.sqlmodel.OfflineRecordUploadNo;
import com.permissionx.guolindev.base_model.BasePermissionModel;

import java.io.File;
import java.util.Collections;

import file.FileUriUtils;
import logging.Logger;
import network.ConnectionInfo;
import network.ConnectionListener;

/**
 * Offline attendance: a check-in (上班 / 下班) takes a photo and is stored on the phone with the last
 * known position; the stored ones are uploaded as soon as the network is there.
 */
public class OfflineHomeActivity extends PermissionBaseActivity {
    private static final String TAG = "OfflineHomeActivity";
    /**
     * Request code that ties the camera result back to this screen in onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 7000;

    private TextView networkStateText;
    /**
     * "1" for check-in and "0" for check-out, set by checkIn and read again by saveCheckIn once
     * the camera returns.
     */
    private String pendingInOutType;

    public static void actionActivity(Activity activity) {
        activity.startActivity(new Intent(activity, OfflineHomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the direction chosen before the activity was destroyed. Without it, a row saved
        // after recreation would carry a null inOutType.
        if (savedInstanceState != null) {
            pendingInOutType = savedInstanceState.getString("pendingInOutType");
        }
        setContentView(R.layout.activity_offline_home);
        ((TextView) findViewById(R.id.offline_title)).setText("离线考勤");
        findViewById(R.id.offline_back).setOnClickListener(v -> finish());
        String workerName = SpUtils.getString("NAME_WORKER");
        ((TextView) findViewById(R.id.offline_worker_name)).setText(TextUtils.isEmpty(workerName) ? "" : workerName);
        networkStateText = findViewById(R.id.offline_network_state);
        findViewById(R.id.offline_check_in).setOnClickListener(v -> checkIn("1"));
        findViewById(R.id.offline_check_out).setOnClickListener(v -> checkIn("0"));
        findViewById(R.id.offline_records).setOnClickListener(v -> OfflineRecordActivity.actionActivity(this));
        registerNetWorkBroadCast(new ConnectionListener() {
            @Override
            public void onConnected(ConnectionInfo info) {
                networkStateText.setText("网络已恢复，离线记录自动上传");
                // The toast shows only when at least one record went up. Failures are not reported
                // here and show on the record list instead.
                OfflineRecordUploader.uploadAll((uploaded, failed) -> {
                    if (uploaded > 0) {
                        showToastSuccess("已上传离线考勤" + uploaded + "条");
                    }
                });
            }

            @Override
            public void onDisconnected() {
                networkStateText.setText("当前无网络，打卡记录保存在本机");
            }
        });
    }

    private void checkIn(String inOutType) {
        // Stored before the permission request. The photo result comes back later, and only this
        // field links it to the button that was tapped.
        pendingInOutType = inOutType;
        basePermissionModel.requestDIYPermission(false, this, Collections.singletonList(Manifest.permission.CAMERA),
                "相机权限使用说明", "需要相机权限拍摄离线考勤照片",
                "由于您拒绝相机权限，导致无法离线打卡，需要跳转到系统设置中开启", new BasePermissionModel.PermissionCallback() {
                    @Override
                    public void onSuccess() {
                        takePhoto();
                    }

                    @Override
                    public void onFailure(String reason) {
                        showToastError("您拒绝了\n<获取相机权限>");
                    }
                });
    }

    private void takePhoto() {
        File tmp = new File(AppTakePhotoPath.getAppTakePhotoTmpPath(this));
        // Creates the folder and removes any earlier photo, so the empty-file check in saveCheckIn
        // can't pick up a stale image.
        tmp.getParentFile().mkdirs();
        tmp.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes straight into the temporary file through a content URI, and the write
        // grant lets the camera app use it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtils.fromFile(this, tmp));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pendingInOutType", pendingInOutType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture saves nothing, and pendingInOutType stays as it was until the next
        // tap.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            saveCheckIn();
        }
    }

    /** The photo moves from the temporary file to offlinePhoto/<time>.jpg, and the row is stored. */
    private void saveCheckIn() {
        File tmp = new File(AppTakePhotoPath.getAppTakePhotoTmpPath(this));
        // Guards against a camera that returns OK without writing the file.
        if (!tmp.exists() || tmp.length() == 0) {
            showToastError("未获取到照片，请重新打卡");
            return;
        }
        long now = System.currentTimeMillis();
        // The photo is named by the same millisecond time stored as attendanceTime, so the photo
        // and its row share one timestamp.
        File photo = new File(AppTakePhotoPath.getAppTakePhotoPath(this), now + ".jpg");
        // renameTo can fail, for instance across file systems. In that case no row is stored and
        // the user is asked to retry.
        if (!tmp.renameTo(photo)) {
            showToastError("照片保存失败，请重新打卡");
            return;
        }
        OfflineRecordUploadNo record = new OfflineRecordUploadNo();
        record.setDeviceWorkerId(SpUtils.getString("id_worker"));
        record.setAttendanceTime(now);
        record.setProjectId(SpUtils.getString("projectId"));
        record.setInOutType(pendingInOutType);
        record.setPhotoPath(photo.getAbsolutePath());
        // The coordinates are the last ones kept in SpUtils, not a fresh fix taken at check-in.
        record.setLongitude(SpUtils.getString("longitude"));
        record.setLatitude(SpUtils.getString("Latitude"));
        // Saving the row queues the check-in for OfflineRecordUploader, which selects rows by
        // deviceWorkerId.
        record.save();
        Logger.i(TAG, "离线打卡已保存: " + record.getInOutType() + " " + now);
        showToastSuccess("离线打卡已保存，联网后自动上传");
    }
}
