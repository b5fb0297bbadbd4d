package com.gardevik.unifyface.mysql.sqlmodel;

import org.litepal.crud.LitePalSupport;

/**
 * One run of the periodic work (GlmCoreIntentService), with the tag of what triggered it.
 */
public class PeriodicWork extends LitePalSupport {
    private long time;
    private String timeHuman;
    private String tag;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTimeHuman() {
        return timeHuman;
    }

    public void setTimeHuman(String timeHuman) {
        this.timeHuman = timeHuman;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
