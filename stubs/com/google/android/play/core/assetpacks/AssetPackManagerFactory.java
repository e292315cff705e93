// Stand-in for Play Asset Delivery (a Play Store service that can't be had here): makes the pack manager.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory {
    private AssetPackManagerFactory() {
    }

    public static AssetPackManager getInstance(Context context) {
        return new AssetPackManager(context);
    }
}
