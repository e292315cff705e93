/*
 * Tests how AdsManager reports paid ad revenue. Each pay() sends one rewarded MaxAd through
 * revenueListener and returns the activity's preferences, where the running total and the window
 * start are kept. The tests then read three things: Adjust revenue objects and event tokens,
 * Firebase log lines, and those preference keys. The same preferences carry over between payments
 * within a test, so the order of the pay() calls is what drives the threshold and reset checks.
 */
package com.garlavel.libmediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.ixnorel.cooking.diner.home.restaurant.AppTestBase;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Test;

/** Ad revenue reaches Adjust and Firebase; the 24 h Iaa_track_id thresholds and resets. */
public class AdRevenueTest extends AppTestBase {
    private List<String> tokens() {
        return adjust("trackEvent").stream().map(e -> ((AdjustEvent) e).eventToken).collect(Collectors.toList());
    }

    private static long firebase(String event) {
        return logs("Firebase").stream().filter(l -> l.startsWith(event + " ")).count();
    }

    private SharedPreferences pay(double revenue) {
        // The ad has no placement and REWARDED format, and the revenue is passed straight in. This
        // skips loading and showing.
        AdsManager.instance().revenueListener.onAdRevenuePaid(new MaxAd("u", MaxAdFormat.REWARDED, null, revenue));
        return activity.getPreferences(0);
    }

    @Test
    public void aShownAdReportsItsRevenue() {
        // The ads load five seconds after privacy acceptance, as the AdsManager tests show, so the
        // interstitial is ready before it is shown.
        AdsManager.instance().onPrivacyAccepted(true, false);
        advance(Duration.ofSeconds(5));
        // The system property sets the revenue the shown ad reports, 0.06 here. It is cleared in
        // finally so other tests see the default.
        System.setProperty("applovin.revenue", "0.06");
        try {
            AdsManager.instance().showInterstitial("p");
            idle();
        } finally {
            System.clearProperty("applovin.revenue");
        }
        AdjustAdRevenue paid = (AdjustAdRevenue) adjust("trackAdRevenue").get(0);
        assertEquals(Arrays.asList("applovin_max_sdk", 0.06, "USD"), Arrays.asList(paid.source, paid.revenue, paid.currency));
        assertEquals(Arrays.asList("iaa005"), tokens());
        List<String> fb = logs("Firebase");
        // One payment yields three Firebase events in this order: ad_impression with the value,
        // Ad_Impression_Revenue with the ad format, then Total_Ads_Revenue_001 with the currency.
        assertTrue(fb.get(0).startsWith("ad_impression ") && fb.get(0).contains("value=0.06"));
        assertTrue(fb.get(1).startsWith("Ad_Impression_Revenue ") && fb.get(1).contains("ad_format=INTERSTITIAL"));
        assertTrue(fb.get(2).startsWith("Total_Ads_Revenue_001 ") && fb.get(2).contains("currency=USD"));
    }

    @Test
    public void thresholdsFireOnceThenTheWindowResetsAndReopens() {
        // The running total goes 0.03, 0.06 (iaa005 appears), 0.09 (iaa008 added), 0.16 (iaa015
        // added). Each token is sent once and never repeated as the total grows.
        pay(0.03);
        pay(0.03);
        assertEquals(Arrays.asList("iaa005"), tokens());
        pay(0.03);
        assertEquals(Arrays.asList("iaa005", "iaa008"), tokens());
        pay(0.07);
        assertEquals(Arrays.asList("iaa005", "iaa008", "iaa015"), tokens());
        SharedPreferences prefs = pay(0.5);
        // Five payments produce only four Ad_Impression_Revenue events, so not every payment logs
        // that event.
        assertEquals(4, firebase("Ad_Impression_Revenue"));
        // After the 0.5 payment the window is reset. The start time is stored as -100, and the
        // total and the threshold flags are removed.
        assertEquals(-100, prefs.getLong("prefer_key_last_time", 0));
        assertFalse(prefs.contains("prefer_key_ads_total_income") || prefs.contains("Iaa_track_id_005"));
        // The first payment after a reset starts a new total equal to its own revenue, stored as
        // the string "0.06", and writes a real start time.
        assertEquals("0.06", pay(0.06).getString("prefer_key_ads_total_income", null));
        assertTrue(prefs.getLong("prefer_key_last_time", 0) > 0);
        assertEquals(4, tokens().size());

        // Moving the start back 86 401 000 ms, one second past 24 hours, makes the next payment
        // find the window expired.
        prefs.edit().putLong("prefer_key_last_time", System.currentTimeMillis() - 86_401_000L).commit();
        // The 0.2 payment in the expired window adds no token and leaves the window reset; the
        // next payment, 0.01, becomes the new total.
        pay(0.2);
        assertEquals(4, tokens().size());
        assertEquals(-100, prefs.getLong("prefer_key_last_time", 0));
        assertFalse(prefs.contains("prefer_key_ads_total_income") || prefs.contains("Iaa_track_id_005"));
        assertEquals(6, firebase("ad_impression"));
        assertEquals("0.01", pay(0.01).getString("prefer_key_ads_total_income", null));
        // There are eight payments in all and eight Adjust revenue reports, one per payment
        // outside China.
        assertEquals(8, adjust("trackAdRevenue").size());
    }

    /**
     * Under the China locale, revenue below a cent is kept in the float TaichiTroasCache: 0.004 +
     * 0.004 = 0.008 gives no event. Adding 0.003 makes 0.011, which sends one
     * Total_Ads_Revenue_001. The locale is restored in finally.
     */
    @Test
    public void smallRevenueIsCachedUntilACentAndChinaSkipsAdjust() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
        try {
            pay(0.004);
            assertEquals(0.008f, pay(0.004).getFloat("TaichiTroasCache", 0), 1e-6);
            assertEquals(0, firebase("Total_Ads_Revenue_001"));
            pay(0.003);
        } finally {
            Locale.setDefault(before);
        }
        assertEquals(1, firebase("Total_Ads_Revenue_001"));
        // A default of 1 makes the check prove the cache was rewritten to 0, not just missing. The
        // empty Adjust list shows China skips Adjust revenue altogether.
        assertEquals(0f, activity.getPreferences(0).getFloat("TaichiTroasCache", 1), 0);
        assertTrue(adjust("trackAdRevenue").isEmpty());
    }
}
