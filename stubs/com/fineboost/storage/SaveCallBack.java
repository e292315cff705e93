// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): save callback.
package com.fineboost.storage;

public interface SaveCallBack {
    void onSavedSuccess();

    void onSavedFailed(int code, String reason);
}
