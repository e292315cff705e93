package com.garlavel.libmediation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

    /**
     * Returns the manifest meta-data value for key as a string. It returns null when the key is
     * absent or the package lookup fails.
     */
    public static String getMetaData(Context context, String key) {
        String metaData = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest with no meta-data at all leaves metaData null.
            Object value = ai.metaData == null ? null : ai.metaData.get(key);
            if (value != null) {
                metaData = value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // if we can't find it in the manifest, just return null
        }
        return metaData;
    }
}
