/*
 * Reads the update rules for IFForceUpdateManager from a fastjson object. They are the latest
 * version code, the exact version codes that must update and a message to show. Each missing key
 * leaves its default: 0, an empty list and an empty string.
 */
package com.garlavel.config.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class IFUpdateInfo {
    private int latestVersionCode;
    private ArrayList<Integer> forceUpdateVersions;
    private String updateMessage;

    public IFUpdateInfo(JSONObject jsonObj){
        // Defaults are set first so the list is never null, even when the array key is missing.
        this.latestVersionCode = 0;
        this.updateMessage = "";
        this.forceUpdateVersions = new ArrayList<Integer>();
        // getIntValue is used, so a present value is converted to a primitive int.
        this.latestVersionCode = jsonObj.containsKey("latestVersionCode") ? jsonObj.getIntValue("latestVersionCode") : 0;
        if (jsonObj.containsKey("forceUpdateVersions")){
            JSONArray array = jsonObj.getJSONArray("forceUpdateVersions");
            if (array != null && array.size() > 0){
                for (Object obj : array){
                    // Only elements that fastjson produced as Integer are kept; strings such as
                    // "12", or values of any other type, are skipped without error.
                    if (obj instanceof Integer){
                        this.forceUpdateVersions.add((Integer)obj);
                    }
                }
            }
        }
        // A missing message becomes an empty string, which IFForceUpdateManager also returns
        // before init.
        this.updateMessage = jsonObj.containsKey("updateMessage") ? jsonObj.getString("updateMessage") : "";

    }

    public int getLatestVersionCode() {
        return this.latestVersionCode;
    }

    public void setLatestVersionCode(int latestVersionCode) {
        this.latestVersionCode = latestVersionCode;
    }

    /**
     * Returns the stored list itself, so changes made by a caller also change the rules that
     * isForceUpdateVersion checks.
     */
    public ArrayList<Integer> getForceUpdateVersions() {
        return this.forceUpdateVersions;
    }

    public void setForceUpdateVersions(ArrayList<Integer> forceUpdateVersions) {
        this.forceUpdateVersions = forceUpdateVersions;
    }

    public String getUpdateMessage() {
        return this.updateMessage;
    }

    public void setUpdateMessage(String message) {
        this.updateMessage = message;
    }


    @Override
    public String toString() {
        return "IFUpdateInfo{" +
                "latestVersionCode='" + this.latestVersionCode + '\'' +
                ", updateMessage='" + this.updateMessage + '}';
    }
}
