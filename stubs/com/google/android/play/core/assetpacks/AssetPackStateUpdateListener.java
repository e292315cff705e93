// Stand-in for Play Asset Delivery (a Play Store service that can't be had here): receives pack state updates.
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.listener.StateUpdatedListener;

public interface AssetPackStateUpdateListener extends StateUpdatedListener<AssetPackState> {
}
