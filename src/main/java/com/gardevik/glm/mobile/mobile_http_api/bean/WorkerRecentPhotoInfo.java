/*
 * A serializable bean with four string fields and plain accessors. The accessors do no checks, so
 * any field may be null.
 */
package com.gardevik.glm.mobile.mobile_http_api.bean;

import java.io.Serializable;

/**
 * 工人最近一次拍照的图片信息
 */

public class WorkerRecentPhotoInfo implements Serializable{
    private String companyName;//公司名称

    private String groupName;//班组名称

    /**
     * Only a name is stored here, not the image data.
     */
    private String recentPhoto;//拍摄的图片名称

    private String workerName;//工人姓名

    public String getCompanyName() {
        return companyName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getRecentPhoto() {
        return recentPhoto;
    }

    public String getWorkerName() {
        return workerName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setRecentPhoto(String recentPhoto) {
        this.recentPhoto = recentPhoto;
    }

    /**
     * The parameter is named name, but it sets workerName.
     */
    public void setWorkerName(String name) {
        this.workerName = name;
    }
}
