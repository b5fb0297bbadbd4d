/*
 * Shows a PDF from a URL in a PDFView and keeps a local copy in a cache directory, named by the
 * MD5 hex of the URL. onCreate binds the views and starts a background sweep of expired cached
 * PDFs, then calls loadPdf when a URL was passed in. loadPdf renders a cached file straight away
 * if it is a non-empty PDF less than a day old. Otherwise it deletes the old copy on a worker
 * thread and downloads through GrayUpgradeModel, whose callbacks drive the loading dialog and then
 * showPdf. The active flag is cleared in onDestroy, and the UI-thread callbacks check it before
 * rendering, toasting or showing the dialog.
 */
package com.gardevik.glm.mobileattendance.activity.pdf_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.activity.update_app.update_app_model.GrayUpgradeModel;
import com.gardevik.glm.mobile.app_part.base_mvp.MVPBaseActivity;
import com.gardevik.glm.mobile.app_part.utils.AppTakePhotoPath;
import com.gardevik.glm.mobileattendance.MyApplication;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import dialog.LoadingDialog;
import logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class PDFViewerActivity extends MVPBaseActivity
        implements OnPageErrorListener, OnPageChangeListener, OnLoadCompleteListener {
    private static final String TAG = "PDFViewerActivity";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. Both isCacheFresh and
     * pruneExpiredCache use it, so they agree on when a cached file expires.
     */
    private static final long CACHE_TTL_MS = 24L * 60L * 60L * 1000L;

    private PDFView pdfView;
    private TextView titleView;
    private LinearLayout backButton;
    private String fileUrl;
    /**
     * Set again in onCreate and cleared in onDestroy; work posted from download and worker threads
     * reads it to decide whether the screen still exists.
     */
    private boolean active = true;
    private GrayUpgradeModel downloadModel;
    /**
     * Filled lazily by getPdfCacheDir and then reused for the rest of the activity's life.
     */
    private String cacheDir;

    public static void openPdf(Activity activity, String fileUrl) {
        openPdfWithTitle(activity, fileUrl, "文件预览");
    }

    /**
     * The extra keys "FILE_URL" and "FILE_TITLE" must match the ones onCreate reads back.
     */
    public static void openPdfWithTitle(
            Activity activity, String fileUrl, String fileTitle) {
        Intent intent = new Intent(activity, PDFViewerActivity.class);
        intent.putExtra("FILE_URL", fileUrl);
        intent.putExtra("FILE_TITLE", fileTitle);
        activity.startActivity(intent);
    }

    /**
     * A file counts as fresh only when it exists, is non-empty, starts with a PDF header and was
     * modified at most CACHE_TTL_MS ago. For example, a file written 23 h ago gives diff
     * 82,800,000 ≤ 86,400,000 and is reused, while one written 25 h ago is stale.
     */
    private boolean isCacheFresh(File cacheFile) {
        if (cacheFile == null
                || !cacheFile.exists()
                || cacheFile.length() == 0
                || !isPdfFile(cacheFile)) {
            return false;
        }
        // If the device clock is behind the file's timestamp, diff is negative and the file still
        // counts as fresh.
        long diff = System.currentTimeMillis() - cacheFile.lastModified();
        return diff <= CACHE_TTL_MS;
    }

    /**
     * Called on the UI thread from onCreate; only a cache miss leads to the network.
     */
    private void loadPdf() {
        File dir = new File(getPdfCacheDir());
        if (!dir.exists()) {
            // The return value of mkdirs is not checked, so a directory that cannot be created
            // only shows up later, when the download fails.
            dir.mkdirs();
        }
        // The same URL always hashes to the same name, so opening a document again finds the copy
        // written by the earlier download.
        String fileName = md5Hex(fileUrl) + ".pdf";
        File cacheFile = new File(dir, fileName);
        if (isCacheFresh(cacheFile)) {
            showPdf(cacheFile.getAbsolutePath());
            return;
        }
        // Deleting the stale or corrupt copy and starting the download run off the UI thread; the
        // download callbacks move back to the UI thread themselves.
        new Thread(
                        () -> {
                            if (cacheFile.exists()) {
                                cacheFile.delete();
                            }
                            downloadPdf(PDFViewerActivity.this, fileUrl, fileName, getPdfCacheDir());
                        })
                .start();
    }

    /**
     * Checks the first four bytes for the "%PDF" signature. A file shorter than four bytes, a
     * short read or any IOException gives false, and the stream is closed in finally on every
     * path.
     */
    private boolean isPdfFile(File file) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            byte[] header = new byte[4];
            int read = inputStream.read(header);
            if (read != 4) {
                return false;
            }
            return header[0] == '%' && header[1] == 'P' && header[2] == 'D' && header[3] == 'F';
        } catch (IOException e) {
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Returns the MD5 digest as lowercase hex, two characters per byte, so 16 bytes become 32
     * characters; %02x treats a byte as unsigned, so (byte) -1 prints as "ff".
     */
    private static String md5Hex(String s) {
        // A null or empty input is not hashed and maps to the fixed name "empty".
        if (TextUtils.isEmpty(s)) {
            return "empty";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.d(TAG, "md5Hex" + e.getMessage());
            // If MD5 is unavailable, the decimal String.hashCode is used instead, which may start
            // with a minus sign but is still a usable file name.
            return String.valueOf(s.hashCode());
        }
    }

    /**
     * Rendering is posted to the UI thread because this is also reached from download callbacks.
     * The active check skips it after onDestroy, and load exceptions are logged and reported so
     * they never crash the screen.
     */
    private void showPdf(String pdf) {
        runOnUiThread(
                () -> {
                    if (active) {
                        try {
                            if (pdfView != null) {
                                // The viewer opens on page 0, puts 10 units of spacing between
                                // pages, fits pages by FitPolicy.BOTH and reports page changes,
                                // load completion and page errors back to this activity.
                                pdfView.fromFile(new File(pdf))
                                        .defaultPage(0)
                                        .onPageChange(this)
                                        .enableAnnotationRendering(true)
                                        .onLoad(this)
                                        .spacing(10)
                                        .onPageError(this)
                                        .pageFitPolicy(FitPolicy.BOTH)
                                        .load();
                            }
                        } catch (Exception e) {
                            Logger.d(TAG, "showPdf" + e.getMessage());
                            showToastError("文件加载失败，无法预览");
                        }
                    }
                });
    }

    /**
     * Runs on its own thread, so it can overlap with loadPdf. It deletes only regular files ending
     * in ".pdf" that are older than CACHE_TTL_MS, logs each failed delete and logs any exception
     * without crashing.
     */
    private void pruneExpiredCache() {
        new Thread(
                        () -> {
                            try {
                                File dir = new File(getPdfCacheDir());
                                if (!dir.isDirectory()) {
                                    return;
                                }
                                File[] files = dir.listFiles();
                                // listFiles returns null on an I/O error, which ends the sweep
                                // quietly.
                                if (files == null) {
                                    return;
                                }
                                long now = System.currentTimeMillis();
                                for (File file : files) {
                                    if (file.isFile()
                                            && file.getName().endsWith(".pdf")
                                            && now - file.lastModified() > CACHE_TTL_MS) {
                                        if (!file.delete()) {
                                            Logger.d(
                                                    TAG,
                                                    "prune expired cache failed: "
                                                            + file.getAbsolutePath());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger.d(
                                        TAG,
                                        "pruneExpiredPdfCacheFilesAsync: " + e.getMessage());
                            }
                        })
                .start();
    }

    /**
     * The model is given the target directory and file name. Each listener method that touches the
     * UI posts its work to the UI thread, because the model may call back from another thread.
     */
    private void downloadPdf(
            final Context mContext, final String url, final String fileName, final String filePath) {
        downloadModel.startDownLoadFile(
                mContext,
                url,
                fileName,
                filePath,
                new GrayUpgradeModel.OnDownLoadAppListener() {
                    // Progress is ignored; the loading dialog shows no percentage.
                    @Override
                    public void onDownLoadAppProgressChange(int progress) {
                    }

                    @Override
                    public void onDownLoadAppFinish(String path) {
                        Logger.d(TAG, "文件路径是:" + path);
                        runOnUiThread(
                                () -> {
                                    // The dialog is dismissed even when the activity is no longer
                                    // active, so it cannot stay on screen after the download ends.
                                    LoadingDialog.getInstance().dismiss();
                                    if (active) {
                                        // Renders the path reported by the model, not the
                                        // cacheFile built in loadPdf.
                                        showPdf(path);
                                    }
                                });
                    }

                    @Override
                    public void onDownLoadAppError(String error) {
                        runOnUiThread(
                                () -> {
                                    LoadingDialog.getInstance().dismiss();
                                    if (active) {
                                        showToastError("文件下载失败，无法预览");
                                    }
                                });
                    }

                    @Override
                    public void onDownLoadAppStart() {
                        runOnUiThread(
                                () -> {
                                    if (active) {
                                        LoadingDialog.getInstance().show("正在下载文件...", PDFViewerActivity.this);
                                    }
                                });
                    }
                });
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
    }

    @Override
    public void onPageError(int page, Throwable t) {
        Logger.d(TAG, "onPageError:" + t.getMessage());
    }

    @Override
    public void loadComplete(int nbPages) {
    }

    /**
     * Builds the path once from the app's documents directory plus "/pdf/". It is also called from
     * worker threads in loadPdf and pruneExpiredCache.
     */
    public String getPdfCacheDir() {
        if (TextUtils.isEmpty(cacheDir)) {
            cacheDir = AppTakePhotoPath.documentsPath(MyApplication.getInstance()) + "/pdf/";
            Logger.d(TAG, "下载文件路径" + cacheDir);
        }
        Logger.d(TAG, "下载文件路径" + cacheDir);
        return cacheDir;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set back to true so a new instance starts out accepting callbacks.
        active = true;
        fileUrl = getIntent().getStringExtra("FILE_URL");
        String fileTitle = getIntent().getStringExtra("FILE_TITLE");
        setContentView(R.layout.activity_pdf_viewer);
        titleView = findViewById(R.id.txt_base_title);
        // A missing or empty title falls back to the same default that openPdf passes.
        titleView.setText(TextUtils.isEmpty(fileTitle) ? "文件预览" : fileTitle);
        backButton = findViewById(R.id.layout_base_back);
        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
        pdfView = findViewById(R.id.pdfView);
        downloadModel = new GrayUpgradeModel();
        // The cache sweep starts before the URL is checked, so it runs even when there is nothing
        // to show.
        pruneExpiredCache();
        // With no URL, the screen stays open with an empty viewer after the error toast.
        if (TextUtils.isEmpty(fileUrl)) {
            showToastError("预览文件为空");
            return;
        }
        loadPdf();
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is a shared instance, so it is dismissed here before active is
        // cleared; a pending download callback then skips its UI work.
        LoadingDialog.getInstance().dismiss();
        active = false;
        super.onDestroy();
    }
}
