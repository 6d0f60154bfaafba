// Stand-in for the union channel SDK's logger (not served by any registry): writes to android.util.Log.
package com.dlhm.union.b_common.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "DLUnion";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
