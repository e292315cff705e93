/*
 * Static hooks that pass the host activity's lifecycle events to the base agent and the SDK
 * singletons, and keep that activity for later calls. onCreate must run first, because it stores
 * the activity used by onResume, onPause, onDestroy and isApkInDebug. It also starts GarlaVelSDK,
 * AdsManager and AISupportManager, and it runs the consent and privacy setup on the UI thread once
 * the base agent reports updated info.
 */
package com.garlavel.libmediation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.fineboost.core.plugin.BaseAgent;
import com.fineboost.core.plugin.InfoUpdateCallback;

public class SDKLauncher {
    public final static int RESUME_FACEBOOK = 80001;
    private static Activity mActivity = null;

    /**
     * onResume compares this with RESUME_FACEBOOK and never resets it, so the forward repeats on
     * every resume while the value holds.
     */
    public static int mResumeFLag = 0;
    public static void onCreate(final Activity activity)
    {
        mActivity = activity;


        BaseAgent.setDebug(false);
        BaseAgent.onCreate(mActivity, new InfoUpdateCallback() {
            @Override
            public void onCall() {
                // The callback's work is posted to the UI thread before initializeUmpAndPrivacy
                // runs.
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        GarlaVelSDK.instance().initializeUmpAndPrivacy();
                    }
                });
            }
        });
        BaseAgent.setGeoCN(false);

        GarlaVelSDK.instance().init(activity);
        AdsManager.instance().init(activity);
        AISupportManager.instance().initSDK(mActivity);
    }

    public static void onResume()
    {
        GarlaVelSDK.instance().oResume();
        BaseAgent.onResume(mActivity);

        if(mResumeFLag == RESUME_FACEBOOK){
            GarlaVelSDK.instance().resusmeResult(RESUME_FACEBOOK);
        }
    }
    public static void onPause()
    {
        GarlaVelSDK.instance().onPause();
        BaseAgent.onPause(mActivity);
    }

    public static void onDestroy()
    {
        BaseAgent.onDestroy(mActivity);
    }



    public static void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        GarlaVelSDK.instance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the application flags. Any exception, such as a call made
     * before onCreate has stored the activity, yields false.
     */
    public static boolean isApkInDebug() {
        try {
            ApplicationInfo info = mActivity.getApplicationInfo();

            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static void showExit()
    {
    }

    public static void setDebug(boolean isDebug) {
    }
}
