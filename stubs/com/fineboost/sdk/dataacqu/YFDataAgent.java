// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): data collection; logs what it is sent.
package com.fineboost.sdk.dataacqu;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;
import com.fineboost.sdk.dataacqu.listener.RegionCallback;

import java.util.Locale;
import java.util.Map;

/**
 * Only logs what it is sent; init and getRegion answer on the main looper after the call returns.
 * init always succeeds, and getRegion fails only when the device locale has no country, otherwise
 * giving the country without lowercasing it.
 */
public class YFDataAgent {
    private static final String TAG = "YFDataAgent";

    public static void init(Application application, final AcquInitCallBack callBack) {
        Log.i(TAG, "init");
        post(callBack::onInitSuccess);
    }

    public static void setLogSwitch(boolean on) {
        Log.i(TAG, "setLogSwitch " + on);
    }

    public static void trackEvents(String eventName, Map<String, Object> properties) {
        Log.i(TAG, "trackEvents " + eventName + " " + properties);
    }

    public static void trackUserAdd(String properties) {
        Log.i(TAG, "trackUserAdd " + properties);
    }

    public static void trackUserSet(String properties) {
        Log.i(TAG, "trackUserSet " + properties);
    }

    public static void trackUserSetOnce(String properties) {
        Log.i(TAG, "trackUserSetOnce " + properties);
    }

    public static void trackUserSetOnce(Map<String, Object> properties) {
        Log.i(TAG, "trackUserSetOnce " + properties);
    }

    public static void setLoginAccount(String userid, String account) {
        Log.i(TAG, "setLoginAccount " + userid + " " + account);
    }

    public static void getRegion(final RegionCallback callback) {
        post(() -> {
            String region = Locale.getDefault().getCountry();
            if (region.isEmpty()) {
                callback.onRegFailed("no country in the device locale");
            } else {
                callback.onRegSuccess(region);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
