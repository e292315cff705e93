// Stand-in for the Facebook SDK (a sign-in service that can't be had here): the signed-in user's token, current until logOut.
package com.facebook;

import java.util.Date;

public class AccessToken {
    static final String TAG = "Facebook";
    private static AccessToken sCurrent;
    private final String mToken;
    private final String mApplicationId;
    private final String mUserId;
    private final Date mExpires;

    public AccessToken(String token, String applicationId, String userId, Date expires) {
        mToken = token;
        mApplicationId = applicationId;
        mUserId = userId;
        mExpires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /**
     * Kept only in memory here, so it is lost on restart; the Facebook SDK caches the current
     * token.
     */
    public static synchronized void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public boolean isExpired() {
        return new Date().after(mExpires);
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public String getUserId() {
        return mUserId;
    }

    @Override
    public String toString() {
        return "AccessToken{" + mToken + ", user " + mUserId + ", app " + mApplicationId + ", expires " + mExpires + "}";
    }
}
