/*
 * Reads the debug flag in onCreate and starts the inherited permission flow. A granted camera
 * permission opens QRActivity with the same flag, and a denial closes this screen straight away.
 * onActivityResult copies that activity's two extras into a new result for this screen's own
 * caller. The three launch overrides each follow the start with overridePendingTransition(0, 0).
 */
package com.gardevik.glm.mobileattendance.activity.qr_activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.base_mvp.PermissionBaseActivity;
import com.permissionx.guolindev.base_model.BasePermissionModel;

import callback.ResponseCallback;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission gate in front of the scanner. It asks for the camera, launches QRActivity, and
 * relays that result to its own caller with no transition animations.
 */
public class QRActivityFirst extends PermissionBaseActivity {
    private LinearLayout backLayout;
    private TextView titleView;
    private RelativeLayout lightLayout;

    public boolean isDebug = false;

    /**
     * Cleared before each request so it holds only CAMERA.
     */
    private List<String> permissionList = new ArrayList<>();
    private void requestCameraPermission(AppCompatActivity activity, final ResponseCallback responseCallback) {
        permissionList.clear();
        permissionList.add(Manifest.permission.CAMERA);
        basePermissionModel.requestDIYPermission(false, activity, permissionList,
                "相机权限使用说明", "需要相机权限进行二维码扫描",
                "由于您拒绝相机权限，导致软件无法正常使用，需要跳转到系统设置中开启", new BasePermissionModel.PermissionCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.debug("QRActivity", "相机权限获取成功");
                        responseCallback.onSuccess();
                    }

                    @Override
                    public void onFailure(String failMessage) {
                        // failMessage is ignored, and the caller gets a fixed text naming the
                        // camera permission.
                        String msg = "您拒绝了\n" + "<" + "获取相机权限" + ">" + "\n" ;
                        responseCallback.onError(msg);
                    }
                });
    }

    /**
     * Callers get the relayed result under 6000, the same request code this screen itself watches
     * for from QRActivity.
     */
    public static void startQrActivity(Activity context, boolean isDebug){
        Intent intent = new Intent(context, QRActivityFirst.class);
        intent.putExtra("IS_DEBUG", isDebug);
        context.startActivityForResult(intent, 6000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored and leave this screen open. A non-OK result or missing
        // data finishes without setResult, so the caller sees RESULT_CANCELED, and only an OK
        // result with data is copied on. Example: a scan of text T arrives as QR_SCAN_RESULT true
        // and QR_SCAN_MSG T, and the same pair is passed on to the caller.
        if(requestCode == 6000){
            if (resultCode == RESULT_OK) {
                if(data != null) {
                    // false is the default when the extra is absent, so a result intent without it
                    // is passed on as false.
                    boolean result = data.getBooleanExtra("QR_SCAN_RESULT",false);
                    String msg = data.getStringExtra("QR_SCAN_MSG");
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("QR_SCAN_RESULT", result);
                    resultIntent.putExtra("QR_SCAN_MSG", msg);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }else {
                    finish();
                }
            }else {
                finish();
            }
        }
    }

    private void openQrScanner() {
        //打开二维码扫描界面
        QRActivity.startQrActivity(this, isDebug);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passed on unchanged to QRActivity in openQrScanner.
        isDebug = getIntent().getBooleanExtra("IS_DEBUG", false);

        setContentView(R.layout.activity_qr_first);

        titleView = (TextView) findViewById(R.id.id_emailTv);
        titleView.setText("二维码扫描");
        backLayout = (LinearLayout) findViewById(R.id.back_linLay);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRActivityFirst.this.finish();
            }
        });


        lightLayout  = (RelativeLayout)findViewById(R.id.light_rl);

        firstDoGetCurrentPermission();
    }

    @Override
    public void realDoGetCurrentPermission() {
        super.realDoGetCurrentPermission();

        //获取相机权限
        requestCameraPermission(this, new ResponseCallback() {
            @Override
            public void onError(String errorContent) {
                showToastError(errorContent);
                // Unlike QRActivity, a denial closes this screen instead of asking again, so the
                // caller gets RESULT_CANCELED.
                QRActivityFirst.this.finish();
            }
            @Override
            public void onSuccess() {
                // This screen stays underneath QRActivity and finishes only when onActivityResult
                // gets its answer.
                openQrScanner();
            }
        });
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Zero for both the enter and the exit animation ids removes the transition for launches
        // from this screen.
        overridePendingTransition(0,0);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(0,0);
    }

    @Override
    public void startActivitySpecial(Intent intent) {
        // Calls super.startActivity directly, skipping this class's own startActivity override, so
        // the transition is removed only once.
        super.startActivity(intent);
        overridePendingTransition(0,0);
    }
}
