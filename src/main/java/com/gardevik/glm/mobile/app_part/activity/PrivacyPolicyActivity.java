/*
 * Shows the privacy policy web page and, while the stored agreement flag is false, an agree
 * button. Views are bound in setContentView, then onStart loads the page and sets the button's
 * visibility; tapping it returns RESULT_OK to the caller and closes the screen.
 */
package com.gardevik.glm.mobile.app_part.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gardevik.glm.mobile.app_part.BaseActivity;
import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;

/**
 * 隐私政策 页面
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @BindView(R.id.web_view)
    WebView mWebView;
    @BindView(R.id.tv_agreed)
    TextView mTvAgreed;

    @Override
    protected void onStart() {
        // Runs on every onStart, so the page reloads each time the screen becomes visible again.
        super.onStart();
        // 加载网页
        mWebView.loadUrl("https://portal.example/mobile/page/home/privacyProtocol.html");
        // 是否同意 隐私政策
        if (!SpUtils.getBoolean("agreePrivacyPolicy")) {
            // The button is only made visible here; when the flag is true its visibility is left
            // as the layout sets it.
            mTvAgreed.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_privacy_policy);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
    }


    @OnClick({R.id.tv_agreed})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Agreement is reported only through the activity result; the stored flag is not
            // changed here.
            case R.id.tv_agreed:
                // 点击 “同意”
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
