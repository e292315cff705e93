// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): info-update callback.
package com.fineboost.core.plugin;

public interface InfoUpdateCallback {
    void onCall();
}
