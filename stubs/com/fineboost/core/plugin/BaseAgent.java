// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): geo, consent and server time.
package com.fineboost.core.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Logs each setting and keeps only the UMP listener; onCreate and getTime post their callbacks to
 * the main looper, so they run after the caller returns. The geo is the device locale's country in
 * lower case, and isEu gives 1 only for a listed country.
 */
public class BaseAgent {
    private static final String TAG = "BaseAgent";
    private static final List<String> EU = Arrays.asList("at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr",
            "de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se");
    private static UmpListener umpListener;

    public static void setDebug(boolean debug) {
        Log.i(TAG, "setDebug " + debug);
    }

    public static void setTagForUnderAgeOfConsent(boolean underAge) {
        Log.i(TAG, "setTagForUnderAgeOfConsent " + underAge);
    }

    public static void autoShowPolicy(boolean show) {
        Log.i(TAG, "autoShowPolicy " + show);
    }

    public static void onlyShowUmp(boolean only) {
        Log.i(TAG, "onlyShowUmp " + only);
    }

    public static void setUmpListener(UmpListener listener) {
        umpListener = listener;
    }

    public static void setGeoCN(boolean cn) {
        Log.i(TAG, "setGeoCN " + cn);
    }

    // The info callback comes first; gb and EU users then get the consent info update, given to
    // the UMP listener set by then.
    public static void onCreate(Activity activity, final InfoUpdateCallback callback) {
        Log.i(TAG, "onCreate geo " + getGeo());
        post(() -> {
            callback.onCall();
            if (umpListener != null && (getGeo().equals("gb") || isEu() == 1)) {
                umpListener.onConsentInfoUpdateSuccess();
            }
        });
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public static String getGeo() {
        return Locale.getDefault().getCountry().toLowerCase(Locale.ROOT);
    }

    public static int isEu() {
        return EU.contains(getGeo()) ? 1 : 0;
    }

    // The consent given: the system property fineboost.consentStatus (0 when unset).
    public static int getConsentStatus() {
        return Integer.getInteger("fineboost.consentStatus", 0);
    }

    public static void getTime(final TimeCallBack callBack) {
        post(() -> {
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            Log.i(TAG, "getTime " + time);
            callBack.onSuccess(time);
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
