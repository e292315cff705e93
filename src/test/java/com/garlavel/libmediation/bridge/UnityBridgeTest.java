/*
 * Checks that Android2Unity holds outgoing messages until the activity gets a non-empty Unity
 * game-object name, then delivers them in call order. Each is logged under the Unity tag as
 * object, method and a JSON payload whose shape depends on the callUnity3D overload used.
 */
package com.garlavel.libmediation.bridge;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnorel.cooking.diner.home.restaurant.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Messages wait for the game-object name, then go out in order with their payload shapes. */
public class UnityBridgeTest extends AppTestBase {
    @Test
    public void queuedMessagesGoOutInOrderOnceNamed() throws Exception {
        Android2Unity bridge = Android2Unity.instance();
        bridge.callUnity3D("A");
        bridge.callUnity3D("B", new JSONObject().put("k", 1));
        bridge.callUnity3D("C", "hi");
        bridge.callUnity3DAdsCallback("video", "AdsRewarded");
        // An empty name does not release the queue.
        activity.SetU3DGameObjectName("");
        assertTrue(unity().isEmpty());

        activity.SetU3DGameObjectName("Game");
        bridge.callUnity3D("D", "m", "yes");
        bridge.callUnity3D("E", new JSONArray("[1,2]"));
        // Setting the same name again sends no message a second time.
        activity.SetU3DGameObjectName("Game");
        // A bare call gives type void. A JSONObject gives type json under data. A string gives
        // type message with an empty freeRestore. The ads callback goes to HandleAdsResult with an
        // empty platform and zero revenue. A JSONArray gives type message with the array as msg
        // and no freeRestore.
        assertEquals(asList("Game A {\"type\":\"void\"}",
                "Game B {\"type\":\"json\",\"data\":{\"k\":1}}",
                "Game C {\"type\":\"message\",\"msg\":\"hi\",\"freeRestore\":\"\"}",
                "Game HandleAdsResult {\"type\":\"json\",\"data\":{\"adType\":\"video\",\"adEvent\":\"AdsRewarded\",\"adPlatform\":\"\",\"adRevenue\":0}}",
                "Game D {\"type\":\"message\",\"msg\":\"m\",\"freeRestore\":\"yes\"}",
                "Game E {\"type\":\"message\",\"msg\":[1,2]}"), unity());
    }

    @Test
    public void queuedRestoreTwoObjectFreeRestoreAndArrayCallsKeepTheirPayloads() throws Exception {
        Android2Unity bridge = Android2Unity.instance();
        // A restore failure goes out as type void marked isRestore true, and two JSONObjects
        // travel as d1 and d2.
        bridge.callUnity3DRestoreFailed("R");
        bridge.callUnity3D("T", new JSONObject().put("a", 1), new JSONObject().put("b", 2));
        bridge.callUnity3D("F", "m", "yes");
        bridge.callUnity3D("E", new JSONArray("[1,2]"));
        activity.SetU3DGameObjectName("Game");
        assertEquals(asList("Game R {\"type\":\"void\",\"isRestore\":\"true\"}",
                "Game T {\"type\":\"json\",\"d1\":{\"a\":1},\"d2\":{\"b\":2}}",
                "Game F {\"type\":\"message\",\"msg\":\"m\",\"freeRestore\":\"yes\"}",
                "Game E {\"type\":\"message\",\"msg\":[1,2]}"), unity());
    }
}
