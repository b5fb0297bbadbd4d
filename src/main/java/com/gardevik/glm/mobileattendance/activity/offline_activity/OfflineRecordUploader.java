/*
 * Runs one upload at a time. uploadAll adds its listener to a shared list and starts a worker
 * thread only when that list was empty, so a call made during a run waits for the running one's
 * totals. The worker reads the worker's rows oldest first and sends each photo as Base64 text with
 * the row's fields. On success it deletes the photo file and the row; otherwise it stores the
 * error on the row. The waiting list is copied and cleared under the lock in a finally block, so a
 * failing run doesn't block later calls. The copied listeners are then called on the main thread
 * with the same totals.
 */
package com.gardevik.glm.mobileattendance.activity.offline_activity;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.gardevik.glm.mobile.mobile_http_api.net.DataModel;
import com.gardevik.glm.mobile.mobile_http_api.net.Result;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.unifyface.mysql.sqlmodel.OfflineRecordUploadNo;

import org.litepal.LitePal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

/**
 * Sends the stored offline check-ins of the logged-in worker through DataModel.faceCheckInOffline,
 * oldest first, on a background thread. A check-in the server accepts is removed with its photo;
 * one it refuses stays, with the reason, for the next try.
 */
public class OfflineRecordUploader {
    private static final String TAG = "OfflineRecordUploader";
    /** The callers of the running upload; empty while none runs. */
    private static final List<UploadListener> waiting = new ArrayList<>();

    public interface UploadListener {
        /** On the main thread; a caller that comes while an upload runs hears when that one ends. */
        void onUploadFinish(int uploaded, int failed);
    }

    public static void uploadAll(final UploadListener listener) {
        synchronized (waiting) {
            waiting.add(listener);
            // A second caller returns here and is served by the run already in progress. For
            // example, two quick taps give one thread and two callbacks.
            if (waiting.size() > 1) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int uploaded = 0;
                int failed = 0;
                final List<UploadListener> listeners;
                try {
                    List<OfflineRecordUploadNo> records = LitePal.where("deviceWorkerId = ?", SpUtils.getString("id_worker"))
                            .order("attendanceTime asc").find(OfflineRecordUploadNo.class);
                    for (OfflineRecordUploadNo record : records) {
                        if (upload(record)) {
                            uploaded++;
                        } else {
                            failed++;
                        }
                    }
                } finally {
                    synchronized (waiting) {
                        // The list is copied under the lock so the main-thread loop can't race
                        // with new uploadAll calls. Clearing it lets the next call start a fresh
                        // thread.
                        listeners = new ArrayList<>(waiting);
                        waiting.clear();
                    }
                }
                Logger.i(TAG, "离线考勤上传完成: 成功" + uploaded + ", 失败" + failed);
                final int uploadedCount = uploaded;
                final int failedCount = failed;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (UploadListener each : listeners) {
                            // uploadAll accepts a null listener, and it is skipped here.
                            if (each != null) {
                                each.onUploadFinish(uploadedCount, failedCount);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean upload(OfflineRecordUploadNo record) {
        String error;
        try {
            // The whole photo is read into memory and encoded without line breaks. A missing file
            // throws, and that message is stored as the row's error.
            String face = Base64.encodeToString(readFile(new File(record.getPhotoPath())), Base64.NO_WRAP);
            // The attendance time is sent as its millisecond value in text.
            Result<?> result = DataModel.faceCheckInOffline(record.getProjectId(), false, face, record.getLongitude(),
                    record.getLatitude(), record.getInOutType(), record.getDeviceWorkerId(),
                    String.valueOf(record.getAttendanceTime()));
            if (result != null && result.isSuccess()) {
                // Only a server success removes the local photo and row. Every other outcome keeps
                // both for the next run.
                new File(record.getPhotoPath()).delete();
                record.delete();
                return true;
            }
            error = result == null ? "服务器无返回" : result.getMessage();
        } catch (Exception e) {
            error = e.getMessage();
        }
        Logger.w(TAG, "离线考勤上传失败: " + error);
        // A null message, such as from an exception without one, is stored as 上传失败 so the list
        // shows a reason.
        record.setUploadError(error == null ? "上传失败" : error);
        record.save();
        return false;
    }

    private static byte[] readFile(File file) throws IOException {
        // The buffer is sized from the file length up front. The loop handles reads that return
        // fewer bytes than asked and stops at end of stream.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            int n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
        }
        return bytes;
    }
}
