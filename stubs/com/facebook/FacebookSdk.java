// Stand-in for the Facebook SDK (a sign-in service that can't be had here): SDK setup, only logged.
package com.facebook;

import android.util.Log;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void fullyInitialize() {
        Log.d(AccessToken.TAG, "fullyInitialize");
    }
}
