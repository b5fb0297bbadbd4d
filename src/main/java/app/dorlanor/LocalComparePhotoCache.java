/*
 * Keeps one comparison photo in local storage in step with a URL supplied by the caller, and hands
 * it out as a decoded Bitmap. syncRecentPhoto compares the new URL with the one saved in SpUtils.
 * When they differ, it clears the saved URL, the file and the Bitmap, downloads the image with the
 * shared OkHttp client, and then saves the URL and decodes the file. getRecentPhoto returns the
 * held Bitmap, or decodes it from the file if none is held, and returns null while no URL is
 * saved. A context from setAppContext or MyApplication is needed before any file path can be
 * built.
 */
package app.dorlanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.MyApplication;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import logging.Logger;

public class LocalComparePhotoCache {

    /**
     * Set by loadBitmap and reset to null by recycleBitmap; it is reached only through the
     * synchronized public methods.
     */
    private Bitmap recentBitmap;

    private void recycleBitmap() {
        if (recentBitmap != null && !recentBitmap.isRecycled()) {
            recentBitmap.recycle();
        }
        recentBitmap = null;
    }
    /**
     * A null or missing file is a no-op; only a failed delete of an existing file is logged.
     */
    private static void deleteFile(File file) {
        if (file != null && file.exists() && !file.delete()) {
            Logger.error("LocalCompareRecentPhoto", "delete file failed: " + file.getAbsolutePath());
        }
    }

    /**
     * Returns true only for a successful response with a body that leaves a non-empty file; any
     * exception is logged and gives false.
     */
    private boolean downloadToFile(String url, File destFile) {
        File parent = destFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Request request = new Request.Builder().url(url).get().build();
        Response response = null;
        try {
            response = httpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                return false;
            }
            ResponseBody body = response.body();
            if (body == null) {
                return false;
            }
            // Copies the body in 8192-byte chunks, so the whole image is never held in memory;
            // both streams close on exit.
            try (InputStream in = body.byteStream();
                 FileOutputStream out = new FileOutputStream(destFile)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
            }
            // An empty body leaves a zero-length file, which counts as a failed download.
            return destFile.exists() && destFile.length() > 0;
        } catch (Exception e) {
            Logger.error("LocalCompareRecentPhoto", "download: " + e.getMessage());
            return false;
        } finally {
            // Closes the response on every path, including the early returns above.
            if (response != null) {
                response.close();
            }
        }
    }

    private final OkHttpClient httpClient;

    private File getPhotoDir() {
        Context ctx = getContext();
        if (ctx == null) {
            return null;
        }
        File dir = new File(ctx.getFilesDir(), "local_compare_recent_photo");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private Context appContext;

    /**
     * Prefers the context given to setAppContext, then the application instance; null from both
     * makes getPhotoDir and getRecentPhotoFile return null.
     */
    private Context getContext() {

        if (appContext != null) {
            return appContext;
        }

        // 如果Application实例已初始化，也可尝试使用
        Context application = MyApplication.getInstance();
        if (application != null) {
            return application;
        }

        return null;
    }

    /**
     * The instance is built on the first getInstance call, and class initialization runs that
     * construction only once.
     */
    private static final class InstanceHolder {
        static final LocalComparePhotoCache INSTANCE = new LocalComparePhotoCache();
    }

    public static LocalComparePhotoCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Recycles first, so a missing, empty or undecodable file leaves recentBitmap null.
     */
    private void loadBitmap() {
        recycleBitmap();
        File file = getRecentPhotoFile();
        if (file == null || !file.exists() || file.length() == 0) {
            return;
        }
        try {
            recentBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception e) {
            Logger.error("LocalCompareRecentPhoto", "decode recent photo: " + e.getMessage());
        }

    }

    public synchronized void release() {
        recycleBitmap();
    }

    /**
     * The saved URL marks the file as valid. After a failed download, the key is already removed,
     * so this returns null even if a file remains.
     */
    public synchronized Bitmap getRecentPhoto() {
        String s = SpUtils.getString("LOCAL_COMPARE_RECENT_PHOTO");
        if(TextUtils.isEmpty(s)){
            recycleBitmap();
            return null;
        }
        if (recentBitmap != null && !recentBitmap.isRecycled()) {
            return recentBitmap;
        }
        loadBitmap();
        return recentBitmap;
    }

    /**
     * 近照文件路径（本地独立存储），未初始化 context 时返回 null
     */
    public File getRecentPhotoFile() {
        File dir = getPhotoDir();
        if (dir == null) {
            return null;
        }
        return new File(dir, "recent_photo.jpg");
    }

    /**
     * 保存 Application Context，用于本地比对近照的存储与下载
     */
    public void setAppContext(Context context) {
        // Only the first non-null context is kept, as its application context; later calls change
        // nothing.
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * 与服务端同步本地比对用近照：
     * <ul>
     *   <li>URL 未变化：不做处理；</li>
     *   <li>URL 为空：删除本地文件与持久化字段并释放 Bitmap；</li>
     *   <li>URL 变化：清除旧数据、下载文件到独立存储，成功后保存最新 URL 并加载 Bitmap。</li>
     * </ul>
     */
    public synchronized void syncRecentPhoto(String recentPhoto) {
        Context ctx = getContext();
        if (ctx == null) {
            Logger.error("LocalCompareRecentPhoto", "sync skipped: no context");
            return;
        }
        String old = SpUtils.getString("LOCAL_COMPARE_RECENT_PHOTO");
        // An identical URL returns without checking that the file still exists.
        if (TextUtils.equals(recentPhoto, old)) {
            Logger.debug("LocalCompareRecentPhoto", "近照无需同步URL未变");
            return;
        }
        File file = getRecentPhotoFile();
        if (file == null) {
            return;
        }
        Logger.debug("LocalCompareRecentPhoto", "本地近照文件路径: " + file.getAbsolutePath());

        if (TextUtils.isEmpty(recentPhoto)) {
            SpUtils.remove("LOCAL_COMPARE_RECENT_PHOTO");
            deleteFile(file);
            recycleBitmap();
            return;
        }

        // URL 有变化
        SpUtils.remove("LOCAL_COMPARE_RECENT_PHOTO");
        deleteFile(file);
        recycleBitmap();
        boolean ok = downloadToFile(recentPhoto, file);
        if (!ok) {
            Logger.error("LocalCompareRecentPhoto", "近照同步失败");
            return;
        }
        Logger.debug("LocalCompareRecentPhoto", "近照同步完成");

        // The URL is stored only after the file is written, and the file is then decoded straight
        // away.
        SpUtils.putString("LOCAL_COMPARE_RECENT_PHOTO", recentPhoto);
        loadBitmap();
        Logger.info("LocalCompareRecentPhoto", "recent photo synced");
    }

    private LocalComparePhotoCache() {
        // One client with a 30 s connect timeout and 60 s read and write timeouts serves every
        // download.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .build();
    }

}
