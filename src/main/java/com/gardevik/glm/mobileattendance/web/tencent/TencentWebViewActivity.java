/*
 * Hosts the e-signature web page. start() opens it for a result with request code 5000, and
 * onCreate reads the URL and business identifiers from the intent, loads the page through the base
 * class and starts status polling. The layout's back button, system back once the WebView has no
 * history left, and a successful poll all end the screen through finishWithResult. The business
 * fields are set before startSignPolling because each poll reads them.
 */
package com.gardevik.glm.mobileattendance.web.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.gardevik.glm.mobile.app_part.R;

public class TencentWebViewActivity extends TencentWebViewBaseActivity {

    private String openUrl;
    /**
     * Set in onDestroy and read by the polling listener, so a late success does not try to finish
     * a destroyed screen; it is a separate field from the base class's private flag of the same
     * name.
     */
    boolean destroyed = false;

    /**
     * 打开电子签名页面，结果通过 onActivityResult 返回
     *
     * @param activity
     * @param openUrl
     */
    public static void start(Activity activity, String openUrl, String businessId, String businessCode) {
        Intent in = new Intent(activity, TencentWebViewActivity.class);
        in.putExtra("OPENURL", openUrl);
        in.putExtra("BUSINISS_ID_PARAM", businessId);//业务ID
        in.putExtra("BUSINISS_CODE_PARAM", businessCode);//业务code
        activity.startActivityForResult(in, 5000);
    }

    private TextView titleText;
    private LinearLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        businessId = getIntent().getStringExtra("BUSINISS_ID_PARAM");//业务ID
        businessCode = getIntent().getStringExtra("BUSINISS_CODE_PARAM");//业务code
        openUrl = getIntent().getStringExtra("OPENURL");
        setContentView(R.layout.tencent_webview_activity);
        titleText = findViewById(R.id.title_view);
        titleText.setText("电子签名");
        backLayout = findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });
        webView = findViewById(R.id.main_webview);
        loadUrl(openUrl);
        // This callback is added after the one registered in super.onCreate, and the dispatcher
        // calls the most recently added enabled callback. Back here therefore finishes directly
        // instead of showing the base class's quit confirmation.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (TencentWebViewActivity.this.webView.canGoBack()) {
                    TencentWebViewActivity.this.webView.goBack();
                } else {
                    TencentWebViewActivity.this.finishWithResult();
                }
            }
        });
        startSignPolling(new VerifyFinishedListener() {
            @Override
            public void onVerifyFinished(String msg) {
                if (!destroyed) {
                    // The listener is reached from the polling path rather than from a UI event,
                    // so finishing is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishWithResult();
                        }
                    });
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }
}
