/*
 * Entry screen where the user types an ID-card number, must accept a privacy policy, and then goes
 * on to face-liveness login, a company web login or an environment web page. Each of those three
 * actions first checks the stored agreePrivacyPolicy flag; when it is false, showPrivacyDialog
 * records the request in pendingAction, and the dialog's agree button runs it after saving the
 * flag. onCreate clears the request cache, logs the user out, binds views and listeners and shows
 * the dialog at startup. onResume refreshes the environment label and reloads envCode, which
 * decides whether the company-login link is visible and which URL gotoCompanyLogin opens. Consent
 * lives both in the agreePrivacyPolicy field and in SpUtils, and refreshAgreeState mirrors the
 * field onto the dialog and page icons.
 */
package com.gardevik.glm.mobileattendance.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.activity.PrivacyPolicyActivity;
import com.gardevik.glm.mobile.app_part.activity.update_app.UpdateAppBaseActivity;
import com.gardevik.glm.mobile.mobile_http_api.bean.ChangeEnvResponse;
import com.gardevik.glm.mobile.mobile_http_api.common.UserManager;
import com.gardevik.glm.mobile.mobile_http_api.environment.EnvironmentManager;
import com.gardevik.glm.mobile.mobile_http_api.net.DataModel;
import com.gardevik.glm.mobile.mobile_http_api.net.Result;
import com.gardevik.glm.mobile.mobile_http_api.net.retrofit.HttpCallback;
import com.gardevik.glm.mobile.mobile_http_api.net.retrofit.ServiceManager;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.activity.faceDetected.FaceLivenessDetectActivity;
import com.gardevik.glm.mobileattendance.activity.special_permission.SpecialPermissionActivity;
import com.gardevik.glm.mobileattendance.view.MyClickText;
import com.gardevik.glm.mobileattendance.web.WebViewActivity;

import config.AppConstants;
import config.WebUrls;
import dialog.LoadingDialog;
import lifecycle.ActivityLifecycleRegistry;
import logging.Logger;
import utils.KeyboardUtils;
import listener.MultiClickListener;

public class OAuthCardIdActivity extends UpdateAppBaseActivity implements View.OnClickListener {
    /**
     * Static, so the action waiting for consent is shared by all instances of this screen; the
     * dialog's agree handler reads it to decide what to run.
     */
    static PendingAction pendingAction;
    RelativeLayout headLayout;
    Button debugButton;
    EditText idCardInput;
    TextView companyLoginText;
    TextView envText;
    LinearLayout envLayout;
    private ImageView agreeIcon;
    private LinearLayout privacyReadLayout;
    private LinearLayout nextLayout;
    private LinearLayout privacyAgreeLayout;
    private Dialog mDialog;
    private View view;
    private LinearLayout chooseIconLayout;
    private ImageView chooseIcon;
    private LinearLayout agreeBlueLayout;
    private LinearLayout disagreeLayout;
    private LinearLayout agreeGrayLayout;
    /**
     * In-memory consent state. The dialog checkbox only flips this field, while the page checkbox
     * and the dialog's agree button also store it, so it can differ from the stored flag for a
     * while.
     */
    private boolean agreePrivacyPolicy = false;
    /**
     * Code of the environment whose host matches the current host, filled by loadEnvCode; it stays
     * null until that request succeeds.
     */
    private String envCode;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; it is 0 until the
     * first press.
     */
    private long lastBackPressTime; // 上次按返回键的时间

    private void gotoCompanyLogin() {
        ServiceManager.cleanCache();//清除请求的static cache
        // A code containing "pre-enterprise" gets a login path under the current host. Every other
        // case uses the manager's company login URL, including a null envCode before loadEnvCode
        // succeeds. The screen finishes after either launch.
        if (envCode != null && envCode.contains("pre-enterprise")){
            WebViewActivity.startWebView(this,EnvironmentManager.INSTANCE().getHost()+"/glm/lgb/#/login", true, true, false);
        }else{
            WebViewActivity.startWebView(this, EnvironmentManager.INSTANCE().getCompanyLoginURL(), true, true, false);
        }

        finish();
    }

    private void loadEnvCode() {
        DataModel.getEnvList().subscribe(new HttpCallback<ChangeEnvResponse>() {
            @Override
            public void onSuccess(ChangeEnvResponse changeEnvResponse) {
                // Every entry in the list is checked, so if several share the current host, the
                // last one sets both envCode and the stored value.
                if (changeEnvResponse != null && changeEnvResponse.isSuccess() && changeEnvResponse.getData() != null) {
                    for (int i = 0; i < changeEnvResponse.getData().size(); i++) {
                        if (changeEnvResponse.getData().get(i).getHost().equals(EnvironmentManager.INSTANCE().getHost())) {
                            envCode = changeEnvResponse.getData().get(i).getCode();
                            SpUtils.putString("envCode", envCode);
                            // The company-login link is shown only for codes containing
                            // "pre-register", "pre-enterprise" or "fat"; entries whose host does
                            // not match leave its visibility unchanged.
                            if (envCode.contains("pre-register") || envCode.contains("pre-enterprise") || envCode.contains("fat")) {
                                companyLoginText.setVisibility(View.VISIBLE);
                            } else {
                                companyLoginText.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    private void startFaceLiveness(String idCard) {
        // Called only from verifyIdCard, after the server check has succeeded.
        FaceLivenessDetectActivity.startFaceLogin(this, idCard, 2, false);

    }

    /**
     * Both the dialog widgets and the page icon agreeIcon follow the field; when it is true, the
     * blue agree button replaces the gray one, which only shows a toast. chooseIcon and the agree
     * layouts are set in showPrivacyDialog, and agreeIcon in onCreate, before any call here.
     */
    private void refreshAgreeState() {
        if (agreePrivacyPolicy) {
            chooseIcon.setBackgroundResource(R.drawable.check_circle_selected);
            agreeGrayLayout.setVisibility(View.GONE);
            agreeBlueLayout.setVisibility(View.VISIBLE);
            agreeIcon.setBackgroundResource(R.drawable.check_circle_selected);

        } else {
            chooseIcon.setBackgroundResource(R.drawable.gardevik_circle_unselected);
            agreeGrayLayout.setVisibility(View.VISIBLE);
            agreeBlueLayout.setVisibility(View.GONE);
            agreeIcon.setBackgroundResource(R.drawable.gardevik_circle_unselected);

        }
    }

    /**
     * Returns true only when the focused view is an EditText and the raw screen point of the touch
     * lies on or beyond its edge. For example, an input at x 100 with width 300 counts a touch at
     * x 400 as outside. Any other view, including null, gives false.
     */
    private boolean isOutsideEditText(View view, MotionEvent event) {
        if (view instanceof EditText) {
            int[] point = {0, 0};
            view.getLocationOnScreen(point);
            return event.getRawX() <= point[0] || event.getRawX() >= point[0] + view.getWidth()
                    || event.getRawY() <= point[1] || event.getRawY() >= point[1] + view.getHeight();
        }
        return false;
    }

    private void verifyIdCard() {
        String idCard = idCardInput.getText().toString();
        // Empty input puts the focus back on the field so the user can type straight away.
        if (TextUtils.isEmpty(idCard)) {
            showToastError("请输入身份证号码！");
            idCardInput.requestFocus();
            return;
        }
        // Only a length under 18 is rejected here; an entry of 18 or more characters goes to the
        // server, which decides whether it is valid.
        if (idCard.length() < 18) {
            showToastError("请输入合法的身份证号码！");
            return;
        }
        LoadingDialog.getInstance().show("验证身份中...", this);
        DataModel.checkIdCard(idCard).subscribe(new HttpCallback<Result>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                showToastError(e.getMessage());
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onSuccess(Result result) {
                LoadingDialog.getInstance().dismiss();
                // The liveness step starts only when the server marks the check successful;
                // otherwise the server's message is shown.
                if (result.isSuccess()) {
                    startFaceLiveness(idCard);
                } else {
                    showToastError(result.getMessage());
                }
            }
        });
    }

    /**
     * Opens the launcher and then asks the lifecycle registry to exit with true. It is used both
     * by the dialog's disagree button and by a second back press.
     */
    private void exitToHome() {
        Intent intent2 = new Intent(Intent.ACTION_MAIN);
        intent2.addCategory(Intent.CATEGORY_HOME);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent2);
        ActivityLifecycleRegistry.getInstance().exit(true);
    }

    private void showPrivacyDialog(PendingAction action) {
        // The field is reloaded from storage on every call, which discards any unsaved toggle from
        // an earlier visit to the dialog.
        agreePrivacyPolicy=SpUtils.getBoolean("agreePrivacyPolicy");
        Logger.debug("OAuthCardIdActivity","测试中"+action);
        pendingAction = action;
        // The dialog and its listeners are built only once and then reused; later calls only
        // update pendingAction and the icons.
        if (mDialog == null) {
            mDialog = new Dialog(this, com.gardevik.glm.mobile.mobile_http_api.R.style.mydialog);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            view = LayoutInflater.from(this).inflate(R.layout.gardevik_privacy_dialog, null);
            TextView textView = view.findViewById(R.id.info_click);
            String string = "    欢迎使用" + "示例考勤应用" + "，根据最新法律要求，特向您推送最新的隐私政策。请您务必审慎阅读，内容包括但不仅限于用户注意事项，个人隐私信息收集，您可以行使的权利以及如何联系我们等相关陈述。您可以阅读完整的"
                    + "《软件服务与隐私政策》点击查看，" + "了解我们的承诺。";
            SpannableString ss = new SpannableString(string);
            MyClickText clickString = new MyClickText(this, 1);
            // The clickable span covers indices 101 to 117 of the text above, so editing that text
            // changes which characters act as the link.
            ss.setSpan(clickString, 101, 117,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(ss);
            textView.setMovementMethod(LinkMovementMethod
                    .getInstance());
            chooseIcon = view.findViewById(R.id.chooseIcon);
            agreeBlueLayout = view.findViewById(R.id.agree_ll_blue);
            agreeGrayLayout = view.findViewById(R.id.agree_ll_gray);
            disagreeLayout = view.findViewById(R.id.disagree_ll);
            chooseIconLayout = view.findViewById(R.id.chooseIcon_ll);
            chooseIconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreePrivacyPolicy = !agreePrivacyPolicy;
                    refreshAgreeState();
                }
            });

            agreeBlueLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Agreeing stores the current field value and then runs the action saved in
                    // pendingAction; NORMAL matches no branch, so the startup dialog just closes.
                    SpUtils.putBoolean("agreePrivacyPolicy", agreePrivacyPolicy);
                    mDialog.dismiss();
                    if (pendingAction == PendingAction.COMPANYLOGIN)
                        gotoCompanyLogin();
                    else if (pendingAction == PendingAction.NEXTSETP)
                        verifyIdCard();
                    else if (pendingAction == PendingAction.ENV) {
                        openWebView();
                    }
                }
            });
            agreeGrayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToastError("请先接受隐私政策");
                }
            });
            disagreeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitToHome();
                }
            });

            mDialog.setContentView(view);
        }
        refreshAgreeState();

        // When consent is already stored, the dialog is not shown at all, although pendingAction
        // has still been updated.
        if (agreePrivacyPolicy) return;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window widow = mDialog.getWindow();
        layoutParams.copyFrom(widow.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The full-screen size is applied after show. Because the dialog cannot be cancelled, only
        // the agree or disagree buttons close it.
        mDialog.show();
        widow.setAttributes(layoutParams);
        mDialog.setCancelable(false);

    }

    private void initClickListener() {
        companyLoginText.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        envLayout.setOnClickListener(this);
        headLayout.setOnClickListener(this);
    }

    private void initUIView() {
        idCardInput = findViewById(R.id.et_login_account);
        headLayout = findViewById(R.id.head_ll);
        debugButton = findViewById(R.id.debug_button);
        envText = findViewById(R.id.text_env);
        envLayout = findViewById(R.id.line_env);
        companyLoginText = findViewById(R.id.tv_company_login);
        nextLayout = findViewById(R.id.layout_next);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_oauth_card_id);
    }

    private void initView() {
        // Fills in the ID number last stored in SpUtils.
        idCardInput.setText(SpUtils.getString("id_number"));

        idCardInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (actionId) {
                        // The keyboard's Go action uses the same consent check as the next button;
                        // returning false lets the default editor handling run as well.
                        case EditorInfo.IME_ACTION_GO:
                            if (SpUtils.getBoolean("agreePrivacyPolicy")) {
                                verifyIdCard();
                            } else {
                                showPrivacyDialog(PendingAction.NEXTSETP);
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            }
        );

    }
    public void openWebView() {
        WebViewActivity.startWebView(this, WebUrls.envUrl(), true, false, false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the start of a touch is checked, and the event is always passed on so views still
        // receive it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        View v = getCurrentFocus();
        if (isOutsideEditText(v, event)) {
                KeyboardUtils.hideKeyboard(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 sets consent only in memory, while code 3, from the privacy policy screen
        // opened in onCreate, also stores it.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            agreePrivacyPolicy = true;
            refreshAgreeState();
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            agreePrivacyPolicy = true;
            SpUtils.putBoolean("agreePrivacyPolicy", true);
            refreshAgreeState();
        }
        // A RESULT_OK with request code 2 closes this screen.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each tappable item runs its action at once when consent is stored; otherwise it opens
        // the dialog with the matching pending action, which runs after agreement. headLayout is
        // also routed here but matches no branch.
        if (id == R.id.layout_next) {
            if (SpUtils.getBoolean("agreePrivacyPolicy")) {
                verifyIdCard();
            } else {
                showPrivacyDialog(PendingAction.NEXTSETP);
            }
        } else if (id == R.id.tv_company_login) {
            if (SpUtils.getBoolean("agreePrivacyPolicy")) {
                gotoCompanyLogin();
            } else {
                showPrivacyDialog(PendingAction.COMPANYLOGIN);
            }
        } else if (id == R.id.line_env) {
            if (SpUtils.getBoolean("agreePrivacyPolicy")) {
                openWebView();
            } else {
                showPrivacyDialog(PendingAction.ENV);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 清除request cache
        ServiceManager.cleanCache();
        initUIView();
        initClickListener();
        initView();
        // Opening this screen logs out the current user.
        UserManager.getInstance().logout();
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Two presses within 2000 ms exit. A first press at 10000 ms stores that time and
                // shows a hint; a second press at 11500 ms gives a gap of 1500, under the limit,
                // so exitToHome runs.
                if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                    // 两秒内按返回键，退出应用
                    exitToHome();
                } else {
                    // 第一次按返回键，提示用户再按一次退出
                    lastBackPressTime = System.currentTimeMillis();
                    showToastSuccess("再按一次退出");
                }
            }
        });
        privacyAgreeLayout = findViewById(R.id.privacy_agree_ll);
        privacyAgreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the dialog checkbox, this page checkbox stores each toggle immediately.
                agreePrivacyPolicy = !agreePrivacyPolicy;
                refreshAgreeState();
                SpUtils.putBoolean("agreePrivacyPolicy", agreePrivacyPolicy);
            }
        });
        agreeIcon = findViewById(R.id.agreePrivacyIcon);
        // Shown at startup with NORMAL, so agreeing only closes it; agreeIcon must be bound first
        // because the dialog setup calls refreshAgreeState.
        showPrivacyDialog(PendingAction.NORMAL);
        privacyReadLayout = findViewById(R.id.privacy_read_ll);
        privacyReadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OAuthCardIdActivity.this, PrivacyPolicyActivity.class);
                startActivityForResult(intent, 3);
            }
        });

        // Passes 5 to MultiClickListener; onMultiClick opens the special-permission screen, and
        // counts of single clicks are ignored.
        debugButton.setOnClickListener(new MultiClickListener(5) {
            @Override
            public void onClickCount(View view, int count) {
            }

            @Override
            public void onMultiClick(View view) {
                SpecialPermissionActivity.actionActivity(OAuthCardIdActivity.this, true);
            }
        });
    }

      /**
       * Action to run once the privacy dialog's agree button is pressed; NORMAL runs nothing.
       */
      enum PendingAction {
        NEXTSETP,//实名下一步
        COMPANYLOGIN,//跳转企业登录
        NORMAL,//正常初始化弹窗
        ENV
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is destroyed so it does not outlive the
        // activity's window.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so that the label, envCode and link visibility follow the
        // environment currently set in EnvironmentManager.
        envText.setText("【" + EnvironmentManager.INSTANCE().getEnvironment().getAPI_HOST_NAME() + "】");
        loadEnvCode();
        doGrayUpgradeSmart(AppConstants.GRAY_UPGRADE_KEY);
    }

}
