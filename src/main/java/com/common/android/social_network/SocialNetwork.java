/*
 * Base type for the account and social backends handed out by SocialNetworkCenter. Each subclass
 * supplies login, sharing, logout and activity-result handling, while the id getters default to
 * empty strings.
 */
package com.common.android.social_network;

import android.content.Context;
import android.content.Intent;

/**
 * 各个社交网络平台的接口
 */

public abstract class SocialNetwork {
    /**
     * Network ids used as the map keys in SocialNetworkCenter.getNetWork.
     */
    public static final int FACEBOOK = 3568;
    public static final int INSTAGRAM = 3569;
    public static final int NATIVE = 3570;


    /**
     * Set through setNetworkLoginListtenr; the base class only stores it.
     */
    protected INetworkLogin networkLoginListener = null;

    protected Context mContext = null;

    protected SocialNetwork(Context context) {
        mContext = context;
    }

    public void setNetworkLoginListtenr(INetworkLogin networkLoginListtenr){
        this.networkLoginListener = networkLoginListtenr;
    }

    public abstract void login();

    public abstract void login(INetworkLogin networkLoginListtenr);

    public abstract void shareWithImage(String srcPath);

    public abstract void share(String legacy_appId, String appsFlay_appId, String fireBase_TRACKING_ID, String adjust_APP_TOKEN);

    public abstract void logout();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public String getYiFanBid() {
        return "";
    };

    public String getArchiveId(){
        return "";
    }
}
