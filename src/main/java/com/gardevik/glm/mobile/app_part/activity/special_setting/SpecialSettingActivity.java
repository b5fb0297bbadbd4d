/*
 * Shows and edits the Bluetooth scan settings: scan interval, scan duration and work period, each
 * read from SpUtils preferences and shown as text by refreshLabels. Button clicks in onClick hand
 * the edits to a BleScanner presenter, which reports back through the BleScanCallback methods. The
 * success callbacks show a tip and call refreshLabels again, so the labels follow the stored
 * values. The WORK_CONFIG_USE_LOCAL flag decides whether the three edit buttons are shown (local)
 * or hidden (cloud), and the NO_NEED_MP3 flag is toggled here and shown by refreshMp3Status. The
 * presenter is created in onCreate and released in onDestroy.
 */
package com.gardevik.glm.mobile.app_part.activity.special_setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardevik.glm.mobileattendance.R;
import com.gardevik.glm.mobileattendance.activity.bluetooth_scan.BlueToothScanActivity;

import ble.BleDevice;
import core.CoreServiceStarter;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobile.mobile_http_api.utils.TimeUtil;
import config.LocationConfig;
import x5.BleScanCallback;
import x5.BleScanner;
import y5.BaseSettingActivity;

/**
 * 设置蓝牙工作频率、工作时段、蓝牙扫描持续时间
 */
public class SpecialSettingActivity extends BaseSettingActivity implements BleScanCallback, View.OnClickListener
{

    private TextView titleText;
    private LinearLayout backLayout;
    private Button workPeriodButton;
    private Button workFrequencyButton;
    private Button scanDurationButton;

    private Button localConfigButton;
    private Button cloudConfigButton;

    // 前往蓝牙扫描页面
    private Button bluetoothScanButton;

    // 关闭、播放MP3
    private Button mp3ToggleButton;

    private TextView frequencyText;
    private TextView scanDurationText;
    private TextView workPeriodText;
    private TextView configModeText;
    private TextView mp3StatusText;
    /**
     * Created in onCreate and set to null in onDestroy after its service is unbound; onClick uses
     * it for every edit action and for back.
     */
    private BleScanner presenter;


    /**
     * @description: 刷新本地配置显示（mp3）
     * @param: []
     * @return: void
     */

    private void refreshMp3Status()
    {
        // NO_NEED_MP3 true means MP3 is off, so the button offers the opposite action: it reads
        // 播放Mp3 while off and 关闭Mp3 while on.
        if (SpUtils.getBoolean("NO_NEED_MP3"))
        {
            mp3StatusText.setText("当前状态：关闭Mp3");
            mp3ToggleButton.setText("播放Mp3");
        }
        else
        {
            mp3StatusText.setText("当前状态：播放Mp3阻止休眠");
            mp3ToggleButton.setText("关闭Mp3");
        }
    }


    @Override
    public void showError(String errorMessage)
    {
        // Every message from the presenter, whatever its severity, ends in the same showInfo
        // display; the four methods below do the same.
        showInfo(errorMessage);
    }

    @Override
    public void showWarning(String errorMessage)
    {
        showInfo(errorMessage);
    }

    @Override
    public void showNotice(String errorMessage)
    {
        showInfo(errorMessage);
    }

    @Override
    public void showMessage(String errorMessage)
    {
        showInfo(errorMessage);
    }

    @Override
    public void showFailure(String errorMessage)
    {
        showInfo(errorMessage);
    }

    /**
     * The scan-lifecycle callbacks from here down to onDisconnected have empty bodies; this screen
     * only reacts to setting results, the mock-notify failure and binding.
     */
    @Override
    public void onParamsReady(BleDevice bleDevice)
    {

    }

    @Override
    public void onScanStarted()
    {

    }

    @Override
    public void onCancelled()
    {

    }

    @Override
    public void onNotice(String message)
    {

    }

    @Override
    public void onScanStopped()
    {

    }

    @Override
    public void onAlert(String message)
    {

    }


    @Override
    public void onConfigLoaded()
    {

    }

    @Override
    public void onDisconnected()
    {

    }

    @Override
    public void onWorkFrequencySet()
    {
        // Each success callback shows a short tip and rereads preferences through refreshLabels,
        // so the labels show whatever the presenter stored.
        showTip("工作频率设置成功");
        refreshLabels();
    }

    @Override
    public void onScanDurationSet()
    {
        showTip("扫描持续时间设置成功");
        refreshLabels();
    }

    @Override
    public void onMockNotifyFailed(String message)
    {
        showInfo("模拟通知失败：" + message);
    }

    @Override
    public void onWorkPeriodSet()
    {
        showTip("工作时段设置成功");
        refreshLabels();
    }


    @Override
    public void onCloudConfigSynced()
    {
        showTip("同步云端工作配置成功");
        refreshLabels();
    }


    @Override
    public void onBindSuccess()
    {
        showTip("绑定核心服务成功");
    }


    /**
     * @description: 刷新本地参数显示（工作频率，工作时间间隔，工作时段）
     * @param: []
     * @return: void
     */
    void refreshLabels()
    {
        // Posted through runOnUiThread so that the presenter callbacks can call it from any
        // thread, while the TextViews are only touched on the UI thread.
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                // When nothing is stored, the defaults are 600 for the interval and 4 for the
                // duration, both passed through TimeUtil.secondsToTime.
                frequencyText.setText("当前工作频率:" +
                        TimeUtil.secondsToTime(SpUtils.getInt("BLUETOOTH_SCAN_INTERVAL_TIME2", 600)));
                scanDurationText.setText("当前扫描持续时间:" +
                        TimeUtil.secondsToTime(SpUtils.getInt("BLUETOOTH_SCAN_DURATION_TIME2", 4)));
                String workPeriod = SpUtils.getString("com.gardevik.glm.sharePrefer",
                        "WORK_TIME_DURATION2",
                        "8-0-19-0");
                // The work period is stored as start hour, start minute, end hour and end minute
                // joined by dashes; the default 8-0-19-0 splits into four parts and the text reads
                // 8点0分 到 19点0分.
                String[] workArray = workPeriod.split("-");
                if (workArray.length == 4)
                {
                    // Whether to show 到次日 (next day) is decided from the LocationConfig start and end
                    // fields, not from the values parsed above.
                    if (!TimeUtil.isOverOneDay(LocationConfig.workStartHour, LocationConfig.workStartMinute, LocationConfig.workEndHour, LocationConfig.workEndMinute))
                    {
                        workPeriodText.setText("当前工作时段:" + workArray[0] + "点" + workArray[1] + "分 到 " + workArray[2] + "点" + workArray[3] + "分");
                    }
                    else
                    {
                        workPeriodText.setText("当前工作时段:" + workArray[0] + "点" + workArray[1] + "分 到次日 " + workArray[2] + "点" + workArray[3] + "分");
                    }
                }
                else
                {
                    // Any other part count, such as 8-0-19 giving three, shows 异常 instead of
                    // throwing on a missing index.
                    workPeriodText.setText("当前工作时段:" + "异常");
                }
            }
        });
    }


    @Override
    public void initLayout()
    {
        setContentView(R.layout.activity_special_setting);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initLayout();
        titleText = findViewById(R.id.main_title);
        titleText.setText("参数配置");
        // 返回上一个Activity
        backLayout = findViewById(R.id.back);
        backLayout.setOnClickListener(this);
        workPeriodButton = findViewById(R.id.permission_ask);
        workPeriodButton.setOnClickListener(this);
        workFrequencyButton = findViewById(R.id.dev_scan_device_test);
        workFrequencyButton.setOnClickListener(this);
        scanDurationButton = findViewById(R.id.tack_with_existence);
        scanDurationButton.setOnClickListener(this);
        // 本地离线配置
        localConfigButton = findViewById(R.id.btn_config_local);
        localConfigButton.setOnClickListener(this);
        // 云端在线配置
        cloudConfigButton = findViewById(R.id.btn_config_cloud);
        cloudConfigButton.setOnClickListener(this);
        // 蓝牙扫描页面
        bluetoothScanButton = findViewById(R.id.btn_go_bluetooth_scan);
        bluetoothScanButton.setOnClickListener(this);
        // 播放/关闭MP3
        mp3ToggleButton = findViewById(R.id.btn_toggle_mp3);
        mp3ToggleButton.setOnClickListener(this);
        // mp3状态
        mp3StatusText = findViewById(R.id.mp3_state);
        // 参数配置模式：云端配置；本地配置
        configModeText = findViewById(R.id.text_method);
        // 工作频率
        frequencyText = findViewById(R.id.text_frequency);
        // 扫描持续时间
        scanDurationText = findViewById(R.id.text_scan_duration);
        // 工作时段
        workPeriodText = findViewById(R.id.text_work_period);
        // Built only after every view field is set, since the callbacks it drives end in
        // refreshLabels, which writes to those views; refreshLabels then fills the labels once
        // from preferences.
        presenter = new BleScanner(this, this);
        refreshLabels();

        // The stored flag decides the starting mode; onClick repeats the same show or hide of the
        // three edit buttons when the user switches mode.
        if (SpUtils.getBoolean("WORK_CONFIG_USE_LOCAL"))
        {
            configModeText.setText("本地配置为准");
            workPeriodButton.setVisibility(View.VISIBLE);
            workFrequencyButton.setVisibility(View.VISIBLE);
            scanDurationButton.setVisibility(View.VISIBLE);
        }
        else
        {
            configModeText.setText("云端配置为准");
            workPeriodButton.setVisibility(View.GONE);
            workFrequencyButton.setVisibility(View.GONE);
            scanDurationButton.setVisibility(View.GONE);
        }
        refreshMp3Status();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (presenter != null)
        {
            // Unbinds the presenter's service, then detaches this view, then drops the reference;
            // the null check skips all three when no presenter exists.
            presenter.unbindService();
            presenter.detachView();
            presenter = null;
        }
    }


    @Override
    public void onClick(View v)
    {
        // The resource ids do not match the buttons' roles: permission_ask is the work-period
        // button, dev_scan_device_test the frequency button and tack_with_existence the
        // scan-duration button, as bound in onCreate.
        switch (v.getId())
        {
            case R.id.permission_ask:
                presenter.setWorkPeriod();
                break;
            case R.id.dev_scan_device_test:
                presenter.setWorkFrequency();
                break;
            case R.id.tack_with_existence:
                presenter.setScanDuration();
                break;
            case R.id.back:
                // presenter.onBack runs before finish(), while the activity is still alive.
                presenter.onBack();
                finish();
                break;
            case R.id.btn_config_local:
            {
                configModeText.setText("本地配置为准");
                // Switching to local only saves the flag and shows the edit buttons; it makes no
                // presenter call and does not refresh the labels.
                SpUtils.putBoolean("WORK_CONFIG_USE_LOCAL", true);
                workPeriodButton.setVisibility(View.VISIBLE);
                workFrequencyButton.setVisibility(View.VISIBLE);
                scanDurationButton.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.btn_config_cloud:
            {
                SpUtils.putBoolean("WORK_CONFIG_USE_LOCAL", false);
                configModeText.setText("云端配置为准");
                workPeriodButton.setVisibility(View.GONE);
                workFrequencyButton.setVisibility(View.GONE);
                scanDurationButton.setVisibility(View.GONE);
                // Unlike the local switch, the cloud switch also asks the presenter to sync; on
                // success onCloudConfigSynced refreshes the labels.
                presenter.syncCloudConfig();
            }
            break;
            case R.id.btn_go_bluetooth_scan:
            {
                startActivity(new Intent(this, BlueToothScanActivity.class));
            }
            break;
            case R.id.btn_toggle_mp3:
            {
                // Flips the stored flag by reading it and writing the negation, updates the text,
                // then calls CoreServiceStarter.start with this class's name as its string
                // argument.
                SpUtils.putBoolean("NO_NEED_MP3", !SpUtils.getBoolean("NO_NEED_MP3"));
                refreshMp3Status();
                CoreServiceStarter.start(SpecialSettingActivity.this, "SpecialSettingActivity");
            }
            break;
        }
    }

}
