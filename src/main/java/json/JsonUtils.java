/*
 * Thin static wrappers over fastjson's JSON that serialize any value or parse text into a class, a
 * generic Type, a list, or the app's JsonObject and JsonArray. Several of the names are aliases
 * that only delegate.
 */
package json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The app's JSON helpers, over fastjson.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static String toJson(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    /**
     * Takes a Type so that generic targets, such as a parameterized List, can be parsed.
     */
    public static <T> T fromJson(String json, Type type) {
        return JSON.parseObject(json, type);
    }

    public static <T> List<T> fromJsonList(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }

    public static <T> List<T> parseList(String json, Class<T> type) {
        return fromJsonList(json, type);
    }

    public static JsonObject parseObject(String json) {
        // fastjson's untyped result is rewrapped as the app's JsonObject type; a null result stays
        // null instead of being wrapped.
        JSONObject object = JSON.parseObject(json);
        return object == null ? null : new JsonObject(object);
    }

    public static JsonObject parseJsonObject(String json) {
        return parseObject(json);
    }

    public static JsonObject toJsonObject(String json) {
        return parseObject(json);
    }

    public static JsonArray parseArray(String json) {
        JSONArray array = JSON.parseArray(json);
        return array == null ? null : new JsonArray(array);
    }

    public static JsonArray parseJsonArray(String json) {
        return parseArray(json);
    }
}
