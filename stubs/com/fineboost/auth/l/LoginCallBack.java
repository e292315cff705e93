// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): login callback.
package com.fineboost.auth.l;

public interface LoginCallBack {
    void onSuccess();

    void onFailed(int code, String reason);
}
