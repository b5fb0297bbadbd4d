package json;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** A parsed JSON object: fastjson's JSONObject under the app's name. */
public class JsonObject extends JSONObject {
    public JsonObject(Map<String, Object> map) {
        super(map);
    }
}
