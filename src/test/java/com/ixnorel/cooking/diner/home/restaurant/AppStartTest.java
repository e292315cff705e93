/*
 * Reads the AdjustConfig that the recording handler captured when MyApplication started, then
 * feeds attributions to its listener to see when the setChannel flag is stored.
 */
package com.ixnorel.cooking.diner.home.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.garlavel.config.IFUserDefault;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app start configures Adjust and records the first install channel once. */
public class AppStartTest extends AppTestBase {
    @Test
    public void appStartConfiguresAdjustAndRecordsTheChannelOnce() {
        assertEquals("abcdef123456", adjustConfig.appToken);
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, adjustConfig.environment);
        assertNotNull(adjustConfig.onAttributionChangedListener);
        assertTrue(logs("YFStorageAgent").size() + logs("YFDataAgent").size() > 0);

        AdjustAttribution organic = new AdjustAttribution();
        // An empty network counts as organic, so the setChannel flag stays false.
        organic.network = "";
        adjustConfig.onAttributionChangedListener.onAttributionChanged(organic);
        assertFalse(IFUserDefault.getInstance(RuntimeEnvironment.getApplication()).getBooleanForKey("setChannel", false));

        AdjustAttribution paid = new AdjustAttribution();
        // A named network sets the flag and logs the channel to the data agent exactly once.
        paid.network = "Facebook Installs";
        adjustConfig.onAttributionChangedListener.onAttributionChanged(paid);
        assertTrue(IFUserDefault.getInstance(RuntimeEnvironment.getApplication()).getBooleanForKey("setChannel", false));
        assertEquals(1, logs("YFDataAgent").stream().filter(l -> l.contains("first_install_channel=Facebook Installs")).count());
    }

    @Test
    public void aLaterStartWithTheFlagSetRegistersNoListener() throws Exception {
        // With the flag already stored, rerunning onCreate hands Adjust a new config without an
        // attribution listener, so the channel is not recorded twice.
        IFUserDefault.getInstance(RuntimeEnvironment.getApplication()).setBooleanForKey("setChannel", true);
        RuntimeEnvironment.getApplication().onCreate();
        assertNull(adjustConfig.onAttributionChangedListener);
    }
}
