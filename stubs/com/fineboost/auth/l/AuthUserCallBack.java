// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): user callback.
package com.fineboost.auth.l;

import com.fineboost.auth.m.YFAutoUser;

public interface AuthUserCallBack {
    void onSuccess(YFAutoUser autoUser);

    void onFailed(int code, String reason);
}
