/*
 * Receives the outcome of a work-config sync from CoreServicePresenter.
 */
package com.gardevik.glm.mobileattendance.web;

import com.gardevik.glm.mobile.app_part.base_mvp.IBaseView;

interface SyncWorkConfigView extends IBaseView {
    void syncWorkConfigSuccess();

    void syncWorkConfigError(String error);
}
