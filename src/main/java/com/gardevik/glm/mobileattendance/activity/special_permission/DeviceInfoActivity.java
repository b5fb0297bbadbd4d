/*
 * Shows one screen with a text block that describes the current device, built by DeviceInfoUtils
 * from this activity's context. actionActivity starts it with no extras and expects no result.
 * onCreate inflates the layout through the overridden setContentView, sets the toolbar title,
 * sends the back area's clicks to onClick and fills the text once.
 */
package com.gardevik.glm.mobileattendance.activity.special_permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.base_mvp.MVPBaseActivity;
import com.gardevik.glm.mobile.mobile_http_api.deviceinfo.DeviceInfoUtils;

public class DeviceInfoActivity extends MVPBaseActivity implements View.OnClickListener {

    private TextView titleTv;
    private LinearLayout backLayout;

    private TextView deviceInfoTv;

    public static void actionActivity(Activity activity) {
        Intent intent = new Intent(activity, DeviceInfoActivity.class);

        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar back area has this listener, so clicks with any other id do nothing.
        if (v.getId() == R.id.common_toolbar_back_layout) {
            finish();
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_device_info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView();
        titleTv = findViewById(R.id.title_tv_common_toolbar);

        titleTv.setText("设备信息");

        backLayout = findViewById(R.id.common_toolbar_back_layout);
        backLayout.setOnClickListener(this);

        deviceInfoTv = findViewById(R.id.deviceInfoTv);
        // The device string is built once, at creation; it is not updated while the screen stays
        // open.
        deviceInfoTv.setText("设备信息: " + DeviceInfoUtils.getInstance().buildDeviceInfoString(this));
    }

}
