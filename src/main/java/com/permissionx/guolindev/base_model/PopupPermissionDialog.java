/*
 * Builds a PermissionDialog whose content joins the purposes one per line, and shows a picture
 * when given a nonzero resource id.
 */
package com.permissionx.guolindev.base_model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

/**
 * PermissionDialog with a picture and a list of the page's purposes, one a line.
 */
public class PopupPermissionDialog extends PermissionDialog {

    public PopupPermissionDialog(Context context, String title, int img, List<String> purposes,
                                 String positiveText, String negativeText, List<String> permissions) {
        // ["A", "B"] becomes "A\nB"; a null list gives null content, which hides the content text.
        super(context, title, purposes == null ? null : TextUtils.join("\n", purposes), positiveText, negativeText,
                permissions);
        // With 0 the image view stays as the layout sets it.
        if (img != 0) {
            getImageView().setImageResource(img);
            getImageView().setVisibility(View.VISIBLE);
        }
    }
}
