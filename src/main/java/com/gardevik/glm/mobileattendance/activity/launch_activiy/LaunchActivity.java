/*
 * Entry screen that can first show a login-expired notice, then makes sure an environment is
 * stored and opens the web view at the start URL. The notice appears when the intent marks the
 * launch as coming from the token interceptor or when a stored flag asks for it; confirming it
 * clears the flag and continues.
 */
package com.gardevik.glm.mobileattendance.activity.launch_activiy;

import android.os.Bundle;
import android.text.TextUtils;

import com.gardevik.glm.mobile.app_part.NoAnimationBaseActivity;
import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.utils.DialogUtil;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.web.WebViewActivity;

import config.WebUrls;
import logging.Logger;

public class LaunchActivity extends NoAnimationBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("LaunchActivity", "当前页面onCreate  LaunchActivity");
        // The web view opens only after the dialog is confirmed, so the stored flag is reset only
        // once the user has seen the message, and later launches skip it. The intent extra does
        // not persist.
        if (getIntent().getBooleanExtra("isFromTokenInterceptor", false) || SpUtils.getBoolean("need_show_token_invalidation_msg")) {
            DialogUtil.showIKnownDialog(this,
                    "重要提示",
                    "身份信息失效，请重新登录!",
                    "我已明白",
                    new DialogUtil.IknownDialogClickListener() {
                        @Override
                        public void onSure() {
                            SpUtils.putBoolean("need_show_token_invalidation_msg", false);
                            DialogUtil.hideIKnownDialog();
                            openWebView();
                        }
                    });
        } else {
            openWebView();
        }
    }

    private void openWebView() {
        // Defaults are written only when no envCode is stored, so an environment chosen earlier is
        // kept. For example, a test build with nothing stored gets the test code, name and host,
        // while a stored code leaves all three untouched.
        String currentEnvCode = SpUtils.getString("envCode");
        if (WebUrls.isTestEnvironment()) {
            if (TextUtils.isEmpty(currentEnvCode)) {
                // default environment when none is stored
                SpUtils.putString("envCode", "glm-test-pre-register");
                SpUtils.putString("envName", "公有云特殊环境");
                SpUtils.putString("envHost", "https://test.service.example");
            }
        } else {
            if (TextUtils.isEmpty(currentEnvCode)) {
                SpUtils.putString("envCode", "glm-prod-pre-register");
                SpUtils.putString("envName", "公有云正式环境");
                SpUtils.putString("envHost", "https://service.example");
            }
        }
        // Called only after the defaults step, so an environment is stored before the web view
        // starts.
        WebViewActivity.startWebView(this, WebUrls.getStartUrl(), true, false, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info("LaunchActivity", "onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_launch);
    }
}
