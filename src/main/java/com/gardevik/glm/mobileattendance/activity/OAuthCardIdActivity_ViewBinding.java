/*
 * Binds the views of OAuthCardIdActivity. It looks up each required view by id into the activity's
 * fields, and it routes clicks on five views (upload picture, head_ll, company login, login and
 * next) to onViewClicked through debouncing listeners. The constructor does all the binding at
 * once; unbind clears the fields, detaches the listeners and may run only once.
 */
package com.gardevik.glm.mobileattendance.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gardevik.glm.mobileattendance.R;

public class OAuthCardIdActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which then serves as the marker that bindings are already cleared.
   */
  private OAuthCardIdActivity target;

  /**
   * These views are kept so unbind can remove their listeners, including btn_login and
   * layout_next, which have no field on the activity.
   */
  private View btnUploadPicView;
  private View headLlView;
  private View tvCompanyLoginView;
  private View btnLoginView;
  private View layoutNextView;

  public OAuthCardIdActivity_ViewBinding(OAuthCardIdActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public OAuthCardIdActivity_ViewBinding(final OAuthCardIdActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted text names the field in that error.
    target.etLoginAccount = Utils.findRequiredViewAsType(source, R.id.et_login_account, "field 'etLoginAccount'", EditText.class);
    target.mIvUploadPic = Utils.findRequiredViewAsType(source, R.id.iv_upload_pic, "field 'mIvUploadPic'", ImageView.class);
    // The view is looked up once and then used both for the typed field and for the click
    // listener.
    View view = Utils.findRequiredView(source, R.id.btn_upload_pic, "field 'mBtnUploadPic' and method 'onViewClicked'");
    target.mBtnUploadPic = Utils.castView(view, R.id.btn_upload_pic, "field 'mBtnUploadPic'", Button.class);
    btnUploadPicView = view;
    // The debouncing listener suppresses rapid repeat clicks before calling onViewClicked with the
    // clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mLayoutUploadPicLogin = Utils.findRequiredViewAsType(source, R.id.layout_upload_pic_login, "field 'mLayoutUploadPicLogin'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.head_ll, "field 'head_ll' and method 'onViewClicked'");
    target.head_ll = Utils.castView(view, R.id.head_ll, "field 'head_ll'", LinearLayout.class);
    headLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.text_env = Utils.findRequiredViewAsType(source, R.id.text_env, "field 'text_env'", TextView.class);
    target.line_env = Utils.findRequiredViewAsType(source, R.id.line_env, "field 'line_env'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_company_login, "field 'tvCompanyLogin' and method 'onViewClicked'");
    target.tvCompanyLogin = Utils.castView(view, R.id.tv_company_login, "field 'tvCompanyLogin'", TextView.class);
    tvCompanyLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // btn_login is bound only for its click, with no matching field on the activity.
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'onViewClicked'");
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_next, "method 'onViewClicked'");
    layoutNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    OAuthCardIdActivity target = this.target;
    // A second unbind throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etLoginAccount = null;
    target.mIvUploadPic = null;
    target.mBtnUploadPic = null;
    target.mLayoutUploadPicLogin = null;
    target.head_ll = null;
    target.text_env = null;
    target.line_env = null;
    target.tvCompanyLogin = null;

    // Clearing the listeners drops their references to the activity held by the anonymous click
    // handlers.
    btnUploadPicView.setOnClickListener(null);
    btnUploadPicView = null;
    headLlView.setOnClickListener(null);
    headLlView = null;
    tvCompanyLoginView.setOnClickListener(null);
    tvCompanyLoginView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    layoutNextView.setOnClickListener(null);
    layoutNextView = null;
  }
}
