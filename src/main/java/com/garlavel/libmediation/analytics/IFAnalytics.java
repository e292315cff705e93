/*
 * Keeps one shared analytics object that game code reaches through instance(). startSession must
 * run first: it stores the context and, when the FIREBASE bit from IFAnalyticsInfo is set in
 * flags, creates the Firebase client that getFireBase hands out. The track methods pack their
 * arguments into a Bundle and, behind the UMeng flag, into a map; all the flag fields start false.
 */
package com.garlavel.libmediation.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class IFAnalytics {
    protected static IFAnalytics instance = null;
    protected Context context;
    protected FirebaseAnalytics firebaseAnalytics;

    protected boolean isFirebaseInitialized = false;
    protected boolean isTEAInitialized = false;
    protected boolean isUMengtInitialized = false;

    protected boolean isDubugMode = false;

    /**
     * Created lazily; the second null check inside the class lock stops two threads that both saw
     * null from each building an object.
     */
    public static IFAnalytics instance() {
        if (null == instance) {
            synchronized (IFAnalytics.class) {
                if (null == instance) {
                    instance = new IFAnalytics();
                }
            }
        }
        return instance;
    }

    public void startSession(Context context, final int flags) {
        this.context = context;
        // Only the FIREBASE bit is tested, so other bits are ignored; for example flags 5
        // (FIREBASE | UMENG) gives 5 & 1 = 1 and sets up Firebase.
        if (IFAnalyticsInfo.FIREBASE == (flags & IFAnalyticsInfo.FIREBASE)) {
            this.isFirebaseInitialized = true;
            this.firebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
        }
    }

    /**
     * Returns null until startSession has run with the FIREBASE bit.
     */
    public FirebaseAnalytics getFireBase() {
        return this.firebaseAnalytics;
    }

/**
* restaurant:餐厅类型id;
* lv:关卡id;
* star:关卡完成的totalStar;
* start_or_end:0表示start; 1表示end;
**/
    public void trackLevelEvent(int restaurant, int lv, int star, int start_or_end) {
        final Bundle params = new Bundle();
        params.putInt("restaurant", restaurant);
        params.putInt("lv", lv);
        params.putInt("star", star);
        params.putInt("start_or_end", start_or_end);

        if(this.isUMengtInitialized)
        {
            Map<String, Object> umparam = new HashMap();
            umparam.put("restaurant", restaurant);
            umparam.put("lv", lv);
            umparam.put("star", star);
            umparam.put("start_or_end", start_or_end);
        }
    }

/**
* restaurant:餐厅类型id;
* lv:关卡id;
* star:关卡完成的totalStar;
* boost:具体某个boost的名称;
**/
    public void trackBoostEvent(int restaurant, int lv, int star, String boost) {
        final Bundle params = new Bundle();
        params.putInt("restaurant", restaurant);
        params.putInt("lv", lv);
        params.putInt("star", star);
        params.putString("boost", boost);

        if(this.isUMengtInitialized)
        {
            Map<String, Object> umparam = new HashMap();
            umparam.put("restaurant", restaurant);
            umparam.put("lv", lv);
            umparam.put("star", star);
            umparam.put("start_or_end", boost);
        }
    }

    public void trackEvent(String name,String value) {
    }
}
