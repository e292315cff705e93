package com.garlavel.device;

import java.lang.reflect.Method;

/**
 * Reads Android system properties through android.os.SystemProperties, which is hidden from the SDK.
 */
public class IFKernel {
    /**
     * Returns the property's value, or "" when it is absent or cannot be read.
     */
    public static String get(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
