/*
 * Wraps the AIHelp support SDK in a lazily created singleton. initSDK starts the SDK with values
 * read from meta-data, after which the remaining methods forward calls to AIHelpSupport. The user
 * update merges JSON-supplied tags and custom data with the nickname held by GarlaVelSDK.
 */
package com.garlavel.libmediation;

import android.content.Context;

import net.aihelp.config.UserConfig;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AISupportManager {
    private static AISupportManager mSigleInstance = null;
    private Context mContext;
    private static String AI_HELP_APP_ID = "AI_HELP_APP_ID";
    private static String AI_HELP_APP_KEY = "AI_HELP_APP_KEY";
    private static final String TAG = "AISupportManager";
    private boolean mIsAIInitialized = false;

    private AISupportManager() {

    }

    /**
     * Creates the one instance on first call under a class lock; later calls return the same
     * object.
     */
    public static AISupportManager instance() {
        if (mSigleInstance == null) {
            synchronized (AISupportManager.class) {
                if (mSigleInstance == null) {
                    mSigleInstance = new AISupportManager();
                }
            }
        }
        return mSigleInstance;
    }

    public void initSDK(Context context) {
        mContext = context;
        String key = Utils.getMetaData(mContext, AI_HELP_APP_KEY);
         // The app key and app ID both come from meta-data, keyed by the two constants above, and
         // are passed with a fixed domain.
         AIHelpSupport.init(mContext,key,"http://game7.aihelp.net", Utils.getMetaData(mContext, AI_HELP_APP_ID));
        AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback() {
            @Override
            public void onAIHelpInitialized() {
                mIsAIInitialized = true;
            }
        });

    }

    public void showFaqSections(String s)
    {
        AIHelpSupport.show(s);
    }

    public void updateLanguage(String language)
    {
        AIHelpSupport.updateSDKLanguage(language);
    }
    public void updateUserInfo(String sJson) {
        try {
            // Expects a string "tag" and an object "customData":
            // {"tag":"vip","customData":{"lv":3}} gives tags "vip" and custom data {"lv":3}. A
            // missing key or bad JSON throws, is printed, and sends no update.
            JSONObject config = new JSONObject(sJson);
            String tag = config.getString("tag");
            // The user name comes from GarlaVelSDK, not from the JSON.
            String nick = GarlaVelSDK.instance().getFBNickName();
            JSONObject userInfo= config.getJSONObject("customData");
            String user_customData = userInfo.toString();
            UserConfig _configUser = new UserConfig.Builder().setUserTags(tag).setUserName(nick).setCustomData(user_customData).build();
            AIHelpSupport.updateUserInfo(_configUser);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
