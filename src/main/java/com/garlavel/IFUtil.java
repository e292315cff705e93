package com.garlavel;

import android.content.Context;
import android.content.pm.PackageManager;

import com.garlavel.libmediation.Utils;

/**
 * Shared helpers for reading the app's manifest values.
 */
public class IFUtil {
    protected static IFUtil instance = null;

    public static IFUtil getInstance() {
        if (instance == null) {
            instance = new IFUtil();
        }
        return instance;
    }

    /**
     * The manifest meta-data value for key, or null when it is absent.
     */
    public String getMetaData(Context context, String key) {
        return Utils.getMetaData(context, key);
    }

    /**
     * The installed package's version code, or 0 when the package lookup fails.
     */
    public int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
