package com.garlavel.ads.util;

import com.garlavel.config.IFConfigKey;

/**
 * The ad types of the config. The name is the type's key under "ads_weight" and "threshold".
 */
public enum AdsType {
    BANNER("banner"),
    INTERSTITIAL(IFConfigKey.ADS_NAME_INTERSTITIAL),
    INTERSTITIAL_RESUME(IFConfigKey.ADS_NAME_RESUME_INTERSTITIAL),
    REWARD("reward"),
    SPLASH("splash"),
    DRAW_FEED_VIDEO("draw_feed_video"),
    NATIVE("native"),
    NATIVE_INTERSTITIAL("native_interstitial"),
    INTERSTITIAL_REWARD("interstitial_reward"),
    FLOAT_BALL("float_ball"),
    FULLSCREEN_VIDEO("fullscreen_video");

    private String name;

    private AdsType(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}
