/*
 * Holds the update rules from the update_config section that IFAppConfig passes to init. Until
 * init runs, every query answers as if no update were needed: not forced, an empty message, the
 * latest version equal to the current one, and the app reported as up to date.
 */
package com.garlavel.config;

import com.alibaba.fastjson.JSONObject;
import com.garlavel.config.model.IFUpdateInfo;

public class IFForceUpdateManager {
    protected static IFForceUpdateManager instance;
    private IFUpdateInfo _info;

    public static IFForceUpdateManager getInstance() {
        if (instance == null) {
            instance = new IFForceUpdateManager();
        }
        return instance;
    }

    public IFForceUpdateManager() {
    }

    public void init(JSONObject configObject) {
        _info = new IFUpdateInfo(configObject);
    }

    /**
     * Forcing uses an exact match against the listed version codes, not a range. For example, a
     * list [5, 7] forces version 7 but not version 6.
     */
    public boolean isForceUpdateVersion() {
        if (_info == null) {
            return false;
        }
        int code = IFConfigManager.getInstance().getCurrentVersionNumber();
        if (_info.getForceUpdateVersions().contains(code)) {
            return true;
        } else {
            return false;
        }
    }

    public String getUpdateMessage() {
        if (_info == null) {
            return "";
        }
        return _info.getUpdateMessage();
    }

    public int getLatestVersionCode() {
        if (_info == null) {
            return IFConfigManager.getInstance().getCurrentVersionNumber();
        }
        return _info.getLatestVersionCode();
    }

    /**
     * The current code counts as latest when it is equal to or above latestVersionCode; a missing
     * latestVersionCode parses as 0, so any version passes.
     */
    public boolean applicationIsLatestVersion() {
        if (_info == null) {
            return true;
        }
        int code = IFConfigManager.getInstance().getCurrentVersionNumber();
        if (code < _info.getLatestVersionCode()) {
            return false;
        } else {
            return true;
        }

    }

}
