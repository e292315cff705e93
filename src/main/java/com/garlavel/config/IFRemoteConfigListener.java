package com.garlavel.config;

/**
 * Told by IFConfigManager when a config has been loaded, or once when none could be had.
 */
public interface IFRemoteConfigListener {
    void onResponse();

    void onError(String msg);
}
