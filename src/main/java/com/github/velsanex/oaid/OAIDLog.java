/*
 * Debug logging for the OAID code that stays silent until enable() is called. After that, print
 * writes a throwable's stack trace, or any other object's toString(), to logcat under one tag,
 * framed by separator lines.
 */
package com.github.velsanex.oaid;

import android.util.Log;

public final class OAIDLog {
    /**
     * Off by default, and nothing in this class turns it back off once enabled.
     */
    private static boolean enable = false;
    private static final String TAG = "OAID";

    private OAIDLog() {

    }

    public static void enable() {
        enable = true;
    }

    /**
     * A non-Throwable argument must be non-null, because its toString() is called without a check.
     */
    public static void print(Object infoOrException) {
        if (!enable) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("^_^\n");
        builder.append("---------------------------------------------------------------------------\n");
        if (infoOrException instanceof Throwable) {
            Throwable throwable = (Throwable) infoOrException;
            builder.append(Log.getStackTraceString(throwable));
        } else {
            builder.append(infoOrException.toString());
        }
        builder.append("\n");
        builder.append("---------------------------------------------------------------------------\n");
        Log.d(TAG, builder.toString());
    }
}
