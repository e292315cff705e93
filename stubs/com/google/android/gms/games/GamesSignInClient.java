// Stand-in for Play Games Services v2 (a sign-in service that can't be had here): signed out until signIn(), then signed in for the process.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    static volatile boolean sSignedIn;

    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        Log.d(PlayGames.TAG, "isAuthenticated: " + sSignedIn);
        return Tasks.forResult(new AuthenticationResult(sSignedIn));
    }

    public Task<AuthenticationResult> signIn() {
        sSignedIn = true;
        Log.d(PlayGames.TAG, "signIn: signed in");
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
