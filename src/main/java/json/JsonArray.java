package json;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** A parsed JSON array whose elements are read as JsonObject. */
public class JsonArray extends JSONArray {
    public JsonArray(List<Object> list) {
        super(list);
    }

    public JsonObject getObject(int index) {
        JSONObject object = getJSONObject(index);
        return object == null ? null : new JsonObject(object);
    }

    public JsonObject getJsonObject(int index) {
        return getObject(index);
    }
}
