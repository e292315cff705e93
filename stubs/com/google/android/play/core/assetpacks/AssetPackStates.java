// Stand-in for Play Asset Delivery (a Play Store service that can't be had here): the states of the packs asked about.
package com.google.android.play.core.assetpacks;

import java.util.Map;

public class AssetPackStates {
    private final Map<String, AssetPackState> mPackStates;

    AssetPackStates(Map<String, AssetPackState> packStates) {
        mPackStates = packStates;
    }

    public Map<String, AssetPackState> packStates() {
        return mPackStates;
    }
}
