// Stand-in for Umeng's MobclickAgent (closed SDK): events go to the log instead of Umeng.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.d("MobclickAgent", eventId + " " + params);
    }
}
