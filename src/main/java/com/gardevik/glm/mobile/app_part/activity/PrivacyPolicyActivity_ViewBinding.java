/*
 * Binds a PrivacyPolicyActivity to its views through ButterKnife helpers: it finds the web view
 * and the "agreed" text view in a view tree and sends clicks on the text view to the activity's
 * onViewClicked through a debouncing listener. unbind clears those fields and the listener, and a
 * second call throws.
 */
package com.gardevik.glm.mobile.app_part.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gardevik.glm.mobile.app_part.R;

public class PrivacyPolicyActivity_ViewBinding implements Unbinder {
  private PrivacyPolicyActivity target;

  private View view7f080190;

  public PrivacyPolicyActivity_ViewBinding(PrivacyPolicyActivity target) {
    // The window's decor view is used as the source, so the lookups search the activity's whole
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public PrivacyPolicyActivity_ViewBinding(final PrivacyPolicyActivity target, View source) {
    this.target = target;

    View view;
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.tv_agreed, "field 'mTvAgreed' and method 'onViewClicked'");
    target.mTvAgreed = Utils.castView(view, R.id.tv_agreed, "field 'mTvAgreed'", TextView.class);
    // The view is kept so that unbind can detach its click listener.
    view7f080190 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    PrivacyPolicyActivity target = this.target;
    // target is cleared on the first unbind, so any later call fails here and never touches fields
    // that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mTvAgreed = null;

    view7f080190.setOnClickListener(null);
    view7f080190 = null;
  }
}
