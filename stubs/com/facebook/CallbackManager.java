// Stand-in for the Facebook SDK (a sign-in service that can't be had here): takes the activity results a login screen would give; the stand-in has no screen, so it only logs them.
package com.facebook;

import android.content.Intent;
import android.util.Log;

public class CallbackManager {
    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(AccessToken.TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
