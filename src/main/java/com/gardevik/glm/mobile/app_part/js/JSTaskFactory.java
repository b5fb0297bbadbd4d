package com.gardevik.glm.mobile.app_part.js;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

/**
 * The jumpPage options the shell hands on, by key. loadJsonData finds the task named by the
 * message's "option", loads the message into it and returns it; null for an unknown option.
 */
public class JSTaskFactory {
    private static final String TAG = "JSTaskFactory";
    private static final Map<String, JSTask> TASKS = new HashMap<>();

    public static void registerTask(String key, JSTask task) {
        TASKS.put(key, task);
    }

    public static JSTask loadJsonData(String json) {
        try {
            String option = JSON.parseObject(json).getString("option");
            JSTask task = option == null ? null : TASKS.get(option);
            if (task == null) {
                Logger.e(TAG, "未注册的option: " + json);
                return null;
            }
            task.loadData(json);
            return task;
        } catch (Exception e) {
            Logger.e(TAG, "解析失败: " + e.getMessage());
            return null;
        }
    }
}
