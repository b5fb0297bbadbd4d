/*
 * Keeps the login session in SpUtils rather than in fields, behind a singleton that the JVM
 * creates once, on the first getInstance call, through the Holder class. The token is read,
 * written and removed under ACCESS_TOKEN. Web login state sits under a key prefixed with the
 * current environment mark, and logout clears both plus the local face-compare entries.
 */
package com.gardevik.glm.mobile.mobile_http_api.common;

import android.text.TextUtils;

import com.gardevik.glm.mobile.mobile_http_api.environment.EnvironmentManager;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;

public class UserManager {

    private UserManager() {
    }

    public static UserManager getInstance() {
        return UserManager.Holder.INSTANCE;
    }

    public String getToken() {
        return SpUtils.getString(Constants.ACCESS_TOKEN);
    }

    public void setToken(String token) {
        SpUtils.putString(Constants.ACCESS_TOKEN, token);
    }

    public boolean isLogin() {
        // TextUtils.isEmpty treats null and "" alike, so whichever of these SpUtils returns for an
        // absent token, it counts as logged out.
        return !TextUtils.isEmpty(SpUtils.getString(Constants.ACCESS_TOKEN));
    }

    public boolean isWebLogin() {
        return !TextUtils.isEmpty(SpUtils.getString(EnvironmentManager.INSTANCE().getEnvironmentMark() + "_" + Constants.WEB_LOGIN_INFO));
    }

    public void logout() {
        SpUtils.remove(Constants.ACCESS_TOKEN);
        // Uses the environment mark current at the time of the call, so web login entries saved
        // under other environments stay in place.
        SpUtils.remove(EnvironmentManager.INSTANCE().getEnvironmentMark() + "_" + Constants.WEB_LOGIN_INFO);
        SpUtils.remove(Constants.LOCAL_COMPARE_GROUP_NAME);
        SpUtils.remove(Constants.LOCAL_COMPARE_WORKER_NAME);
        SpUtils.remove(Constants.LOCAL_COMPARE_RECENT_PHOTO);

    }

    private static class Holder {
        public static final UserManager INSTANCE = new UserManager();
    }
}
