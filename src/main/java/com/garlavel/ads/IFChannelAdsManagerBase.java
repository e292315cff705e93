/*
 * Abstract contract that each ad channel's manager fills in, with no shared state or code of its
 * own. Callers first set up the SDK with the Application, then bind an Activity and an
 * IFAdsListener, and can then preload, query and show ads chosen by an integer ad type. Separate
 * members cover splash, rewarded, interstitial, banner and native placements, plus switches for
 * activation and debug mode.
 */
package com.garlavel.ads;

import android.app.Activity;
import android.app.Application;

import com.garlavel.ads.listener.AdsSDKInitListener;
import com.garlavel.ads.listener.IFAdsListener;
import com.garlavel.ads.listener.IFSplashAdsListener;
import com.garlavel.ads.view.IFSplashActivityBase;

public abstract class IFChannelAdsManagerBase {
    /**
     * The outcome is reported through AdsSDKInitListener, whose single callback carries the
     * AdsChannel and a result string.
     */
    public abstract void initAdsSDK(Application application ,AdsSDKInitListener listener);

    public abstract void initIFAds(Activity activity, IFAdsListener listener);

    public abstract void initIFSplashAds(IFSplashActivityBase activity);

    public abstract void setListener(IFAdsListener listener);

    public abstract void setSplashAdsListener(IFSplashAdsListener splashAdsListener);

    public abstract void showSplashAds();
    
    public abstract boolean isSplashPreloadable();

    public abstract void preload(int adsType);

    public abstract void preloadAllAds();

    public abstract boolean isRewardAdsAvailable();

    public abstract boolean isAdsLoaded(int adsType);

    public abstract boolean isAdsLoading(int adsType);

    public abstract void show(int adsType);

    public abstract boolean showRewardedAds();

    public abstract void showInterstitialAds();

    public abstract boolean isInterstitialShowing();

    public abstract void showBannerAds();

    public abstract void removeBannerAds();

    public abstract void setBannerAdsVisibility(boolean visible);

    public abstract void setLayout(int layout);

    /**
     * Native placement is given as four integers; their units are left to each implementation.
     */
    public abstract void showNative(int x, int y, int width, int height);

    public abstract void hideNative();

    public abstract boolean isActivated();

    public abstract void setAdsActive(boolean active);

    public abstract void setDebugMode(boolean debugMode);
}
