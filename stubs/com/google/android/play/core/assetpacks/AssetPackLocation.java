// Stand-in for Play Asset Delivery (a Play Store service that can't be had here): where a fetched pack lies on disk.
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {
    private final String mPath;
    private final String mAssetsPath;

    AssetPackLocation(String path, String assetsPath) {
        mPath = path;
        mAssetsPath = assetsPath;
    }

    public String path() {
        return mPath;
    }

    public String assetsPath() {
        return mAssetsPath;
    }
}
