/*
 * Defines the bit flags that IFAnalytics.startSession tests; each is a separate power of two, so
 * they combine with |, e.g. FIREBASE | TEA = 3.
 */
package com.garlavel.libmediation.analytics;

import android.content.Context;

public class IFAnalyticsInfo {

    private static final String TEA_APP_ID = "TEA_APPKEY";
    private static final String CHANNEL = "UMENG_CHANNEL";
    public final static int FIREBASE = 1;
    public final static int TEA = 2;
    public final static int UMENG = 4;

    public static String getAppKey_TEA(Context context) {
        return "";
    }

    public static String getChannel(Context context) {
        return "";
    }
}
