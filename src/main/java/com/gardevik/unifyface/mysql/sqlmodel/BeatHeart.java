/*
 * LitePal row pairing a tag with the time it was recorded; LitePalSupport supplies save and query.
 */
package com.gardevik.unifyface.mysql.sqlmodel;

import org.litepal.crud.LitePalSupport;

/**
 * One heartbeat of the core service.
 */
public class BeatHeart extends LitePalSupport {
    private String tag;
    private long recordTime;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }
}
