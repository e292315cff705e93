/*
 * Tests IFAchievementManager against a fake Play Games client that logs its calls under
 * "PlayGames". Init and ShowAchievements handle sign-in, and ShowAchievements opens the
 * achievements page. Unlock, Increment and SetSteps are queued and run one at a time on the
 * looper, and each success is sent to Unity through HandleAchievementResult. A sign-in-required
 * failure drops the queue until ShowAchievements signs in again.
 */
package com.garlavel.libmediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.GamesSignInClient;
import com.ixnorel.cooking.diner.home.restaurant.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;

/** Achievement reports while signed in, one at a time; the achievements page. */
public class IFAchievementManagerTest extends AppTestBase {
    private static final String R = "HandleAchievementResult";

    @Test
    public void reportsAfterSignInOneAtATimeAndOpensThePageOnce() throws Exception {
        activity.SetU3DGameObjectName("Game");
        IFAchievementManager am = IFAchievementManager.instance();
        am.Init(activity);
        idle();
        // This unlock, made before ShowAchievements, is never sent, as the final check shows.
        am.Unlock("early");
        am.ShowAchievements();
        am.ShowAchievements();
        idle();
        IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", page.intent.getAction());
        assertEquals(9003, page.requestCode);
        // Calling ShowAchievements twice opens the page once, with request code 9003.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The empty id sends no result. Nothing has run before idle, so the reports are
        // asynchronous. Increment and SetSteps also report their value as progress.
        am.Unlock("");
        am.Unlock("a");
        am.Increment("b", 2);
        am.SetSteps("c", 5);
        assertFalse(logs("PlayGames").contains("unlockImmediate a"));
        idle();
        assertEquals(Arrays.asList(j("a\",\"success\":true"), j("b\",\"success\":true,\"progress\":2"),
                j("c\",\"success\":true,\"progress\":5")), unity(R));
        assertFalse(logs("PlayGames").contains("unlockImmediate early"));
    }

    @Test
    public void signInRequiredDropsTheQueueUntilSignedInAgain() throws Exception {
        activity.SetU3DGameObjectName("Game");
        IFAchievementManager am = IFAchievementManager.instance();
        am.Init(activity);
        am.ShowAchievements();
        idle();
        // Flipping the fake client's static sign-in flag makes the next unlock fail as sign-in
        // required.
        setStatic(GamesSignInClient.class, "sSignedIn", false);
        am.Unlock("x");
        am.Unlock("y");
        idle();
        setStatic(GamesSignInClient.class, "sSignedIn", true);
        am.Unlock("z");
        idle();
        // Only one unlockImmediate is issued for x, y and the first z. After the failure, the
        // queue and later unlocks are dropped even though the flag is true again.
        assertEquals(1, logs("PlayGames").stream().filter(l -> l.startsWith("unlockImmediate")).count());
        am.ShowAchievements();
        idle();
        // After ShowAchievements signs in again, z goes through. Its success is the only Unity
        // message, so the failed attempt sent none.
        am.Unlock("z");
        idle();
        assertEquals(Arrays.asList(j("z\",\"success\":true")), unity(R));
    }

    /**
     * The body closes the quoted id itself and may add fields, for example "a\",\"success\":true".
     */
    private static String j(String body) {
        return "{\"type\":\"json\",\"data\":{\"achievementId\":\"" + body + "}}";
    }
}
