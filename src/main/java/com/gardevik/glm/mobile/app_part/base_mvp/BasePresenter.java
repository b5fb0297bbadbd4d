package com.gardevik.glm.mobile.app_part.base_mvp;

import java.lang.ref.WeakReference;

/**
 * Holds its view weakly; results are delivered only while the view is attached.
 */
public class BasePresenter {

    private WeakReference<IBaseView> viewRef;

    public BasePresenter(IBaseView view) {
        viewRef = new WeakReference<>(view);
    }

    public boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }
}
