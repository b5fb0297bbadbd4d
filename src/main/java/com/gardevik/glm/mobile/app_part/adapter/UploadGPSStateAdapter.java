/*
 * Turns a list of GPSRecordCheck records into RecyclerView rows. Each row has a header line with
 * the time and upload state, and below it a long multi-line text block built from the record.
 * setData swaps in the list and triggers a full redraw. onBindViewHolder then picks one of two
 * layouts depending on whether the record's error code is 0. Both layouts feed one StringBuilder
 * through the same helpers, which add cloud location, WiFi scan, shake and height sections. The
 * helpers that parse the JSON strings stored on the record catch their own exceptions and write a
 * short failure line, so one bad field does not stop the rest of the text.
 */
package com.gardevik.glm.mobile.app_part.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.unifyface.mysql.sqlmodel.GPSRecordCheck;

import java.util.List;

import json.JsonArray;
import json.JsonObject;
import json.JsonUtils;
import util.DeviceUtil;

public class UploadGPSStateAdapter extends BaseRecyclerAdapter<UploadGPSStateAdapter.AttendanceAdapterViewHolder> {

    private static final String TAG = "UploadGPSStateAdapter";
    private Context mContext;
    /**
     * Held by reference, not copied, so later changes to the caller's list are only drawn after
     * setData or another notify call; null means no rows.
     */
    private List<GPSRecordCheck> list;

    public UploadGPSStateAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getAdapterItemCount() {
        // A null list counts as empty, so the adapter can be attached before setData is ever
        // called.
        return list == null ? 0 : list.size();
    }

    /**
     * Replaces the whole list and redraws every row; there is no item-level diffing, so even a
     * single changed record rebinds all visible rows.
     */
    public void setData(List<GPSRecordCheck> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public AttendanceAdapterViewHolder getViewHolder(View view) {
        return new AttendanceAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttendanceAdapterViewHolder holder, int position, boolean isItem) {
        // Relies on position being within the list given to setData; an out-of-range position
        // would throw here.
        GPSRecordCheck checkDetail = list.get(position);
        // The header joins the human-readable time and the upload state with a fixed run of
        // spaces; the state is printed exactly as returned.
        holder.time_tv.setText("时间:" + checkDetail.getTimeHuman() + "        状态:" + checkDetail.getUploadState());


        // Error code 0 selects the full layout with the device's own location fields. Any other
        // code shows the error text instead of those fields. Both branches then end with the same
        // four sections in the same order: cloud, WiFi, shake, height.
        if (checkDetail.getErrorCode() == 0) {
            // Worker basics come first: last labour time (formatted through
            // DeviceUtil.formatTime), worker id, battery level and photo URL, each on its own
            // line.
            StringBuilder detailsContent = new StringBuilder();
            //工人基本信息

            detailsContent.append("最近劳务时间:").append(DeviceUtil.formatTime(checkDetail.getGlmTime())).append("\nworkerId:").append(checkDetail.getWorkerId()).append("\n手机电量:").append(checkDetail.getMobilePower()).append("\nphotoUrl:").append(checkDetail.getPhotoUrl());

            //GPS定位信息
            detailsContent.append("\nGPS定位:---------------------");
            // Coordinates and motion values are appended raw with units added as text; nothing is
            // rounded here, unlike the shake and height sections, which format to two decimals.
            detailsContent.append("\n经度:").append(checkDetail.getLongitude());
            detailsContent.append("\n纬度:").append(checkDetail.getLatitude());
            detailsContent.append("\n精度:").append(checkDetail.getAccuracy()).append("米");
            detailsContent.append("\n海拔:").append(checkDetail.getAltitude()).append("米");
            detailsContent.append("\n角速度:").append(checkDetail.getBearing()).append("度");
            detailsContent.append("\n速度:").append(checkDetail.getSpeed()).append("米/秒");
            detailsContent.append("\n定位类型:").append(checkDetail.getLocationType());
            detailsContent.append("\n是否实时位置:").append(checkDetail.isRealtimeLocation());
            // The location's own timestamp goes through the same DeviceUtil.formatTime call as the
            // labour time, so both share one format.
            detailsContent.append("\n位置所属时间:").append(DeviceUtil.formatTime(checkDetail.getLocationTime()));
            detailsContent.append("\n定位SDK:").append(checkDetail.getLocationSDK());
            detailsContent.append("\nmock:").append(checkDetail.isMock());
            detailsContent.append("\n辅助定位:").append(checkDetail.isAssist());

            // 云端计算信息
            appendCloudComputingInfo(detailsContent, checkDetail);

            // wifi 列表
            appendWifiListInfo(detailsContent, checkDetail.getWifiList());

            // 震动检测信息
            appendShakeInfo(detailsContent, checkDetail.getShakeInfo());

            // 高度检测信息
            appendHighInfo(detailsContent, checkDetail.getHighInfo());

            // The trailing newline leaves one empty line after the last section in the text view.
            detailsContent.append("\n");
            holder.exception_msg_tv.setText(detailsContent.toString());
        } else {
            //工人基本信息
            StringBuilder detailsContent = new StringBuilder();
            // On the failure path the location fields are skipped and the error info is shown in
            // their place. isAssist is still printed because it decides whether the cloud section
            // appears below.
            detailsContent.append("workerId:").append(checkDetail.getWorkerId()).append("\n手机电量:").append(checkDetail.getMobilePower()).append("\nphotoUrl:").append(checkDetail.getPhotoUrl()).append("\n错误:").append(checkDetail.getErrorInfo());

            // 辅助定位标记
            detailsContent.append("\n辅助定位:").append(checkDetail.isAssist());

            // 云端计算信息
            appendCloudComputingInfo(detailsContent, checkDetail);

            // wifi 列表
            appendWifiListInfo(detailsContent, checkDetail.getWifiList());

            // 震动检测信息
            appendShakeInfo(detailsContent, checkDetail.getShakeInfo());

            // 高度检测信息
            appendHighInfo(detailsContent, checkDetail.getHighInfo());

            detailsContent.append("\n");
            holder.exception_msg_tv.setText(detailsContent.toString());
        }
    }

    /**
     * 追加云端计算信息
     */
    private void appendCloudComputingInfo(StringBuilder detailsContent, GPSRecordCheck checkDetail) {
        // 如果是辅助定位，不显示云端计算信息
        if (checkDetail.isAssist()) {
            // For assisted records the whole cloud section is left out, header included.
            return;
        }

        detailsContent.append("\n云端计算信息:---------------------");
        // The enabled flag is always printed, so a disabled setup shows as a header plus 否 and
        // nothing more.
        detailsContent.append("\n是否启用云端计算:").append(checkDetail.isCloudComputingEnable() ? "是" : "否");

        // The three sources are listed only when cloud computing is enabled. Each one shows 无数据
        // when its string is null or empty. Otherwise the string goes to appendLocationData, whose
        // output continues on the same line right after the label.
        if (checkDetail.isCloudComputingEnable()) {
            // 云端计算原生定位
            if (checkDetail.getCloudComputingRawData() != null && !checkDetail.getCloudComputingRawData().isEmpty()) {
                detailsContent.append("\n云端计算原生定位: ");
                appendLocationData(detailsContent, checkDetail.getCloudComputingRawData(), "原生定位");
            } else {
                detailsContent.append("\n云端计算原生定位: 无数据");
            }

            // 云端计算缓存
            if (checkDetail.getCloudComputingCacheData() != null && !checkDetail.getCloudComputingCacheData().isEmpty()) {
                detailsContent.append("\n云端计算缓存: ");
                appendLocationData(detailsContent, checkDetail.getCloudComputingCacheData(), "缓存定位");
            } else {
                detailsContent.append("\n云端计算缓存: 无数据");
            }

            // 高德定位结果
            if (checkDetail.getCloudComputingAmapData() != null && !checkDetail.getCloudComputingAmapData().isEmpty()) {
                detailsContent.append("\n云端计算高德定位: ");
                appendLocationData(detailsContent, checkDetail.getCloudComputingAmapData(), "高德定位");
            } else {
                detailsContent.append("\n云端计算高德定位: 无数据");
            }
        }
    }

    /**
     * 追加位置数据信息（支持单个对象或数组）
     */
    private void appendLocationData(StringBuilder sb, String jsonData, String defaultLabel) {
        try {
            // 判断是否为JSON数组
            if (jsonData.startsWith("[")) {
                JsonArray array = JsonUtils.parseArray(jsonData);
                if (array != null && !array.isEmpty()) {
                    // Example: a two-element array for the raw source prints 包含2个位置数据 and then
                    // blocks labelled 原生定位[1] and 原生定位[2]. An empty array prints nothing after the
                    // label.
                    sb.append("包含").append(array.size()).append("个位置数据\n");
                    for (int i = 0; i < array.size(); i++) {
                        JsonObject locationJson = array.getObject(i);
                        appendLocationDetails(sb, locationJson, defaultLabel + "[" + (i + 1) + "]");
                    }
                }
            } else {
                // 单个JSON对象
                JsonObject locationJson = JsonUtils.parseObject(jsonData);
                if (locationJson != null) {
                    appendLocationDetails(sb, locationJson, defaultLabel);
                }
            }
        } catch (Exception e) {
            // Parse or read errors anywhere in the try land here, including those raised inside
            // appendLocationDetails. Text already appended stays, so the failure note may follow
            // partial output.
            sb.append("数据解析失败");
        }
    }

    /**
     * 追加单个位置数据的详细信息
     */
    private void appendLocationDetails(StringBuilder sb, JsonObject locationJson, String label) {
        // Each block is indented two spaces, with its fields indented four. Only keys present in
        // the object are printed, and they always come in this fixed order whatever their order in
        // the JSON.
        sb.append("  ").append(label).append(":\n");

        if (locationJson.containsKey("latitude")) {
            sb.append("    纬度: ").append(locationJson.getString("latitude")).append("\n");
        }
        if (locationJson.containsKey("longitude")) {
            sb.append("    经度: ").append(locationJson.getString("longitude")).append("\n");
        }
        if (locationJson.containsKey("accuracy")) {
            sb.append("    精度: ").append(locationJson.getString("accuracy")).append("米\n");
        }
        if (locationJson.containsKey("altitude")) {
            sb.append("    海拔: ").append(locationJson.getString("altitude")).append("米\n");
        }
        if (locationJson.containsKey("bearing")) {
            sb.append("    角速度: ").append(locationJson.getString("bearing")).append("度\n");
        }
        if (locationJson.containsKey("speed")) {
            sb.append("    速度: ").append(locationJson.getString("speed")).append("米/秒\n");
        }
        if (locationJson.containsKey("provider")) {
            sb.append("    定位类型: ").append(locationJson.getString("provider")).append("\n");
        }
        if (locationJson.containsKey("time")) {
            // time is read as a long and formatted; the other numeric fields are printed as
            // strings exactly as stored.
            long time = locationJson.getLong("time");
            sb.append("    位置所属时间: ").append(DeviceUtil.formatTime(time)).append("\n");
        }
        if (locationJson.containsKey("chosen")) {
            // chosen and mock are read as booleans and rendered as 是 or 否.
            boolean chosen = locationJson.getBoolean("chosen");
            sb.append("    chosen: ").append(chosen ? "是" : "否").append("\n");
        }
        if (locationJson.containsKey("address")) {
            sb.append("    地址: ").append(locationJson.getString("address")).append("\n");
        }
        if (locationJson.containsKey("mock")) {
            boolean mock = locationJson.getBoolean("mock");
            sb.append("    mock: ").append(mock ? "是" : "否").append("\n");
        }
        if (locationJson.containsKey("locationType")) {
            sb.append("    高德定位类型: ").append(locationJson.getString("locationType")).append("\n");
        }
    }

    /**
     * 追加震动检测信息
     */
    private void appendShakeInfo(StringBuilder detailsContent, String shakeInfoJson) {
        // The section header is always written, even when no data follows it.
        detailsContent.append("\n震动信息:---------------------");

        // TextUtils.isEmpty treats null and "" alike as missing data.
        if (TextUtils.isEmpty(shakeInfoJson)) {
            detailsContent.append("\n无震动检测数据");
            return;
        }

        try {
            JsonObject shakeInfo = JsonUtils.parseObject(shakeInfoJson);
            if (shakeInfo == null) {
                detailsContent.append("\n无震动检测数据");
                return;
            }

            // Each value is null-checked below, so any field that comes back null is simply
            // omitted.
            Float maxIntensity = shakeInfo.getFloat("maxIntensity");
            Float avgIntensity = shakeInfo.getFloat("avgIntensity");
            Integer sampleCount = shakeInfo.getInteger("sampleCount");
            Long detectionTime = shakeInfo.getLong("detectionTime");

            if (maxIntensity != null) {
                // %.2f rounds to two decimals in the default locale, so 1.236 shows as 1.24, and
                // the decimal mark may be a comma on some devices.
                detailsContent.append("\n最大震动强度: ").append(String.format("%.2f", maxIntensity)).append(" m/s²");
            }
            if (avgIntensity != null) {
                detailsContent.append("\n平均震动强度: ").append(String.format("%.2f", avgIntensity)).append(" m/s²");
            }
            if (sampleCount != null) {
                detailsContent.append("\n采样次数: ").append(sampleCount);
            }
            // A zero or negative detection time is treated as unset and not shown.
            if (detectionTime != null && detectionTime > 0) {
                detailsContent.append("\n检测时间: ").append(DeviceUtil.formatTime(detectionTime));
            }
        } catch (Exception e) {
            detailsContent.append("\n震动信息解析失败");
        }
    }

    /**
     * 追加WiFi列表信息
     */
    private void appendWifiListInfo(StringBuilder detailsContent, String wifiListJson) {
        // Same pattern as the shake section: the header always appears, followed by data, a
        // no-data line or a failure line.
        detailsContent.append("\nWiFi 扫描列表:---------------------");

        if (TextUtils.isEmpty(wifiListJson)) {
            detailsContent.append("\n无 WiFi 扫描数据");
            return;
        }

        try {
            JsonArray wifiList = JsonUtils.parseArray(wifiListJson);
            if (wifiList == null || wifiList.isEmpty()) {
                detailsContent.append("\n无 WiFi 扫描数据");
                return;
            }

            // The count line ends with a newline. Each entry then starts with its index, so an
            // entry's first present field sits on the same line as the index.
            detailsContent.append("\n共扫描到 ").append(wifiList.size()).append(" 个 WiFi\n");

            for (int i = 0; i < wifiList.size(); i++) {
                JsonObject wifi = wifiList.getObject(i);
                String ssid = wifi.getString("ssid");
                String bssid = wifi.getString("bssid");
                Integer level = wifi.getInteger("level");
                Integer frequency = wifi.getInteger("frequency");
                Long absoluteTimestamp = wifi.getLong("absoluteTimestamp");
                String capabilities = wifi.getString("capabilities");
                Boolean isConfigured = wifi.getBoolean("configured");

                // Indices are 1-based: the entry at i = 0 is written as "  [1] ".
                detailsContent.append("  [").append(i + 1).append("] ");

                // 扫描时间
                if (absoluteTimestamp != null && absoluteTimestamp > 0) {
                    detailsContent.append("时间:").append(DeviceUtil.formatTime(absoluteTimestamp)).append("\n");
                }

                // SSID
                if (!TextUtils.isEmpty(ssid)) {
                    detailsContent.append("SSID:").append(ssid).append("\n");
                }

                // BSSID
                if (!TextUtils.isEmpty(bssid)) {
                    detailsContent.append("BSSID:").append(bssid).append("\n");
                }

                // 信号强度
                if (level != null) {
                    // level and frequency are printed as stored, with the dBm and MHz units added
                    // as text only.
                    detailsContent.append("信号:").append(level).append("dBm\n");
                }

                // 频率（MHz）
                if (frequency != null) {
                    detailsContent.append("频率:").append(frequency).append("MHz\n");
                }

                // 加密类型
                if (!TextUtils.isEmpty(capabilities)) {
                    detailsContent.append("加密:").append(capabilities).append("\n");
                }

                // 配置状态
                if (isConfigured != null) {
                    // A missing configured flag prints nothing, while false prints 否, so absence
                    // and false stay distinguishable.
                    detailsContent.append("已配置:").append(isConfigured ? "是" : "否").append("\n");
                }
            }
        } catch (Exception e) {
            // Any exception inside the loop stops the list at that entry. Entries already written
            // stay, and the failure note follows them.
            detailsContent.append("\nWiFi 列表解析失败");
        }
    }

    /**
     * 追加高度检测信息
     */
    private void appendHighInfo(StringBuilder detailsContent, String highInfoJson) {
        // Same structure as the shake section, with pressure, GPS altitude, detection time and
        // magnetic field values.
        detailsContent.append("\n高度信息:---------------------");

        if (TextUtils.isEmpty(highInfoJson)) {
            detailsContent.append("\n无高度检测数据");
            return;
        }

        try {
            JsonObject highInfo = JsonUtils.parseObject(highInfoJson);
            if (highInfo == null) {
                detailsContent.append("\n无高度检测数据");
                return;
            }

            // All seven values are read up front and each is null-checked below, so missing keys
            // are just not printed.
            Double pressure = highInfo.getDouble("pressure");
            Double altitudeFromGPS = highInfo.getDouble("altitudeFromGPS");
            Long detectionTime = highInfo.getLong("detectionTime");
            Float magneticX = highInfo.getFloat("magneticFieldX");
            Float magneticY = highInfo.getFloat("magneticFieldY");
            Float magneticZ = highInfo.getFloat("magneticFieldZ");
            Float magneticStrength = highInfo.getFloat("magneticFieldStrength");

            if (pressure != null) {
                detailsContent.append("\n气压值: ").append(String.format("%.2f", pressure)).append(" hPa");
            }
            if (altitudeFromGPS != null) {
                detailsContent.append("\nGPS海拔: ").append(String.format("%.2f", altitudeFromGPS)).append(" 米");
            }
            if (detectionTime != null && detectionTime > 0) {
                detailsContent.append("\n检测时间: ").append(DeviceUtil.formatTime(detectionTime));
            }

            // 磁场数据
            if (magneticX != null || magneticY != null || magneticZ != null) {
                if (magneticX != null) {
                    detailsContent.append("\n磁场X轴: ").append(String.format("%.2f", magneticX)).append(" μT");
                }
                if (magneticY != null) {
                    detailsContent.append("\n磁场Y轴: ").append(String.format("%.2f", magneticY)).append(" μT");
                }
                if (magneticZ != null) {
                    detailsContent.append("\n磁场Z轴: ").append(String.format("%.2f", magneticZ)).append(" μT");
                }
                if (magneticStrength != null) {
                    detailsContent.append("\n磁场强度: ").append(String.format("%.2f", magneticStrength)).append(" μT");
                }
            }
        } catch (Exception e) {
            // Any failure here adds a single line and ends this last section; the bind still
            // completes.
            detailsContent.append("\n高度信息解析失败");
        }
    }

    @Override
    public AttendanceAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // Inflating with the parent and false takes layout params from the RecyclerView without
        // attaching the view, since RecyclerView attaches it itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_upload_gps_state_item, parent, false);
        return new AttendanceAdapterViewHolder((view));
    }

    /**
     * A non-static inner class, so each holder keeps an implicit reference to the adapter.
     */
    public class AttendanceAdapterViewHolder extends RecyclerView.ViewHolder {
        public TextView time_tv;
        public TextView exception_msg_tv;

        public AttendanceAdapterViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once, when the holder is created, and reused on every bind.
            time_tv = itemView.findViewById(R.id.time_tv);
            exception_msg_tv = itemView.findViewById(R.id.exception_msg_tv);
        }
    }
}
