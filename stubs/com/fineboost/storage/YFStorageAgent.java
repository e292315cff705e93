// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): cloud save.
package com.fineboost.storage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fineboost.auth.YFAuthAgent;
import com.fineboost.auth.m.SType;
import com.fineboost.auth.m.YFAutoUser;
import com.fineboost.core.plugin.BaseApplication;
import com.fineboost.storage.m.GameStorage;

import org.json.JSONException;
import org.json.JSONObject;

// The local archive is "local" in "fineboost_storage" (with the "cloud_open" switch); the cloud
// archives are "arc:<userid>-<archiveId>" in "fineboost_server", the server stand-in shared with YFAuthAgent.
public class YFStorageAgent {
    private static final String TAG = "YFStorageAgent";
    private static final String LOCAL = "local";
    private static final String CLOUD_OPEN = "cloud_open";

    public static void onApplicationCreated(Application application) {
        BaseApplication.appContext = application;
        Log.i(TAG, "onApplicationCreated");
    }

    public static void set(String key, String value) {
        GameStorage local = local();
        local.putArchive(key, value);
        prefs("fineboost_storage").edit().putString(LOCAL, local.commit()).apply();
    }

    public static String getStringValue(String key) {
        return local().getStringValue(key);
    }

    public static void save(SaveCallBack callBack) {
        setStorage(local(), callBack);
    }

    // Writes the archive as the local one and, while the cloud archive is open, as the signed-in user's.
    public static void setStorage(GameStorage storage, final SaveCallBack callBack) {
        String json = storage.commit();
        prefs("fineboost_storage").edit().putString(LOCAL, json).apply();
        String cloudKey = cloudKey();
        boolean toCloud = cloudKey != null && prefs("fineboost_storage").getBoolean(CLOUD_OPEN, false);
        if (toCloud) {
            prefs("fineboost_server").edit().putString(cloudKey, json).apply();
        }
        Log.i(TAG, "save " + json + (toCloud ? " to " + cloudKey : " locally"));
        if (callBack != null) {
            post(callBack::onSavedSuccess);
        }
    }

    // Code 0: same values; 1: the cloud archive is newer; 2: the local one is (or they differ at the same time).
    public static void syncCompareStorage(final SyncCallBack callBack) {
        String cloudKey = cloudKey();
        if (cloudKey == null) {
            Log.i(TAG, "syncCompareStorage without a signed-in user");
            post(() -> callBack.onSyncFailed(401, "no signed-in user"));
            return;
        }
        final GameStorage local = local();
        final GameStorage cloud = GameStorage.fromJson(prefs("fineboost_server").getString(cloudKey, null));
        final int code = local.sameData(cloud) ? 0 : (cloud != null && cloud.getTime() > local.getTime() ? 1 : 2);
        Log.i(TAG, "syncCompareStorage " + cloudKey + " code " + code);
        post(() -> callBack.onSyncSuccess(code, local, cloud));
    }

    // The cloud archive of the user the social account is bound to, or null.
    public static void fetArcBysaccount(SType type, String saccount, final QueryCallBack callBack) {
        Log.i(TAG, "fetArcBysaccount " + type + " " + saccount);
        if (type == null || saccount == null || saccount.isEmpty()) {
            post(() -> callBack.onQueryFailed(400, "no social account"));
            return;
        }
        SharedPreferences server = prefs("fineboost_server");
        String userid = server.getString("sa:" + type.name() + ":" + saccount, null);
        GameStorage found = null;
        if (userid != null) {
            try {
                int archiveId = new JSONObject(server.getString("user:" + userid, "{}")).optInt("archive_id");
                found = GameStorage.fromJson(server.getString(archiveKey(userid, archiveId), null));
            } catch (JSONException e) {
                found = null;
            }
        }
        final GameStorage archive = found;
        post(() -> callBack.onQueryFinished(archive));
    }

    // Removes the cloud archive and closes cloud saving until openCloudArchive(true).
    public static void destroy(String userid, int archiveId, final DestroyStorageCallBack callBack) {
        SharedPreferences server = prefs("fineboost_server");
        String key = archiveKey(userid, archiveId);
        final int code = !server.contains("user:" + userid) ? 404 : (!server.contains(key) ? 734 : 0);
        Log.i(TAG, "destroy " + key + " code " + code);
        if (code == 0) {
            server.edit().remove(key).apply();
            openCloudArchive(false);
        }
        post(() -> {
            if (code == 0) {
                callBack.onDestroySuccess();
            } else {
                callBack.onDestroyFailed(code, code == 404 ? "unknown user" : "no such archive");
            }
        });
    }

    public static void openCloudArchive(boolean open) {
        Log.i(TAG, "openCloudArchive " + open);
        prefs("fineboost_storage").edit().putBoolean(CLOUD_OPEN, open).apply();
    }

    // Saves the local archive (to the cloud too while open) before the app goes.
    public static void exitApp() {
        Log.i(TAG, "exitApp");
        save(null);
    }

    private static GameStorage local() {
        GameStorage local = GameStorage.fromJson(prefs("fineboost_storage").getString(LOCAL, null));
        return local != null ? local : new GameStorage();
    }

    private static String cloudKey() {
        YFAutoUser user = YFAuthAgent.getYfCurrentUser();
        return user == null ? null : archiveKey(user.getUserid(), user.getArchive_id());
    }

    private static String archiveKey(String userid, int archiveId) {
        return "arc:" + userid + "-" + archiveId;
    }

    private static SharedPreferences prefs(String name) {
        return BaseApplication.appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
