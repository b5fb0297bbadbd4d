/*
 * Decides whether the app runs inside a virtual app environment by asking a shell for its own
 * process name. isRunningInVirtualApp calls getProcessCommName. That method lazily opens a static
 * VirtualTerminal through initTerminal and, on Huawei, OPPO and vivo devices, runs ps for the
 * current pid and strips echo and status lines with cleanOutput. A null name counts as virtual,
 * while other manufacturers keep the placeholder "default" and count as normal. The other private
 * helpers read the name through /proc files, ps via Runtime.exec, a hidden Process method or
 * ActivityManager.
 */
package com.gardevik.glm.mobile.app_part.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import logging.Logger;

/**
 * 简单的虚拟环境检测器
 * 通过执行ps命令获取进程名来判断
 */
public class SimpleVirtualDetector {

    /**
     * Shell session created by initTerminal and reused by each later docmd2 call; it stays null
     * only while every shell candidate fails.
     */
    private static VirtualTerminal mTerminal;

    /**
     * Matched against Build.MANUFACTURER after it is lower-cased with Locale.ROOT.
     */
    public static final String HUAWEI = "huawei";
    public static final String HONOR = "honor";
    public static final String OPPO = "oppo";
    public static final String VIVO = "vivo";
    public static final String MEIZU = "meizu";
    public static final String XIAOMI = "xiaomi";
    private static final String TAG = "SimpleVirtualDetector";

    /**
     * 判断是否在虚拟应用环境中运行
     *
     * @return true表示在虚拟环境，false表示正常环境
     */
    public static boolean isRunningInVirtualApp() {
        // An exception here returns false, reporting a normal environment, whereas failures inside
        // getProcessCommName yield null and report a virtual one.
        try {
            String processCommName = getProcessCommName(); //速度较慢，不要放到主线程做，容易ANR
            Logger.d(TAG, "进程名: " + processCommName);

            // 虚拟环境中，进程名与正常不符
            boolean isVirtual = isProcessNameUnrelated(processCommName);

            if (isVirtual) {
                Logger.w(TAG, "检测到虚拟环境！");
            } else {
                Logger.i(TAG, "正常环境");
            }

            return isVirtual;

        } catch (Exception e) {
            Logger.e(TAG, "检测过程发生异常: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns null when no terminal starts, when ps fails or prints nothing usable on the three
     * brands that run it, or on an exception. Example: "HUAWEI" becomes "huawei" and runs ps,
     * while "Xiaomi" returns "default" without running any command.
     */
    public static String getProcessCommName() {
        if (mTerminal == null) {
            if (!initTerminal()) {//初始化失败了
                return null;
            }
        }
        try {
            int myPid = android.os.Process.myPid();
            String docmd = "default";
            String Manufacturer = Build.MANUFACTURER;
            // A null or empty manufacturer becomes "", which matches no case and keeps "default".
            String p_Manufacturer = TextUtils.isEmpty(Manufacturer) ? "" : Manufacturer.toLowerCase(Locale.ROOT);
            // huawei（华为）、honor（荣耀）、oppo、vivo、meizu（魅族）、xiaomi（小米）
            switch (p_Manufacturer) {
                case HUAWEI:
                    docmd = docmd2(p_Manufacturer, myPid);
                    break;
                case HONOR:
                    break;
                case OPPO:
                    docmd = docmd2(p_Manufacturer, myPid);
                    break;
                case VIVO:
                    docmd = docmd2(p_Manufacturer, myPid);
                    break;
                case MEIZU:
                    break;
                case XIAOMI:
                    break;
                default:
                    //哦吼，这是什么牌子的手机，没适配呀
                    break;
            }
            if (docmd != null) {
                return docmd;
            }
        } catch (Exception e) {
            Log.e(TAG, "执行命令异常: " + e.getMessage());
        }
        return null;
    }

    /**
     * 要执行的命令放在这
     */
    private static String docmd2(String prefix, int pid) throws Exception {
        /**
         * 处理参数说明：
         * -p 指定pid
         * -o comm        # 只输出进程名
         */
        String command = "ps -p " + pid + " -o comm";
        Log.d(TAG, prefix + "执行命令: " + command);
        // Output is used only when the terminal reports success and stdout is present; an empty
        // result after cleaning becomes null, which the caller treats as virtual.
        VirtualTerminal.VTCommandResult result = mTerminal.runCommand(command);
        if (result.success()) {
            if (result.mStdout != null) {
                String r = result.mStdout.trim();
                Log.d(TAG, "方法2-ps成功1: " + r);
                r = cleanOutput(r);
                Log.d(TAG, "方法2-ps成功: " + r);
                return (TextUtils.isEmpty(r) ? null : r);
            }
        }
        return null;
    }

    /**
     * Drops blank lines and lines starting with "cat ", "ps " or ":RET=", then rejoins the rest.
     * Example: "ps -p 1234 -o comm", "COMM", "app", ":RET=0" yields "COMM\napp"; if nothing
     * remains, the result is "".
     */
    private static String cleanOutput(String output) {
        if (output == null) return null;

        String[] lines = output.split("\n");
        StringBuilder cleaned = new StringBuilder();

        for (String line : lines) {
            line = line.trim();

            // 跳过命令回显和系统信息
            if (line.startsWith("cat ") ||
                    line.startsWith("ps ") ||
                    line.startsWith(":RET=") ||
                    line.isEmpty()) {
                continue;
            }

            cleaned.append(line).append("\n");
        }

        return cleaned.toString().trim();
    }

    /**
     * 读取 /proc/self/comm 获取进程名
     */
    private static String getCurrentProcessName(Context context) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/self/comm"));
            String processName = reader.readLine();
            if (processName != null) {
                processName = processName.trim();
            }
            reader.close();
            return processName;
        } catch (Exception e) {
            Logger.e(TAG, "获取进程名失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 进程名为空时视为虚拟环境
     *
     * @param processName
     * @return
     */
    private static boolean isProcessNameUnrelated(String processName) {
        // Only null counts as virtual, so any non-null name, including "default", counts as
        // normal.
        return processName == null;
    }

    /**
     * 方法2: 直接使用系统命令获取
     */
    private static String getRealProcessNameByCommand() {
        try {
            int myPid = android.os.Process.myPid();
            // The "=" after comm gives the column an empty header, so the first line read is the
            // name itself.
            Process process = Runtime.getRuntime().exec("ps -p " + myPid + " -o comm=");
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            String line = reader.readLine();
            reader.close();
            process.waitFor();

            if (line != null) {
                String name = line.trim();
                Logger.d(TAG, "ps命令获取: " + name);

                // 检查是否是正常格式
                if (name.matches("pid-\\d+")) {
                    return name;
                }
            }

            // 尝试cat /proc/comm
            process = Runtime.getRuntime().exec("cat /proc/" + myPid + "/comm");
            reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            line = reader.readLine();
            reader.close();
            process.waitFor();

            if (line != null) {
                String name = line.trim();
                Logger.d(TAG, "cat /proc/comm获取: " + name);
                return name;
            }

        } catch (Exception e) {
            Logger.d(TAG, "命令获取失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 方法3: 使用Android隐藏API
     */
    private static String getNativeProcessName() {
        try {
            // Calls the non-public Process.myProcName by reflection; if this fails, the cmdline
            // file is read next.
            Class<?> processClass = Class.forName("android.os.Process");
            Method myProcName = processClass.getDeclaredMethod("myProcName");
            myProcName.setAccessible(true);
            String result = (String) myProcName.invoke(null);

            if (result != null) {
                Logger.d(TAG, "隐藏API获取: " + result);
                return result;
            }

        } catch (Exception e) {
            Logger.d(TAG, "隐藏API失败: " + e.getMessage());
        }

        // 尝试直接读取
        try {
            int myPid = android.os.Process.myPid();
            FileInputStream in = new FileInputStream(
                    "/proc/" + myPid + "/cmdline");
            byte[] buf = new byte[256];
            int len = in.read(buf);
            in.close();

            if (len > 0) {
                // At most 256 bytes are read. trim strips NULs at both ends because they sort
                // below space, and replace removes the inner ones, so the arguments run together:
                // "app\0-x\0" becomes "app-x".
                String cmdline = new String(buf, 0, len).trim().replace("\0", "");
                Logger.d(TAG, "直接读取cmdline: " + cmdline);
                if (!TextUtils.isEmpty(cmdline)) {
                    return cmdline;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "直接读取失败: " + e.getMessage());
        }

        return null;
    }

    /**
     * 方法4: 从ActivityManager查找
     */
    private static String getLogcatProcessName(Context context) {
        try {
            // 从ActivityManager获取
            int myPid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager)
                    context.getSystemService(Context.ACTIVITY_SERVICE);

            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> processes =
                        am.getRunningAppProcesses();

                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo proc : processes) {
                        if (proc.pid == myPid) {
                            return proc.processName;
                        }
                    }
                }
            }

        } catch (Exception e) {
            Logger.d(TAG, "获取进程名失败: " + e.getMessage());
        }
        return null;
    }

    /**
     * 单独初始化终端
     */
    public static boolean initTerminal() {
        // Tries the shells in order and keeps the first whose VirtualTerminal constructor does not
        // throw, replacing any earlier terminal.
        try {
            // 按优先级尝试shell
            String[] shellCommands = {"sh", "/system/bin/sh", "bash", "/system/bin/bash"};

            for (String cmd : shellCommands) {
                try {
                    mTerminal = new VirtualTerminal(cmd);
                    Log.d(TAG, "成功初始化终端: " + cmd);
                    return true;
                } catch (Exception e) {
                    Log.d(TAG, "初始化终端失败: " + cmd + ", " + e.getMessage());
                }
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "初始化终端异常: " + e.getMessage());
            return false;
        }
    }

    /**
     * 读取进程输出的第一行，超时返回 null
     */
    private static String readProcessOutput(Process process) {
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            // The first line is read before any wait, so the three-second limit covers only the
            // process exiting afterwards.
            String line = reader.readLine();
            reader.close();

            // API 26 以下无法限时等待，按超时处理
            boolean timeout = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    || !process.waitFor(3, TimeUnit.SECONDS);
            // Below API 26 timeout is always true, so the method always returns null there without
            // destroying the process.
            if (timeout) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    process.destroyForcibly();
                }
                Logger.w(TAG, "进程执行超时");
                return null;
            }
            return line != null ? line.trim() : null;
        } catch (Exception e) {
            Logger.e(TAG, "读取进程输出失败: " + e.getMessage());
            return null;
        }
    }


}
