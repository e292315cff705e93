// Stand-in for AppLovin MAX (an ad service that can't be had here): load/show work shared by the interstitial and rewarded ads.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

abstract class MaxFullscreenAd {
    private static final String TAG = "AppLovin";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    void listen(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        Log.i(TAG, "loadAd " + format.getLabel() + " " + adUnitId);
        // Every non-empty ad unit id loads at once here, with no network request; real MAX can
        // fail, for example with no fill.
        main.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                MaxError error = new MaxError(-1, "empty ad unit id");
                Log.i(TAG, "onAdLoadFailed " + error);
                listener.onAdLoadFailed(adUnitId, error);
                return;
            }
            ready = true;
            MaxAd ad = newAd(null);
            Log.i(TAG, "onAdLoaded " + ad);
            listener.onAdLoaded(ad);
        });
    }

    void show(String placement) {
        final MaxAd ad = newAd(placement);
        if (!ready) {
            final MaxError error = new MaxError(-2, "ad not ready");
            Log.i(TAG, "showAd: onAdDisplayFailed " + ad + " " + error);
            main.post(() -> listener.onAdDisplayFailed(ad, error));
            return;
        }
        ready = false;
        Log.i(TAG, "showAd: displayed, revenue paid" + (format == MaxAdFormat.REWARDED ? ", rewarded" : "") + ", hidden " + ad);
        // All events fire together here with no screen shown; in real MAX onAdHidden comes only
        // once the user closes the ad.
        main.post(() -> {
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            if (format == MaxAdFormat.REWARDED) {
                ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward());
            }
            listener.onAdHidden(ad);
        });
    }

    // Revenue per impression is a stand-in setting, read when the ad is made.
    private MaxAd newAd(String placement) {
        return new MaxAd(adUnitId, format, placement, Double.parseDouble(System.getProperty("applovin.revenue", "0.01")));
    }
}
