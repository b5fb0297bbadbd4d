package com.permissionx.guolindev.base_model;

import android.content.Context;

import java.util.List;

/**
 * Asks the user to grant a refused permission in the system settings.
 */
public class JumpPermissionDialog extends PermissionDialog {

    public JumpPermissionDialog(Context context, String content, String positiveText, String negativeText,
                                List<String> permissions) {
        super(context, "权限申请", content, positiveText, negativeText, permissions);
    }
}
