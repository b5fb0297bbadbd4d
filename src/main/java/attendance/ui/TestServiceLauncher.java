package attendance.ui;

import android.content.Context;
import android.content.Intent;

import com.gardevik.glm.mobile.no_feeling_attendance.service.GlmCoreIntentService;

import logging.Logger;

/**
 * TestService 启动管理器
 * <p>
 * 通过 GlmCoreIntentService 启动核心服务。
 * <p>
 * 使用方式：TestServiceLauncher.startTestService(this);
 */
public class TestServiceLauncher {

    /**
     * 启动 GlmCoreIntentService（核心服务）。
     *
     * @param context 上下文（Activity 或 Application）
     */
    public static void startTestService(Context context) {
        Logger.info("TestService", "接收测试开启核心服务");
        Intent mintent = new Intent(context, GlmCoreIntentService.class);
        mintent.putExtra("EXTRA_MESSAGE", "接收测试开启核心服务");
        // On Android 8.0 and later, startService throws IllegalStateException when the app is in
        // the background.
        context.startService(mintent);
    }

}
