/*
 * Copies the string data of a copyAndPaste message to the system clipboard, posting the work to
 * the UI thread of the Activity passed as context.
 */
package com.gardevik.glm.mobile.app_part.js.option;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.gardevik.glm.mobile.app_part.js.BaseJSTask;

/**
 * "copyAndPaste": puts the page's text on the clipboard.
 */
public class CopyAndPaste extends BaseJSTask<String> {
    public static final String KEY = "copyAndPaste";

    @Override
    public void action(Object context) {
        // context must be an Activity, or the cast throws ClassCastException.
        Activity activity = (Activity) context;
        // Read before posting, so a reload of this shared task's data before the post runs cannot
        // change the copied text.
        final String text = getJsData().getData();
        activity.runOnUiThread(() -> {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("glm", text));
        });
    }

    @Override
    public void actionNew(Activity activity, boolean isFirst) {
        action(activity);
    }
}
