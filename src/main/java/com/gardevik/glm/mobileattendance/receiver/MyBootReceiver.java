/*
 * Starts GlmCoreIntentService for every broadcast it receives and passes a log message in the
 * EXTRA_MESSAGE extra. The message differs only by whether the action is MY_ALARM_CLOCK. Any other
 * action, including a null one, gets the generic text.
 */
package com.gardevik.glm.mobileattendance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardevik.glm.mobile.no_feeling_attendance.service.GlmCoreIntentService;

import logging.Logger;

public class MyBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("MyBootReceiver", "收到广播");
        //启动其他的业务逻辑
        String action = intent.getAction();
        String message;
        // Calling equals on the constant keeps a null action from throwing.
        if ("MY_ALARM_CLOCK".equals(action)) {
            message = "接收到闹钟广播";

        } else{
            message = "接收MyBootReceiver广播";
        }
        Logger.info("MyBootReceiver",message);

        Intent intent1 = new Intent(context, GlmCoreIntentService.class);
        intent1.putExtra("EXTRA_MESSAGE",message);
        context.startService(intent1);
    }
}
