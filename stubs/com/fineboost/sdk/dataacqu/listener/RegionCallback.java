// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): region callback.
package com.fineboost.sdk.dataacqu.listener;

public interface RegionCallback {
    void onRegSuccess(String region);

    void onRegFailed(String reason);
}
