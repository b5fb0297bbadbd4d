/*
 * Reads the current worker's stored check-ins from LitePal, newest first. Each becomes one text
 * row with time, direction and either 待上传 or the last upload error, and the header shows the
 * count. An upload starts from the button and whenever the network listener reports a connection.
 * Each finished run refreshes the list, so rows the uploader deleted disappear.
 */
package com.gardevik.glm.mobileattendance.activity.offline_activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.base_mvp.MVPBaseActivity;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.unifyface.mysql.sqlmodel.OfflineRecordUploadNo;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

import network.ConnectionInfo;
import network.ConnectionListener;
import util.DeviceUtil;

/**
 * The logged-in worker's offline check-ins not yet uploaded, newest first. They are uploaded when
 * the network is there (and on the upload button); the list then shows what is left.
 */
public class OfflineRecordActivity extends MVPBaseActivity {
    private TextView countText;
    private ArrayAdapter<String> adapter;

    public static void actionActivity(Activity activity) {
        activity.startActivity(new Intent(activity, OfflineRecordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_record);
        ((TextView) findViewById(R.id.offline_title)).setText("离线考勤记录");
        findViewById(R.id.offline_back).setOnClickListener(v -> finish());
        countText = findViewById(R.id.offline_record_count);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.offline_record_list)).setAdapter(adapter);
        findViewById(R.id.offline_record_upload).setOnClickListener(v -> upload());
        refreshList();
        registerNetWorkBroadCast(new ConnectionListener() {
            @Override
            public void onConnected(ConnectionInfo info) {
                upload();
            }

            @Override
            public void onDisconnected() {
                showToastError("当前无网络，联网后自动上传");
            }
        });
    }

    private void upload() {
        OfflineRecordUploader.uploadAll((uploaded, failed) -> {
            // The callback arrives on the main thread after the background run. A closing screen
            // skips the refresh and the toasts.
            if (isFinishing()) {
                return;
            }
            refreshList();
            // Failures take precedence: a run with 3 uploaded and 1 failed shows only the failure
            // toast.
            if (failed > 0) {
                showToastError("上传失败" + failed + "条");
            } else if (uploaded > 0) {
                showToastSuccess("已上传" + uploaded + "条");
            }
        });
    }

    private void refreshList() {
        List<OfflineRecordUploadNo> records = LitePal.where("deviceWorkerId = ?", SpUtils.getString("id_worker"))
                .order("attendanceTime desc").find(OfflineRecordUploadNo.class);
        List<String> rows = new ArrayList<>();
        for (OfflineRecordUploadNo record : records) {
            // An empty uploadError means the row has not been refused; the uploader writes the
            // reason there on failure.
            String state = TextUtils.isEmpty(record.getUploadError()) ? "待上传" : "上传失败：" + record.getUploadError();
            // An inOutType of "1" shows as 上班打卡; any other value shows as 下班打卡.
            rows.add(DeviceUtil.formatTime(record.getAttendanceTime()) + "  "
                    + ("1".equals(record.getInOutType()) ? "上班打卡" : "下班打卡") + "\n" + state);
        }
        // Clearing first replaces the rows rather than appending them again on each refresh.
        adapter.clear();
        adapter.addAll(rows);
        countText.setText("未上传记录(" + rows.size() + ")");
    }
}
