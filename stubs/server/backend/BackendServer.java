// Stand-in for the app's backend: the HTTP API the app calls (ApiService, MyOpenRequestInterface,
// the access-service init, the upgrade and file downloads, the face-verify cloud) on 127.0.0.1, plus
// a moquette MQTT broker. Answers come from BackendState; nothing here is a canned reply.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.BackendState.str;

public final class BackendServer {
    private static final String AGGREGATOR = "/glm/worker-app-aggregator";
    private static BackendServer running;

    private final HttpServer http;
    private final ExecutorService pool;
    private final int mqttPort;
    private final BackendState state;
    private final MqttBroker broker;

    /** Starts the stand-in on a free port (or returns the running one). */
    public static synchronized BackendServer start() throws IOException {
        return start(0);
    }

    public static synchronized BackendServer start(int port) throws IOException {
        if (running == null) {
            running = new BackendServer(port);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.broker.stop();
            running.pool.shutdownNow();
            running = null;
        }
    }

    /** java ... backend.BackendServer [httpPort] */
    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(BackendServer::stop));
        System.out.println("Backend stand-in at " + server.baseUrl() + " (store it as the envHost setting), MQTT broker at tcp://127.0.0.1:" + server.mqttPort());
        Thread.currentThread().join();
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            mqttPort = s.getLocalPort();
        }
        state = new BackendState(baseUrl(), mqttPort);
        broker = new MqttBroker(mqttPort, state);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int mqttPort() {
        return mqttPort;
    }

    public BackendState state() {
        return state;
    }

    /** Sends a server notice (MQTT_NOTIFY on the app side) to a topic, e.g. a device's sub topic. */
    public void publish(String topic, String payload) {
        broker.publish(topic, payload);
    }

    // ------------------------------------------------------------ HTTP plumbing

    private static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            JsonElement body = new JsonObject();
            if (text.startsWith("{") || text.startsWith("[")) {
                body = new JsonParser().parse(text);
            } else {
                q.putAll(form(text));
            }
            reply = route(ex, path, q, body);
        } catch (Exception e) {
            reply = json(500, result(false, 500, "服务异常:" + e, null));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    private Reply route(HttpExchange ex, String path, Map<String, String> q, JsonElement body) throws IOException {
        if (path.startsWith("/files/")) {
            return file(path);
        }
        if (path.equals("/oauth/2.0/token")) {
            return faceCloudToken(q);
        }
        if (path.equals("/rest/2.0/face/v3/faceverify")) {
            return faceVerify(q, body);
        }
        if (path.startsWith("/api/open/") || path.equals("/glm/iot/app/init")) {
            if (!signed(ex)) {
                return json(403, result(false, 403, "签名校验失败", null));
            }
            return open(path, q, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
        }
        if (path.startsWith(AGGREGATOR + "/")) {
            return aggregator(ex, path.substring(AGGREGATOR.length()), q, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
        }
        return json(404, result(false, 404, "接口不存在:" + path, null));
    }

    // ------------------------------------------------------------ ApiService (worker-app-aggregator)

    private Reply aggregator(HttpExchange ex, String path, Map<String, String> q, JsonObject body) {
        if (path.equals("/faceLogin") || path.equals("/faceLoginV2")) {
            JsonObject worker = state.workerByIdentification(str(body, "identification"));
            if (worker == null) {
                return ok(result(false, 404, "该身份证号未注册", null));
            }
            if (BackendState.decodeImage(str(body, "face")) == null) {
                return ok(result(false, 400, "未检测到人脸", null));
            }
            String token = state.login(worker, str(body, "face"), str(body.get("device"), "deviceId"));
            JsonObject data = new JsonObject();
            data.addProperty("accessToken", token);
            for (String f : new String[]{"workerId", "enterpriseInspectorId", "phone"}) {
                data.addProperty(f, str(worker, f));
            }
            data.addProperty("photoUrl", state.sessionPhoto(token));
            data.add("userId", worker.get("userId"));
            data.add("uid", worker.get("uid"));
            data.add("allAuthenticated", worker.get("allAuthenticated"));
            return ok(result(true, 200, "登录成功", data));
        }
        if (path.equals("/checkIdCardNo")) {
            boolean known = state.workerByIdentification(q.get("identification")) != null;
            return ok(result(known, known ? 200 : 404, known ? "成功" : "该身份证号未注册", new Gson().toJsonTree(known)));
        }
        JsonObject me = state.sessionWorker(ex.getRequestHeaders().getFirst("x-glm-access-token"));
        if (me == null) {
            return json(401, result(false, 401, "登录已失效，请重新登录", null));
        }
        switch (path) {
            case "/user":
                return ok(result(true, 200, "成功", me.deepCopy()));
            case "/worker/get": {
                JsonObject w = state.worker(q.get("workerId"));
                if (w == null) {
                    return ok(result(false, 404, "人员不存在", null));
                }
                JsonObject data = new JsonObject();
                data.addProperty("companyName", str(w, "companyName"));
                data.addProperty("groupName", str(w, "groupName"));
                data.addProperty("workerName", str(w, "name"));
                data.addProperty("recentPhoto", state.recentPhoto(w));
                return ok(result(true, 200, "成功", data));
            }
            case "/worker/searchByFace":
            case "/lgb/mobileClock/searchByFace": {
                // Face matching is not rebuilt: a face from this session is the named (or own) worker.
                if (BackendState.decodeImage(str(body, "face")) == null) {
                    return ok(result(false, 400, "未检测到人脸", null));
                }
                JsonObject w = str(body, "loginWorkerId").isEmpty() ? me : state.worker(str(body, "loginWorkerId"));
                if (w == null || (!str(body, "projectId").isEmpty() && !str(body, "projectId").equals(str(w, "projectId")))) {
                    return ok(result(false, 404, "未找到匹配人员", null));
                }
                JsonObject data = new JsonObject();
                for (String f : new String[]{"workerId", "enterpriseInspectorId", "name", "groupName"}) {
                    data.addProperty(f, str(w, f));
                }
                data.addProperty("photo", state.recentPhoto(w));
                return ok(result(true, 200, "成功", data));
            }
            case "/attendance/faceCheckIn":
            case "/lgb/mobileClock/faceCheckIn":
            case "/attendance/faceOutWorkCheckIn": {
                JsonObject w = !str(body, "workerId").isEmpty() ? state.worker(str(body, "workerId"))
                        : !str(body, "enterpriseInspectorId").isEmpty() ? state.worker(str(body, "enterpriseInspectorId")) : me;
                if (w == null) {
                    return ok(result(false, 404, "人员不存在", null));
                }
                if (BackendState.decodeImage(str(body, "face")) == null) {
                    return ok(result(false, 400, "未检测到人脸", null));
                }
                String kind = path.startsWith("/lgb") ? "company" : path.endsWith("OutWorkCheckIn") ? "outWork" : "face";
                JsonObject c = state.checkIn(w, body, kind);
                JsonObject data = new JsonObject();
                for (String f : new String[]{"name", "photo"}) {
                    data.addProperty(f, str(c, f));
                }
                // The app shows it before "场考勤成功": 1 is a check-in (进), else a check-out (出).
                data.addProperty("inOutType", "1".equals(str(c, "inOutType")) ? "进" : "出");
                data.add("clockedTime", c.get("clockedTime"));
                return ok(result(true, 200, "打卡成功", data));
            }
            case "/worker/collect/livenessCheating":
                state.upload("livenessCheating", body);
                return ok(result(true, 200, "成功", null));
            case "/deviceLoginUserCheck": {
                long loginTime = body.has("loginTime") ? body.get("loginTime").getAsLong() : 0L;
                boolean okay = state.deviceLogin(me, str(body, "deviceFingerprint"), loginTime);
                return ok(result(okay, okay ? 200 : 409, okay ? "成功" : "该账号已在其他设备登录", null));
            }
            default:
                return json(404, result(false, 404, "接口不存在:" + path, null));
        }
    }

    // ------------------------------------------------------------ MyOpenRequestInterface (signed open API)

    private boolean signed(HttpExchange ex) {
        String appid = header(ex, "appid");
        String secret = state.appSecret(appid);
        return secret != null && BackendState.md5(secret + "appid" + appid + "ts" + header(ex, "ts") + secret)
                .equalsIgnoreCase(header(ex, "sign"));
    }

    private Reply open(String path, Map<String, String> q, JsonObject body) {
        switch (path) {
            case "/glm/iot/app/init":
                return ok(result(true, 200, "成功", state.accessService(body)));
            case "/api/open/env/cloud/config/list":
                return ok(result(true, 200, "成功", state.environments()));
            case "/api/open/device/getCurrentTime": {
                String appid = q.getOrDefault("appid", "");
                String secret = state.appSecret(appid);
                if (secret == null || !BackendState.md5(secret + "appid" + appid + secret).equalsIgnoreCase(q.get("sign"))) {
                    return ok(result(false, 403, "签名校验失败", null));
                }
                return ok(result(true, 200, "成功", new Gson().toJsonTree(System.currentTimeMillis())));
            }
            case "/api/open/app/gray/auth": {
                boolean gray = state.grayAuth(str(body, "itemCode"), str(body, "identification"));
                return ok(result(true, 200, "成功", new Gson().toJsonTree(gray)));
            }
            case "/api/open/app/version/upgrade": {
                JsonObject v = state.newestVersion(str(body, "deviceType"), str(body, "identification"));
                if (v == null) {
                    return ok(result(false, 404, "暂无可升级版本", null));
                }
                JsonObject data = v.deepCopy();
                data.remove("gray");
                data.remove("deviceTypes");
                data.addProperty("newVersion", true);
                data.addProperty("fileUrl", state.selfUrl() + "/files/app/" + v.get("versionCode").getAsInt() + ".apk");
                return ok(result(true, 200, "成功", data));
            }
            case "/api/open/model/getMqttTokenInfo/app":
                if (!state.knownDevice(str(body, "deviceCode"))) {
                    return ok(result(false, 404, "设备未接入", null));
                }
                return ok(result(true, 200, "成功", state.mqttTokens(str(body, "deviceCode"),
                        str(body, "action").isEmpty() ? "pub,sub" : str(body, "action"))));
            case "/api/open/app/location/config":
            case "/api/open/app/report/getProjectSettings": {
                boolean config = path.endsWith("/config");
                JsonObject w = state.worker(str(body, config ? "userId" : "workerId"));
                String projectId = config && !str(body, "projectId").isEmpty() ? str(body, "projectId") : str(w, "projectId");
                JsonObject project = state.project(projectId);
                if (project == null) {
                    return ok(result(false, 404, "项目不存在:" + projectId, null));
                }
                JsonObject data = project.getAsJsonObject(config ? "workConfig" : "workSetting").deepCopy();
                if (config) {
                    data.addProperty("projectId", projectId);
                }
                return ok(result(true, 200, "成功", data));
            }
            case "/api/open/app/message/record": {
                JsonObject w = state.worker(str(body, "workerId"));
                if (w == null) {
                    return ok(result(false, 404, "人员不存在", null));
                }
                state.upload("messageRecord", body);
                return ok(result(true, 200, "成功", state.attendanceTips(w)));
            }
            case "/api/open/app/collect/permisson":
            case "/api/open/app/collect/gpsLocation": {
                JsonObject data = new JsonObject();
                data.addProperty("id", state.upload(path.endsWith("permisson") ? "permission" : "gpsLocation", body));
                return ok(result(true, 200, "成功", data));
            }
            case "/api/open/app/lgb/tencent/sign/status": {
                JsonObject data = new JsonObject();
                data.addProperty("ackTencentStatus", state.signStatus(str(body, "businessId")));
                return ok(result(true, 200, "成功", data));
            }
            case "/api/open/app/collect/locationCheating":
                state.upload("locationCheating", body);
                return ok(result(true, 200, "已记录", null));
            case "/api/open/worker/localFaceCompareCollection":
                state.upload("localFaceCompare", body);
                return ok(result(true, 200, "成功", null));
            default:
                return json(404, result(false, 404, "接口不存在:" + path, null));
        }
    }

    // ------------------------------------------------------------ face-verify cloud (AppConfig's two paths)

    private Reply faceCloudToken(Map<String, String> q) {
        String token = "client_credentials".equals(q.get("grant_type"))
                ? state.faceCloudToken(q.get("client_id"), q.get("client_secret")) : null;
        JsonObject out = new JsonObject();
        if (token == null) {
            out.addProperty("error", "invalid_client");
            out.addProperty("error_description", "unknown client id");
            return json(401, out);
        }
        out.addProperty("access_token", token);
        out.addProperty("expires_in", 2592000);
        return ok(out);
    }

    private Reply faceVerify(Map<String, String> q, JsonElement body) {
        JsonObject out = new JsonObject();
        if (!state.faceCloudTokenValid(q.get("access_token"))) {
            out.addProperty("error_code", 110);
            out.addProperty("error_msg", "Access token invalid or no longer valid");
            return ok(out);
        }
        JsonElement first = body.isJsonArray() && body.getAsJsonArray().size() > 0 ? body.getAsJsonArray().get(0) : body;
        String image = str(first, "image").isEmpty() ? q.getOrDefault("image", "") : str(first, "image");
        // Any base64 text that decodes to at least one byte counts as a face in this stub, whereas
        // a face-verify service answers with its no-face error only after finding no face in the
        // picture.
        if (BackendState.decodeImage(image) == null) {
            out.addProperty("error_code", 222202);
            out.addProperty("error_msg", "pic not has face");
            return ok(out);
        }
        JsonObject face = new JsonObject();
        face.addProperty("face_token", BackendState.md5(image));
        JsonArray faces = new JsonArray();
        faces.add(face);
        JsonObject result = new JsonObject();
        result.addProperty("face_liveness", state.livenessScore());
        result.add("face_list", faces);
        out.addProperty("error_code", 0);
        out.addProperty("error_msg", "SUCCESS");
        out.addProperty("log_id", System.nanoTime());
        out.add("result", result);
        return ok(out);
    }

    // ------------------------------------------------------------ files: APK versions, PDFs, photos

    private Reply file(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/files/app/") && name.endsWith(".apk") && name.matches("\\d+\\.apk")
                && state.hasVersion(Integer.parseInt(name.substring(0, name.length() - 4)))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("assets/version.txt"));
                zip.write(("versionCode=" + name.substring(0, name.length() - 4) + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return new Reply(200, "application/vnd.android.package-archive", bytes.toByteArray());
        }
        if (path.startsWith("/files/pdf/") && state.hasPdf(name)) {
            return new Reply(200, "application/pdf", pdf(name));
        }
        if (path.startsWith("/files/photo/") && state.photo(name.replace(".jpg", "")) != null) {
            return new Reply(200, "image/jpeg", state.photo(name.replace(".jpg", "")));
        }
        return new Reply(404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
    }

    /** A one-page PDF showing its own name. */
    static byte[] pdf(String title) {
        String text = "BT /F1 18 Tf 50 780 Td (" + title.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            sb.append(String.format("%010d 00000 n \n", offset));
        }
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ------------------------------------------------------------ helpers

    /** The app's Result / GardevikResult / ChangeEnvResponse shape. */
    private static JsonObject result(boolean success, int code, String message, JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("success", success);
        out.addProperty("code", code);
        out.addProperty("message", message);
        out.add("data", data);
        return out;
    }

    private static Reply ok(JsonElement body) {
        return json(200, body);
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
