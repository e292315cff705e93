/*
 * Wraps an ads configuration JSON string in fastjson and answers per-channel lookups, using each
 * channel's channelKey as the JSON key. An empty string leaves no JSON behind, and every query
 * then returns a default instead of failing.
 */
package com.garlavel.config.model;

import com.alibaba.fastjson.JSONObject;
import com.garlavel.ads.util.AdsChannel;

import java.util.Collections;
import java.util.Set;

public class IFAdsInfo {
    private JSONObject jsonObject;

    /**
     * Only an empty string skips parsing; any other text goes straight to fastjson.
     */
    public IFAdsInfo(String adsConfigString) {

        this.jsonObject = null;
        if (!adsConfigString.isEmpty()) {
            this.jsonObject = JSONObject.parseObject(adsConfigString);
        }
    }

    /**
     * Returns null when no config was parsed.
     */
    public <T> T getChanelValue(AdsChannel channel, Class<T> clazz) {

        if (this.jsonObject == null) {
            return null;
        }
        return this.jsonObject.getObject(channel.channelKey(), clazz);
    }

    /**
     * Ads default to enabled: an empty config, a missing "ad_switch" section and a missing channel
     * entry all give true.
     */
    public boolean isAdsEnable(AdsChannel channel) {

        JSONObject switchJson = this.jsonObject == null ? null : this.jsonObject.getJSONObject("ad_switch");
        if (switchJson == null) {
            return true;
        }
        Boolean isEnable = switchJson.getObject(channel.channelKey(), Boolean.class);
        return isEnable != null ? isEnable.booleanValue() : true;
    }

    /**
     * Returns an empty set for an empty config; otherwise it returns the parsed object's key set.
     */
    public Set<String> getAllKeys() {
        return this.jsonObject == null ? Collections.<String>emptySet() : this.jsonObject.keySet();
    }

}
