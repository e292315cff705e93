/*
 * Sets up process-wide services when the app process starts: multidex support is installed in
 * attachBaseContext, and onCreate then runs the SafeDK hook, configures Adjust attribution and
 * starts the storage and data agents. A "setChannel" flag stored in IFUserDefault makes the
 * attribution listener record the install channel only once. Debug logging for these agents
 * follows BuildConfig.DEBUG.
 */
package com.ixnorel.cooking.diner.home.restaurant;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.fineboost.core.plugin.BaseApplication;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;
import com.fineboost.storage.YFStorageAgent;
import com.fineboost.utils.DLog;
import com.garlavel.config.IFUserDefault;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Both the androidx and the support-library MultiDex are installed here, since classes in
        // secondary dex files can only load after installation.
        MultiDex.install(this);
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // SafeDK hooks run before the application itself starts
        Logger.d("SafeDK|SafeDK: App> Lcom/ixnorel/cooking/diner/home/restaurant/MyApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();

        // The token comes from a string resource in the Unity library module, and attribution
        // always runs in the production environment.
        String adjustToken = getString(com.garlavel.unityLibrary.R.string.adjust_app_token);
        AdjustConfig config = new AdjustConfig(this, adjustToken, AdjustConfig.ENVIRONMENT_PRODUCTION);

        // The listener is attached only while no channel has been stored. For example, on first
        // launch the flag is false, so the listener is registered; once a network name arrives,
        // the flag becomes true and later launches skip this block.
        if (!IFUserDefault.getInstance(getApplicationContext()).getBooleanForKey("setChannel", false)) {

            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                    String channel = adjustAttribution.network;
                    // A null or empty network leaves the flag false, so a later attribution change
                    // can still record the channel.
                    if (channel != null && channel.length() > 0) {
                        IFUserDefault.getInstance(getApplicationContext()).setBooleanForKey("setChannel", true);
                        Map<String, Object> channelProperty = new HashMap<>();
                        channelProperty.put("first_install_channel", channel);
                        // The network name is sent as the set-once user property
                        // first_install_channel.
                        YFDataAgent.trackUserSetOnce(channelProperty);
                    }
                }
            });
        }

        // Adjust starts only after the listener is set on the config, so the listener is included.
        Adjust.onCreate(config);

        BaseApplication.init(this);

        DLog.setDebug(BuildConfig.DEBUG);
        YFStorageAgent.onApplicationCreated(this);
        YFDataAgent.setLogSwitch(BuildConfig.DEBUG);

        // Both callbacks are empty, so a failed init is neither logged nor retried here.
        YFDataAgent.init(this, new AcquInitCallBack() {
            @Override
            public void onInitSuccess() {
            }

            @Override
            public void onInitFailed(String message) {
            }
        });
    }
}
