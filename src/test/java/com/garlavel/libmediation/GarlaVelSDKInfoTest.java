/*
 * Tests three GarlaVelSDK helpers: the support email, which opens a mail chooser when a mailto
 * handler exists and otherwise shows a toast; device and app values; and a server time sent on to
 * Unity through HandleTimeResult.
 */
package com.garlavel.libmediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixnorel.cooking.diner.home.restaurant.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Support email, device and app info, server time. */
public class GarlaVelSDKInfoTest extends AppTestBase {
    @Test
    public void supportEmailOpensAMailChooserElseToasts() throws Exception {
        GarlaVelSDK sdk = GarlaVelSDK.instance();
        // No app handles mailto yet, so the call shows a toast and starts nothing.
        sdk.sendEmail();
        assertEquals("find mail app falied !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Once a SENDTO mailto handler is installed, a chooser wraps the mail intent. Its subject
        // is the app name followed by "(android-v" plus the version.
        installHandler("com.example.mail", Intent.ACTION_SENDTO, "mailto");
        sdk.sendEmail();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent it = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO + " mailto:support@studio.example Cooking Diner(android-v1.113.5086)",
                it.getAction() + " " + it.getDataString() + " " + it.getStringExtra(Intent.EXTRA_SUBJECT));
        // The toast count stays at one, so the second call, which found a handler, showed no
        // toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void deviceAndAppInfoComeFromTheManifestAndTheGeo() {
        GarlaVelSDK sdk = GarlaVelSDK.instance();
        // In this environment the unique number comes back empty and an error is logged under the
        // GarlaVelSDK tag.
        assertEquals("", sdk.getDeviceUniqueNumber());
        assertEquals(List.of("getDeviceUniqueNumber error"), logs("GarlaVelSDK"));
        assertEquals("googleplay", sdk.getChannelName());
        assertEquals("1.113.5086", sdk.getVersionName());
        assertEquals("Cooking Diner", sdk.getAppName());
        assertEquals("us", sdk.getRegion());
    }

    @Test
    public void serverTimeReachesUnity() {
        activity.SetU3DGameObjectName("Game");
        GarlaVelSDK.instance().getServerTime();
        idle();
        // The expected time is read from BaseAgent's "getTime " log line; substring(8) drops that
        // eight-character prefix.
        String time = logs("BaseAgent").stream().filter(l -> l.startsWith("getTime ")).findFirst().get().substring(8);
        assertEquals(List.of("{\"type\":\"message\",\"msg\":\"" + time + "\",\"freeRestore\":\"\"}"), unity("HandleTimeResult"));
    }
}
