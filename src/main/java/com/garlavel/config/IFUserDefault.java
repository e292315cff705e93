/*
 * Keeps app settings as key-value pairs in one private Android preferences file, reached through a
 * lazily created shared instance. Each getInstance call replaces the stored Context, but the
 * preferences handle and editor are built on first use and then reused. Each setter stages a
 * change on the shared editor and applies it, and getters read through the same handle.
 */
package com.garlavel.config;

import android.content.Context;
import android.content.SharedPreferences;

// 封装SharedPreferences统一调用API 通过Key 取对应的数据
public class IFUserDefault {
    protected static String IFUserDefaultKey = "IFUserDefaultKey";
    protected static IFUserDefault instance;
    public static IFUserDefault getInstance( Context ctx) {
        if (instance == null) {
            instance = new IFUserDefault();
        }
        // Once appConfigSP is cached, a Context set here is no longer used to reach the
        // preferences file.
        instance.context = ctx;

        return instance;
    }
    protected Context context = null;

    private SharedPreferences appConfigSP = null;
    private SharedPreferences.Editor configEditor = null;

    /**
     * The editor is reused across writes, and each setter applies right after staging its change,
     * so every call commits only its own edit.
     */
    private SharedPreferences.Editor getConfigEditor() {
        if (configEditor == null) {
            configEditor = this.getAppConfigSP().edit();
        }
        return configEditor;
    }
    private SharedPreferences getAppConfigSP() {
        if (appConfigSP == null) {
            // A call made before getInstance has set a Context fails here with a
            // NullPointerException.
            appConfigSP = context.getSharedPreferences(IFUserDefaultKey, Context.MODE_PRIVATE);
        }
        return appConfigSP;
    }

    /** String **/
    public void setStringForKey(String key, String value){
        SharedPreferences.Editor editor = this.getConfigEditor();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        editor.apply();
    }

    /** int **/
    public void setIntForKey(String key, int value){
        SharedPreferences.Editor editor = this.getConfigEditor();
        editor.putInt(key, value);
        editor.apply();
    }

    /** long **/
    public void setLongForKey(String key, long value){
        SharedPreferences.Editor editor = this.getConfigEditor();
        editor.putLong(key, value);
        editor.apply();
    }

    /** float **/
    public void setFloatForKey(String key, float value){
        SharedPreferences.Editor editor = this.getConfigEditor();
        editor.putFloat(key, value);
        editor.apply();
    }

    /** boolean **/
    public void setBooleanForKey(String key, boolean value){
        SharedPreferences.Editor editor = this.getConfigEditor();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /** remove **/
    public void remove(String key){
        SharedPreferences.Editor editor = this.getConfigEditor();
        editor.remove(key);
        editor.apply();
    }

    /** clear **/
    public void clearUserDefault(){
        SharedPreferences.Editor editor = this.getConfigEditor();
        // Drops every entry in this preferences file, including keys written by other code that
        // uses the same file name.
        editor.clear();
        editor.apply();
    }
    public String getStringForKey(String key, String defValue){
        // A missing key returns defValue, while a key stored with another type throws
        // ClassCastException.
        return this.getAppConfigSP().getString(key, defValue);
    }

    public int getIntForKey(String key, int defValue){
        return this.getAppConfigSP().getInt(key, defValue);
    }
    public long getLongForKey(String key, long defValue){
        return this.getAppConfigSP().getLong(key, defValue);
    }
    public float getFloatForKey(String key, float defValue){
        return this.getAppConfigSP().getFloat(key, defValue);
    }
    public boolean getBooleanForKey(String key, boolean defValue){
        return this.getAppConfigSP().getBoolean(key, defValue);
    }

    /** contains **/
    public boolean contains(String key) {
        // Tells an absent key apart from a stored value that equals the default passed to a
        // getter.
        return this.getAppConfigSP().contains(key);
    }
}
