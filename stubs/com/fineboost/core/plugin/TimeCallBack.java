// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): server-time callback.
package com.fineboost.core.plugin;

public interface TimeCallBack {
    void onSuccess(String time);

    void onFail(int code, String msg);
}
