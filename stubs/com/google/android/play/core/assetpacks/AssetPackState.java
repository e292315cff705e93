// Stand-in for Play Asset Delivery (a Play Store service that can't be had here): one pack's status and byte counts.
package com.google.android.play.core.assetpacks;

public class AssetPackState {
    private final String mName;
    private final int mStatus;
    private final long mBytesDownloaded;
    private final long mTotalBytesToDownload;

    AssetPackState(String name, int status, long bytesDownloaded, long totalBytesToDownload) {
        mName = name;
        mStatus = status;
        mBytesDownloaded = bytesDownloaded;
        mTotalBytesToDownload = totalBytesToDownload;
    }

    public String name() {
        return mName;
    }

    public int status() {
        return mStatus;
    }

    public long bytesDownloaded() {
        return mBytesDownloaded;
    }

    public long totalBytesToDownload() {
        return mTotalBytesToDownload;
    }

    public int transferProgressPercentage() {
        // This is computed from downloaded bytes, so it climbs during DOWNLOADING; in Play Asset
        // Delivery it tracks only the TRANSFERRING step.
        return mTotalBytesToDownload == 0 ? 0 : (int) (mBytesDownloaded * 100 / mTotalBytesToDownload);
    }

    @Override
    public String toString() {
        return mName + " status " + mStatus + " " + mBytesDownloaded + "/" + mTotalBytesToDownload;
    }
}
