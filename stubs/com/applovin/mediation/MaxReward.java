// Stand-in for AppLovin MAX (an ad service that can't be had here): the reward handed to onUserRewarded.
package com.applovin.mediation;

public class MaxReward {
}
