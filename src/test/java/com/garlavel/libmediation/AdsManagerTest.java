/*
 * Tests AdsManager against AppLovin fakes whose calls show up as "AppLovin" log lines. Privacy
 * acceptance initializes the SDK and, in the first test, loads ads five seconds later. Ad events
 * are sent to the Unity object named by SetU3DGameObjectName as JSON through HandleAdsResult; ad()
 * builds that JSON and loads() counts loadAd lines per format. Further tests cover the pause
 * between interstitials after one is shown and the retry delays after failed loads.
 */
package com.garlavel.libmediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.ixnorel.cooking.diner.home.restaurant.AppTestBase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;

/** AppLovin ads through AdsManager: load, show, Unity callbacks, interval and retry backoff. */
public class AdsManagerTest extends AppTestBase {
    /**
     * The two %s slots take the ad type and event. Platform and revenue are fixed at AppLovin and
     * 0.01 in every expected message.
     */
    private static final String R = "{\"type\":\"json\",\"data\":{\"adType\":\"%s\",\"adEvent\":\"%s\",\"adPlatform\":\"AppLovin\",\"adRevenue\":0.01}}";

    private static String ad(String type, String event) {
        return String.format(R, type, event);
    }

    private static long loads(String format) {
        // An empty format matches every loadAd line, so loads("") counts loads of all formats.
        return logs("AppLovin").stream().filter(l -> l.startsWith("loadAd " + format)).count();
    }

    @Test
    public void privacyAcceptedLoadsAdsAfterFiveSecondsAndShowsThem() {
        activity.SetU3DGameObjectName("Game");
        AdsManager ads = AdsManager.instance();
        ads.onPrivacyAccepted(true, true);
        // At 4999 ms the SDK is already initialized but nothing has loaded. One more millisecond
        // reaches five seconds and the interstitial becomes available.
        advance(Duration.ofMillis(4999));
        assertTrue(logs("AppLovin").contains("initialize sdkKey=anonymous_key mediationProvider=max"));
        assertFalse(ads.hasInterstitial("p"));
        advance(Duration.ofMillis(1));
        assertTrue(ads.hasInterstitial("p"));
        ads.showInterstitial(true, 3, "p");
        idle();
        ads.showVideoAds();
        idle();
        ads.interstitialAdsListener.onAdClicked(new MaxAd("u", MaxAdFormat.INTERSTITIAL, "p", 0.01));
        ads.showAdsDebugger();
        // The interstitial reports expanded then collapsed, and the video expanded, rewarded,
        // collapsed. The click comes from the listener call. showAdsDebugger adds no Unity
        // message, only the showMediationDebugger log.
        assertEquals(Arrays.asList(ad("interstitial", "AdsExpanded"), ad("interstitial", "AdsCollapsed"),
                ad("video", "AdsExpanded"), ad("video", "AdsRewarded"), ad("video", "AdsCollapsed"),
                ad("interstitial", "AdsClicked")), unity("HandleAdsResult"));
        assertTrue(logs("AppLovin").contains("showMediationDebugger"));
    }

    @Test
    public void preloadsAndTheIntervalAfterAClose() throws Exception {
        activity.SetU3DGameObjectName("Game");
        AdsManager ads = AdsManager.instance();
        // Before privacy acceptance, these preload and show calls do nothing. Even ten seconds
        // after onPrivacyAccepted(false, false) there is no load and no Unity message.
        ads.preloadInterstitialAds();
        ads.preloadRewardAds();
        ads.showInterstitial("p");
        ads.showVideoAds();
        ads.onPrivacyAccepted(false, false);
        advance(Duration.ofSeconds(10));
        assertEquals(0, loads("") + unity("HandleAdsResult").size());
        // With nothing loaded, showVideoAds starts one REWARDED load instead of showing.
        ads.showVideoAds();
        idle();
        assertEquals(1, loads("REWARDED"));
        ads.preloadInterstitialAds();
        idle();
        ads.showInterstitial(false, 1, "p", 0);
        idle();
        assertEquals(2, unity("HandleAdsResult").size());
        // Two interstitial loads: the preload, and a new load after the shown ad closed.
        // hasInterstitial is still false because the pause after a show has not passed.
        assertEquals(2, loads("INTERSTITIAL"));
        assertFalse(ads.hasInterstitial("p"));
        ads.showInterstitial("p", 0);
        idle();
        assertEquals(2, unity("HandleAdsResult").size());
        Field last = AdsManager.class.getDeclaredField("lastTimeOfInterstitialAd");
        last.setAccessible(true);
        // Subtracting 60 from lastTimeOfInterstitialAd ends that pause. The next show then sends
        // the two expanded and collapsed messages.
        last.setLong(ads, last.getLong(ads) - 60);
        assertTrue(ads.hasInterstitial("p"));
        ads.showInterstitial("p");
        idle();
        assertEquals(4, unity("HandleAdsResult").size());
    }

    @Test
    public void loadFailuresRetryWithBackoffUpTo64Seconds() throws Exception {
        AdsManager ads = AdsManager.instance();
        ads.onPrivacyAccepted(false, false);
        idle();
        // Ads with an empty unit id, wired to the manager's own listeners, replace its fields
        // through reflection. The test relies on their loads failing to exercise the retry path.
        MaxInterstitialAd inter = new MaxInterstitialAd("", activity);
        inter.setListener(ads.interstitialAdsListener);
        MaxRewardedAd video = MaxRewardedAd.getInstance("", activity);
        video.setListener(ads.awardedListener);
        set(ads, "interstitialAd", inter);
        set(ads, "rewardedAd", video);
        ads.preloadInterstitialAds();
        ads.preloadRewardAds();
        idle();
        long n = 1;
        // Retry delays double from 2 s and stop at 64 s. Each round checks that 1 ms before the
        // delay there is no new load, and at the delay exactly one more load of each format.
        for (int delay : new int[]{2, 4, 8, 16, 32, 64, 64}) {
            advance(Duration.ofMillis(delay * 1000 - 1));
            assertEquals(n, loads("INTERSTITIAL"));
            assertEquals(n, loads("REWARDED"));
            advance(Duration.ofMillis(1));
            n++;
            assertEquals(n, loads("INTERSTITIAL"));
            assertEquals(n, loads("REWARDED"));
        }
        // A successful load resets the backoff. The retry already scheduled for 64 s still fires
        // and fails, and the next one waits only 2 s, so two more loads happen within 66 s.
        ads.interstitialAdsListener.onAdLoaded(null);
        advance(Duration.ofSeconds(66));
        assertEquals(n + 2, loads("INTERSTITIAL"));
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field f = AdsManager.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
