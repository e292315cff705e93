// Stand-in for AppLovin MAX (an ad service that can't be had here): paid impression events.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
