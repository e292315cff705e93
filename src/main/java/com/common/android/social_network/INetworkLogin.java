package com.common.android.social_network;

/**
 * Result of a social network login: the network's user id or token on success.
 */
public interface INetworkLogin {
    void loginSucess(String sdkToken);

    void loginExpired();

    void loginFailed();
}
