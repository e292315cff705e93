// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): debug log.
package com.fineboost.utils;

import android.util.Log;

public class DLog {
    private static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d("DLog", msg);
        }
    }
}
