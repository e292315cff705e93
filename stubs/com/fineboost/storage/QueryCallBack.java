// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): archive-lookup callback.
package com.fineboost.storage;

import com.fineboost.storage.m.GameStorage;

public interface QueryCallBack {
    void onQueryFinished(GameStorage storage);

    void onQueryFailed(int errorCode, String reason);
}
