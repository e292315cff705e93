/*
 * Connects the game's Unity layer to native Android services through one shared instance:
 * analytics (Firebase, Adjust, YFDataAgent), Play in-app review and store links, social login and
 * cloud save through SocialNetworkCenter, and ad-consent handling. init must run with the game
 * Activity first, because most methods use mActivity or mFirebaseAnalytics. Server time and resume
 * results go back to Unity through Android2Unity.callUnity3D. intentToFacebookMainPage and
 * resusmeResult share intentTimeFlag and SDKLauncher.mResumeFLag, and preInAppRatting fills the
 * reviewInfo that intentToMarket uses. initializeUmpAndPrivacy creates the AdjustThirdPartySharing
 * record that the consent listener completes and sends, and each consent callback updates
 * privacyCode, which getUMPStatus returns.
 */
package com.garlavel.libmediation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.alibaba.fastjson.JSONObject;
import com.common.android.cdkey.CDKeyHandler;
import com.common.android.social_network.FaceBookNetwork;
import com.common.android.social_network.SocialNetwork;
import com.common.android.social_network.SocialNetworkCenter;
import com.fineboost.core.plugin.BaseAgent;
import com.fineboost.core.plugin.TimeCallBack;
import com.fineboost.core.plugin.UmpListener;
import com.fineboost.gameops.YFGameCode;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.fineboost.storage.YFStorageAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.garlavel.libmediation.analytics.IFAnalytics;
import com.garlavel.libmediation.analytics.IFAnalyticsInfo;
import com.garlavel.libmediation.bridge.Android2Unity;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state lives in the one instance returned by instance(), so Unity-side calls made at
 * different times see the same activity, review and consent data.
 */
public class GarlaVelSDK {
    private static String FACEBOOK_URL = "https://m.facebook.com/";
    private static GarlaVelSDK mSigleInstance = null;
    private CDKeyHandler mCDKeyHandler = null;
    private ReviewManager reviewManager = null;
    private ReviewInfo reviewInfo = null;
    /**
     * Seconds since the epoch, set when the Facebook page is opened; resusmeResult compares the
     * current second against it.
     */
    private long intentTimeFlag = 0;
    /**
     * onConsentFormDismissed stores the raw consent status here, so besides the listed codes this
     * can hold whatever BaseAgent.getConsentStatus returns.
     */
    private int privacyCode = 0; // 0 尚未获取UMP结果; 1 非个性化或表单错误; 3 个性化
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created by initializeUmpAndPrivacy and filled in by the consent callbacks; the PERSONAL
     * callback sets it back to null after sending it.
     */
    private AdjustThirdPartySharing adjustThirdPartySharing = null;

    /**
     * The instance is created on the first call. The second null check inside the lock stops two
     * threads that both saw null from each building an instance.
     */
    public static GarlaVelSDK instance() {
        if (mSigleInstance == null) {
            synchronized (GarlaVelSDK.class) {
                if (mSigleInstance == null) {
                    mSigleInstance = new GarlaVelSDK();
                }
            }
        }
        return mSigleInstance;
    }

    private GarlaVelSDK(){

    }

    private Activity mActivity;

    /**
     * Consent options and the UMP listener are given to BaseAgent here, so consent results reach
     * privacyCode only after init has run. The Firebase instance created here is what the
     * trackFirebaseEvent overloads use.
     */
    public void init(Activity activity) {
        mActivity = activity;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        BaseAgent.setTagForUnderAgeOfConsent(false);
        BaseAgent.autoShowPolicy(true);
        BaseAgent.onlyShowUmp(true);
        BaseAgent.setUmpListener(umpListener);
        //启动一次游戏数据采集功能
        IFAnalytics.instance().startSession(activity, IFAnalyticsInfo.FIREBASE);
        SocialNetworkCenter.instance().init(activity);
        YFGameCode.init(activity);
    }



    /**
     * The current time is milliseconds divided by 1000, so 1007999 ms becomes second 1007 and is
     * compared with intentTimeFlag in whole seconds.
     */
    public void resusmeResult(int requestCode) {
        long currentTime = System.currentTimeMillis() / 1000;
        String ret = "";
        if(requestCode == SDKLauncher.RESUME_FACEBOOK) { // 从 Facebook 主页返回
            ret = "facebook";
        }
        // Times are in whole seconds and the flag is set only by intentToFacebookMainPage. If the
        // flag was set at 1000 and the resume comes at 1003, Unity is not told. If it comes at
        // 1007, Unity gets "facebook" when requestCode is RESUME_FACEBOOK. Before any Facebook jump
        // the flag is 0, so every resume notifies Unity, with an empty string.
        if(currentTime - intentTimeFlag >= 5) {  //<5s  没打开market
            Android2Unity.instance().callUnity3D("HandleResumeFromMarket", ret);
        }
        // The launcher flag is cleared on every resume, whether or not Unity was notified, so the
        // RESUME_FACEBOOK set before the Facebook jump applies to one resume only.
        SDKLauncher.mResumeFLag = 0;
    }

    public void showExit() {
    }

    public void sendEvent(String eventName) {
    }
    public void trackFirebaseEvent(String eventName){
        mFirebaseAnalytics.logEvent(eventName, null);
    }
    public void trackFirebaseEvent(String eventName, Bundle params){
        mFirebaseAnalytics.logEvent(eventName, params);
    }
    /**
     * Two specific tokens also log a fixed Firebase event through IFAnalytics before the Adjust
     * event is sent; every other token only reaches Adjust. A null token throws at the first
     * equals call.
     */
    public void adjustTrack(String adjustToken){
        if (adjustToken.equals("rywkbt")) {
            IFAnalytics.instance().getFireBase().logEvent("U_2lv1_start_lv", null);
        }
        if (adjustToken.equals("v1bl4p")) {
            IFAnalytics.instance().getFireBase().logEvent("T_usegems_resource_op", null);

        }
        AdjustEvent adjustEvent = new AdjustEvent(adjustToken);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * properties must be a JSON object string. Its entries are copied into a plain map, skipping
     * any empty key, so {"":1,"a":2} sends only a=2. Any exception, including a parse failure, is
     * logged and the event is dropped.
     */
    public void trackEASEvent(String eventName,String properties){
        try {
            JSONObject analyticalJson = JSONObject.parseObject(properties);
            Map<String , Object> analyticalMap = new HashMap<>();
            Set<Map.Entry<String,Object>> entries = analyticalJson.entrySet();
            for (Map.Entry<String,Object> v : entries){
                String k = v.getKey();
                if (k.equals("")){
                    continue;
                }else { analyticalMap.put(v.getKey(),v.getValue());}
            }
            // Runs only after the whole object has been copied; a failure partway through sends
            // nothing.
            YFDataAgent.trackEvents(eventName,analyticalMap);
        }catch (Exception e){
            Log.e("EASEvent","trackEASEvent: Parse Data Error");
        }
    }

    public void trackEASUserAddEvent(String userInfo){
        YFDataAgent.trackUserAdd(userInfo);
    }

    public void trackEASUserSetEvent(String userInfo){
        YFDataAgent.trackUserSet(userInfo);
    }
    public void trackEASUserSetOnceEvent(String userInfo){
        YFDataAgent.trackUserSetOnce(userInfo);
    }

    public void SendUserLoginEvent(String uuid,String accountID){
        YFDataAgent.setLoginAccount(uuid,accountID);
    }

    /**
     * The data agent gets the three numbers as decimal strings, such as "12", while IFAnalytics
     * gets the raw ints. A null boost makes ConcurrentHashMap.put throw NullPointerException
     * before either tracker is called.
     */
    public void trackBoostEvent(int restaurant,int lv,int star,String boost){
        ConcurrentHashMap<String,Object> properties = new ConcurrentHashMap<>();
        properties.put("restaurant",Integer.toString(restaurant));
        properties.put("lv",Integer.toString(lv));
        properties.put("star", Integer.toString(star));
        properties.put("boost", boost);
        IFAnalytics.instance().trackBoostEvent(restaurant,lv,star,boost);
        YFDataAgent.trackEvents("boost", properties);

    }
    public String GetOnlineParam(String key) {
        return "";
    }

    /**
     * Must run before intentToMarket for the in-app review to appear. On a failed request
     * reviewInfo stays as it was, so intentToMarket falls back to the store page. Each call
     * replaces reviewManager.
     */
    public void preInAppRatting() {
        reviewManager = ReviewManagerFactory.create(mActivity);

        // 请求预热
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                reviewInfo = task.getResult();
            }
        });
    }

    /**
     * Any failure to read the advertising ID, including one thrown by the Play services client, is
     * logged and yields an empty string instead of an exception.
     */
    public String getDeviceUniqueNumber() {
        String uuid = null;
        try
        {
            uuid = AdvertisingIdClient.getAdvertisingIdInfo(mActivity).getId();
        } catch (Exception e)
        {
            Log.e("GarlaVelSDK", "getDeviceUniqueNumber error");
            uuid = "";
        }

        return  uuid;
    }

    public String getChannelName() {
        return "googleplay";
    }

    /**
     * The market: URI is tried first. If no installed app can handle it, the same intent is
     * re-pointed at the web store URL, so com.x.game opens the browser page for id=com.x.game.
     */
    public void gotoUpdate() {
        String pkgName = mActivity.getPackageName();
        String url = "market://details?id=" + pkgName;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // 验证是否有效
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            // jump to market
            startActivity(mActivity, intent);
        } else { // not have market application
            url = "https://play.google.com/store/apps/details?id=" + pkgName;
            intent.setData(Uri.parse(url));
            startActivity(mActivity, intent);
        }
    }

    /**
     * A prepared ReviewInfo is used once: the completion listener clears it, so the next call
     * opens the store page unless preInAppRatting runs again.
     */
    public void intentToMarket() {
        if (reviewInfo != null && reviewManager != null) {
            Task<Void> flow = reviewManager.launchReviewFlow(mActivity, reviewInfo);
            flow.addOnCompleteListener(task -> {
                // The flow has finished; the used ReviewInfo is dropped.
                reviewInfo = null;
            });
            return;
        }
        // Same store fallback as gotoUpdate: market URI when it resolves, otherwise the web URL.
        String pkgName = mActivity.getPackageName();
        String url = "market://details?id=" + pkgName;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
         //验证是否有效
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
             //jump to market
            startActivity(mActivity, intent);
        } else { //not have market application
            url = "https://play.google.com/store/apps/details?id=" + pkgName;
            intent.setData(Uri.parse(url));
            startActivity(mActivity, intent);
        }
    }

    ///游戏恢复前台
    public void oResume() {
        Adjust.onResume();
    }

    /**
     * Also pauses the native social network, which oResume does not touch.
     */
    public void onPause() {
        Adjust.onPause();
        SocialNetworkCenter.instance().getNativeNetWork().onPause();
    }

    /**
     * Opens the page inside the app's own PrivacyActivy, passing the address as the "url" extra,
     * instead of an external browser.
     */
    public void showWebsite(String url) {
        Intent intent = new Intent(mActivity, PrivacyActivy.class);
        intent.putExtra("url", url);
        startActivity(mActivity, intent);
    }

    /**
     * The subject is built as name(android-vversion); with label "Chef" and version "1.2" it reads
     * Chef(android-v1.2). Either getter's placeholder text ends up in the subject if its lookup
     * failed.
     */
    public void sendEmail() {
        Uri uri = Uri.parse("mailto:support@studio.example");

        final Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        StringBuilder sb = new StringBuilder();
        sb.append(getAppName());
        sb.append('(');
        sb.append("android");
        sb.append("-v");
        sb.append(getVersionName());
        sb.append(')');
        it.putExtra(Intent.EXTRA_SUBJECT, sb.toString());
        // The chooser is shown only when some app can handle the mailto intent; otherwise a short
        // toast is shown and nothing starts.
        if (it.resolveActivity(mActivity.getPackageManager()) != null)
            startActivity(mActivity, Intent.createChooser(it, ""));
        else
            Toast.makeText(mActivity, "find mail app falied !", Toast.LENGTH_SHORT).show();
    }

    /**
     * On any lookup failure the stack trace is printed and a fixed placeholder string is returned,
     * not null.
     */
    public String getVersionName() {
        try {
            PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "version name error!";
    }

    /**
     * The label starts as a placeholder, and any Throwable during lookup is logged and leaves it
     * unchanged.
     */
    public String getAppName() {
        String label = "app name error!";
        try {
            PackageManager packageManager = mActivity.getPackageManager();
            label = String.valueOf(packageManager.getApplicationLabel(mActivity.getApplicationInfo()));
        } catch (Throwable e) {
            Log.i("GarlaVelSDK", "getAppName >> e:" + e.toString());
        }
        return label;
    }

    public String getFBNickName() {
        // The cast assumes the FACEBOOK network is a FaceBookNetwork. A non-social account gets an
        // empty string.
        if(isSocialAccount()) {
            // Facebook 网络
            return ((FaceBookNetwork)SocialNetworkCenter.instance().getNetWork(SocialNetwork.FACEBOOK)).getFBUserNickName();
        }

        return "";
    }
    /**
     * The page ID is read from the app's manifest meta-data under FACEBOOK_PAGE_ID and appended to
     * the base URL.
     */
    private String getFacebookPageURL() {
        String pageID = Utils.getMetaData(mActivity, "FACEBOOK_PAGE_ID");
        return FACEBOOK_URL + pageID;

    }
    /**
     * The timestamp and the launcher flag are set before the activity starts, so they are in place
     * when the game resumes and resusmeResult checks them.
     */
    public void intentToFacebookMainPage() {
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        String facebookUrl = getFacebookPageURL();
        facebookIntent.setData(Uri.parse(facebookUrl));
        intentTimeFlag = System.currentTimeMillis() / 1000;
        SDKLauncher.mResumeFLag = SDKLauncher.RESUME_FACEBOOK;
        startActivity(mActivity, facebookIntent);
    }

    //region Storage
    public void getServerTime() {
        // The time string is passed to Unity unchanged. Failures are ignored, so Unity gets no
        // callback in that case.
        BaseAgent.getTime(new TimeCallBack() {
            @Override
            public void onSuccess(String time) {
                Android2Unity.instance().callUnity3D("HandleTimeResult", time);
            }
            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /**
     * setData, getData, commitdata, getRemoteData and setStorage all hand their work to the native
     * social network from SocialNetworkCenter, which holds the save data.
     */
    public void setData(String name, String value) {
        SocialNetworkCenter.instance().getNativeNetWork().setData(name, value);
    }

    public String getData(String name) {
        return SocialNetworkCenter.instance().getNativeNetWork().getData(name);
    }

    public void commitdata() {
        SocialNetworkCenter.instance().getNativeNetWork().commitData();
    }

    public String getRemoteData(String name){
        return SocialNetworkCenter.instance().getNativeNetWork().getRemoteData(name);
    }

    public void setStorage(int type) {
        SocialNetworkCenter.instance().getNativeNetWork().setStorage(type);
    }

    public void login() {
        // Google 网络
        SocialNetworkCenter.instance().getNetWork(SocialNetwork.NATIVE).login();
    }

    public void logoutNetWork() {
        // Both Facebook (FACEBOOK) and Google (NATIVE) are logged out regardless of which one is
        // bound.
        SocialNetworkCenter.instance().getNetWork(SocialNetwork.FACEBOOK).logout();
        SocialNetworkCenter.instance().getNetWork(SocialNetwork.NATIVE).logout();
    }

    public boolean isSocialAccount() {
        //是否社交账号
        return SocialNetworkCenter.instance().getNativeNetWork().isSocialAccount();
    }

    public void bindFacebookAccount() {
        SocialNetworkCenter.instance().getNativeNetWork().bindFacebookAccount();
    }
    public void bindGoogleAccount() {
        SocialNetworkCenter.instance().getNativeNetWork().bindGoogleAccount();
    }

    public int getAccountType() {
        return SocialNetworkCenter.instance().getNativeNetWork().getAccountType();
    }

    public void openCloudArchive() {
        SocialNetworkCenter.instance().getNativeNetWork().openCloudArchive();
    }

    public void onActivityResult(int requsetCode, int resultCode, Intent data) {
        SocialNetworkCenter.instance().onActivityResult(requsetCode, resultCode, data);
    }

    /**
     * Calls pullData on the native network, not commitData.
     */
    public void saveData()
    {
        SocialNetworkCenter.instance().getNativeNetWork().pullData();
    }

    public void storageExitApp() {
        YFStorageAgent.exitApp();
    }

    public void deleteAllData() {
        SocialNetworkCenter.instance().getNativeNetWork().deleteAllData();
    }

    /**
     * The handler is created on the first verification and reused for later keys.
     */
    public void verifyCDKey(String key)
    {
        if(null == mCDKeyHandler) {
            mCDKeyHandler = new CDKeyHandler(mActivity);
        }

        mCDKeyHandler.VerifyCDKey(key);
    }

    //endregion

    public String getArchiveId() {
        return SocialNetworkCenter.instance().getNativeNetWork().getArchiveId();
    }

    public String getYiFanBid() {
        return SocialNetworkCenter.instance().getNativeNetWork().getYiFanBid();
    }

    /**
     * 初始化的时候初始化ump和隐私接口
     */
    public void initializeUmpAndPrivacy() {
        // country is compared with "gb", so a null geo value would throw here. isEu counts as EU
        // only when it equals exactly 1.
        String country = BaseAgent.getGeo();
        int isEu = BaseAgent.isEu();
        //adjustThirdPartySharing 为空 则新建一个
        if(adjustThirdPartySharing == null){
            // Reused if it already exists. After a PERSONAL consent callback has sent and cleared
            // it, a later call builds a new one.
            adjustThirdPartySharing = new AdjustThirdPartySharing(null);
        }

        // EU and UK users get only eea=1 here, and the record is sent later by a consent callback.
        // Everyone else gets privacyCode 1 and an immediate send with eea=0 and both
        // personalization options set to 1.
        if (country.equals("gb") || isEu == 1) {
            adjustThirdPartySharing.addGranularOption("google_dma","eea","1");
        } else {
            privacyCode = 1;
            adjustThirdPartySharing.addGranularOption("google_dma","eea","0");
            adjustThirdPartySharing.addGranularOption("google_dma","ad_personalization","1");
            adjustThirdPartySharing.addGranularOption("google_dma","ad_user_data","1");
            Adjust.trackThirdPartySharing(adjustThirdPartySharing);
        }


    }
    public int getUMPStatus(){

        return privacyCode;
    }
    /**
     * Each callback overwrites privacyCode, so getUMPStatus reports whichever callback ran last.
     */
    private UmpListener umpListener = new UmpListener() {
        @Override
        public void onConsentInfoUpdateSuccess() {
            Log.i("UMPTEST", "UmpListener 表单[ump弹窗]加载成功");
            // Status 1 only sets privacyCode. Status 3 also adds both personalization options,
            // sends the shared record and clears it, so this path sends it at most once. Any other
            // status leaves privacyCode as it was.
            int consentStatus = BaseAgent.getConsentStatus();
            switch (consentStatus) {
                case 1://NON-PERSONAL
                {
                    privacyCode = 1;

                }
                break;
                case 3://PERSONAL
                {
                    privacyCode = 3;
                    //当个性化广告时，这个参数为1
                    if(adjustThirdPartySharing != null){
                        adjustThirdPartySharing.addGranularOption("google_dma","ad_personalization","1");
                        adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1");
                        Adjust.trackThirdPartySharing(adjustThirdPartySharing);
                        adjustThirdPartySharing = null;
                    }
                }
                break;
                default:
                    break;
            }

        }

        @Override
        public void onConsentInfoUpdateFailure(FormError formError) {
            //更新失败
            privacyCode = 1;
            // Sends the record with both personalization options set to 1 but keeps the object, so
            // a later callback can add to it and send it again.
            if(adjustThirdPartySharing != null){
                adjustThirdPartySharing.addGranularOption("google_dma","ad_personalization","1");
                adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1");
                Adjust.trackThirdPartySharing(adjustThirdPartySharing);
            }

        }

        @Override
        public void onConsentFormLoadSuccess(ConsentForm consentForm) {
            Log.d("UMPTEST", "UmpListener 表单[ump弹窗]加载成功");
            // Unlike onConsentInfoUpdateSuccess, this only updates privacyCode and never sends the
            // Adjust record.
            int consentStatus = BaseAgent.getConsentStatus();
            switch (consentStatus) {
                case 1://NON-PERSONAL
                {
                    privacyCode = 1;

                }
                break;
                case 3://PERSONAL
                {

                    privacyCode = 3;
                }
                break;
                default:
                    break;
            }

        }

        @Override
        public void onConsentFormLoadFailure(FormError formError) {
            privacyCode = 1;
        }

        @Override
        public void onConsentFormDismissed(FormError formError) {
            // The status is copied as is, without mapping it to 1 or 3.
            int ad = BaseAgent.getConsentStatus();
            privacyCode = ad;
        }

        @Override
        public void onFormCallback(int i, String s) {
            // Both arguments are ignored; any form callback means non-personalized.
            privacyCode = 1;

        }
    };

    public String getRegion(){
        return BaseAgent.getGeo();
    }

    /**
     * Static so the store, browser and email helpers can share it. A null intent is ignored after
     * the log line is written.
     */
    public static void startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
