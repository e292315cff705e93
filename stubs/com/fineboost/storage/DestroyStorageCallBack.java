// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): archive-removal callback.
package com.fineboost.storage;

public interface DestroyStorageCallBack {
    void onDestroySuccess();

    void onDestroyFailed(int code, String reason);
}
