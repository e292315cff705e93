/*
 * Connects this SocialNetwork subclass to Facebook login. Both login overloads take the same path:
 * they register a result callback on the shared CallbackManager. Then they either report success
 * at once with the user id of a current unexpired access token, or start the login screen from
 * mContext, which must be an Activity. The screen's result reaches the callback only when the host
 * forwards it through onActivityResult, and only after a login call has created the manager. The
 * constructor completes SDK initialization, and the share methods do nothing.
 */
package com.common.android.social_network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Facebook login; the callback manager is created on the first login call and then reused, and
 * each login call registers its callback with it.
 */
public class FaceBookNetwork extends SocialNetwork {
    public String TAG = "FaceBookNetwork";
    private CallbackManager callbackManager = null;

    public FaceBookNetwork(Context context) {
        super(context);
        // TAG is replaced by the full class name, so its initializer value is in effect only
        // during construction.
        TAG = this.getClass().getName();
        FacebookSdk.fullyInitialize();
    }

    @Override
    public void login() {
        // The manager is created once and each call registers this callback again, in place of
        // any other. Its listener lookup happens at result time and picks up the current
        // networkLoginListener.
        if (this.callbackManager == null) {
            this.callbackManager = CallbackManager.Factory.create();
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if (networkLoginListener != null) {
                    networkLoginListener.loginSucess(result.getAccessToken().getUserId());
                }
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "登录取消");
                if (networkLoginListener != null) {
                    networkLoginListener.loginFailed();
                }
            }

            @Override
            public void onError(FacebookException e) {
                Log.e(TAG, "登录错误" + e.toString());
                if (networkLoginListener != null) {
                    networkLoginListener.loginFailed();
                }
            }
        });

        boolean isLogin = false;

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // An expired token counts as logged out and leads to the login screen instead of an
        // immediate success callback.
        if (accessToken != null && !accessToken.isExpired()) {
            isLogin = true;
        }
        if (isLogin) {
            if (this.networkLoginListener != null) {
                this.networkLoginListener.loginSucess(accessToken.getUserId());
            }
        } else {
            // A context that is not an Activity makes this cast throw; this overload asks for
            // email and public_profile, the other one only for public_profile.
            LoginManager.getInstance().logInWithReadPermissions((Activity) mContext, Arrays.asList("email", "public_profile"));
        }
    }

    @Override
    public void login(INetworkLogin loginCallBack) {
        // A null callback falls back to the listener-based login, so the result then arrives
        // through networkLoginListener.
        if (loginCallBack == null) {
            login();
            return;
        }
        // The manager is created once; each call registers its own loginCallBack with it, in
        // place of the earlier registration.
        if (this.callbackManager == null) {
            this.callbackManager = CallbackManager.Factory.create();
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                loginCallBack.loginSucess(result.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                loginCallBack.loginFailed();
            }

            @Override
            public void onError(FacebookException e) {
                Log.e(TAG, "登录错误");
                loginCallBack.loginFailed();
            }
        });

        boolean isLogin = false;

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null && !accessToken.isExpired()) {
            isLogin = true;
        }
        if (isLogin) {
            // On this branch the result is delivered synchronously, before login returns, while
            // the screen path reports later, through onActivityResult.
            loginCallBack.loginSucess(accessToken.getUserId());
        } else {
            LoginManager.getInstance().logInWithReadPermissions((Activity) mContext, Arrays.asList("public_profile"));
        }
    }

    /**
     * Uses the same token test as login, without starting a login or calling any listener.
     */
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    @Override
    public void logout() {
        // Clears the SDK's current login, so the token check in login and isLoggedIn no longer
        // finds a valid token.
        LoginManager.getInstance().logOut();
    }

    @Override
    public void share(String title, String des, String url, String imgPath) {

    }

    @Override
    public void shareWithImage(String imgPath) {

    }

    @Override
    public void onActivityResult(int request, int response, Intent intent) {

        // Before any login call the manager is null, and results passed in here are ignored.
        if (this.callbackManager != null) {
            this.callbackManager.onActivityResult(request, response, intent);
        }
    }

    /**
     * Returns an empty string, not null, when no profile is loaded.
     */
    public String getFBUserNickName() {
        Profile fbProfile = Profile.getCurrentProfile();
        if (fbProfile != null) {
            return fbProfile.getName();
        }
        return "";


    }

}
