// Stand-in for blankj utilcode 1.x LogUtils (com.blankj:utilcode): debug logging.
package com.blankj.utilcode.util;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void d(Object... contents) {
        StringBuilder sb = new StringBuilder();
        for (Object content : contents) {
            sb.append(content instanceof Throwable ? Log.getStackTraceString((Throwable) content) : String.valueOf(content)).append('\n');
        }
        // The tag is always "LogUtils" and logging cannot be switched off. The library tags by
        // calling class and can be turned off.
        Log.d("LogUtils", sb.toString());
    }
}
