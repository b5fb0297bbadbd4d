package com.gardevik.glm.mobile.app_part.base_mvp;

/**
 * Marker for the views a BasePresenter reports to.
 */
public interface IBaseView {
}
