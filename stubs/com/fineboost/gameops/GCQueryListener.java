// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): CD-key query callback.
package com.fineboost.gameops;

public interface GCQueryListener {
    void onCompleted(GameCode gameCode);

    void onFailed(int code, String msg);
}
