// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): data-collection init callback.
package com.fineboost.sdk.dataacqu.listener;

public interface AcquInitCallBack {
    void onInitSuccess();

    void onInitFailed(String message);
}
