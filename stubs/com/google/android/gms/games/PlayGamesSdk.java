// Stand-in for Play Games Services v2 (a sign-in service that can't be had here): SDK setup, only logged.
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        Log.d(PlayGames.TAG, "initialize " + context.getPackageName());
    }
}
