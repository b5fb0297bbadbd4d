/*
 * LitePal row pairing a log time with a message, both plain strings; LitePalSupport supplies save
 * and query.
 */
package com.gardevik.unifyface.mysql.sqlmodel;

import org.litepal.crud.LitePalSupport;

/**
 * One uncaught exception or error line, written by ErrorLogControl.
 */
public class ExceptionLog extends LitePalSupport {
    /**
     * The time is stored as text, so sorting or filtering on this column compares strings, not
     * time values.
     */
    private String logTime;
    private String exceptionMessage;

    public String getLogTime() {
        return logTime;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }
}
