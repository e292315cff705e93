/*
 * Verifies a redeem code and reports the result to Unity. VerifyCDKey starts a query. The query
 * listener stores the returned GameCode under its key and activates it for the current user, or
 * with an empty user id when nobody is signed in. The activate listener removes that entry and
 * passes its content to onVerifySuccess, and failures from either step go to onVerifyFailed. Both
 * outcomes end as a JSON object sent to a Unity method through Android2Unity, and verifyingCodes
 * is the only state the two listeners share.
 */
package com.common.android.cdkey;

import android.content.Context;
import android.util.Log;

import com.fineboost.auth.YFAuthAgent;
import com.fineboost.auth.m.YFUser;
import com.fineboost.gameops.GCActivateListener;
import com.fineboost.gameops.GCQueryListener;
import com.fineboost.gameops.GameCode;
import com.fineboost.gameops.YFGameCode;
import com.garlavel.libmediation.bridge.Android2Unity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CDKeyHandler {
    private Context context;
    private Map<String, GameCode> verifyingCodes = new HashMap<>();

    GCQueryListener defaultQueryListener = new GCQueryListener() {
        @Override
        public void onCompleted(GameCode gameCode) {
            YFUser currentUser = YFAuthAgent.getCurrentUser();
            // Kept by key before activating, so the activate callback reads the content of the
            // code it activated even when another query completes in between.
            verifyingCodes.put(gameCode.cdkey, gameCode);
            YFGameCode.activate(currentUser != null ? currentUser.getUserid() : "", gameCode.cdkey, activateListener);
        }

        @Override
        public void onFailed(int code, String msg) {

            onVerifyFailed(msg, code);
        }
    };

    GCActivateListener activateListener = new GCActivateListener() {
        @Override
        public void onCompleted(String cdkey) {
            // Removing the entry, rather than reading it, keeps verifyingCodes from growing with
            // each completed code.
            onVerifySuccess(cdkey, verifyingCodes.remove(cdkey).getContent());

        }

        @Override
        public void onError(String cdkey, int code, String msg) {
            onVerifyFailed(cdkey, code);
        }
    };

    public CDKeyHandler(Context ctx) {
        this.context = ctx;
    }

    public void VerifyCDKey(String cdkey) {
        YFGameCode.query(cdkey, defaultQueryListener);
    }


    public void onVerifySuccess(String cdkey, String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            // content must itself be JSON text; if parsing fails, the exception is caught below
            // and printed, and Unity gets no call.
            JSONObject contentJson = new JSONObject(content);
            jsonObject.put("cdkey", cdkey);
            jsonObject.put("type", contentJson);
            Log.i("--->", "json " + jsonObject.toString());
            Android2Unity.instance().callUnity3D("HandleCDKEYSuccess", jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onVerifyFailed(String cdkey, int code) {
        // Codes that match no case keep 9000; for example, code 201 is sent as 6002 and code 500
        // as 9000.
        int error = 9000;
        switch (code) {
            case 201:
                error = 6002;
                break;
            case 203:
                error = 6003;
                break;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cdkey", cdkey);
            jsonObject.put("errorCode", error);
            Android2Unity.instance().callUnity3D("HandleCDKeyFailed", jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
