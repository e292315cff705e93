/*
 * Tests how GarlaVelSDK's UMP status and the Adjust third-party sharing it sends depend on the
 * locale and on UMP callbacks. The fake consent status comes from the fineboost.consentStatus
 * system property, set through consent(). The SDK's private UMP listener is fetched by reflection
 * and called directly. After each test the property is cleared and the locale reset to US so
 * settings don't carry into other tests.
 */
package com.garlavel.libmediation;

import static org.junit.Assert.assertEquals;

import com.adjust.sdk.AdjustThirdPartySharing;
import com.fineboost.core.plugin.UmpListener;
import com.ixnorel.cooking.diner.home.restaurant.AppTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

/** UMP consent and the Adjust third-party sharing it sends. */
public class ConsentPrivacyTest extends AppTestBase {
    private final GarlaVelSDK sdk = GarlaVelSDK.instance();

    @After
    public void restore() {
        System.clearProperty("fineboost.consentStatus");
        Locale.setDefault(Locale.US);
    }

    private UmpListener ump() throws Exception {
        Field field = GarlaVelSDK.class.getDeclaredField("umpListener");
        field.setAccessible(true);
        return (UmpListener) field.get(sdk);
    }

    /**
     * Checks the google_dma options of the index-th sharing call. Personalization and user data
     * are always "1" here; only the eea flag differs between cases.
     */
    private static void shared(int index, String eea) {
        assertEquals(Map.of("google_dma", Map.of("eea", eea, "ad_personalization", "1", "ad_user_data", "1")),
                ((AdjustThirdPartySharing) adjust("trackThirdPartySharing").get(index)).granularOptions);
    }

    private static void consent(int status) {
        System.setProperty("fineboost.consentStatus", String.valueOf(status));
    }

    @Test
    public void otherUsersShareAtOnceAndTheFormSetsTheStatus() throws Exception {
        // With the default locale the status starts at 1, and sharing is sent once at startup with
        // eea "0". Switching to Germany and initializing again sends nothing more.
        assertEquals(1, sdk.getUMPStatus());
        shared(0, "0");
        Locale.setDefault(Locale.GERMANY);
        sdk.initializeUmpAndPrivacy();
        assertEquals(1, adjust("trackThirdPartySharing").size());

        // Form load success and dismissal take the status from the property (3, then 2). A form
        // load failure, and onFormCallback with these arguments, set it to 1.
        consent(3);
        ump().onConsentFormLoadSuccess(null);
        assertEquals(3, sdk.getUMPStatus());
        ump().onConsentFormLoadFailure(null);
        assertEquals(1, sdk.getUMPStatus());
        consent(2);
        ump().onConsentFormDismissed(null);
        assertEquals(2, sdk.getUMPStatus());
        ump().onFormCallback(0, "");
        assertEquals(1, sdk.getUMPStatus());
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void gbUsersWaitForTheUmpResult() throws Exception {
        assertEquals(0, sdk.getUMPStatus());
        assertEquals(0, adjust("trackThirdPartySharing").size());
        consent(1);
        // A status of 1 sends no sharing. A status of 3 sends it once with eea "1", even though
        // the update success arrives twice.
        ump().onConsentInfoUpdateSuccess();
        assertEquals(1, sdk.getUMPStatus());
        assertEquals(0, adjust("trackThirdPartySharing").size());

        consent(3);
        ump().onConsentInfoUpdateSuccess();
        ump().onConsentInfoUpdateSuccess();
        assertEquals(3, sdk.getUMPStatus());
        assertEquals(1, adjust("trackThirdPartySharing").size());
        shared(0, "1");

        // Initializing again sends nothing. An info-update failure sets status 1 and sends a
        // second sharing, again with eea "1".
        sdk.initializeUmpAndPrivacy();
        assertEquals(1, adjust("trackThirdPartySharing").size());
        ump().onConsentInfoUpdateFailure(null);
        assertEquals(1, sdk.getUMPStatus());
        shared(1, "1");
    }
}
