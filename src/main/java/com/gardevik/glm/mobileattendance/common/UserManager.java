/*
 * A lazy singleton, created by the holder class on the first getInstance call, that tracks login
 * state. The token is cached in memory and loaded from SpUtils on demand. A web login is a stored
 * login-info string whose key includes the current environment mark. logout clears the cached
 * token and both stored entries.
 */
package com.gardevik.glm.mobileattendance.common;

import android.text.TextUtils;

import com.gardevik.glm.mobileattendance.environment.EnvironmentManager;
import com.gardevik.glm.mobileattendance.utils.SpUtils;

public class UserManager {

    private String mToken;

    public static UserManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        public static final UserManager INSTANCE = new UserManager();
    }

    private UserManager() {
    }

    public String getToken() {
        return mToken;
    }

    //是否登录
    public boolean isLogin() {

        // When nothing is cached, the token is reloaded from storage, so a token saved in an
        // earlier run still counts as logged in.
        if (TextUtils.isEmpty(mToken)) {
            mToken = SpUtils.getString(Constants.ACCESS_TOKEN);
        }

        return !TextUtils.isEmpty(mToken);
    }

    //web 访问是否登录
    public boolean isWebLogin(){
        // The key is the environment mark followed by "_loginInfo". For example, mark m gives key
        // m_loginInfo, so each environment keeps its own web login.
        return  !TextUtils.isEmpty(SpUtils.getString(EnvironmentManager.INSTANCE().getEnvironmentMark()  + "_" + Constants.WEB_LOGIN_INFO));
    }


    public void setToken(String token) {
        mToken = token;
        SpUtils.putString(Constants.ACCESS_TOKEN, token);
    }

    public void logout(){
        mToken = null;
        SpUtils.remove(Constants.ACCESS_TOKEN);
        SpUtils.remove(EnvironmentManager.INSTANCE().getEnvironmentMark()  + "_" + Constants.WEB_LOGIN_INFO);

    }

}
