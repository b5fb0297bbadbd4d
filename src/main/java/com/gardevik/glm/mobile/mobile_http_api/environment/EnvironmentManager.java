package com.gardevik.glm.mobile.mobile_http_api.environment;

import android.text.TextUtils;

import com.gardevik.glm.mobile.mobile_http_api.common.Constants;
import com.gardevik.glm.mobile.mobile_http_api.https.MyOpenRequestManager;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;

/**
 * The current server environment, built from the stored envHost / envName / envCode. The stored
 * envHost is the one setting every request's base URL follows; the placeholder hosts in the code
 * are only defaults for when none is stored.
 */
public class EnvironmentManager {
    private static final String DEFAULT_HOST = "https://service.example";
    private static final EnvironmentManager INSTANCE = new EnvironmentManager();
    private ReleaseEnvironment environment;

    public static EnvironmentManager INSTANCE() {
        return INSTANCE;
    }

    public synchronized ReleaseEnvironment getEnvironment() {
        String host = hostOr(DEFAULT_HOST);
        if (environment == null || !host.equals(environment.getHost())) {
            environment = new ReleaseEnvironment(host, SpUtils.getString(Constants.ENV_NAME));
        }
        return environment;
    }

    public synchronized void setEnvironment(ReleaseEnvironment environment) {
        this.environment = environment;
        SpUtils.putString(Constants.ENV_HOST, environment.getHost());
        SpUtils.putString(Constants.ENV_NAME, environment.getAPI_HOST_NAME());
        MyOpenRequestManager.getInstance().init();
    }

    public String getHost() {
        return getEnvironment().getHost();
    }

    /**
     * The stored environment host, or defaultHost while none is stored.
     */
    public String hostOr(String defaultHost) {
        String host = SpUtils.getString(Constants.ENV_HOST);
        return TextUtils.isEmpty(host) ? defaultHost : host;
    }

    /**
     * Tells the environments apart in stored keys (e.g. "<mark>_loginInfo"): the stored envCode,
     * or the host while no code is stored.
     */
    public String getEnvironmentMark() {
        String code = SpUtils.getString(Constants.ENV_CODE);
        return TextUtils.isEmpty(code) ? getHost() : code;
    }

    public String getWorkerLeaderLoginURL() {
        return trimSlash(getHost()) + "/glm/worker/#/login";
    }

    public String getCompanyLoginURL() {
        return trimSlash(getHost()) + "/glm/company/#/login";
    }

    private static String trimSlash(String host) {
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }
}
