package app.log;

import android.text.TextUtils;
import android.util.Log;

import app.util.AppUtils;

/**
   日志打印

   */
public class Logger {

    /**
     * Set by updateCallerInfo just before each write and read back by buildMessage, so a message
     * is tagged with the most recent caller.
     */
    public static String methodName;
    public static String fileName;

    public static boolean debugEnabled;

    /**
     * 格式化字符串
     *
     * @param message 信息
     * @return 结果
     */
    public static String buildMessage(String message) {
        // Example: fileName "Main.java", methodName "onCreate", message "hi" gives
        // "(Main.java:onCreate) hi". If only one of the two is set, the other is appended as
        // "null".
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(fileName) || !TextUtils.isEmpty(methodName)) {
            buffer.append("(");
            buffer.append(fileName);
            buffer.append(":");
            buffer.append(methodName);
            buffer.append(") ");
        }
        buffer.append(message);
        return buffer.toString();
    }

    /**
     * 调试
     *
     * @param message 信息
     */
    public static void debug(String message) {
        // Logging must never throw into the caller, so every failure is caught and printed here.
        try {
            if (debugEnabled) {
                // The Throwable is created inside this method, so index 0 is this method and index
                // 1 is the code that called it.
                StackTraceElement[] traceElements = new Throwable().getStackTrace();
                // The caller fields are shared, so one thread's update and message go together.
                synchronized (Logger.class) {
                updateCallerInfo(traceElements);
                AppUtils.log(Log.VERBOSE, buildMessage(message));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 警告
     *
     * @param message
     */
    public static void warn(String message) {
        try {
            if (debugEnabled) {
                StackTraceElement[] traceElements = new Throwable().getStackTrace();
                // The caller fields are shared, so one thread's update and message go together.
                synchronized (Logger.class) {
                updateCallerInfo(traceElements);
                AppUtils.log(Log.WARN, buildMessage(message));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads index 1. Callers must pass a trace taken inside the public log method, or the wrong
     * frame is recorded.
     */
    public static void updateCallerInfo(StackTraceElement[] traceElements) {
        try {
            fileName = traceElements[1].getFileName();
            methodName = traceElements[1].getMethodName();
        } catch (Exception e) {
            e.printStackTrace();
            // A trace with fewer than two frames lands here. Clearing both fields keeps
            // buildMessage from adding a stale prefix.
            fileName = "";
            methodName = "";
        }
    }

    public static void verbose(String message) {
        try {
            if (debugEnabled) {
                StackTraceElement[] traceElements = new Throwable().getStackTrace();
                // The caller fields are shared, so one thread's update and message go together.
                synchronized (Logger.class) {
                updateCallerInfo(traceElements);
                AppUtils.log(1, buildMessage(message));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void info(String message) {
        try {
            if (debugEnabled) {
                StackTraceElement[] traceElements = new Throwable().getStackTrace();
                // The caller fields are shared, so one thread's update and message go together.
                synchronized (Logger.class) {
                updateCallerInfo(traceElements);
                AppUtils.log(Log.INFO, buildMessage(message));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
