package com.garlavel.config;

import com.alibaba.fastjson.JSONArray;
import com.garlavel.config.model.IFIapInfo;

import java.util.ArrayList;

/**
 * Holds the in-app products parsed from the "iap_config" section.
 */
public class IFIapConfigManager {
    protected static IFIapConfigManager instance = null;

    public static IFIapConfigManager getInstance() {
        if (instance == null) {
            instance = new IFIapConfigManager();
        }
        return instance;
    }

    private ArrayList<IFIapInfo> iapInfoList = new ArrayList<>();

    /**
     * iapConfig is the text of a JSON array of product objects. Each call replaces the kept list;
     * null or empty text leaves it empty.
     */
    public void init(String iapConfig) {
        ArrayList<IFIapInfo> list = new ArrayList<>();
        if (iapConfig != null && !iapConfig.isEmpty()) {
            JSONArray array = JSONArray.parseArray(iapConfig);
            for (int i = 0; i < array.size(); i++) {
                list.add(new IFIapInfo(array.getJSONObject(i)));
            }
        }
        iapInfoList = list;
    }
}
