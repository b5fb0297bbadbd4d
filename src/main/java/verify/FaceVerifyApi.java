package verify;

import android.net.Uri;
import android.text.TextUtils;

import com.gardevik.glm.mobile.app_part.utils.GsonUtils;
import com.gardevik.glm.mobile.mobile_http_api.bean.params.FaceVerifyResponse;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.common.AppConfig;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import logging.Logger;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Remote liveness check on the face-verify cloud API that AppConfig names (an access token, then
 * faceverify), at AppConfig's URLs. Blocking: call it off the main thread.
 */
public class FaceVerifyApi {
    private static final String TAG = "FaceVerifyApi";
    /** The setting that points the face-verify calls at another host. */
    public static final String HOST_SETTING = "faceVerifyHost";
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /** The reply, or null when the service cannot be reached or answers no JSON. */
    public static FaceVerifyResponse verify(String base64Image) {
        try {
            if (TextUtils.isEmpty(AppConfig.accessToken)) {
                AppConfig.accessToken = fetchAccessToken();
            }
            String url = Uri.parse(hostUrl(AppConfig.FACE_VERIFY)).buildUpon()
                    .appendQueryParameter("access_token", AppConfig.accessToken).build().toString();
            JsonObject image = new JsonObject();
            image.addProperty("image", base64Image);
            image.addProperty("image_type", "BASE64");
            String body = "[" + image + "]";
            return GsonUtils.fromJson(post(url, RequestBody.create(JSON, body)), FaceVerifyResponse.class);
        } catch (Exception e) {
            Logger.e(TAG, "faceverify failed: " + e.getMessage());
            return null;
        }
    }

    private static String fetchAccessToken() throws Exception {
        String url = Uri.parse(hostUrl(AppConfig.ACCESS_TOEKN_URL)).buildUpon()
                .appendQueryParameter("grant_type", "client_credentials")
                .appendQueryParameter("client_id", AppConfig.apiKey)
                .appendQueryParameter("client_secret", AppConfig.secretKey).build().toString();
        JsonObject token = GsonUtils.fromJson(post(url, RequestBody.create(JSON, "")), JsonObject.class);
        return token.has("access_token") ? token.get("access_token").getAsString() : "";
    }

    /**
     * The configured URL as given, or its path on the host stored under HOST_SETTING while one is
     * stored (the way envHost points the app's own server elsewhere).
     */
    private static String hostUrl(String configuredUrl) {
        String host = SpUtils.getString(HOST_SETTING);
        if (TextUtils.isEmpty(host)) {
            return configuredUrl;
        }
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host + Uri.parse(configuredUrl).getPath();
    }

    private static String post(String url, RequestBody body) throws Exception {
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            return response.body() == null ? "" : response.body().string();
        }
    }
}
