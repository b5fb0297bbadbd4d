/*
 * Shows the system permission management screen. Its rows close the screen, open the app's system
 * settings page through PermissionPageManager, or show a confirm dialog before jumping to the
 * auto-start settings page through StartUpUtil. onClick dispatches on view id for those three
 * rows, and onCreate registers each of them with this activity as listener. A separate debug
 * button uses a MultiClickListener built with 5, whose onMultiClick opens
 * SpecialPermissionActivity. The layout comes from the no-argument setContentView override, which
 * onCreate calls before any findViewById.
 */
package com.gardevik.glm.mobileattendance.activity.permission_state;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.base_mvp.MVPBaseActivity;
import com.gardevik.glm.mobile.app_part.utils.AutoStartPermissionDialogUtil;
import com.gardevik.glm.mobile.app_part.utils.PermissionPageManager;
import com.gardevik.glm.mobile.app_part.utils.StartUpUtil;
import com.gardevik.glm.mobileattendance.activity.special_permission.SpecialPermissionActivity;

import listener.MultiClickListener;

public class PermissionStateActivity extends MVPBaseActivity implements View.OnClickListener {
    private TextView titleView;
    private LinearLayout backLayout;
    private RelativeLayout appPermissionDetailLayout;
    private RelativeLayout autoStartPermissionLayout;

    private Button debugButton;

    /**
     * Plain start with no extras, since this screen reads nothing from its intent.
     */
    public static void actionActivity(Activity activity) {
        Intent intent = new Intent(activity, PermissionStateActivity.class);
        activity.startActivity(intent);
    }

    private void openAppSettings(){
        PermissionPageManager.GoToSetting(this);
    }

    @Override
    public void onClick(View v) {
        // Only the three rows registered in onCreate reach this method, and any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.back_linLay:
                finish();
                break;
            case R.id.get_app_permission_detail_rl:
                openAppSettings();
                break;
            case R.id.get_auto_start_permission_rl:
                // Both dialog buttons hide the dialog first. Only the confirm button then leaves
                // for the auto-start settings page, so cancelling keeps the user on this screen.
                AutoStartPermissionDialogUtil.showAutoStartISureQuitDialog(
                        false, true, this,
                        "取消", "跳转授权",
                        new AutoStartPermissionDialogUtil.IAutoStartSureQuitDialogClickListener() {
                            @Override
                            public void onQuit() {
                                AutoStartPermissionDialogUtil.hideAutoStartISureQuitDialog();
                            }

                            @Override
                            public void onSure() {
                                AutoStartPermissionDialogUtil.hideAutoStartISureQuitDialog();
                                StartUpUtil.startToAutoStartSetting(PermissionStateActivity.this);
                            }
                        });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which would otherwise return null and make
        // the setOnClickListener calls throw.
        setContentView();

        titleView = (TextView) findViewById(R.id.id_emailTv);
        titleView.setText("系统权限管理");
        backLayout = (LinearLayout) findViewById(R.id.back_linLay);
        backLayout.setOnClickListener(this);
        appPermissionDetailLayout = (RelativeLayout) findViewById(R.id.get_app_permission_detail_rl);
        appPermissionDetailLayout.setOnClickListener(this);
        autoStartPermissionLayout = (RelativeLayout) findViewById(R.id.get_auto_start_permission_rl);
        autoStartPermissionLayout.setOnClickListener(this);

        debugButton = (Button) findViewById(R.id.debug_button);
        // Only onMultiClick does anything here; the per-tap onClickCount callback is left empty,
        // so the taps before it give no feedback.
        debugButton.setOnClickListener(new MultiClickListener(5) {
            @Override
            public void onClickCount(View v, int btnClickCount) {

            }

            @Override
            public void onMultiClick(View v) {
                SpecialPermissionActivity.actionActivity(PermissionStateActivity.this, false);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_permission_state);
    }
}
