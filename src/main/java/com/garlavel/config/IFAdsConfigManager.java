/*
 * Singleton that answers ad-configuration questions from two JSON objects given to init. The first
 * holds, per config key, a JSON string parsed into IFAdsInfo with one value per channel. The
 * second maps each AdsType name to per-channel weights. Every per-channel answer goes through the
 * same gates: the global switch in IFConfigManager, then a version check that turns off TOUTIAO.
 * setContext must be called before any check that reads the app version. Missing config gives
 * neutral defaults: empty lists, empty strings or 0.
 */
package com.garlavel.config;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.garlavel.IFUtil;
import com.garlavel.ads.util.AdsChannel;
import com.garlavel.ads.util.AdsType;
import com.garlavel.config.model.IFAdsInfo;
import com.garlavel.config.model.WeightInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class IFAdsConfigManager {
    protected static IFAdsConfigManager instance = null;
    /**
     * Created on the first call and reused afterwards.
     */
    public static IFAdsConfigManager getInstance(){
        if(instance == null){
            instance = new IFAdsConfigManager();
        }

        return instance;
    }

    protected Context context = null;
    public void setContext(Context context){
        this.context = context;
    }

    protected JSONObject adsIdConfig = null;
    protected JSONObject adsWeightConfig = null;

    /**
     * Stores both references as given. Either may be null, and each getter checks for that and
     * falls back to its default.
     */
    public void init(JSONObject adsConfig, JSONObject weightConfig){
        adsIdConfig = adsConfig;

        adsWeightConfig = weightConfig;
    }

    /**
     * Candidate channels are the keys of the ads_app_id entry. An unrecognised key becomes UNkNOW,
     * and it is still added if isAdSwitchOpen allows it.
     */
    public ArrayList<AdsChannel> getSupportAdsChannelList(){
        ArrayList<AdsChannel> channelList = new ArrayList<>();
        IFAdsInfo adsInfo = getAdsInfo(IFConfigKey.ADS_APP_ID);
        if(adsInfo == null) return channelList;

        Set<String> channels = adsInfo.getAllKeys();
        for(String channelKey : channels){
            AdsChannel channel = AdsChannel.getChannelByKey(channelKey);
            boolean isSwitchOpen = isAdSwitchOpen(channel);
            if(isSwitchOpen){
                channelList.add(channel);
            }
        }

        return channelList;
    }

    /**
     * The threshold entry is read as a string and parsed a second time. For example, with
     * {"threshold":"{\"interstitial\":3}"} and adsType "interstitial" the result is 3. A null or
     * missing value at any level gives 0.
     */
    public int getAdsDisplayThreshold(String adsType){
        if(adsIdConfig == null) return 0;

        String thresholdInfo = adsIdConfig.getString(IFConfigKey.DISPLAY_THRESHOLD);
        if(thresholdInfo == null) return 0;

        JSONObject thresholdObj = JSONObject.parseObject(thresholdInfo);
        if(thresholdObj == null) return 0;

        Integer thresholdInteger = thresholdObj.getObject(adsType, Integer.class);
        if(thresholdInteger == null) return 0;

        return thresholdInteger.intValue();
    }

    /**
     * Parses the stored string again on every call; nothing is cached.
     */
    private IFAdsInfo getAdsInfo(String adsType){
        if(adsIdConfig == null) return null;

        String adsInfoStr = adsIdConfig.getString(adsType);
        if(adsInfoStr == null) return null;

        return new IFAdsInfo(adsInfoStr);
    }

    /**
     * Returns "" when the app-id entry or this channel's value is missing.
     */
    public String getAdsAppId(AdsChannel channel){
        IFAdsInfo adsInfo = getAdsInfo(IFConfigKey.ADS_APP_ID);
        if(adsInfo == null) return "";

        String appId = adsInfo.getChanelValue(channel, String.class);
        if(appId != null){
            return appId;
        }

        return "";
    }

    /**
     * Returns "" when there is no entry for adsType or no value for this channel.
     */
    public String getAdsId(String adsType, AdsChannel channel){
        IFAdsInfo adsInfo = getAdsInfo(adsType);
        if(adsInfo == null) return "";

        String adsId = adsInfo.getChanelValue(channel, String.class);
        if(adsId != null){
            return adsId;
        }

        return "";
    }

    /**
     * Checks run in this order: global switch off gives false; an app version at or above the
     * control version gives false for TOUTIAO; with no ads_switch entry at all, every channel is
     * allowed; if the entry exists but has no value for this channel, the result is false.
     */
    public boolean isAdSwitchOpen(AdsChannel channel){
        if(!IFConfigManager.getInstance().isAdSwitchOpen()){
            return false;
        }

        // Reads the version through the stored context, so setContext must have been called first.
        int versionCode = IFUtil.getInstance().getVersionCode(context);
        if(versionCode >= IFConfigManager.getInstance().getCurrentControlVersionNumber()){
            if(channel == AdsChannel.TOUTIAO){
                return false;
            }
        }

        IFAdsInfo adsInfo = getAdsInfo(IFConfigKey.ADS_SWITCH);
        if(adsInfo == null) return true;

        Boolean isEnable = adsInfo.getChanelValue(channel, Boolean.class);
        if(isEnable != null){
            return isEnable.booleanValue();
        }

        return false;
    }

    /**
     * Uses the same two gates as isAdSwitchOpen. After them, an ad type with no entry counts as
     * enabled, and otherwise IFAdsInfo.isAdsEnable decides.
     */
    public boolean isAdsEnable(AdsChannel channel, String adsType){
        if(!IFConfigManager.getInstance().isAdSwitchOpen()){
            return false;
        }

        int versionCode = IFUtil.getInstance().getVersionCode(context);
        if(versionCode >= IFConfigManager.getInstance().getCurrentControlVersionNumber()){
            if(channel == AdsChannel.TOUTIAO){
                return false;
            }
        }

        IFAdsInfo adsInfo = getAdsInfo(adsType);
        if(adsInfo == null) return true;

        return adsInfo.isAdsEnable(channel);
    }

    /**
     * Looks up the weights under AdsType.getName(), gives each channel key its integer weight, and
     * drops channels that fail isAdSwitchOpen. The result is sorted by WeightInfo's natural
     * ordering. With no weight config, or no entry for this type, an empty list is returned.
     */
    public ArrayList<WeightInfo> getAdsWeightList(AdsType adsType) {
        ArrayList<WeightInfo> channelWeightList = new ArrayList<>();
        if(adsWeightConfig == null) return channelWeightList;

        String adsTypeName = adsType.getName();
        JSONObject weightChannelInfoList = adsWeightConfig.getJSONObject(adsTypeName);
        if(weightChannelInfoList != null){
            Set<String> channels = weightChannelInfoList.keySet();
            for(String channel : channels){
                WeightInfo info = new WeightInfo();
                info.setChannel(AdsChannel.getChannelByKey(channel));
                info.setChannelWeight(weightChannelInfoList.getInteger(channel));
                boolean isAdsSwitchOpen = isAdSwitchOpen(info.getChannel());
                if(!isAdsSwitchOpen) continue;
                channelWeightList.add(info);
            }
        }

        Collections.sort(channelWeightList);

        return channelWeightList;
    }
}
