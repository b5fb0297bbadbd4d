/*
 * Runs a full-screen QR code scanner and hands the decoded text back to the activity that launched
 * it. onCreate reads the debug flag, configures the scanner view and the torch toggle, then starts
 * the inherited permission flow. realDoGetCurrentPermission asks for CAMERA and goes back to
 * doGetCurrentPermission with a toast after a denial. The scanner view delivers each decode to
 * onScanCompleted, which either toasts the text in debug mode or returns it through
 * finishWithResult. onPause and onResume forward to the scanner view before calling super.
 */
package com.gardevik.glm.mobileattendance.activity.qr_activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.base_mvp.PermissionBaseActivity;
import com.mylhyl.zxing.scanner.ScannerView;
import com.permissionx.guolindev.base_model.BasePermissionModel;

import barcode.CodeFormat;
import barcode.ScanResult;
import callback.ResponseCallback;
import logging.Logger;
import parse.ParsedContent;
import scan.ScanCompletionListener;

import java.util.ArrayList;
import java.util.List;

public class QRActivity extends PermissionBaseActivity implements ScanCompletionListener {
    private ScannerView scannerView;
    private LinearLayout backLayout;
    private TextView titleView;
    private RelativeLayout lightLayout;

    /**
     * Set from the IS_DEBUG extra in onCreate; when true, scans are shown as toasts and the screen
     * stays open.
     */
    public boolean isDebug = false;

    /**
     * Reused across requests and cleared before each one, so it holds only CAMERA.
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
                        // failMessage is ignored in favour of a fixed message naming the camera
                        // permission.
                        String msg = "您拒绝了\n" + "<" + "获取相机权限" + ">" + "\n" ;
                        responseCallback.onError(msg);
                    }
                });
    }

    private void onCameraPermissionGranted() {
    }

    /**
     * Records the torch state the click handler last set, since the handler decides which way to
     * switch from this field alone.
     */
    private boolean lightOn = false;

    /**
     * The caller gets the scan in onActivityResult under request code 6000.
     */
    public static void startQrActivity(Activity context, boolean isDebug) {
        Intent intent = new Intent(context, QRActivity.class);
        // onCreate reads this back with false as the default, so launches that skip this helper
        // run in normal mode.
        intent.putExtra("IS_DEBUG", isDebug);
        context.startActivityForResult(intent, 6000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isDebug = getIntent().getBooleanExtra("IS_DEBUG", false);

        setContentView(R.layout.activity_qr);

        titleView = (TextView) findViewById(R.id.id_emailTv);
        titleView.setText("二维码扫描");
        backLayout = (LinearLayout) findViewById(R.id.back_linLay);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRActivity.this.finish();
            }
        });
        scannerView = (ScannerView) findViewById(R.id.scanner_view);
        scannerView.setOnScannerCompletionListener(this);
        // mutate gives the wrapped drawable its own state, so the tint applied next stays on this
        // scan line instead of reaching other users of the same drawable resource.
        Drawable beeDrawable = ContextCompat.getDrawable(this,R.drawable.wx_scan_line);
        Drawable tintDrawable = DrawableCompat.wrap(beeDrawable).mutate();
        DrawableCompat.setTint(tintDrawable, getResources().getColor(R.color.select_txt_536cfb));
        com.mylhyl.zxing.scanner.ScannerConfig.Builder builder = new com.mylhyl.zxing.scanner.ScannerConfig.Builder();
        // Scans the full screen, decodes only QR_CODE, draws tip text at size 33 in white, and
        // uses the tinted drawable as the moving scan line.
        builder.setLineStyle(com.mylhyl.zxing.scanner.ScannerConfig.LineStyle.DRAWABLE_LINE, tintDrawable).setScanFullScreen(true).setScanMode(CodeFormat.QR_CODE).setTipTextSize(33).setTipTextColor(getResources().getColor(cn.jiguang.demo.R.color.white));
        scannerView.setScannerOptions(builder.build());
        // The light starts off and lightOn starts false. The click handler keeps them in step by
        // passing its new value to toggleLight each time.
        scannerView.toggleLight(false);
        lightOn = false;

        lightLayout  = (RelativeLayout)findViewById(R.id.light_rl);
        lightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lightOn) {
                    //执行关闭闪光灯的操作
                    scannerView.toggleLight(false);
                    lightOn = false;
                }else{
                    //执行打开闪光灯的操作
                    scannerView.toggleLight(true);
                    lightOn = true;
                }
            }
        });

        firstDoGetCurrentPermission();
    }

    @Override
    public void onPause() {
        // The scanner view is paused before super.onPause and resumed before super.onResume, which
        // keeps its running state tied to this screen's visibility.
        scannerView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        scannerView.onResume();
        super.onResume();
    }

    private void finishWithResult(String msg) {
        Intent resultIntent = new Intent();
        // QR_SCAN_RESULT is always true here. A screen closed by the back button sets no result,
        // and Android reports that to the caller as RESULT_CANCELED.
        resultIntent.putExtra("QR_SCAN_RESULT", true);
        resultIntent.putExtra("QR_SCAN_MSG", msg);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    //启动手机震动
    private void vibrateOnScan() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Fixed 200 millisecond pulse; the Vibrator is fetched again for each scan.
        vibrator.vibrate(200);
    }

    @Override
    public void realDoGetCurrentPermission() {
        super.realDoGetCurrentPermission();

        //获取相机权限
        requestCameraPermission(this, new ResponseCallback() {
            @Override
            public void onError(String errorContent) {
                showToastError(errorContent);
                // A denial shows the toast and returns to the inherited doGetCurrentPermission
                // rather than closing the screen.
                doGetCurrentPermission();
            }
            @Override
            public void onSuccess() {
                onCameraPermissionGranted();
            }
        });
    }

    @Override
    public void onScanCompleted(ScanResult result, ParsedContent config, Bitmap barcode) {
        // Both branches call restartPreviewAfterDelay(2000L) and vibrate. Only the non-debug branch returns the text and
        // finishes.
        if(isDebug) {
            // result.getText() is the decoded string. In debug mode it is only toasted, so the
            // caller receives nothing until the user leaves the screen.
            Toast.makeText(this, result.getText(), Toast.LENGTH_SHORT).show();
            scannerView.restartPreviewAfterDelay(2000L);
            vibrateOnScan();
        }else {
            scannerView.restartPreviewAfterDelay(2000L);
            vibrateOnScan();
            // The result is set and the activity finished right after the delayed restart is
            // scheduled. The decoded text reaches the caller as QR_SCAN_MSG.
            finishWithResult(result.getText());
        }
    }
}
