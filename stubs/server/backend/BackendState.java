// Stand-in for the app's backend (its data side): workers, sessions, check-ins, uploads, devices and
// versions, loaded from backend-data.json and changed by the requests BackendServer passes in.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendState {
    static final String DATA = "backend/backend-data.json";

    private final JsonObject data;
    private final String selfUrl;
    private final int mqttPort;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final List<JsonObject> checkIns = new ArrayList<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final List<JsonObject> uploads = new ArrayList<>();
    private final Map<String, JsonObject> deviceLogins = new HashMap<>();
    private final Map<String, String> deviceCodes = new HashMap<>();
    private final Map<String, Long> mqttTokens = new HashMap<>();
    private final List<String[]> mqttMessages = new ArrayList<>();
    private final Map<String, Integer> signStatus = new HashMap<>();
    private final Map<String, Long> faceCloudTokens = new HashMap<>();
    private double livenessScore;
    private int seq;

    BackendState(String selfUrl, int mqttPort) {
        this.selfUrl = selfUrl;
        this.mqttPort = mqttPort;
        try (InputStream in = BackendState.class.getClassLoader().getResourceAsStream(DATA)) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + DATA, e);
        }
        for (JsonElement e : data.getAsJsonArray("eSigns")) {
            signStatus.put(str(e, "businessId"), e.getAsJsonObject().get("ackTencentStatus").getAsInt());
        }
        livenessScore = data.getAsJsonObject("faceCloud").get("livenessScore").getAsDouble();
    }

    // ------------------------------------------------------------ workers and sessions

    synchronized JsonObject workerByIdentification(String identification) {
        return find("workers", "identification", identification);
    }

    synchronized JsonObject worker(String workerId) {
        JsonObject w = find("workers", "workerId", workerId);
        return w != null ? w : find("workers", "enterpriseInspectorId", workerId);
    }

    synchronized String login(JsonObject worker, String face, String deviceId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject s = new JsonObject();
        s.addProperty("workerKey", key(worker));
        s.addProperty("deviceId", deviceId);
        s.addProperty("photo", savePhoto(face));
        s.addProperty("expiresAt", System.currentTimeMillis() + data.get("sessionMinutes").getAsLong() * 60000L);
        sessions.put(token, s);
        return token;
    }

    /**
     * The worker whose live session the token names, or null when the token is unknown or stale.
     */
    public synchronized JsonObject sessionWorker(String token) {
        JsonObject s = token == null ? null : sessions.get(token);
        if (s == null || s.get("expiresAt").getAsLong() < System.currentTimeMillis()) {
            return null;
        }
        return worker(str(s, "workerKey"));
    }

    synchronized String sessionPhoto(String token) {
        return str(sessions.get(token), "photo");
    }

    /** Makes every session stale, as the real server does when a login expires. */
    public synchronized void expireSessions() {
        for (JsonObject s : sessions.values()) {
            s.addProperty("expiresAt", 0L);
        }
    }

    // ------------------------------------------------------------ check-ins and uploads

    /**
     * Records a check-in once per worker and timestamp; a re-sent one (offline upload) gives back
     * the first record.
     */
    synchronized JsonObject checkIn(JsonObject worker, JsonObject body, String kind) {
        String timestamp = str(body, "timestamp");
        for (JsonObject c : checkIns) {
            if (key(worker).equals(str(c, "workerKey")) && timestamp.equals(str(c, "timestamp"))) {
                return c;
            }
        }
        JsonObject c = body.deepCopy();
        c.remove("face");
        c.addProperty("id", String.valueOf(++seq));
        c.addProperty("kind", kind);
        c.addProperty("workerKey", key(worker));
        c.addProperty("name", str(worker, "name"));
        c.addProperty("photo", savePhoto(str(body, "face")));
        c.addProperty("clockedTime", System.currentTimeMillis());
        checkIns.add(c);
        return c;
    }

    public synchronized List<JsonObject> checkIns() {
        return new ArrayList<>(checkIns);
    }

    synchronized String recentPhoto(JsonObject worker) {
        String url = "";
        for (JsonObject c : checkIns) {
            if (key(worker).equals(str(c, "workerKey"))) {
                url = str(c, "photo");
            }
        }
        return url;
    }

    synchronized String upload(String kind, JsonObject body) {
        JsonObject u = body.deepCopy();
        u.addProperty("id", String.valueOf(++seq));
        u.addProperty("kind", kind);
        u.addProperty("receivedAt", System.currentTimeMillis());
        uploads.add(u);
        return str(u, "id");
    }

    /** Every stored upload of one kind (permission, gpsLocation, livenessCheating, ...). */
    public synchronized List<JsonObject> uploads(String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : uploads) {
            if (kind.equals(str(u, "kind"))) {
                out.add(u);
            }
        }
        return out;
    }

    /**
     * One device per worker: a fingerprint other than the stored one passes only with a newer
     * login time, and then takes over.
     */
    synchronized boolean deviceLogin(JsonObject worker, String fingerprint, long loginTime) {
        JsonObject last = deviceLogins.get(key(worker));
        if (last != null && !str(last, "fingerprint").equals(fingerprint)
                && last.get("loginTime").getAsLong() > loginTime) {
            return false;
        }
        JsonObject now = new JsonObject();
        now.addProperty("fingerprint", fingerprint);
        now.addProperty("loginTime", loginTime);
        deviceLogins.put(key(worker), now);
        return true;
    }

    /** Tip per check-in type: whether the worker has clocked it today. */
    synchronized JsonArray attendanceTips(JsonObject worker) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        JsonArray tips = new JsonArray();
        for (String[] type : new String[][]{{"1", "上班"}, {"2", "下班"}}) {
            boolean done = false;
            for (JsonObject c : checkIns) {
                done |= key(worker).equals(str(c, "workerKey")) && type[0].equals(str(c, "inOutType"))
                        && c.get("clockedTime").getAsLong() >= day.getTimeInMillis();
            }
            JsonObject tip = new JsonObject();
            tip.addProperty("appType", "APP");
            tip.addProperty("messageType", type[0]);
            tip.addProperty("messageStatus", done);
            tip.addProperty("messageDesc", "今日" + (done ? "已" : "未") + "打" + type[1] + "卡");
            tip.addProperty("projectId", str(worker, "projectId"));
            tip.addProperty("workerId", key(worker));
            tips.add(tip);
        }
        return tips;
    }

    // ------------------------------------------------------------ config, environments, versions

    synchronized JsonArray environments() {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("environments")) {
            JsonObject env = e.getAsJsonObject().deepCopy();
            env.addProperty("host", str(env, "host").replace("{self}", selfUrl));
            out.add(env);
        }
        return out;
    }

    synchronized JsonObject project(String projectId) {
        JsonObject projects = data.getAsJsonObject("projects");
        return projects.has(projectId) ? projects.getAsJsonObject(projectId) : null;
    }

    synchronized String appSecret(String appid) {
        JsonObject apps = data.getAsJsonObject("openApps");
        return apps.has(appid) ? apps.get(appid).getAsString() : null;
    }

    synchronized boolean grayAuth(String itemCode, String identification) {
        JsonObject gray = data.getAsJsonObject("grayAuth");
        if (gray.has(itemCode)) {
            for (JsonElement g : gray.getAsJsonArray(itemCode)) {
                if (g.getAsString().equals(identification)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The newest version for the device type that the ID number may have: a version with an empty
     * gray list is for everyone.
     */
    synchronized JsonObject newestVersion(String deviceType, String identification) {
        JsonObject best = null;
        for (JsonElement e : data.getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject();
            JsonArray gray = v.getAsJsonArray("gray");
            boolean allowed = gray.size() == 0;
            for (JsonElement g : gray) {
                allowed |= g.getAsString().equals(identification);
            }
            if (v.getAsJsonArray("deviceTypes").contains(new JsonPrimitive(deviceType)) && allowed
                    && (best == null || v.get("versionCode").getAsInt() > best.get("versionCode").getAsInt())) {
                best = v;
            }
        }
        return best;
    }

    synchronized boolean hasVersion(int versionCode) {
        for (JsonElement e : data.getAsJsonArray("versions")) {
            if (e.getAsJsonObject().get("versionCode").getAsInt() == versionCode) {
                return true;
            }
        }
        return false;
    }

    synchronized boolean hasPdf(String name) {
        for (JsonElement e : data.getAsJsonArray("pdfs")) {
            if (e.getAsString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    synchronized int signStatus(String businessId) {
        Integer s = signStatus.get(businessId);
        return s == null ? 0 : s;
    }

    /** What the e-sign page would do once the worker signs. */
    public synchronized void setSignStatus(String businessId, int status) {
        signStatus.put(businessId, status);
    }

    // ------------------------------------------------------------ access service and MQTT

    /** The MQTT settings of /glm/iot/app/init: a device code per device and fresh broker tokens. */
    synchronized JsonObject accessService(JsonObject body) {
        String device = str(body, "appName") + "|" + str(body, "deviceModel") + "|" + str(body, "serialNumber") + "|" + str(body, "workerId");
        String deviceCode = deviceCodes.get(device);
        if (deviceCode == null) {
            deviceCode = "DEV" + (1000 + deviceCodes.size() + 1);
            deviceCodes.put(device, deviceCode);
        }
        JsonObject mqtt = data.getAsJsonObject("mqtt");
        JsonArray tokens = mqttTokens(deviceCode, "pub,sub");
        JsonObject ali = new JsonObject();
        ali.addProperty("endPoint", "127.0.0.1");
        ali.addProperty("tcpPort", mqttPort);
        ali.addProperty("topic", str(mqtt, "topic").replace("{deviceCode}", deviceCode));
        ali.addProperty("sub", str(mqtt, "sub").replace("{deviceCode}", deviceCode));
        ali.addProperty("qos", mqtt.get("qos").getAsInt());
        ali.addProperty("cleanSession", true);
        ali.addProperty("token", str(tokens.get(0), "token"));
        ali.add("mqttTokens", tokens);
        ali.addProperty("mqttTokenExpire", tokens.get(0).getAsJsonObject().get("expireTime").getAsLong());
        JsonObject out = new JsonObject();
        out.addProperty("cloud", "ali");
        out.addProperty("cloudName", str(mqtt, "cloudName"));
        out.addProperty("deviceCode", deviceCode);
        out.addProperty("keepAlive", mqtt.get("keepAlive").getAsInt());
        out.addProperty("connectionTimeout", mqtt.get("connectionTimeout").getAsInt());
        out.addProperty("automaticReconnect", true);
        out.addProperty("maxInflight", 10);
        out.addProperty("mqttVersion", 4);
        out.addProperty("currentTime", System.currentTimeMillis());
        out.add("aliBaseInfo", ali);
        return out;
    }

    synchronized boolean knownDevice(String deviceCode) {
        return deviceCodes.containsValue(deviceCode);
    }

    /** One fresh token per comma-separated action; the broker takes any unexpired one. */
    synchronized JsonArray mqttTokens(String deviceCode, String actions) {
        long expire = System.currentTimeMillis() + data.getAsJsonObject("mqtt").get("tokenMinutes").getAsLong() * 60000L;
        JsonArray out = new JsonArray();
        for (String action : actions.split(",")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            mqttTokens.put(deviceCode + ":" + token, expire);
            JsonObject t = new JsonObject();
            t.addProperty("action", action.trim());
            t.addProperty("token", token);
            t.addProperty("expireTime", expire);
            out.add(t);
        }
        return out;
    }

    synchronized boolean mqttLogin(String deviceCode, String token) {
        Long expire = mqttTokens.get(deviceCode + ":" + token);
        return expire != null && expire > System.currentTimeMillis();
    }

    synchronized void mqttReceived(String topic, String clientId, String payload) {
        mqttMessages.add(new String[]{topic, clientId, payload});
    }

    /** Messages the app published to the broker: {topic, clientId, payload}. */
    public synchronized List<String[]> mqttMessages() {
        return new ArrayList<>(mqttMessages);
    }

    // ------------------------------------------------------------ face cloud

    synchronized String faceCloudToken(String clientId, String clientSecret) {
        JsonObject cloud = data.getAsJsonObject("faceCloud");
        // Any non-empty client id and secret get a token in this stub, while an OAuth
        // client-credentials endpoint issues tokens only to clients whose id and secret it
        // recognises.
        if (clientId == null || clientId.isEmpty() || clientSecret == null || clientSecret.isEmpty()) {
            return null;
        }
        String token = "24." + UUID.randomUUID().toString().replace("-", "");
        faceCloudTokens.put(token, System.currentTimeMillis() + cloud.get("tokenSeconds").getAsLong() * 1000L);
        return token;
    }

    synchronized boolean faceCloudTokenValid(String token) {
        Long expire = token == null ? null : faceCloudTokens.get(token);
        return expire != null && expire > System.currentTimeMillis();
    }

    synchronized double livenessScore() {
        return livenessScore;
    }

    /** The score the face cloud gives every face from now on (a stand-in for a real model). */
    public synchronized void setLivenessScore(double score) {
        livenessScore = score;
    }

    // ------------------------------------------------------------ files

    /** Keeps a base64 face image and returns its URL; "" when the text is no image data. */
    synchronized String savePhoto(String base64) {
        byte[] bytes = decodeImage(base64);
        if (bytes == null) {
            return "";
        }
        String id = String.valueOf(++seq);
        photos.put(id, bytes);
        return selfUrl + "/files/photo/" + id + ".jpg";
    }

    synchronized byte[] photo(String id) {
        return photos.get(id);
    }

    static byte[] decodeImage(String base64) {
        if (base64 == null) {
            return null;
        }
        String s = base64.contains(",") ? base64.substring(base64.indexOf(',') + 1) : base64;
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(s.trim());
            return bytes.length == 0 ? null : bytes;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    String selfUrl() {
        return selfUrl;
    }

    // ------------------------------------------------------------ helpers

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String str(JsonElement o, String name) {
        if (o == null || !o.isJsonObject()) {
            return "";
        }
        JsonElement v = o.getAsJsonObject().get(name);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static String key(JsonObject worker) {
        String id = str(worker, "workerId");
        return id.isEmpty() ? str(worker, "enterpriseInspectorId") : id;
    }

    private JsonObject find(String list, String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (value.equals(str(e, field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
