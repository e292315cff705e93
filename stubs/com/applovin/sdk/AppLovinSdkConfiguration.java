// Stand-in for AppLovin MAX (an ad service that can't be had here): the configuration handed to the init callback.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
