package com.gardevik.glm.mobile.app_part.js;

import android.app.Activity;

/**
 * One jumpPage option the page can send; JSTaskFactory finds it by the option key.
 */
public interface JSTask {
    void action(Object context);

    void actionNew(Activity activity, boolean isFirst);

    void loadData(String json);
}
