/*
 * Drives AppLovin MAX interstitial and rewarded ads for a Unity game and reports their revenue.
 * init must run first, because it stores the activity that every later step uses for meta-data,
 * preferences and the SDKs. initializeAdsSDK creates both ad objects only once the SDK reports
 * ready, so show and preload calls before then do nothing. The listeners forward each ad event to
 * Unity through Android2Unity and reload ads after close or failure. The shared revenue listener
 * reports to Adjust and Firebase and keeps a 24-hour running total in the activity's preferences,
 * firing one-off Adjust events at set thresholds.
 */
package com.garlavel.libmediation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.fineboost.core.plugin.BaseAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.garlavel.libmediation.bridge.Android2Unity;

import java.util.concurrent.TimeUnit;

public class AdsManager {
    private static AdsManager mSigleInstance = null;
    private Activity mActivity;
    private MaxInterstitialAd interstitialAd;
    private MaxRewardedAd rewardedAd;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Separate failure counters for interstitial and rewarded loads; each drives its own backoff
     * and resets to 0 on a successful load.
     */
    private int retryAttempt;
    private int retryAttemptAwarded;
    private final int InterstitialAdFrequency = 2;
    private final int IntervalSeconds = 60;
    /**
     * Seconds since the epoch when an interstitial was last closed. It starts at 0, so the first
     * 60-second interval check passes.
     */
    private long lastTimeOfInterstitialAd;
    private int interstitialAdTimes = 0;

    private static final String Iaa_track_id_015 = "Iaa_track_id_015";
    private static final String Iaa_track_id_008 = "Iaa_track_id_008";
    private static final String Iaa_track_id_005 = "Iaa_track_id_005";
    private static final String adjust_adTrack_id = "adjust_adTrack_id";
    private static final String prefer_key_last_time = "prefer_key_last_time";
    private static final String prefer_key_ads_total_income = "prefer_key_ads_total_income";
    /**
     * 86,400,000 ms, the length of the revenue window kept in preferences.
     */
    private static final long HoursMilllis_24 =  24 * 60 * 60 * 1000;


    private AdsManager() {
    }

    public static AdsManager instance() {
        if (mSigleInstance == null) {
            synchronized (AdsManager.class) {
                if (mSigleInstance == null) {
                    mSigleInstance = new AdsManager();
                }
            }
        }
        return mSigleInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
         
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    public void onPrivacyAccepted(boolean interstitialAdsReady, boolean adRewardsReady){
       initializeAdsSDK(interstitialAdsReady,  adRewardsReady);
    }
    
    public void initializeAdsSDK(boolean interstitialAdsReady, boolean adRewardsReady)
    {
        // The SDK key is read from the "anonymous_key" meta-data entry of the activity.
        String anonymous_key = Utils.getMetaData(mActivity, "anonymous_key");
        final AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(anonymous_key, mActivity)
                .setMediationProvider("max")
                .build();
        // Consent is granted and do-not-sell cleared before initialize, so the SDK starts with
        // these privacy flags.
        AppLovinPrivacySettings.setHasUserConsent(true, mActivity);
        AppLovinPrivacySettings.setDoNotSell(false, mActivity);
		// Initialize the SDK with the configuration.
        AppLovinSdk.getInstance(mActivity).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                //  AppLovin SDK is initialized, start loading ads
                createInterstitialAd();
                // Both ad objects exist only after this callback. The two flags decide whether
                // their first load is posted 5000 ms later on a Handler bound to the calling
                // thread's looper.
                createRewardedAd();
                if (interstitialAdsReady){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            interstitialAd.loadAd();
                        }
                    }, 5000);
                }
                if (adRewardsReady){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rewardedAd.loadAd();
                        }
                    }, 5000);
                }
            }
        });
    }

    public void showAdsDebugger(){
        AppLovinSdk.getInstance(mActivity).showMediationDebugger();
    }

    /**
     * Before the SDK callback has created the ad, this is a no-op.
     */
    public void preloadInterstitialAds() {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    public void preloadRewardAds() {
        if (rewardedAd != null) {
            rewardedAd.loadAd();
        }
    }

    public void setLevel(int level) {
    }
    
    public void showBanner() {
    }

    public void showNativeAds(int position, int tag, int width, int height) {
    }

    //return true if native ads is existed.
    public boolean hasNativeAds() {
        return false;
    }

    public void hideNativeAds() {
    }

    public void showPlayIconAds(int position, int tag, int width, int height) {
    }


    public boolean hasPlayIconAds(){
        return false;
    }

    public void hidePlayIconAds() {
    }

    public void hideBanner() {
    }

    public void hideInterstitial() {
    }

    /**
     * Maps null to an empty string; other values pass through unchanged.
     */
    private String handleNullString(String s) {
        return s == null ? "" : s;
    }

    private void createInterstitialAd(){
        // Ad unit ID comes from the MAX_INTERSTITIAL_ADS_ID meta-data entry; the revenue listener
        // is shared with rewarded ads.
        interstitialAd = new MaxInterstitialAd(Utils.getMetaData(mActivity, "MAX_INTERSTITIAL_ADS_ID"), mActivity);
        interstitialAd.setListener(interstitialAdsListener);
        interstitialAd.setRevenueListener(revenueListener);
    }

    /**
     * Closed at 1000 s and called at 1030 s: 30 < 60, so it returns. At 1060 s it passes, and
     * hasInterstitial then checks the interval again and the ad's readiness before showAd, which
     * takes id as the placement.
     */
    public void showInterstitial(String id, int delay){
        // Skip while still within the interval since the last interstitial was closed
        if(System.currentTimeMillis()/1000 - lastTimeOfInterstitialAd < IntervalSeconds)
            return;


        if (interstitialAd == null) {
            return;
        }

        if (hasInterstitial(id)) {
            interstitialAd.showAd(id);
            interstitialAdTimes  = 0;
        }
    }

    /**
     * All four overloads end in the two-argument form; isLevel and level are not passed on.
     */
    public void showInterstitial(String id){
        showInterstitial(id, 0);
    }

    public void showInterstitial(boolean isLevel, int level, String id, int delay){
        showInterstitial(id, delay);
    }

    public void showInterstitial(boolean isLevel, int level, String id){
       showInterstitial(isLevel, level, id, 0);
    }

    MaxAdListener interstitialAdsListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            retryAttempt = 0;
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            Android2Unity.instance().callUnity3DAdsCallback("interstitial", "AdsExpanded", ad.getNetworkName(), ad.getRevenue() );
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // Loads the next ad at once and stamps the close time in seconds, which starts the
            // 60-second gap that hasInterstitial and showInterstitial enforce.
            interstitialAd.loadAd();
            lastTimeOfInterstitialAd = System.currentTimeMillis()/1000;
            Android2Unity.instance().callUnity3DAdsCallback("interstitial", "AdsCollapsed", ad.getNetworkName(), ad.getRevenue() );
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Android2Unity.instance().callUnity3DAdsCallback("interstitial", "AdsClicked", ad.getNetworkName(), ad.getRevenue() );
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // Retry with exponential backoff, capped at 64 seconds
            retryAttempt++;
            // Delay is 2 to the capped attempt count in seconds: attempt 1 waits 2 s, attempt 3
            // waits 8 s.
            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.loadAd();
                }
            }, delayMillis);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // Unlike a load failure, a display failure reloads immediately with no backoff.
            interstitialAd.loadAd();
        }
    };

    public void showVideoAds(){
        // Guards only against the SDK not yet having created the rewarded ad.
        if(rewardedAd == null) {
            return;
        }
        rewardedAd.showAd();
    }

    public boolean hasInterstitial(String id){
        if(interstitialAd == null) {
            return false;
        }

        //return false if interval is between the last time and now
        if(System.currentTimeMillis()/1000 - lastTimeOfInterstitialAd < IntervalSeconds)
            return false;

        return interstitialAd.isReady();
    }

    void createRewardedAd(){
        // The rewarded ad is fetched per ad unit ID from the MAX_Rewarded_ADS_ID meta-data entry,
        // then given its own listener and the shared revenue listener.
        rewardedAd = MaxRewardedAd.getInstance( Utils.getMetaData(mActivity, "MAX_Rewarded_ADS_ID"), mActivity );
        rewardedAd.setListener(awardedListener);
        rewardedAd.setRevenueListener(revenueListener);
    }

    MaxRewardedAdListener awardedListener = new MaxRewardedAdListener() {

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            // Rewarded events reach Unity under the "video" kind, with network name and revenue.
            Android2Unity.instance().callUnity3DAdsCallback("video", "AdsRewarded", ad.getNetworkName(), ad.getRevenue() );
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            retryAttemptAwarded = 0;
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            Android2Unity.instance().callUnity3DAdsCallback("video", "AdsExpanded",ad.getNetworkName(), ad.getRevenue() );
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Android2Unity.instance().callUnity3DAdsCallback("video", "AdsClicked", ad.getNetworkName(), ad.getRevenue() );
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // The next rewarded ad starts loading before Unity is told the current one closed.
            rewardedAd.loadAd();
            Android2Unity.instance().callUnity3DAdsCallback("video", "AdsCollapsed", ad.getNetworkName(), ad.getRevenue() );
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // Retry with exponential backoff, capped at 64 seconds
            retryAttemptAwarded++;
            // Same schedule as interstitials, on its own counter: attempt 2 waits 4 s.
            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttemptAwarded)));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rewardedAd.loadAd();
                }
            }, delayMillis);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            rewardedAd.loadAd();
        }
    };


     MaxAdRevenueListener revenueListener = new MaxAdRevenueListener() {
         
        @Override
        public void onAdRevenuePaid(final MaxAd ad) {

            // Adjust ad revenue is sent only when BaseAgent.getGeo() is not "CN", ignoring case.
            // The preference and Firebase reporting below run for every impression.
            if(BaseAgent.getGeo().compareToIgnoreCase("CN") !=0) {
                AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
                adRevenue.setRevenue(ad.getRevenue(), "USD");
                adRevenue.setAdRevenueNetwork(ad.getNetworkName());
                adRevenue.setAdRevenueUnit(ad.getAdUnitId());
                adRevenue.setAdRevenuePlacement(ad.getPlacement());
                Adjust.trackAdRevenue(adRevenue);
            }

            //Adjust Track 收入事件

            double adRevenue = ad.getRevenue();
            double dRevenue = 0;

            // Activity-private preferences hold the window start, the running total as a string,
            // the three fired flags and the Firebase revenue cache.
            SharedPreferences _pref = mActivity.getPreferences(Activity.MODE_PRIVATE);
            SharedPreferences.Editor _editor = _pref.edit();

            // A stored value of 0, or the invalid -100 that a reset writes, means no window has
            // started, so the 24-hour window opens with this impression.
            long lastTime = _pref.getLong(prefer_key_last_time, 0);
            long now = System.currentTimeMillis();
            if(lastTime <= 0){
                lastTime = now;
                _editor.putLong(prefer_key_last_time, lastTime);
                _editor.commit();
            }
            // The total is stored as a string and parsed back to a double on each impression.
            String strTotal = _pref.getString(prefer_key_ads_total_income, "0");
            dRevenue = Double.parseDouble(strTotal);
            // Inside the window, each threshold (0.05, 0.082, 0.15) fires its Adjust event at most
            // once, and only if its meta-data token is non-empty. Totals of 0.03 then 0.06 fire
            // the first event on the second impression; a later 0.09 fires the second.
            if(now - lastTime <= HoursMilllis_24){	
                dRevenue += adRevenue;
                String adjust_iaa_track_id_005 = Utils.getMetaData(mActivity, Iaa_track_id_005);
                boolean bTrack_005 = _pref.getBoolean(Iaa_track_id_005, false);
                if(!bTrack_005 && dRevenue >= 0.05 && !adjust_iaa_track_id_005.isEmpty()){
                    AdjustEvent adjustEvent = new AdjustEvent( adjust_iaa_track_id_005);
                    Adjust.trackEvent(adjustEvent);
                    _editor.putBoolean(Iaa_track_id_005, true);
                }

                String adjust_iaa_track_id_008 = Utils.getMetaData(mActivity, Iaa_track_id_008);
                boolean bTrack_008 = _pref.getBoolean(Iaa_track_id_008, false);
                if(!bTrack_008 && dRevenue >= 0.082 && !adjust_iaa_track_id_008.isEmpty()){
                    AdjustEvent adjustEvent = new AdjustEvent( adjust_iaa_track_id_008);
                    Adjust.trackEvent(adjustEvent);
                    _editor.putBoolean(Iaa_track_id_008, true);
                }

                String adjust_iaa_track_id_015 = Utils.getMetaData(mActivity, Iaa_track_id_015);
                boolean bTrack_015 = _pref.getBoolean(Iaa_track_id_015, false);
                if(!bTrack_015 && dRevenue >= 0.15 && !adjust_iaa_track_id_015.isEmpty()){
                    AdjustEvent adjustEvent = new AdjustEvent( adjust_iaa_track_id_015);
                    Adjust.trackEvent(adjustEvent);
                    _editor.putBoolean(Iaa_track_id_015, true);
                }

                // These flags were read before this impression. The reset therefore runs on the
                // first impression after all three have fired, and that impression's revenue is
                // not added to any total.
                if(bTrack_015 && bTrack_008 && bTrack_005){
                    _editor.remove(Iaa_track_id_015);
                    _editor.remove(Iaa_track_id_008);
                    _editor.remove(Iaa_track_id_005);
                    // Writing -100 makes the lastTime <= 0 branch above open a fresh window on the
                    // next impression.
                    _editor.putLong(prefer_key_last_time, -100); //给个无效值
                    _editor.remove(prefer_key_ads_total_income);
                    _editor.commit();
                    return;
                }
                // Saves the updated total for the next impression within the window.
                _editor.putString(prefer_key_ads_total_income, String.valueOf(dRevenue));
                _editor.commit();
            } else {
                _editor.remove(Iaa_track_id_015);
                _editor.remove(Iaa_track_id_008);
                _editor.remove(Iaa_track_id_005);
                _editor.putLong(prefer_key_last_time, -100);
                _editor.remove(prefer_key_ads_total_income);
                _editor.commit();
            }

            // Firebase Track 广告信息

            Bundle params = new Bundle();
            // Both Firebase events carry the same parameters, with revenue in USD under "value".
            double value = ad.getRevenue();
            params.putString("ad_platform", "appLovin");
            params.putString("ad_source", ad.getNetworkName());
            params.putString("ad_format", ad.getFormat().getLabel());
            params.putString("ad_unit_name", ad.getAdUnitId());
            params.putDouble("value", value);
            params.putString("currency", "USD");
            
            mFirebaseAnalytics.logEvent("ad_impression", params);
            mFirebaseAnalytics.logEvent("Ad_Impression_Revenue", params);

            // Revenue is buffered as a float until it reaches 0.01. For example, 0.004 and 0.004
            // store 0.008; a further 0.003 makes 0.011, which is logged and the cache reset to 0.
            float totalCache = (float) (_pref.getFloat("TaichiTroasCache", 0) + value);
            if(totalCache >= 0.01){
                Bundle params1 = new Bundle();
                params1.putDouble("value", totalCache);
                params1.putString("currency", "USD");
                mFirebaseAnalytics.logEvent("Total_Ads_Revenue_001", params1);//专门上报>0.01
                _editor.putFloat("TaichiTroasCache", 0);//clear
            } else {
                _editor.putFloat("TaichiTroasCache", totalCache);
            }
            // One commit writes the cache update; the earlier commits have already saved the
            // window state.
            _editor.commit();
        }
    };
}
