package com.garlavel.ads.listener;

/**
 * Listener for a channel's splash ads. Nothing calls a member of it yet.
 */
public interface IFSplashAdsListener {
}
