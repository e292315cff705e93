/*
 * Callback that reports an ad SDK's setup result as a channel plus a message.
 */
package com.garlavel.ads.listener;

import com.garlavel.ads.util.AdsChannel;

public interface AdsSDKInitListener {
    void completeWithMessage(AdsChannel adsChannel, String result);
}
