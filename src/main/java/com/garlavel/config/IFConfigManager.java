/*
 * Holds the app-wide remote configuration in a lazily created singleton. init starts a one-second
 * timer that advances a server-clock estimate and asks IFTimeUtil for the real server time. It
 * then tries to build an IFAppConfig from the bundled asset localAdsConfig.json, and downloads the
 * config with Volley only when that asset is absent. A failed or unparsable download falls back to
 * the last downloaded string kept in IFUserDefault, and an empty store leads to more download
 * attempts. Each successful load sets the prepared flag and calls onResponse on every registered
 * listener, after which the typed getters read from the parsed config.
 */
package com.garlavel.config;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.garlavel.IFUtil;
import com.garlavel.config.model.IFAppConfig;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class IFConfigManager {
    private static final String garlavel_server_timer_url = "https://api.game-studio.example/timer/now";

    /**
     * Created on the first getInstance call; the constructor is public, so other instances are
     * possible but share none of this state.
     */
    protected static IFConfigManager instance;

    protected Context context;
    protected IFAppConfig configModel;


    private ArrayList<IFRemoteConfigListener> configListeners;
    /**
     * Starts at the device clock, is replaced by the server value when it arrives, and is advanced
     * by 1000 on each timer tick, all under the instance lock.
     */
    public long serverTimeMillis;

    /**
     * Counts download retries started from fetchLocalAppConfig; it is never reset, so retries are
     * limited to three over the object's lifetime.
     */
    private int fetchRetryCount;
    protected static String IFConfigDebug = "is_ifconfig_debug";
    private boolean mIsConfigPrepared;

    Timer refreshtimer;
    TimerTask timerTask;

    public static IFConfigManager getInstance() {
        if (instance == null) {
            instance = new IFConfigManager();
        }
        return instance;
    }

    public IFConfigManager() {
        this.context = null;
        this.configModel = null;
        this.configListeners = new ArrayList<IFRemoteConfigListener>();
        this.serverTimeMillis = System.currentTimeMillis();
        this.fetchRetryCount = 0;
        this.mIsConfigPrepared = false;
        this.refreshtimer = null;
        this.timerTask = null;
    }

    /**
     * Listeners must be added before this call to hear about the bundled asset, because that path
     * notifies them synchronously before init returns.
     */
    public void init(Context context) {
        this.context = context;

        // A repeated init cancels the previous timer, so only one task advances the clock.
        if (this.timerTask != null) {
            this.refreshtimer.cancel();
            this.timerTask.cancel();
            this.timerTask = null;
            this.refreshtimer = null;
        }

        this.refreshtimer = new Timer();
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (IFConfigManager.this) {
                    serverTimeMillis += 1000;
                }
            }
        };

        // Delay 0 and period 1000, so the first tick runs at once and the estimate gains 1000 ms
        // immediately, then 1000 ms per second.
        this.refreshtimer.schedule(this.timerTask, 0,1000);

        IFUtil.getInstance().getMetaData(context,IFConfigDebug);

        // IFTimeUtil reports 0 on any failure; that case is ignored, so the timer-advanced
        // estimate stays in use.
        IFTimeUtil.fetchGarlaVelServerTimeMillis(context, new IFTimeUtil.IFTimeFetchListener() {
            @Override
            public void onResponse(long currentTime) {
                if (currentTime != 0) {
                    synchronized (IFConfigManager.this) {
                        serverTimeMillis = currentTime;
                    }
                }
            }
        });

        IFAdsConfigManager.getInstance().setContext(context);
        try {
            String str = "";
            InputStream input = this.context.getResources().getAssets().open("localAdsConfig.json");
            InputStreamReader isr = new InputStreamReader(input);
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            // Rebuilds the asset text line by line, adding a newline after each line, before it is
            // handed to IFAppConfig.
            while ((line = br.readLine()) != null) {
                str = str + line + "\n";
            }
            input.close();
            // Building the model also pushes the IAP, ads and update sections into their managers
            // as a side effect.
            configModel = new IFAppConfig(str);
            this.mIsConfigPrepared = true;
            for (IFRemoteConfigListener listener : this.configListeners) {
                if (listener != null) {
                    listener.onResponse();
                }
            }
        } catch (FileNotFoundException e) {
            fetchAppConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IFAppConfig getConfigModel() {
        return this.configModel;
    }

    public void addListener(IFRemoteConfigListener _listener) {
        this.configListeners.add(_listener);

    }

    public void removeListener(IFRemoteConfigListener _listener) {
        this.configListeners.remove(_listener);
    }

    public boolean isConfigPrepared() {
        return this.mIsConfigPrepared;
    }

    //region 网络部分====================================
    public void fetchAppConfig() {
        // Each call creates its own request queue from the application context.
        RequestQueue queue = Volley.newRequestQueue(this.context.getApplicationContext());
        String configUrl = "https://cdn.api.game-studio.example/app/appid/" + this.context.getPackageName() + ".json";
        String debug = IFUtil.getInstance().getMetaData(context,IFConfigDebug);
        if (debug != null  && debug.equals("true")){
            // In debug mode the current time is appended to make every URL unique; for example, a
            // time of 1234 gives "?v=11234".
            configUrl = configUrl + "?v=1" + System.currentTimeMillis();
        }



        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, configUrl, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {

                    String configString = response.getString("app_config");

                    // The raw string is saved under the same key that fetchLocalAppConfig reads,
                    // so the fallback is always the last successful download.
                    IFUserDefault.getInstance(context).setStringForKey("app_config", configString);
                    configModel = new IFAppConfig(configString);
                    if (configModel != null) {
                        mIsConfigPrepared = true;
                        for (IFRemoteConfigListener listener : configListeners) {
                            if (listener != null) {
                                listener.onResponse();
                            }
                        }
                    } else {
                        fetchLocalAppConfig();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("IFConfigManager解析数据失败", e.getMessage());
                    fetchLocalAppConfig();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("IFConfigManager", error.getMessage(), error);
                fetchLocalAppConfig();
            }
        });

        queue.add(jsonObjectRequest);
    }

    /**
     * Uses the cached string when there is one. Otherwise it reports onError only on the first
     * failure, and only if listeners exist, then downloads again. Traced: the count goes 0 to 1, 1
     * to 2, 2 to 3, and at 3 no new request starts, giving at most three retries.
     */
    public void fetchLocalAppConfig() {
        String configString = IFUserDefault.getInstance(this.context).getStringForKey("app_config", "");
        if (configString.isEmpty()) {
            if (fetchRetryCount == 0 && this.configListeners.size() > 0) {
                for (IFRemoteConfigListener listener : this.configListeners) {
                    if (listener != null) {
                        listener.onError("获取本地配置失败");
                    }
                }
            }
            //Retry
            if (fetchRetryCount < 3) {
                fetchAppConfig();
                fetchRetryCount++;
            }
            return;
        }
        this.configModel = new IFAppConfig(configString);

        this.mIsConfigPrepared = true;
        for (IFRemoteConfigListener listener : this.configListeners) {
            if (listener != null) {
                listener.onResponse();
            }
        }
    }

    /**
     * Returns null until a config is loaded, and also when the key is absent.
     */
    public <T> T getConfigValueByKey(String key, Class<T> clazz) {
        if (this.configModel == null) {
            return null;
        }

        return this.configModel.getConfitValueByKey(key, clazz);

    }

    public boolean getSwitchState(String key) {
        Boolean b = getConfigValueByKey(key, Boolean.class);

        if (b == null) {
            return false;
        } else {
            return b.booleanValue();
        }
    }

    /**
     * An unset limit returns Integer.MAX_VALUE, which acts as no daily cap.
     */
    public int getRewardAdsMaxDisplayCount() {
        Integer num = getInstance().getConfigValueByKey("max_reward_per_day", Integer.class);
        if (num == null){
            return Integer.MAX_VALUE;
        }else {
            return num.intValue();
        }

    }

    public boolean isAdSwitchOpen() {
        return getSwitchState("ads_switch");
    }

    /**
     * Falls back to 10000 when control_version is unset or no config is loaded.
     */
    public int getCurrentControlVersionNumber() {
        Integer num = getConfigValueByKey("control_version", Integer.class);
        if (num == null) {
            return 10000;
        } else {
            return num.intValue();
        }
    }

    /**
     * Reads the installed app's version code through IFUtil, using the context stored by init.
     */
    public int getCurrentVersionNumber() {
        return IFUtil.getInstance().getVersionCode(this.context);

    }

}
