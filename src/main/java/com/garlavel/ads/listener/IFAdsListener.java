package com.garlavel.ads.listener;

/**
 * Listener handed to a channel's ads manager. Nothing calls a member of it yet.
 */
public interface IFAdsListener {
}
