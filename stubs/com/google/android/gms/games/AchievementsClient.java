// Stand-in for Play Games Services v2 (a sign-in service that can't be had here): keeps each achievement's state while signed in.
package com.google.android.gms.games;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
    /**
     * Achievement state is static and in memory: every client shares it and it is lost with the
     * process, whereas Play Games keeps it per player on its servers.
     */
    private static final Set<String> sUnlocked = new HashSet<>();
    private static final Map<String, Integer> sSteps = new HashMap<>();

    AchievementsClient() {
    }

    public Task<Void> unlockImmediate(String id) {
        Log.d(PlayGames.TAG, "unlockImmediate " + id);
        Exception error = check(id);
        if (error != null) {
            return Tasks.forException(error);
        }
        synchronized (sSteps) {
            sUnlocked.add(id);
        }
        return Tasks.forResult(null);
    }

    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        Log.d(PlayGames.TAG, "incrementImmediate " + id + " by " + numSteps);
        Exception error = check(id);
        if (error != null) {
            return Tasks.forException(error);
        }
        synchronized (sSteps) {
            Integer steps = sSteps.get(id);
            return setSteps(id, (steps == null ? 0 : steps) + numSteps);
        }
    }

    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        Log.d(PlayGames.TAG, "setStepsImmediate " + id + " to " + numSteps);
        Exception error = check(id);
        if (error != null) {
            return Tasks.forException(error);
        }
        synchronized (sSteps) {
            return setSteps(id, numSteps);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        Log.d(PlayGames.TAG, "getAchievementsIntent");
        if (!GamesSignInClient.sSignedIn) {
            return Tasks.forException(signInRequired());
        }
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    // The Boolean answered is whether the achievement is unlocked.
    private static Task<Boolean> setSteps(String id, int steps) {
        // Steps are stored as given, so they can fall or go negative and never unlock the
        // achievement; Play Games only ever raises the count and unlocks at the achievement's step
        // total.
        sSteps.put(id, steps);
        Log.d(PlayGames.TAG, id + " now has " + steps + " steps");
        return Tasks.forResult(sUnlocked.contains(id));
    }

    private static Exception check(String id) {
        if (!GamesSignInClient.sSignedIn) {
            return signInRequired();
        }
        if (TextUtils.isEmpty(id)) {
            Log.d(PlayGames.TAG, "failed: empty achievement id");
            return new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR));
        }
        return null;
    }

    private static Exception signInRequired() {
        Log.d(PlayGames.TAG, "failed: signed out");
        return new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
    }
}
