package com.ixvidor.android.bledevice.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 打印日志; <br>
 * 
 */
public class PublicPrintLog {
    /**
     * Log.d 日志类型
     */
    public final static int LOG_D = -10086;
    /**
     * Log.e 日志类型
     */
    public final static int LOG_E = -10087;
    /**
     * Log.w 日志类型
     */
    public final static int LOG_W = -10088;
    /**
     * Log.i 日志类型
     */
    public final static int LOG_I = -10089;
    /**
     * Log.wtf 日志类型
     */
    public final static int LOG_WT = -10090;

    /**
     * 是否停止打印
     */
    private static boolean ISSTOP = false;
    /**
     * 默认LOG
     */
    public final static String LOGKEY_TOWERLOG = "TOWER_APP_LOG";
    /**
     * 系统out
     */
    public final static String LOGKEY_SYSTEM = "system.out.println";
    /**
     * ww log
     */
    public final static String LOGKEY_WYJCC = "wyjCC";

    /**
     * 需要过滤掉的tag
     */
    private static String[] filterTags = new String[] {};

    /**
     * 设置是否停止打印
     * 
     * @param isStop true
     */
    public static void setISSTOP(boolean isStop) {
        // The flag is static and silences all printing in the process until it is reset.
        PublicPrintLog.ISSTOP = isStop;

    }

    /**
     * 获取是否停止打印
     * 
     * @return true
     */
    public static boolean ISSTOP() {
        return PublicPrintLog.ISSTOP;
    }

    /**
     * 返回是否当前tag在过滤规则内; <br>
     * 建议在 {@link #ISSTOP} 规则后执行
     * 
     * @param tag 要打印日志的key
     * @return boolean
     */
    private static boolean isFilteredTag(String tag) {
        // An empty filter list filters nothing. Tags must match exactly, including case.
        if (!TextUtils.isEmpty(tag) && PublicPrintLog.filterTags != null && PublicPrintLog.filterTags.length > 0) {
            boolean isFilter = false;
            for (String item : PublicPrintLog.filterTags) {
                if (TextUtils.equals(item, tag)) {
                    isFilter = true;
                }
            }
            return isFilter;
        } else {
            return false;
        }
    }

    /**
     * 在系统输出中打印 信息; <br>
     * 
     * @param msg 要打印的信息
     * @param isRemoveLineFeed 是否移除 换行符
     */
    public static void onPrintlnSystemLn(String msg, boolean isRemoveLineFeed) {
        // System output is silenced by adding LOGKEY_SYSTEM to filterTags. The message itself
        // carries no tag.
        if (ISSTOP() || isFilteredTag(PublicPrintLog.LOGKEY_SYSTEM)) {
            return;
        }
        if (isRemoveLineFeed) {
            // No line break is written, so the next output continues on the same line.
            System.out.print(msg);
        } else {
            System.out.println(msg);
        }
    }

    /**
     * 在系统输出中打印 信息; <br>
     * 
     * @param msg 要打印的信息
     */
    public static void onPrintlnSystemLn(String msg) {
        if (ISSTOP() || isFilteredTag(PublicPrintLog.LOGKEY_SYSTEM)) {
            return;
        }
        System.out.println(msg);
    }

    /**
     * 过滤信息并打印
     * 
     * @param tag 如果不需要日志 要过滤掉的标签
     * @param msg [必须] 要输出日志
     * @param level 要打印的日志类型：Log.e Log.w Log.i Log.d LOG_WTF
     */
    public static void onPrintlnLog(String tag, String msg, int level) {
        // The caller's tag is checked before the default is applied, so an empty tag is never
        // filtered.
        if (ISSTOP() || isFilteredTag(tag)) {
            return;
        }
        // The default "TOWERAPP_LOG" differs from LOGKEY_TOWERLOG ("TOWER_APP_LOG"), so filtering
        // that key does not hide logs with an empty tag.
        tag = TextUtils.isEmpty(tag) ? "TOWERAPP_LOG" : tag;
        msg = TextUtils.isEmpty(msg) ? " log is null " : msg;
        // A level outside the five constants prints nothing.
        switch (level) {
            case LOG_D:
                Log.d(tag, msg);
                break;
            case LOG_E:
                Log.e(tag, msg);
                break;
            case LOG_W:
                Log.w(tag, msg);
                break;
            case LOG_I:
                Log.i(tag, msg);
                break;
            // This falls through into default, which only breaks, so the missing break has no
            // effect.
            case LOG_WT:
                Log.wtf(tag, msg);
            default:
                break;
        }

    }

    /**
     * 过滤信息并打印
     * 
     * @param tag 如果不需要日志 要过滤掉的标签
     * @param msg [必须] 要输出日志
     */
    public static void onPrintlnLog(String tag, String msg) {
        // With no level given, the message is logged at error level. The one-argument form does
        // the same.
        PublicPrintLog.onPrintlnLog(tag, msg, PublicPrintLog.LOG_E);
    }

    /**
     * 过滤信息并打印
     * 
     * @param tag 如果不需要日志 要过滤掉的标签
     * @param msg [必须] 要输出日志
     */
    public static void onPrintlnLogW(String tag, String msg) {
        PublicPrintLog.onPrintlnLog(tag, msg, PublicPrintLog.LOG_W);
    }

    /**
     * 过滤信息并打印
     * 
     * @param msg [必须] 要输出日志
     */
    public static void onPrintlnLogW(String msg) {
        PublicPrintLog.onPrintlnLog(PublicPrintLog.LOGKEY_TOWERLOG, msg, PublicPrintLog.LOG_W);
    }

    /**
     * 过滤信息并打印
     * 
     * @param tag 如果不需要日志 要过滤掉的标签
     * @param msg [必须] 要输出日志
     */
    public static void onPrintlnLogI(String tag, String msg) {
        PublicPrintLog.onPrintlnLog(tag, msg, PublicPrintLog.LOG_I);
    }

    /**
     * 过滤信息并打印
     * 
     * @param msg [必须] 要输出日志
     */
    public static void onPrintlnLogI(String msg) {
        PublicPrintLog.onPrintlnLog(PublicPrintLog.LOGKEY_TOWERLOG, msg, PublicPrintLog.LOG_I);
    }

    /**
     * 过滤信息并打印
     * 
     * @param tag 如果不需要日志 要过滤掉的标签
     * @param msg [必须] 要输出日志
     */
    public static void onPrintlnLogD(String tag, String msg) {
        PublicPrintLog.onPrintlnLog(tag, msg, PublicPrintLog.LOG_D);
    }

    /**
     * 过滤信息并打印
     * 
     * @param msg [必须] 要输出日志
     */
    public static void onPrintlnLogD(String msg) {
        PublicPrintLog.onPrintlnLog(PublicPrintLog.LOGKEY_TOWERLOG, msg, PublicPrintLog.LOG_D);
    }

    /**
     * 过滤信息并打印
     * 
     * @param msg [必须] 要输出日志
     */
    public static void onPrintlnLog(String msg) {
        PublicPrintLog.onPrintlnLog(PublicPrintLog.LOGKEY_TOWERLOG, msg, PublicPrintLog.LOG_E);
    }
}
