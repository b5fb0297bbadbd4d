/*
 * Shows an activity whose window is shrunk to a single 1 by 1 pixel at the top-left corner, and
 * logs when it is created, reused through onNewIntent and destroyed. onCreate registers it with
 * AppManager before loading the layout, and then resizes the window in initData.
 */
package com.gardevik.glm.mobileattendance.activity.single_pixel;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.gardevik.glm.mobileattendance.R;

import com.gardevik.glm.mobile.app_part.base_mvp.IBaseView;

import base.BaseActivity;
import logging.Logger;
import app.AppManager;

public class SinglePixelActivity extends BaseActivity implements IBaseView
{


    @Override
    public void initLayout()
    {
        setContentView(R.layout.activity_single_pixel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        initLayout();
        initData();
        Logger.debug("SinglePixelActivity心跳", "onDestroy--->1像素保活开启");

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("SinglePixelActivity心跳", "onNewIntent--->1像素保活");
    }

    private void initData() {
        // 获取Window对象
        Window window = getWindow();

        // 窗口对齐屏幕左上角
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        // Edits the window's current attributes and writes them back with setAttributes; changing
        // this object alone does not resize the window.
        WindowManager.LayoutParams attributes = window.getAttributes();

        // 宽高设计为1个像素
        attributes.x = 0;
        attributes.y = 0;
        attributes.height = 1;
        attributes.width = 1;

        // 将属性设置给窗体
        window.setAttributes(attributes);
    }

    @Override
    protected void onDestroy() {
        Logger.debug("SinglePixelActivity心跳", "onDestroy--->1像素保活被终止");
        super.onDestroy();
    }


}
