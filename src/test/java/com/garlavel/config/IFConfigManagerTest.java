/*
 * Runs IFConfigManager against a local GameStudioServer and reads the loaded config through
 * IFConfigManager, IFAdsConfigManager and IFForceUpdateManager. It also checks the two server time
 * fetches of IFTimeUtil and the fallback to a cached copy when the server is stopped. A final test
 * checks the defaults for a config that lacks keys. Listener results collect in heard, and the two
 * time answers in time.
 */
package com.garlavel.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.garlavel.ads.util.AdsChannel;
import com.garlavel.ads.util.AdsType;
import com.garlavel.config.model.IFAppConfig;
import com.ixnorel.cooking.diner.home.restaurant.AppTestBase;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import studio.server.GameStudioServer;

/** The app config (remote or cached), its getters, the server time. */
public class IFConfigManagerTest extends AppTestBase {
    private final List<String> heard = new ArrayList<>();
    /**
     * -1 means not yet answered. Index 0 holds the millis answer and index 1 the digit answer.
     */
    private final long[] time = {-1, -1};

    @Before
    public void startServer() {
        GameStudioServer.ensureStarted();
    }

    /**
     * Polls until done holds or ms elapse, running idle() between 20 ms sleeps so main-thread
     * callbacks are delivered. A timeout returns quietly and is left to the callers' assertions.
     */
    private static void await(long ms, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
        }
    }

    private IFConfigManager fresh() throws Exception {
        // Clearing the singleton makes each call build a new manager with only this listener
        // attached.
        setStatic(IFConfigManager.class, "instance", null);
        IFConfigManager c = IFConfigManager.getInstance();
        c.addListener(new IFRemoteConfigListener() {
            public void onResponse() { heard.add("ok"); }
            public void onError(String msg) { heard.add("error"); }
        });
        return c;
    }

    private void fetchTime() throws Exception {
        IFTimeUtil.fetchGarlaVelServerTimeMillis(activity, v -> time[0] = v);
        IFTimeUtil.fetchGarlaVelServerTime(activity, v -> time[1] = v);
        await(10_000, () -> time[0] != -1 && time[1] != -1);
    }

    @Test
    public void remoteConfigAnswersTheGettersAndTheClockTicksFromServerTime() throws Exception {
        IFConfigManager c = fresh();
        // Zeroing lets the wait tell when a real server time has arrived, since any real clock
        // value exceeds 1e12 ms.
        c.serverTimeMillis = 0;
        c.init(activity);
        // Calling init twice yields two "ok" responses.
        c.init(activity);
        await(10_000, () -> heard.size() == 2 && c.serverTimeMillis > 1e12);
        assertEquals(List.of("ok", "ok"), heard);
        assertTrue(c.isConfigPrepared() && c.isAdSwitchOpen() && c.getSwitchState("iap_switch"));
        assertEquals(10, c.getRewardAdsMaxDisplayCount());
        assertEquals(11135086, c.getCurrentControlVersionNumber());
        assertEquals(11135086, c.getCurrentVersionNumber());

        IFAdsConfigManager ads = IFAdsConfigManager.getInstance();
        assertEquals("google-app-id", ads.getAdsAppId(AdsChannel.GOOGLE));
        assertEquals(3, ads.getAdsDisplayThreshold(IFConfigKey.ADS_NAME_INTERSTITIAL));
        assertEquals(Set.of(AdsChannel.GOOGLE, AdsChannel.XIAOMI), Set.copyOf(ads.getSupportAdsChannelList()));
        assertFalse(ads.isAdsEnable(AdsChannel.XIAOMI, IFConfigKey.REWARD_ID));
        assertTrue(ads.isAdsEnable(AdsChannel.GOOGLE, IFConfigKey.REWARD_ID));
        // The weights sort highest first, so GOOGLE leads the two entries.
        assertEquals(AdsChannel.GOOGLE, ads.getAdsWeightList(AdsType.INTERSTITIAL).get(0).getChannel());
        assertEquals(2, ads.getAdsWeightList(AdsType.INTERSTITIAL).size());

        IFForceUpdateManager update = IFForceUpdateManager.getInstance();
        assertFalse(update.isForceUpdateVersion() || update.applicationIsLatestVersion());
        assertEquals(11135100, update.getLatestVersionCode());
        assertEquals("A new version of the restaurant is ready.", update.getUpdateMessage());

        // serverTimeMillis keeps advancing on its own: 2 s later it has moved about 2000 ms,
        // within 1000, and it stays within 3 s of the device clock.
        long first = c.serverTimeMillis;
        Thread.sleep(2000);
        assertEquals(2000, c.serverTimeMillis - first, 1000);
        assertEquals(System.currentTimeMillis(), c.serverTimeMillis, 3000);
    }

    @Test
    public void serverTimeComesAsMillisAndAsDigitsInAnyLocale() throws Exception {
        // The default locale is switched during the fetch and restored in finally. The digit time
        // must therefore come out parseable whatever the locale.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("fa-IR"));
        try {
            fetchTime();
        } finally {
            Locale.setDefault(before);
        }
        assertEquals(System.currentTimeMillis(), time[0], 5000);
        // time[1] holds the time as yyyyMMddHHmmss digits. Parsed, it matches the millis answer
        // within 5 s.
        assertEquals(time[0], new SimpleDateFormat("yyyyMMddHHmmss").parse("" + time[1]).getTime(), 5000);
    }

    @Test
    public void serverGoneGivesZeroTimeAndTheCachedCopyElseOneErrorAfterThreeRetries() throws Exception {
        // A first successful load leaves the cached copy used below.
        fresh().init(activity);
        await(10_000, () -> heard.size() == 1);
        try {
            GameStudioServer.stop();
            fetchTime();
            // With the server stopped, both fetches answer 0.
            assertEquals(0, time[0] + time[1]);
            IFConfigManager cached = fresh();
            cached.init(activity);
            await(10_000, () -> heard.size() == 2);
            assertEquals(10, cached.getRewardAdsMaxDisplayCount());

            // Removing the cached "app_config" leaves no fallback for the next load.
            IFUserDefault.getInstance(activity).remove("app_config");
            // The expected outcome is exactly five new IFConfigManager log lines. The further 500
            // ms wait confirms that no more arrive.
            int failures = logs("IFConfigManager").size() + 5;
            IFConfigManager none = fresh();
            none.init(activity);
            await(10_000, () -> logs("IFConfigManager").size() == failures);
            await(500, () -> false);
            assertEquals(failures, logs("IFConfigManager").size());
            // The failed load reports onError once.
            assertEquals(List.of("ok", "ok", "error"), heard);
            assertFalse(none.isConfigPrepared());
        } finally {
            GameStudioServer.ensureStarted();
        }
    }

    @Test
    public void gettersDefaultWhenKeysAreAbsent() {
        IFForceUpdateManager update = IFForceUpdateManager.getInstance();
        IFConfigManager c = IFConfigManager.getInstance();
        // The context is set directly instead of calling init, so no request is made.
        c.context = activity;
        IFAdsConfigManager.getInstance().setContext(activity);
        // Before any config is loaded, the app counts as the latest version with no forced update.
        // The latest code equals the app's own, 11135086, and the message is empty.
        assertTrue(update.applicationIsLatestVersion() && !update.isForceUpdateVersion());
        assertEquals(11135086, update.getLatestVersionCode());
        assertEquals("", update.getUpdateMessage());

        // With keys missing, the reward cap is Integer.MAX_VALUE, the control version 10000, and
        // the iap switch false. The ad id is empty, the threshold 0, and there are no channels or
        // weights. GOOGLE stays open and enabled despite an empty id, while TOUTIAO is closed.
        c.configModel = new IFAppConfig("{\"ads_switch\":true,\"ads_config\":{\"ads_app_id\":\"\",\"banner_id\":\"\"},\"update_config\":{\"forceUpdateVersions\":[\"11135086\",11135086.0]}}");
        assertEquals(Integer.MAX_VALUE, c.getRewardAdsMaxDisplayCount());
        assertEquals(10000, c.getCurrentControlVersionNumber());
        assertFalse(c.getSwitchState("iap_switch"));
        IFAdsConfigManager ads = IFAdsConfigManager.getInstance();
        assertEquals("", ads.getAdsAppId(AdsChannel.GOOGLE));
        assertEquals(0, ads.getAdsDisplayThreshold(IFConfigKey.ADS_NAME_INTERSTITIAL));
        assertTrue(ads.getSupportAdsChannelList().isEmpty() && ads.getAdsWeightList(AdsType.BANNER).isEmpty());
        assertTrue(ads.isAdSwitchOpen(AdsChannel.GOOGLE) && ads.isAdsEnable(AdsChannel.GOOGLE, IFConfigKey.BANNER_ID));
        assertFalse(ads.isAdSwitchOpen(AdsChannel.TOUTIAO));
        // A string "11135086" or a decimal 11135086.0 in forceUpdateVersions does not force an
        // update, but the integer 11135086 passed to init does.
        assertTrue(update.applicationIsLatestVersion() && !update.isForceUpdateVersion());
        update.init(JSONObject.parseObject("{\"forceUpdateVersions\":[11135086]}"));
        assertTrue(update.isForceUpdateVersion());
    }
}
