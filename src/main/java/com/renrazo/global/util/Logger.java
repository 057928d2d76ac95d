/*
 * Writes log messages to logcat under one shared tag. Each caller tag is padded into a
 * 15-character column, and long messages are split into 2000-character pieces. Every public method
 * funnels into printChunked, which does nothing unless enabled is set. Warnings and errors also
 * get a (Class.java:line) prefix found by walking the stack, and each public call also passes its
 * message to emit.
 */
package com.renrazo.global.util;

import android.text.TextUtils;
import android.util.Log;

import com.renrazo.global.flavor.BuildFlags;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {

    private static final String LOG_TAG = "";

    private static final boolean enabled = BuildFlags.isInternalBuild()
            || "dev".equals("")
            || "leak".equals("");

    private static void printChunked(int priority, String tag, String message) {
        if (!enabled || message == null) {
            return;
        }

        StringBuilder tagBuilder = new StringBuilder();
        // Pads short tags with spaces and cuts long ones to 15 characters so the message text
        // lines up. For example, "Ads" becomes "Ads" followed by 12 spaces.
        for (int i = 0; i < 15; ++i) {
            if (i < tag.length()) {
                tagBuilder.append(tag.charAt(i));
            } else {
                tagBuilder.append(" ");
            }
        }

        int start = 0;
        int end = 0;
        int total = message.length();
        // Keeps each piece under logcat's per-entry length limit: a 4500-character message prints
        // as 2000, 2000 and 500.
        int maxLength = 2000;

        // An empty message prints nothing, because start already equals total.
        while (start < total) {
            end = Math.min(start + maxLength, total);
            String chunk = message.substring(start, end);
            switch (priority) {
                case Log.VERBOSE:
                    Log.v(LOG_TAG, tagBuilder + " " + chunk);
                    break;
                case Log.DEBUG:
                    Log.d(LOG_TAG, tagBuilder + " " + chunk);
                    break;
                case Log.INFO:
                    Log.i(LOG_TAG, tagBuilder + " " + chunk);
                    break;
                case Log.WARN:
                    // Every chunk of a warning or an error gets the caller prefix, not just the
                    // first chunk.
                    Log.w(LOG_TAG, tagBuilder + " " + getCallerPrefix(chunk));
                    break;
                case Log.ERROR:
                    Log.e(LOG_TAG, tagBuilder + " " + getCallerPrefix(chunk));
                    break;
                default:
                    Log.e(LOG_TAG, tagBuilder + " " + chunk);
                    break;
            }

            start = end;
        }
    }

    private static String getCallerPrefix(String message) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // Skips the frames of the stack walk itself and of the logger's own methods. The loop
        // below then moves past any further Logger frames.
        int index = 5;
        // logException calls logExceptionWithMessage, one frame more: skip the logger's own frames.
        while (index < elements.length - 1 && Logger.class.getName().equals(elements[index].getClassName())) {
            index++;
        }
        // If every later frame belongs to Logger, the loop stops at the last frame, so the index
        // stays inside the array.
        StackTraceElement caller = elements[index];

        String callerFullClassName = caller.getClassName();
        // Keeps the simple class name, and nested classes keep their $ part, as in Outer$Inner.
        String callerClassName = callerFullClassName.substring(callerFullClassName.lastIndexOf(".") + 1);
        return "(" + callerClassName + ".java:" + String.valueOf(caller.getLineNumber()) + ") " + message;
    }

    public static void logDebug(String tag, String message) {
        printChunked(Log.DEBUG, tag, message);

        emit(tag, message);
    }

    public static void logInfo(String tag, String message) {
        printChunked(Log.INFO, tag, message);

        emit(tag, message);
    }

    public static void logWarn(String tag, String message) {
        printChunked(Log.WARN, tag, message);

        emit(tag, message);
    }

    public static void logError(String tag, String message) {
        printChunked(Log.ERROR, tag, message);

        emit(tag, message);
    }

    public static void logException(String tag, Throwable tr) {
        logExceptionWithMessage(tag, "", tr);
    }

    public static void logExceptionWithMessage(String tag, String message, Throwable tr) {
        message += "\n-----------ERROR.PRINTED BY DEV-----------\n";
        // message is never empty after the separator is appended, so the newline is always added
        // before the trace.
        message += (TextUtils.isEmpty(message) ? "" : "\n") + getStackTraceString(tr);

        printChunked(Log.ERROR, tag, message);

        emit(tag, message);
    }

    /**
     * A null throwable adds nothing. Otherwise printStackTrace writes the whole trace, including
     * its causes, into the string.
     */
    private static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        Throwable t = tr;
        while (t != null) {
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();

        return sw.toString();
    }

    private static void emit(String tag, String msg) {
    }

}
