// Stand-in for the Facebook SDK (a sign-in service that can't be had here): a login signs in a new user at once (no login screen) and tells the registered callbacks on the main Looper; a callback manager holds one login callback, the last one registered.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    private static final String TAG = "Facebook";
    private static final LoginManager sInstance = new LoginManager();
    private final Map<CallbackManager, FacebookCallback<LoginResult>> mCallbacks = new LinkedHashMap<>();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return sInstance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        Log.d(TAG, "registerCallback");
        mCallbacks.put(callbackManager, callback);
    }

    // The user id is new for every login; the application id is the app's package name.
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String userId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000000000L));
        AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), activity.getPackageName(),
                userId, new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile("Facebook User " + userId));
        Log.d(TAG, "logInWithReadPermissions " + permissions + ": signed in " + token);
        List<FacebookCallback<LoginResult>> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<>(mCallbacks.values());
        }
        LoginResult result = new LoginResult(token);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (FacebookCallback<LoginResult> callback : callbacks) {
                callback.onSuccess(result);
            }
        });
    }

    public void logOut() {
        Log.d(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
