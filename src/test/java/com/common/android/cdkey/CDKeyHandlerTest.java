/*
 * Drives CD key redemption through GarlaVelSDK and checks the payloads recorded for the "Game"
 * object. Each redeemed key's content arrives as JSON under HandleCDKEYSuccess, and each failure
 * arrives with an error code under HandleCDKeyFailed. The first test redeems a key before and
 * after login, repeats a key and tries an unknown one. The second queues two keys before a single
 * idle() and checks that each reply keeps its own key.
 */
package com.common.android.cdkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlavel.libmediation.GarlaVelSDK;
import com.ixnorel.cooking.diner.home.restaurant.AppTestBase;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** A CD key is queried then activated; Unity gets its content or the mapped error code. */
public class CDKeyHandlerTest extends AppTestBase {
    @Test
    public void keysAreRedeemedOnceAndFailuresMapToUnityCodes() {
        // The recorded messages are addressed to the object named here, so it must be set before
        // any redemption.
        activity.SetU3DGameObjectName("Game");
        GarlaVelSDK sdk = GarlaVelSDK.instance();
        // This key is redeemed before any login, so the log line later holds an empty bid, giving
        // "for  code 0" with two spaces.
        sdk.verifyCDKey("DINER2024");
        idle();
        sdk.login();
        idle();
        sdk.verifyCDKey("CHEFGIFT");
        idle();
        // The second redemption of CHEFGIFT is the first failure, with code 6003. The unknown key
        // NOPE then fails with 6002.
        sdk.verifyCDKey("CHEFGIFT");
        idle();
        sdk.verifyCDKey("NOPE");
        idle();
        // Calls the handler directly with status 404. It reaches Unity as error code 9000, not as
        // the status itself.
        new CDKeyHandler(activity).onVerifyFailed("X", 404);
        assertEquals(Arrays.asList("{\"type\":\"json\",\"data\":{\"cdkey\":\"DINER2024\",\"type\":{\"gems\":100}}}",
                "{\"type\":\"json\",\"data\":{\"cdkey\":\"CHEFGIFT\",\"type\":{\"coins\":5000,\"gems\":20}}}"),
                unity("HandleCDKEYSuccess"));
        List<String> failed = unity("HandleCDKeyFailed");
        assertEquals("{\"type\":\"json\",\"data\":{\"cdkey\":\"CHEFGIFT\",\"errorCode\":6003}}", failed.get(0));
        assertEquals("{\"type\":\"json\",\"data\":{\"cdkey\":\"NOPE\",\"errorCode\":6002}}", failed.get(1));
        assertEquals("{\"type\":\"json\",\"data\":{\"cdkey\":\"X\",\"errorCode\":9000}}", failed.get(2));
        assertTrue(logs("YFGameCode").contains("activate DINER2024 for  code 0"));
        assertTrue(logs("YFGameCode").contains("activate CHEFGIFT for " + sdk.getYiFanBid() + " code 0"));
    }

    @Test
    public void keysRedeemedInOneFrameEachReportTheirOwnContent() {
        activity.SetU3DGameObjectName("Game");
        // Both calls are made before idle(), so their replies are handled together. The order and
        // content of the two success payloads must still match their keys.
        GarlaVelSDK.instance().verifyCDKey("CHEFGIFT");
        GarlaVelSDK.instance().verifyCDKey("GOLDENPAN");
        idle();
        assertEquals(Arrays.asList("{\"type\":\"json\",\"data\":{\"cdkey\":\"CHEFGIFT\",\"type\":{\"coins\":5000,\"gems\":20}}}",
                "{\"type\":\"json\",\"data\":{\"cdkey\":\"GOLDENPAN\",\"type\":{\"item\":\"golden_pan\",\"count\":1}}}"),
                unity("HandleCDKEYSuccess"));
        assertTrue(unity("HandleCDKeyFailed").isEmpty());
    }
}
