// Stand-in for Play Games Services v2 (a sign-in service that can't be had here): hands out the sign-in and achievements clients.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    static final String TAG = "PlayGames";

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }
}
