/*
 * Holds a dialog's content view and looks up its child views by id. Each view it finds is cached
 * through a weak reference, so repeat lookups skip findViewById while the view is still alive. The
 * setters fetch views through getView and do nothing when the id is not found.
 */
package com.gardevik.glm.mobileattendance.weight.dialog;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 实现控件复用
 *
 */

class DialogViewHelper {

    private View mContentView = null;
    private SparseArray<WeakReference<View>> mViews;

    public DialogViewHelper() {
        mViews = new SparseArray<>();
    }

    /**
     * @param context 上下文
     * @param layoutResId 布局ID
     */
    public DialogViewHelper(Context context, int layoutResId) {
        this();
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // With a null parent the inflated root is not attached, and its layout_ attributes are not
        // applied.
        mContentView = mLayoutInflater.inflate(layoutResId, null);
    }

    /**
     * 设置内容为一个View
     *
     * @param view view
     */
    public void setContentView(View view) {
        mContentView = view;
    }

    /**
     * 给TextView 设置 text
     *
     * @param viewId 布局视图ID
     * @param text 文本
     */
    public void setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        if (tv != null) {
            tv.setText(text);
        }
    }

    public void setVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Needs a content view first, from the two-argument constructor or setContentView, or the
     * lookup fails with a NullPointerException. The cast is unchecked, so asking for a TextView at
     * an id that holds another view type fails at the caller.
     */
    public <T extends View> T getView(int viewId) {
        WeakReference<View> viewWeakReference = mViews.get(viewId);
        View view = null;
        if (viewWeakReference != null) {
            view = viewWeakReference.get();
        }
        // A missing entry or a cleared reference falls back to searching the content view again.
        if (view == null) {
            view = mContentView.findViewById(viewId);
            if (view != null) {
                //创建一个弱引用类放View，存在一个弱引用的View中
                mViews.put(viewId, new WeakReference<>(view));
            }
        }
        return (T) view;
    }

    /**
     * 给控件设置点击事件
     *
     * @param viewId viewId
     * @param listener listener
     */
    public void setOnclickListener(int viewId, View.OnClickListener listener) {
        View v = getView(viewId);
        if (v != null) {
            v.setOnClickListener(listener);
        }
    }

    public View getContentView() {
        return mContentView;
    }
}
