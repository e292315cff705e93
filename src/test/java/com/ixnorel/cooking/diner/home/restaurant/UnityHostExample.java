package com.ixnorel.cooking.diner.home.restaurant;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garlavel.config.IFConfigManager;
import com.garlavel.config.IFRemoteConfigListener;
import com.garlavel.libmediation.GarlaVelSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import studio.server.GameStudioServer;

/**
 * The start: does the Unity host's part and no more. It starts the game-studio server stand-in;
 * Robolectric creates MyApplication and launches UnityPlayerActivity as Android would; then, like the
 * game's scripts, it names the Unity game object, makes a few public calls, loads the app config, and
 * prints what the Unity stand-in received.
 * Run with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void start() throws InterruptedException {
        GameStudioServer.ensureStarted();
        try {
            run();
        } finally {
            GameStudioServer.stop();
        }
    }

    private void run() throws InterruptedException {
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

        final boolean[] heard = {false};
        IFConfigManager config = IFConfigManager.getInstance();
        config.addListener(new IFRemoteConfigListener() {
            public void onResponse() {
                heard[0] = true;
                System.out.println("IFRemoteConfigListener.onResponse()");
            }

            public void onError(String msg) {
                heard[0] = true;
                System.out.println("IFRemoteConfigListener.onError(\"" + msg + "\")");
            }
        });
        config.init(activity);
        for (int i = 0; i < 500 && !heard[0]; i++) {
            idle();
            Thread.sleep(20);
        }
        System.out.println("getRewardAdsMaxDisplayCount() -> " + config.getRewardAdsMaxDisplayCount());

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
