// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): CD keys.
package com.fineboost.gameops;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fineboost.core.plugin.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

// The codes and their content are in cdkeys.json next to this class; activations are kept in
// "fineboost_gamecode" (code -> user id). Unknown code: 201; code already activated: 203.
public class YFGameCode {
    private static final String TAG = "YFGameCode";

    public static void init(Activity activity) {
        BaseApplication.appContext = activity.getApplicationContext();
        Log.i(TAG, "init");
    }

    public static void query(final String cdkey, final GCQueryListener listener) {
        final String content = content(cdkey);
        Log.i(TAG, "query " + cdkey + " " + content);
        post(() -> {
            if (content == null) {
                // the caller reports the message as the key, so the message is the key
                listener.onFailed(201, cdkey);
            } else {
                listener.onCompleted(new GameCode(cdkey, content));
            }
        });
    }

    public static void activate(String userid, final String cdkey, final GCActivateListener listener) {
        SharedPreferences used = BaseApplication.appContext.getSharedPreferences("fineboost_gamecode", Context.MODE_PRIVATE);
        final int code = content(cdkey) == null ? 201 : (used.contains(cdkey) ? 203 : 0);
        Log.i(TAG, "activate " + cdkey + " for " + userid + " code " + code);
        if (code == 0) {
            used.edit().putString(cdkey, userid).apply();
        }
        post(() -> {
            if (code == 0) {
                listener.onCompleted(cdkey);
            } else {
                listener.onError(cdkey, code, code == 201 ? "unknown cd key" : "cd key already activated");
            }
        });
    }

    private static String content(String cdkey) {
        try (InputStream in = YFGameCode.class.getResourceAsStream("cdkeys.json")) {
            JSONObject content = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optJSONObject(cdkey);
            return content == null ? null : content.toString();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cdkeys.json", e);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
