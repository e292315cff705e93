// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): archive-compare callback.
package com.fineboost.storage;

import com.fineboost.storage.m.GameStorage;

public interface SyncCallBack {
    void onSyncSuccess(int code, GameStorage localArch, GameStorage remoteArch);

    void onSyncFailed(int code, String reason);
}
