/*
 * Wraps android.util.Log so that every message carries the location it was logged from. Each level
 * method builds a fresh Throwable, takes the caller's frame from its stack trace, and formats that
 * frame's class, line and method in front of the message before passing it to the matching Log
 * call. All output is gated by the constant isPrintLog. The methods share no other state.
 */
package com.zenlator.library;

import android.util.Log;

import java.text.SimpleDateFormat;

public class Logger {
    /**
     * Compile-time constant: when false, every method below returns at once, without building a
     * stack trace or logging anything.
     */
    public static final boolean isPrintLog = true;
    private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static void e(String tag, String msg) {
        if (isPrintLog) {
            StackTraceElement ste = new Throwable().getStackTrace()[1];
            Log.e(tag,
                    String.format(
                            "==[%s][%s][%s]==%s",
                            ste.getClassName().contains(".") ? ste.getClassName().substring(
                                    ste.getClassName().lastIndexOf("."),
                                    ste.getClassName().length()) : ste.getClassName(),
                            ste.getLineNumber(), ste.getMethodName(), msg));
        }
    }

    /**
     * Same prefix logic as e, at debug level. Index 1 names the caller only because the Throwable
     * is created directly in this method; moving that code into a shared helper would report the
     * helper instead.
     */
    public static void d(String tag, String msg) {
        if (isPrintLog) {
            StackTraceElement ste = new Throwable().getStackTrace()[1];
            Log.d(tag,
                    String.format(
                            "==[%s][%s][%s]==%s",
                            ste.getClassName().contains(".") ? ste.getClassName().substring(
                                    ste.getClassName().lastIndexOf("."),
                                    ste.getClassName().length()) : ste.getClassName(),
                            ste.getLineNumber(), ste.getMethodName(), msg));
        }
    }

    /**
     * Overload without a tag: its output always goes under the literal tag LOG_TAG.
     */
    public static void d(String msg) {
        if (isPrintLog) {
            StackTraceElement ste = new Throwable().getStackTrace()[1];
            Log.d("LOG_TAG",
                    String.format(
                            "==[%s][%s][%s]==%s",
                            ste.getClassName().contains(".") ? ste.getClassName().substring(
                                    ste.getClassName().lastIndexOf("."),
                                    ste.getClassName().length()) : ste.getClassName(),
                            ste.getLineNumber(), ste.getMethodName(), msg));
        }
    }

    public static void w(String tag, String msg) {
        if (isPrintLog) {
            StackTraceElement ste = new Throwable().getStackTrace()[1];
            Log.w(tag,
                    String.format(
                            "==[%s][%s][%s]==%s",
                            ste.getClassName().contains(".") ? ste.getClassName().substring(
                                    ste.getClassName().lastIndexOf("."),
                                    ste.getClassName().length()) : ste.getClassName(),
                            ste.getLineNumber(), ste.getMethodName(), msg));
        }
    }

    public static void v(String tag, String msg) {
        if (isPrintLog) {
            StackTraceElement ste = new Throwable().getStackTrace()[1];
            Log.v(tag,
                    String.format(
                            "==[%s][%s][%s]==%s",
                            ste.getClassName().contains(".") ? ste.getClassName().substring(
                                    ste.getClassName().lastIndexOf("."),
                                    ste.getClassName().length()) : ste.getClassName(),
                            ste.getLineNumber(), ste.getMethodName(), msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isPrintLog) {
            StackTraceElement ste = new Throwable().getStackTrace()[1];
            Log.i(tag,
                    String.format(
                            "==[%s][%s][%s]==%s",
                            ste.getClassName().contains(".") ? ste.getClassName().substring(
                                    ste.getClassName().lastIndexOf("."),
                                    ste.getClassName().length()) : ste.getClassName(),
                            ste.getLineNumber(), ste.getMethodName(), msg));
        }
    }
}
