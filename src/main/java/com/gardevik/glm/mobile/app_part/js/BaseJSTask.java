package com.gardevik.glm.mobile.app_part.js;

import com.alibaba.fastjson.JSON;

/**
 * Keeps the parsed message. The default loadData takes "data" as text (a string as it is, an
 * object or array as its JSON); tasks with a typed payload override it.
 */
public abstract class BaseJSTask<T> implements JSTask {
    private JSData<T> jsData;

    public JSData<T> getJsData() {
        return jsData;
    }

    public void setJsData(JSData<T> jsData) {
        this.jsData = jsData;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void loadData(String json) {
        Object data = JSON.parseObject(json).get("data");
        JSData<String> parsed = new JSData<>();
        if (data != null) {
            parsed.setData(data instanceof String ? (String) data : JSON.toJSONString(data));
        }
        jsData = (JSData<T>) parsed;
    }
}
