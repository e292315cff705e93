/*
 * Sends messages from Android code to a named Unity game object through
 * UnityPlayer.UnitySendMessage, using one shared instance. Each callUnity3D variant wraps its
 * payload in a JSON envelope whose "type" field tells Unity how to read it. Until
 * setmU3DObjectName supplies a non-empty object name, calls are stored as A2UMSG records in a list
 * instead of being sent, and setting the name replays them in arrival order through the same
 * methods. callUnity3DNative is the one path that bypasses both the queue and the envelope.
 */
package com.garlavel.libmediation.bridge;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Android2Unity {
    private Android2Unity() {
    }


    /**
     * The holder class is initialized on first access, so the instance is built once without
     * explicit locking.
     */
    public static Android2Unity instance() {
        return Android2Unity.Singleton.instance;
    }

    private static class Singleton {
        private static Android2Unity instance = new Android2Unity();
    }

    /**
     * Names of the methods invoked on the Unity object, passed as the method argument of
     * UnitySendMessage.
     */
    public static final String UNITY_METHOD_NOTIFICATION_AUTHORIZE_COMPLETE = "HandleNotificationAuthorizeComplete";
    public static final String UNITY_METHOD_NOTIFICATION_TRIGGERED = "HandleNotificationTriggered";
    public static final String UNITY_METHOD_BINDSUCCESS = "HandleBindingSuccess";
    public static final String UNITY_METHOD_BINDFAILED = "HandleBindingFailed";


    public static final String UNITY_METHOD_QUERYRESULT = "HandleIABQueryResult";
    public static final String UNITY_METHOD_PURCHASESUCCESS = "HandleIABPositive";
    public static final String UNITY_METHOD_PAY_SUCCESS = "HandleIABPaySuccessAction";
    public static final String UNITY_METHOD_PURCHASEFAILED = "HandleIABNegative";
    public static final String UNITY_METHOD_PURCHASESUCCESS_INFO = "HandleIABPositiveInfo";
    public static final String UNITY_METHOD_PURCHASE_VERIFY_FAILED = "HandleIABVerifyFailed";

    public static final String UNITY_METHOD_CERTIFICATION_AGE = "HandleCertificationSuccess";

    public static final String UNITY_METHOD_ADSCALLBACK = "HandleAdsResult";

    public static final String UNITY_METHOD_SYNCSUCCESS = "HandleStorageSuccess";
    public static final String UNITY_METHOD_SYNCFAILED = "HandleStorageFailed";
    public static final String UNITY_METHOD_SAVE_SUCCESS = "HandleSaveSuccess";
    public static final String UNITY_METHOD_SAVE_FAILED = "HandleSaveFailed";
    public static final String UNITY_METHOD_STORAGE_SAVE_SUCCESS = "HandleStorageSaveSuccess";
    public static final String UNITY_METHOD_STORAGE_SAVE_FAILED = "HandleStorageSaveFailed";

    public static final String UNITY_METHOD_VERIFYDKEYSUCCESS = "HandleCDKEYSuccess";
    public static final String UNITY_METHOD_VERIFYDKEYFAILED = "HandleCDKeyFailed";

    public static final String UNITY_METHOD_LOGINSUCCESS = "HandleLoginSuccess";
    public static final String UNITY_METHOD_FB_LOGINSUCCESS = "HandleFBLoginSuccess";
    public static final String UNITY_METHOD_LOGINFAILED = "HandleLoginFailed";

    public static final String UNITY_METHOD_LOGOUT_SUCCESS = "HandleLogoutSuccess";

    public static final String UNITY_METHOD_TIMERESULT = "HandleTimeResult";

    public static final String UNITY_METHOD_DELETEDATA = "HandleDeleteDataResult";

    /**
     * Records which send method a queued message came from, so the replay loop can call the same
     * overload again.
     */
    public enum A2UMSGTYPE {
        TVOID,
        RDATA,
        MESSAGE,
        RESTORE_FAILED,
        RDATA2,
        ARRAY,
    }

    /**
     * A deferred call: the method plus whichever payload fields its type uses. The constructors
     * set TVOID, MESSAGE or RDATA, and callers overwrite mA2UMSGTYPE for the other three kinds.
     */
    public static class A2UMSG {
        public A2UMSG(String method) {
            this.method = method;
            mA2UMSGTYPE = A2UMSGTYPE.TVOID;
        }

        public A2UMSG(String method, String msg) {
            this.method = method;
            this.msg = msg;
            mA2UMSGTYPE = A2UMSGTYPE.MESSAGE;
        }

        public A2UMSG(String method, JSONObject data) {
            this.method = method;
            this.rdata = data;
            mA2UMSGTYPE =  A2UMSGTYPE.RDATA;
        }

        public String method;
        public String msg;
        public JSONObject rdata;
        public JSONObject rdata2;
        public JSONArray array;
        public String freeRestore = "";
        public A2UMSGTYPE mA2UMSGTYPE = A2UMSGTYPE.TVOID;
    }

    /**
     * Empty means there is no Unity target yet; the send methods queue while its length is below
     * 1.
     */
    protected String mU3DObjectName = "";
    /**
     * Pending calls, oldest first; filled only while the object name is empty and emptied by
     * setmU3DObjectName.
     */
    protected List<A2UMSG> mA2UMSG = new ArrayList<A2UMSG>();

    // Messages queued before the Unity object name was known are delivered here.
    public void setmU3DObjectName(String name) {
        // name must be non-null, since length() is called on it; an empty name leaves the queue as
        // it is.
        mU3DObjectName = name;

        if (mU3DObjectName.length() > 0) {
            // During the drain the name is non-empty, so each replayed call sends at once rather
            // than re-queuing, which lets the loop end. An entry is removed before it is sent, so
            // one whose send throws is printed and dropped.
            while (mA2UMSG.size() > 0) {
                A2UMSG a2umsg = mA2UMSG.get(0);
                mA2UMSG.remove(0);

                if(a2umsg.mA2UMSGTYPE == A2UMSGTYPE.TVOID) {
                    callUnity3D(a2umsg.method);
                }
                else if(a2umsg.mA2UMSGTYPE == A2UMSGTYPE.RDATA) {
                    callUnity3D(a2umsg.method, a2umsg.rdata);
                }
                else if(a2umsg.mA2UMSGTYPE == A2UMSGTYPE.MESSAGE) {
                    callUnity3D(a2umsg.method, a2umsg.msg, a2umsg.freeRestore);
                }
                else if(a2umsg.mA2UMSGTYPE == A2UMSGTYPE.RESTORE_FAILED) {
                    callUnity3DRestoreFailed(a2umsg.method);
                }
                else if(a2umsg.mA2UMSGTYPE == A2UMSGTYPE.RDATA2) {
                    callUnity3D(a2umsg.method, a2umsg.rdata, a2umsg.rdata2);
                }
                else if(a2umsg.mA2UMSGTYPE == A2UMSGTYPE.ARRAY) {
                    callUnity3D(a2umsg.method, a2umsg.array);
                }
            }
        }
    }

    public void callUnity3D(String method) {

        // With no object name the call is saved and sent later by setmU3DObjectName.
        if (mU3DObjectName.length() < 1) {
            mA2UMSG.add(new A2UMSG(method));
            return;
        }

        try {
            // Unity receives {"type":"void"}, so every message carries a JSON string even with no
            // payload.
            JSONObject json = new JSONObject();
            json.put("type", "void");
            UnityPlayer.UnitySendMessage(mU3DObjectName, method, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same envelope as the void call plus isRestore, stored under its own RESTORE_FAILED type so
     * the replay adds that flag back.
     */
    public void callUnity3DRestoreFailed(String method) {

        if (mU3DObjectName.length() < 1) {
            A2UMSG a2umsg = new A2UMSG(method);
            a2umsg.mA2UMSGTYPE = A2UMSGTYPE.RESTORE_FAILED;
            mA2UMSG.add(a2umsg);
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("type", "void");
            // The flag is the string "true", not a JSON boolean.
            json.put("isRestore", "true");
            UnityPlayer.UnitySendMessage(mU3DObjectName, method, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callUnity3D(String method, JSONObject data) {
        if (mU3DObjectName.length() < 1) {
            mA2UMSG.add(new A2UMSG(method, data));
            return;
        }

        try {
            JSONObject json = new JSONObject();
            // The payload is nested under "data", e.g. {"type":"json","data":{...}}.
            json.put("type", "json");
            json.put("data", data);
            UnityPlayer.UnitySendMessage(mU3DObjectName, method, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callUnity3D(String method, JSONObject data1, JSONObject data2) {

        if (mU3DObjectName.length() < 1) {
            // The constructor marks this RDATA; the type is changed to RDATA2 so replay passes
            // both objects.
            A2UMSG a2umsg = new A2UMSG(method, data1);
            a2umsg.rdata2 = data2;
            a2umsg.mA2UMSGTYPE = A2UMSGTYPE.RDATA2;
            mA2UMSG.add(a2umsg);
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("type", "json");
            // The two objects go under "d1" and "d2", with the same "json" type as the
            // single-object form.
            json.put("d1", data1);
            json.put("d2", data2);
            UnityPlayer.UnitySendMessage(mU3DObjectName, method, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callUnity3D(String method, String msg) {
        // Delegates with an empty freeRestore, so Unity always receives that key.
        callUnity3D(method, msg, "");
    }

    public void callUnity3DNative(String method, String msg) {
        // Sends msg unchanged, without the JSON envelope and without the empty-name check, so
        // nothing is queued for it.
        UnityPlayer.UnitySendMessage(mU3DObjectName, method, msg);      
    }
    
    public void callUnity3D(String method, String msg, String freeRestore) {

        if (mU3DObjectName.length() < 1) {
            A2UMSG a2umsg = new A2UMSG(method, msg);
            // freeRestore is copied into the record so replay sends the same value.
            a2umsg.freeRestore = freeRestore;
            mA2UMSG.add(a2umsg);
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("type", "message");
            json.put("msg", msg);
            json.put("freeRestore", freeRestore);
            UnityPlayer.UnitySendMessage(mU3DObjectName, method, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callUnity3D(String method, JSONArray msg) {

        if (mU3DObjectName.length() < 1) {
            // Built as TVOID and then retyped to ARRAY so replay routes the array back here.
            A2UMSG a2umsg = new A2UMSG(method);
            a2umsg.array = msg;
            a2umsg.mA2UMSGTYPE = A2UMSGTYPE.ARRAY;
            mA2UMSG.add(a2umsg);
            return;
        }

        try {
            JSONObject json = new JSONObject();
            // Uses type "message" like the string form, but "msg" holds the JSON array itself.
            json.put("type", "message");
            json.put("msg", msg);
            UnityPlayer.UnitySendMessage(mU3DObjectName, method, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the ad event object and sends it through the queuing JSON path to HandleAdsResult. A
     * NaN or infinite adRevenue makes JSONObject.put throw, which is caught and printed, so that
     * event is not sent.
     */
    public void callUnity3DAdsCallback(String adType, String adEvent, String adPlatform, double adRevenue) 
    {
        try {
            JSONObject json = new JSONObject();
            json.put("adType", adType);
            json.put("adEvent", adEvent);
            json.put("adPlatform", adPlatform);
            json.put("adRevenue", adRevenue);
            callUnity3D(UNITY_METHOD_ADSCALLBACK, json);   
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void callUnity3DAdsCallback(String adType, String adEvent) 
    {
        // Events with no platform or revenue send an empty adPlatform and an adRevenue of 0.
        callUnity3DAdsCallback(adType, adEvent, "", 0);
    }

}
