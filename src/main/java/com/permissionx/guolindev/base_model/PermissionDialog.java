/*
 * Fills the permission_rationale_dialog layout with a title, a content text and two button texts,
 * and hides any view whose text is null. It exposes the two buttons and the permission list
 * through the overrides that PermissionX's RationaleDialog calls.
 */
package com.permissionx.guolindev.base_model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardevik.glm.mobile.app_part.R;
import com.permissionx.guolindev.dialog.RationaleDialog;

import java.util.List;

/**
 * Explains a permission before the system asks for it.
 */
public class PermissionDialog extends RationaleDialog {

    private final List<String> permissions;
    protected final View contentView;

    public PermissionDialog(Context context, String title, String content, String positiveText,
                            String negativeText, List<String> permissions) {
        super(context, R.style.mydialog);
        this.permissions = permissions;
        // Inflated with a null parent, so the layout's root parameters are dropped; subclasses
        // reach its views through contentView.
        contentView = LayoutInflater.from(context).inflate(R.layout.permission_rationale_dialog, null);
        setText(R.id.permission_title, title);
        setText(R.id.permission_content, content);
        setText(R.id.permission_positive, positiveText);
        setText(R.id.permission_negative, negativeText);
        setContentView(contentView);
    }

    protected void setText(int id, String text) {
        TextView view = contentView.findViewById(id);
        view.setText(text);
        // A null text hides its view, so callers can omit a title, content or button by passing
        // null.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Looked up on each call; this class never changes its visibility, which subclasses set.
     */
    protected ImageView getImageView() {
        return contentView.findViewById(R.id.permission_image);
    }

    @Override
    public View getPositiveButton() {
        return contentView.findViewById(R.id.permission_positive);
    }

    @Override
    public View getNegativeButton() {
        return contentView.findViewById(R.id.permission_negative);
    }

    @Override
    public List<String> getPermissionsToRequest() {
        // Returns the list exactly as the constructor stored it.
        return permissions;
    }
}
