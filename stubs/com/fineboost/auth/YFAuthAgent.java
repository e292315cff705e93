// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): sign-in service.
package com.fineboost.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fineboost.auth.l.AuthUserCallBack;
import com.fineboost.auth.l.LoginCallBack;
import com.fineboost.auth.m.SType;
import com.fineboost.auth.m.YFAutoUser;
import com.fineboost.auth.m.YFUser;
import com.fineboost.core.plugin.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

// The device keeps the current user in "fineboost_auth"; "fineboost_server" stands in for the server:
// "user:<userid>" holds each user, "sa:<STYPE>:<saccount>" the user a social account is bound to.
public class YFAuthAgent {
    private static final String TAG = "YFAuthAgent";
    private static final String CURRENT = "current";

    public static YFAutoUser getYfCurrentUser() {
        return fromJson(prefs("fineboost_auth").getString(CURRENT, null));
    }

    public static YFUser getCurrentUser() {
        return getYfCurrentUser();
    }

    // A new user gets a fresh id, archive 1 and no social account.
    public static void createUserid(String adid, String geo, final AuthUserCallBack callBack) {
        Log.i(TAG, "createUserid adid " + adid + " geo " + geo);
        final YFAutoUser user = new YFAutoUser(UUID.randomUUID().toString().replace("-", ""), "", 1, null);
        store(user);
        post(() -> callBack.onSuccess(user));
    }

    public static void loginWithUserid(String userid, final LoginCallBack callBack) {
        final boolean known = prefs("fineboost_server").contains("user:" + userid);
        Log.i(TAG, "loginWithUserid " + userid + (known ? "" : " (unknown)"));
        post(() -> {
            if (known) {
                callBack.onSuccess();
            } else {
                callBack.onFailed(404, "unknown user");
            }
        });
    }

    // A social account bound before answers the user it is bound to; otherwise it is bound to userid.
    public static void registWithSocial(String adid, String userid, int archiveId, String name, SType stype,
                                        String token, String geo, final AuthUserCallBack callBack) {
        Log.i(TAG, "registWithSocial adid " + adid + " userid " + userid + " archive " + archiveId + " name " + name
                + " " + stype + " token " + token + " geo " + geo);
        SharedPreferences server = prefs("fineboost_server");
        final int code;
        YFAutoUser user = null;
        if (stype == null || token == null || token.isEmpty()) {
            code = 400;
        } else if (!server.contains("user:" + userid)) {
            code = 404;
        } else {
            code = 0;
            String boundTo = server.getString("sa:" + stype.name() + ":" + token, null);
            if (boundTo != null) {
                user = fromJson(server.getString("user:" + boundTo, null));
            } else {
                user = new YFAutoUser(userid, token, archiveId, stype);
                server.edit().putString("sa:" + stype.name() + ":" + token, userid).apply();
            }
            store(user);
        }
        final YFAutoUser answer = user;
        post(() -> {
            if (code == 0) {
                callBack.onSuccess(answer);
            } else {
                callBack.onFailed(code, code == 400 ? "no social account" : "unknown user");
            }
        });
    }

    public static void signOut() {
        Log.i(TAG, "signOut");
        prefs("fineboost_auth").edit().remove(CURRENT).apply();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    private static void store(YFAutoUser user) {
        try {
            String json = new JSONObject().put("userid", user.getUserid()).put("saccount", user.getSaccount())
                    .put("archive_id", user.getArchive_id())
                    .put("stype", user.getStype() == null ? "" : user.getStype().name()).toString();
            prefs("fineboost_server").edit().putString("user:" + user.getUserid(), json).apply();
            prefs("fineboost_auth").edit().putString(CURRENT, json).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static YFAutoUser fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            String stype = o.optString("stype");
            return new YFAutoUser(o.getString("userid"), o.optString("saccount"), o.optInt("archive_id"),
                    stype.isEmpty() ? null : SType.valueOf(stype));
        } catch (JSONException e) {
            return null;
        }
    }

    private static SharedPreferences prefs(String name) {
        return BaseApplication.appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
