// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): CD-key activation callback.
package com.fineboost.gameops;

public interface GCActivateListener {
    void onCompleted(String cdkey);

    void onError(String cdkey, int code, String msg);
}
