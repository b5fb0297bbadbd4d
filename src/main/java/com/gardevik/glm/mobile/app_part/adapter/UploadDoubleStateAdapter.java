/*
 * Shows upload-check records as RecyclerView rows, one per DoubleRecordCheck in the list given to
 * setData; the count is 0 while that list is null. Each bind puts the time and upload state in the
 * top text view. It then builds one multi-line report for the lower view in a fixed order: labour
 * time, worker and phone data, tag scan, GPS, nearby workers, WiFi, shake, height and cloud
 * computing. Records with code 3 stop after the basic lines and the BLE error text. The helper
 * methods append their sections to the shared StringBuilder and turn JSON parse errors into a
 * failure line instead of letting the exception leave the bind.
 */
package com.gardevik.glm.mobile.app_part.adapter;

import util.DeviceUtil;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.unifyface.mysql.sqlmodel.DoubleRecordCheck;
import com.gardevik.unifyface.mysql.sqlmodel.NearbyWorker;

import java.util.List;

import json.JsonArray;
import json.JsonObject;
import json.JsonUtils;
import logging.Logger;

/**
 * 描述：上传校验状态适配器
 */
public class UploadDoubleStateAdapter extends BaseRecyclerAdapter<UploadDoubleStateAdapter.AttendanceAdapterViewHolder> {
    private static final String TAG = "UploadDoubleStateAdapter";
    private Context mContext;
    private List<DoubleRecordCheck> list;

    public UploadDoubleStateAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getAdapterItemCount() {
        if (list == null) return 0;
        return list.size();
    }

    /**
     * Replaces the list by reference and redraws every row. Null empties the view.
     */
    public void setData(List<DoubleRecordCheck> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public AttendanceAdapterViewHolder getViewHolder(View view) {
        return new AttendanceAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttendanceAdapterViewHolder holder, int position, boolean isItem) {
        // Position is always below the item count, so the list is set here.
        DoubleRecordCheck doubleRecordCheck = list.get(position);

        // Time and upload state share one line, separated by a run of spaces.
        holder.time_tv.setText("时间:" + doubleRecordCheck.getTimeHuman() + "        状态:" + doubleRecordCheck.getUploadState());
        StringBuilder sb = new StringBuilder();
        //加上上次劳动的时间
        sb.append("最近劳务时间:" + DeviceUtil.formatTime(doubleRecordCheck.getGlmTime()) + "\n");
        // Every line in the report ends with a newline, so each new section starts on its own
        // line.
        sb.append("workerId:" + doubleRecordCheck.getWorkerId() + "\n");
        sb.append("手机电量:" + doubleRecordCheck.getMobilePower() + "\n");
        sb.append("photoUrl:" + doubleRecordCheck.getPhotoUrl() + "\n");
        //code为3时,直接显示并返回
        if (doubleRecordCheck.getCode() == 3) {
            // For code 3 only the basic lines and the BLE error text are shown, and the view is
            // set here. The scan, GPS, nearby, WiFi, shake, height and cloud sections are all
            // skipped.
            sb.append(doubleRecordCheck.getErrorInfoBLE() + "\n");
            holder.exception_msg_tv.setText(sb.toString());
            return;
        }
        sb.append("标签扫描:---------------------" + "\n");
        // An empty BLE error marks a successful scan, so tag fields appear only then. Otherwise
        // only the failure reason is shown.
        if (TextUtils.isEmpty(doubleRecordCheck.getErrorInfoBLE())) {//扫描成功
            sb.append("sn:" + doubleRecordCheck.getSn() + "\n");
            sb.append("标签电量:" + doubleRecordCheck.getPower() + "\n");
            sb.append("标签距离:" + doubleRecordCheck.getDistance() + "米" + "\n");
        } else {//扫描失败
            sb.append("扫描失败原因:" + doubleRecordCheck.getErrorInfoBLE() + "\n");
        }
        sb.append("GPS定位:---------------------" + "\n");
        // Same rule for GPS: with no error all location fields are listed. On failure only the
        // reason is shown, and the assist flag is printed on both branches.
        if (TextUtils.isEmpty(doubleRecordCheck.getErrorInfoGPS())) {
            sb.append("经度:" + doubleRecordCheck.getLongitude() + "\n");
            sb.append("纬度:" + doubleRecordCheck.getLatitude() + "\n");
            sb.append("精度:" + doubleRecordCheck.getAccuracy() + "米" + "\n");
            sb.append("海拔:" + doubleRecordCheck.getAltitude() + "米" + "\n");
            sb.append("角速度:" + doubleRecordCheck.getBearing() + "度" + "\n");
            sb.append("速度:" + doubleRecordCheck.getSpeed() + "米/秒" + "\n");
            sb.append("定位类型:" + doubleRecordCheck.getLocationType() + "\n");
            sb.append("是否实时位置:" + doubleRecordCheck.isRealtimeLocation() + "\n");
            sb.append("位置所属时间:" + DeviceUtil.formatTime(doubleRecordCheck.getLocationTime()) + "\n");
            sb.append("定位SDK:" + doubleRecordCheck.getLocationSDK() + "\n");
            sb.append("mock:" + doubleRecordCheck.isMock() + "\n");
            sb.append("辅助定位:" + doubleRecordCheck.isAssist() + "\n");
        } else {
            sb.append("定位失败原因:" + doubleRecordCheck.getErrorInfoGPS() + "\n");
            sb.append("辅助定位:" + doubleRecordCheck.isAssist() + "\n");
        }

        // The header is written whenever the flag is set. If the JSON string is empty, nothing
        // follows the header.
        if (doubleRecordCheck.isNeedNearbyDeviceCheck()) {
            sb.append("\n附近的人:---------------------" + "\n");
            String nearbyWorkersJson = doubleRecordCheck.getNearbyWorkersJson();
            if (!TextUtils.isEmpty(nearbyWorkersJson)) {
                try {
                    // Example: a JSON array with two workers gives "附近工人数量:2", then one line per
                    // worker such as "工人ID:7  |  距离:3.0米".
                    List<NearbyWorker> parseList = JsonUtils.parseList(nearbyWorkersJson, NearbyWorker.class);
                    if (parseList != null && !parseList.isEmpty()) {
                        sb.append("附近工人数量:" + parseList.size() + "\n");
                        for (NearbyWorker worker : parseList) {
                            sb.append("工人ID:" + worker.getWorkerId() + "  |  ");
                            sb.append("距离:" + worker.getDistance() + "米" + "\n");
                        }
                    } else {
                        sb.append("没有附近工人" + "\n");
                    }
                } catch (Exception e) {
                    // A parse failure is logged and shown with the same text as an empty list, so
                    // the row cannot tell the two apart.
                    Logger.log(TAG, "解析JSON失败: " + e.getMessage());
                    sb.append("没有附近工人" + "\n");
                }
            }
        }

        // 展示WiFi扫描列表字段
        appendWifiListInfo(sb, doubleRecordCheck.getWifiList());
        // 展示震动检测信息字段
        appendShakeInfo(sb, doubleRecordCheck.getShakeInfo());
        // 展示高度信息字段
        appendHighInfo(sb, doubleRecordCheck.getHighInfo());

        // 展示云端计算3个字段
        if (!doubleRecordCheck.isAssist()) {
            // The cloud section appears only for records that are not assisted.
            sb.append("\n云端计算信息:---------------------" + "\n");
            sb.append("是否启用云端计算:").append(doubleRecordCheck.isCloudComputingEnable() ? "是" : "否").append("\n");
            
            // The three sources are handled alike: each is rendered when non-null and non-empty,
            // and otherwise shows 无数据.
            if (doubleRecordCheck.isCloudComputingEnable()) {
                // 云端计算原生定位
                if (doubleRecordCheck.getCloudComputingRawData() != null && !doubleRecordCheck.getCloudComputingRawData().isEmpty()) {
                    sb.append("云端计算原生定位: ");
                    // The label and the parsed data share a line. The data either starts its own
                    // lines or writes nothing, and the caller's newline then closes the entry.
                    appendLocationData(sb, doubleRecordCheck.getCloudComputingRawData(), "原生定位");
                    sb.append("\n");
                } else {
                    sb.append("云端计算原生定位: 无数据\n");
                }
                
                // 云端计算缓存
                if (doubleRecordCheck.getCloudComputingCacheData() != null && !doubleRecordCheck.getCloudComputingCacheData().isEmpty()) {
                    sb.append("云端计算缓存: ");
                    appendLocationData(sb, doubleRecordCheck.getCloudComputingCacheData(), "缓存定位");
                    sb.append("\n");
                } else {
                    sb.append("云端计算缓存: 无数据\n");
                }
                
                // 云端计算高德
                if (doubleRecordCheck.getCloudComputingAmapData() != null && !doubleRecordCheck.getCloudComputingAmapData().isEmpty()) {
                    sb.append("云端计算高德定位: ");
                    appendLocationData(sb, doubleRecordCheck.getCloudComputingAmapData(), "高德定位");
                    sb.append("\n");
                } else {
                    sb.append("云端计算高德定位: 无数据\n");
                }
            }
        }

        // The single setText for the non-code-3 path, made after every section has been appended.
        holder.exception_msg_tv.setText(sb.toString());
    }

    @Override
    public AttendanceAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_upload_double_state_item, parent, false);
        return new AttendanceAdapterViewHolder(view);
    }

    public class AttendanceAdapterViewHolder extends RecyclerView.ViewHolder {
        public TextView time_tv;
        public TextView exception_msg_tv;

        public AttendanceAdapterViewHolder(View view) {
            super(view);
            time_tv = view.findViewById(R.id.time_tv);
            exception_msg_tv = view.findViewById(R.id.exception_msg_tv);
        }
    }

    /**
     * 追加WiFi扫描列表信息到字符串构建器
     *
     * @param sb       字符串构建器
     * @param wifiList WiFi扫描列表JSON数据
     */
    private void appendWifiListInfo(StringBuilder sb, String wifiList) {
        // The header starts with a newline. Since the previous section already ended with one, a
        // blank line separates them.
        sb.append("\nWiFi 扫描列表:---------------------");

        // A null or empty string and an empty parsed array both produce the same no-data line.
        if (TextUtils.isEmpty(wifiList)) {
            sb.append("\n无 WiFi 扫描数据");
            return;
        }

        try {
            JsonArray wifiArray = JsonUtils.parseJsonArray(wifiList);
            if (wifiArray == null || wifiArray.isEmpty()) {
                sb.append("\n无 WiFi 扫描数据");
                return;
            }

            // Example: three entries give "共扫描到 3 个 WiFi", followed by entries numbered [1] to
            // [3].
            sb.append("\n共扫描到 ").append(wifiArray.size()).append(" 个 WiFi\n");

            for (int i = 0; i < wifiArray.size(); i++) {
                JsonObject wifiObj = wifiArray.getJsonObject(i);

                String ssid = wifiObj.getString("ssid");
                String bssid = wifiObj.getString("bssid");
                Integer level = wifiObj.getInteger("level");
                Integer frequency = wifiObj.getInteger("frequency");
                Long timestamp = wifiObj.getLong("absoluteTimestamp");
                String capabilities = wifiObj.getString("capabilities");
                Boolean configured = wifiObj.getBoolean("configured");

                // Entry numbers start at 1. Each present field gets its own line, and absent
                // fields are skipped entirely.
                sb.append("  [").append(i + 1).append("] ");
                
                // A timestamp of 0 or below is treated as absent.
                if (timestamp != null && timestamp > 0) {
                    sb.append("时间:").append(DeviceUtil.formatTime(timestamp)).append("\n");
                }
                
                if (!TextUtils.isEmpty(ssid)) {
                    sb.append("SSID:").append(ssid).append("\n");
                }
                if (!TextUtils.isEmpty(bssid)) {
                    sb.append("BSSID:").append(bssid).append("\n");
                }
                if (level != null) {
                    sb.append("信号:").append(level).append("dBm\n");
                }
                if (frequency != null) {
                    sb.append("频率:").append(frequency).append("MHz\n");
                }
                if (!TextUtils.isEmpty(capabilities)) {
                    sb.append("加密:").append(capabilities).append("\n");
                }
                if (configured != null) {
                    sb.append("已配置:").append(configured ? "是" : "否").append("\n");
                }
            }
        } catch (Exception e) {
            // Lines already appended for earlier entries stay in place. The failure line follows
            // them, and the remaining entries are dropped.
            sb.append("\nWiFi 列表解析失败");
        }
    }

    /**
     * 追加震动检测信息到字符串构建器
     *
     * @param sb        字符串构建器
     * @param shakeInfo 震动检测信息JSON数据
     */
    private void appendShakeInfo(StringBuilder sb, String shakeInfo) {
        // Lines in this section start with a newline instead of ending with one, so the section
        // ends without a trailing newline.
        sb.append("\n震动信息:---------------------");

        if (TextUtils.isEmpty(shakeInfo)) {
            sb.append("\n无震动检测数据");
            return;
        }

        try {
            // A null result and an empty input string both lead to the same no-data line.
            JsonObject shakeObj = JsonUtils.parseJsonObject(shakeInfo);
            if (shakeObj == null) {
                sb.append("\n无震动检测数据");
                return;
            }

            Float maxIntensity = shakeObj.getFloat("maxIntensity");
            Float avgIntensity = shakeObj.getFloat("avgIntensity");
            Integer sampleCount = shakeObj.getInteger("sampleCount");
            Long detectionTime = shakeObj.getLong("detectionTime");
            if (maxIntensity != null) {
                // Two decimals, using the default locale. For example, 1.234 becomes "1.23 m/s²".
                sb.append("\n最大震动强度: ").append(String.format("%.2f", maxIntensity)).append(" m/s²");
            }
            if (avgIntensity != null) {
                sb.append("\n平均震动强度: ").append(String.format("%.2f", avgIntensity)).append(" m/s²");
            }
            if (sampleCount != null) {
                sb.append("\n采样次数: ").append(sampleCount);
            }
            // A detection time of 0 or below is treated as unset and not shown.
            if (detectionTime != null && detectionTime > 0) {
                sb.append("\n检测时间: ").append(DeviceUtil.formatTime(detectionTime));
            }
        } catch (Exception e) {
            sb.append("\n震动信息解析失败");
        }
    }

    private void appendHighInfo(StringBuilder sb, String highInfo) {
        // Follows the same layout and fallbacks as the shake section: a header, a no-data line
        // when empty, and a failure line on any exception.
        sb.append("\n高度信息:---------------------");
        if (TextUtils.isEmpty(highInfo)) {
            sb.append("\n无高度检测数据");
            return;
        }
        try {
            JsonObject jsonObject = JsonUtils.parseJsonObject(highInfo);
            if (jsonObject == null) {
                sb.append("\n无高度检测数据");
                return;
            }
            Double pressure = jsonObject.getDouble("pressure");
            Double altitudeFromGPS = jsonObject.getDouble("altitudeFromGPS");
            Long detectionTime = jsonObject.getLong("detectionTime");
            Float magneticFieldX = jsonObject.getFloat("magneticFieldX");
            Float magneticFieldY = jsonObject.getFloat("magneticFieldY");
            Float magneticFieldZ = jsonObject.getFloat("magneticFieldZ");
            Float magneticFieldStrength = jsonObject.getFloat("magneticFieldStrength");
            
            if (pressure != null) {
                // For example, a pressure of 1013.256 prints as "1013.26 hPa".
                sb.append("\n气压值: ").append(String.format("%.2f", pressure)).append(" hPa");
            }
            if (altitudeFromGPS != null) {
                sb.append("\nGPS海拔: ").append(String.format("%.2f", altitudeFromGPS)).append(" 米");
            }
            if (detectionTime != null && detectionTime > 0) {
                sb.append("\n检测时间: ").append(DeviceUtil.formatTime(detectionTime));
            }
            // The magnetic block is entered only when at least one axis value is present. A
            // strength value on its own, with no axis, is not shown.
            if (magneticFieldX != null || magneticFieldY != null || magneticFieldZ != null) {
                if (magneticFieldX != null) {
                    sb.append("\n磁场X轴: ").append(String.format("%.2f", magneticFieldX)).append(" μT");
                }
                if (magneticFieldY != null) {
                    sb.append("\n磁场Y轴: ").append(String.format("%.2f", magneticFieldY)).append(" μT");
                }
                if (magneticFieldZ != null) {
                    sb.append("\n磁场Z轴: ").append(String.format("%.2f", magneticFieldZ)).append(" μT");
                }
                if (magneticFieldStrength != null) {
                    sb.append("\n磁场强度: ").append(String.format("%.2f", magneticFieldStrength)).append(" μT");
                }
            }
        } catch (Exception e) {
            sb.append("\n高度信息解析失败");
        }
    }

    /**
     * 追加云端计算定位数据到字符串构建器
     *
     * @param sb       字符串构建器
     * @param jsonData 定位数据JSON字符串
     * @param prefix   前缀描述
     */
    private void appendLocationData(StringBuilder sb, String jsonData, String prefix) {
        try {
            // 判断是数组还是单个对象
            if (jsonData.startsWith("[")) {
                // 数组格式
                JsonArray jsonArray = JsonUtils.parseJsonArray(jsonData);
                // An empty or null array appends nothing, so the caller's label ends with just its
                // newline.
                if (jsonArray != null && !jsonArray.isEmpty()) {
                    sb.append("包含").append(jsonArray.size()).append("个位置数据\n");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject jsonObj = jsonArray.getJsonObject(i);
                        // Each entry's label is numbered from 1, for example 高德定位[2].
                        appendLocationDetails(sb, jsonObj, prefix + "[" + (i + 1) + "]");
                    }
                }
            } else {
                // 单个对象格式
                JsonObject jsonObj = JsonUtils.parseJsonObject(jsonData);
                // A null object appends nothing here.
                if (jsonObj != null) {
                    appendLocationDetails(sb, jsonObj, prefix);
                }
            }
        } catch (Exception e) {
            // The failure text is appended on the same line as the caller's label, after any
            // partial output.
            sb.append("数据解析失败");
        }
    }

    /**
     * 追加定位详细信息
     *
     * @param sb         字符串构建器
     * @param jsonObject 定位数据JSON对象
     * @param prefix     前缀描述
     */
    private void appendLocationDetails(StringBuilder sb, JsonObject jsonObject, String prefix) {
        // Entry labels are indented two spaces and fields four. Each field is written only when
        // its key is present.
        sb.append("  ").append(prefix).append(":\n");
        
        if (jsonObject.containsKey("latitude")) {
            // Values are read with getString whatever their JSON type, so numbers are shown as
            // text.
            sb.append("    纬度: ").append(jsonObject.getString("latitude")).append("\n");
        }
        if (jsonObject.containsKey("longitude")) {
            sb.append("    经度: ").append(jsonObject.getString("longitude")).append("\n");
        }
        if (jsonObject.containsKey("accuracy")) {
            sb.append("    精度: ").append(jsonObject.getString("accuracy")).append("米\n");
        }
        if (jsonObject.containsKey("altitude")) {
            sb.append("    海拔: ").append(jsonObject.getString("altitude")).append("米\n");
        }
        if (jsonObject.containsKey("bearing")) {
            sb.append("    角速度: ").append(jsonObject.getString("bearing")).append("度\n");
        }
        if (jsonObject.containsKey("speed")) {
            sb.append("    速度: ").append(jsonObject.getString("speed")).append("米/秒\n");
        }
        if (jsonObject.containsKey("provider")) {
            sb.append("    定位类型: ").append(jsonObject.getString("provider")).append("\n");
        }
        if (jsonObject.containsKey("time")) {
            // Formatted with DeviceUtil.formatTime, like the other timestamps in the report.
            Long time = jsonObject.getLong("time");
            sb.append("    位置所属时间: ").append(DeviceUtil.formatTime(time)).append("\n");
        }
        if (jsonObject.containsKey("chosen")) {
            // A true value shows 是; anything else shows 否. An exception while reading it is caught
            // by appendLocationData.
            sb.append("    chosen: ").append(jsonObject.getBoolean("chosen") ? "是" : "否").append("\n");
        }
        if (jsonObject.containsKey("address")) {
            sb.append("    地址: ").append(jsonObject.getString("address")).append("\n");
        }
        if (jsonObject.containsKey("mock")) {
            sb.append("    mock: ").append(jsonObject.getBoolean("mock") ? "是" : "否").append("\n");
        }
        if (jsonObject.containsKey("locationType")) {
            // Printed under a label of its own, separate from the provider shown as 定位类型.
            sb.append("    高德定位类型: ").append(jsonObject.getString("locationType")).append("\n");
        }
    }
}
