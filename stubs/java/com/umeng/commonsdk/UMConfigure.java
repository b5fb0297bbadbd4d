// Stand-in for Umeng's UMConfigure (closed SDK): keeps the log switch only.
package com.umeng.commonsdk;

public class UMConfigure {
    private static volatile boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
