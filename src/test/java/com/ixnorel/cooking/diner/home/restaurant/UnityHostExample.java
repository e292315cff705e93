package com.ixnorel.cooking.diner.home.restaurant;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garlavel.libmediation.GarlaVelSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the Unity host's part and no more. Robolectric creates MyApplication and launches
 * UnityPlayerActivity as Android would; then, like the game's scripts, it names the Unity game object
 * and makes a few public calls, and prints what the Unity stand-in received.
 * Run with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void start() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        activity.SetU3DGameObjectName("GameManager");

        GarlaVelSDK sdk = GarlaVelSDK.instance();
        sdk.login();
        idle();
        sdk.setData("coins", "120");
        System.out.println("getData(\"coins\") -> " + sdk.getData("coins"));
        sdk.commitdata();
        sdk.trackEASEvent("level_end", "{\"level\":3,\"result\":\"win\"}");
        System.out.println("getYiFanBid() -> " + sdk.getYiFanBid());
        System.out.println("getVersionName() -> " + sdk.getVersionName());
        idle();

        System.out.println("Messages the Unity stand-in received:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("  " + item.msg);
        }
    }

    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
