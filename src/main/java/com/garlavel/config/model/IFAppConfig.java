/*
 * Parses the whole app configuration string and, while doing so, hands its sections to the IAP,
 * ads and force-update singletons, so every construction replaces their state. Afterwards it
 * serves typed key lookups. An empty string gives a config where every lookup returns null.
 */
package com.garlavel.config.model;

import com.alibaba.fastjson.JSONObject;
import com.garlavel.config.IFAdsConfigManager;
import com.garlavel.config.IFForceUpdateManager;
import com.garlavel.config.IFIapConfigManager;

public class IFAppConfig {

    private JSONObject jsonObject;

    public IFAppConfig(String jsonString) {
        this.jsonObject = null;
        if (!jsonString.isEmpty()) {
            this.jsonObject = JSONObject.parseObject(jsonString);
            // The IAP section is passed on as a string, while the ads sections are passed as
            // parsed objects; either may be null when its key is missing.
            String iapStr = this.jsonObject.getString("iap_config");
            IFIapConfigManager.getInstance().init(iapStr);


            JSONObject adsConfigsJson = this.jsonObject.getJSONObject("ads_config");
            JSONObject adsWeightJson = this.jsonObject.getJSONObject("ads_weight");
            IFAdsConfigManager.getInstance().init(adsConfigsJson, adsWeightJson);

            JSONObject updateConfig = this.jsonObject.getJSONObject("update_config");
            // The update manager is initialised only when the section exists, so earlier update
            // rules survive a config that omits it.
            if (updateConfig != null) {
                IFForceUpdateManager.getInstance().init(updateConfig);
            }
        }

    }

    /**
     * fastjson converts the stored value to the requested class; an empty config returns null.
     */
    public <T> T getConfitValueByKey(String key, Class<T> clazz) {
        if (this.jsonObject == null) {
            return null;
        }
        return this.jsonObject.getObject(key, clazz);

    }

    /**
     * Like IFConfigManager.getSwitchState, an absent key or an empty config reads as off.
     */
    boolean isIapSwitchOpen() {
        return Boolean.TRUE.equals(getConfitValueByKey("iap_switch", Boolean.class));
    }

    boolean isAdsSwitchOpen() {
        return Boolean.TRUE.equals(getConfitValueByKey("ads_switch", Boolean.class));
    }

    boolean shouldShowRating() {
        return Boolean.TRUE.equals(getConfitValueByKey("show_rating", Boolean.class));
    }

    public String getAdsId(String adsId) {
        return "";
    }
}
