// Stand-in for AIHelp customer support (a support service that can't be had here): init marks the SDK initialised and tells the callback on the main Looper; other calls log what they are given.
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

public final class AIHelpSupport {
    private static final String TAG = "AIHelp";
    private static boolean sInitialized;
    private static OnAIHelpInitializedCallback sCallback;

    private AIHelpSupport() {
    }

    public static synchronized void init(Context context, String appKey, String domain, String appId) {
        Log.d(TAG, "init " + context.getPackageName() + " appKey=" + appKey + " domain=" + domain + " appId=" + appId);
        sInitialized = true;
        notifyInitialized();
    }

    public static synchronized void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        Log.d(TAG, "setOnAIHelpInitializedCallback");
        sCallback = callback;
        notifyInitialized();
    }

    public static void show(String entranceId) {
        Log.d(TAG, "show " + entranceId);
    }

    public static void updateSDKLanguage(String language) {
        Log.d(TAG, "updateSDKLanguage " + language);
    }

    public static void updateUserInfo(UserConfig userConfig) {
        Log.d(TAG, "updateUserInfo " + userConfig);
    }

    private static void notifyInitialized() {
        OnAIHelpInitializedCallback callback = sCallback;
        if (sInitialized && callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onAIHelpInitialized);
        }
    }
}
