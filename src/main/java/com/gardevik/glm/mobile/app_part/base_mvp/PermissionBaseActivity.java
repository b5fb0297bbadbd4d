package com.gardevik.glm.mobile.app_part.base_mvp;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.permissionx.guolindev.base_model.BasePermissionModel;

/**
 * A screen that asks for permissions: firstDoGetCurrentPermission runs the request (the end of
 * onCreate), doGetCurrentPermission runs it again after a denial, and subclasses put the request
 * itself in realDoGetCurrentPermission.
 */
public class PermissionBaseActivity extends MVPBaseActivity {

    protected BasePermissionModel basePermissionModel = new BasePermissionModel();
    protected boolean isSuccessGetPermission = false;
    private final Handler permissionHandler = new Handler(Looper.getMainLooper());
    private final Runnable permissionRunnable = new Runnable() {
        @Override
        public void run() {
            realDoGetCurrentPermission();
        }
    };

    protected void firstDoGetCurrentPermission() {
        realDoGetCurrentPermission();
    }

    // Posted, so a retry asked for inside a result callback starts after that request has ended.
    protected void doGetCurrentPermission() {
        permissionHandler.removeCallbacks(permissionRunnable);
        permissionHandler.post(permissionRunnable);
    }

    public void realDoGetCurrentPermission() {
    }

    public void startActivitySpecial(Intent intent) {
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        permissionHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
