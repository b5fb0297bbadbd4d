/*
 * Builds an AccessServiceConfig from the server's access response, saves it, then stores the
 * device code and reports the outcome through the callback. The common fields are always copied.
 * Broker details come from only one vendor block, checked in the order Ali, Huawei, ZL.
 */
package model;

import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.AccessServiceResponse;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.unifyface.mysql.sqlmodel.AccessServiceConfig;

/**
 * Keeps the MQTT access settings handed out by /glm/iot/app/init: one AccessServiceConfig row
 * (read later with findLast) and the device code in SP DEVICE_CODE.
 */
public class AccessServiceModel {

    public interface AccessServiceCallback {
        void onSuccess();

        void onError(String errorMsg);
    }

    /**
     * The callback is called once, on the calling thread: onError for a bad port or a failed save,
     * otherwise onSuccess.
     */
    public void save(AccessServiceResponse response, AccessServiceCallback callback) {
        AccessServiceConfig config = new AccessServiceConfig();
        config.setDeviceCode(response.getDeviceCode());
        config.setCloud(response.getCloud());
        config.setKeepAlive(response.getKeepAlive());
        config.setConnectionTimeout(response.getConnectionTimeout());
        config.setCurrentTime(response.getCurrentTime());
        AccessServiceResponse.AliBaseInfoBean ali = response.getAliBaseInfo();
        AccessServiceResponse.HuaWeiBaseInfo huaWei = response.getHuaWeiBaseInfo();
        AccessServiceResponse.ZlBaseInfoDTO zl = response.getZlBaseInfo();
        if (ali != null) {
            config.setEndPoint(ali.getEndPoint());
            config.setTcpPort(ali.getTcpPort());
            config.setTopic(ali.getTopic());
            config.setSub(ali.getSub());
            config.setToken(ali.getToken());
            config.setQos(ali.getQos());
            config.setCleanSession(ali.isCleanSession());
        } else if (huaWei != null) {
            config.setEndPoint(huaWei.getEndPoint());
            config.setTcpPort(huaWei.getTcpPort());
            config.setTopic(huaWei.getTopic());
            config.setQos(huaWei.getQos());
            config.setCleanSession(huaWei.isCleanSession());
        } else if (zl != null) {
            // The ZL block gives its port as text: "1883" parses to 1883, while "abc" ends the
            // call with onError and nothing saved.
            config.setEndPoint(zl.getMqttServer());
            try {
                config.setTcpPort(Integer.parseInt(zl.getMqttPort()));
            } catch (NumberFormatException e) {
                callback.onError("mqttPort无效:" + zl.getMqttPort());
                return;
            }
            config.setToken(zl.getDeviceToken());
        }
        if (!config.save()) {
            callback.onError("接入服务配置保存失败");
            return;
        }
        // Written only after the row is saved, so a failed save leaves the stored device code
        // untouched.
        SpUtils.putString("DEVICE_CODE", response.getDeviceCode());
        callback.onSuccess();
    }
}
