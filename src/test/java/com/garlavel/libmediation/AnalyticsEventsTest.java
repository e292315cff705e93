/*
 * One test calls each GarlaVelSDK analytics method in turn and compares what reaches Firebase,
 * Adjust and YFDataAgent, read as log lines or captured events. The log sizes are taken before the
 * calls, and only lines added after them are compared, so startup logging does not matter.
 */
package com.garlavel.libmediation;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.adjust.sdk.AdjustEvent;
import com.ixnorel.cooking.diner.home.restaurant.AppTestBase;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

/** Each analytics call reaches Firebase, Adjust or YFDataAgent with its values. */
public class AnalyticsEventsTest extends AppTestBase {
    @Test
    public void eventsReachTheirServices() {
        GarlaVelSDK sdk = GarlaVelSDK.instance();
        int firebase = logs("Firebase").size();
        int data = logs("YFDataAgent").size();
        Bundle params = new Bundle();
        params.putString("item", "pan");
        sdk.trackFirebaseEvent("open_shop");
        // Bundle parameters show up in the Firebase line as key=value after the event name.
        sdk.trackFirebaseEvent("buy", params);
        sdk.adjustTrack("rywkbt");
        sdk.adjustTrack("v1bl4p");
        sdk.adjustTrack("abc123");
        // An entry with an empty key is dropped, so only {level=3} is sent. The malformed JSON on
        // the next call sends nothing and logs a parse error under EASEvent.
        sdk.trackEASEvent("level_end", "{\"\":1,\"level\":3}");
        sdk.trackEASEvent("broken", "{oops");
        sdk.trackEASUserAddEvent("{\"gems\":5}");
        sdk.trackEASUserSetEvent("{\"name\":\"Ann\"}");
        sdk.trackEASUserSetOnceEvent("{\"first\":1}");
        sdk.SendUserLoginEvent("u1", "acc1");
        sdk.trackBoostEvent(2, 15, 3, "hammer");

        assertEquals(asList("open_shop", "buy item=pan", "U_2lv1_start_lv", "T_usegems_resource_op"),
                logs("Firebase").subList(firebase, logs("Firebase").size()));
        // Every token reaches Adjust unchanged and in call order.
        assertEquals(asList("rywkbt", "v1bl4p", "abc123"), adjust("trackEvent").stream()
                .map(e -> ((AdjustEvent) e).eventToken).collect(Collectors.toList()));
        List<String> sent = logs("YFDataAgent").subList(data, logs("YFDataAgent").size());
        assertEquals(asList("trackEvents level_end {level=3}", "trackUserAdd {\"gems\":5}",
                "trackUserSet {\"name\":\"Ann\"}", "trackUserSetOnce {\"first\":1}", "setLoginAccount u1 acc1"),
                sent.subList(0, 5));
        // Five events from the earlier calls plus one boost event make six. The boost event is
        // checked piece by piece, so the test does not depend on the order of its four fields.
        assertEquals(6, sent.size());
        for (String part : asList("trackEvents boost {", "restaurant=2", "lv=15", "star=3", "boost=hammer")) {
            assertTrue(sent.get(5), sent.get(5).contains(part));
        }
        assertEquals(asList("trackEASEvent: Parse Data Error"), logs("EASEvent"));
    }
}
