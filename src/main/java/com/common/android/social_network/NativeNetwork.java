/*
 * Bridges the game's account and save-data layer to the YF auth and storage agents, and reports
 * each outcome to the game as a named message sent through Android2Unity. login() either creates a
 * device user id or logs in the cached one. A user bound to a social account then goes through
 * syncStorage(), which caches a local and a remote GameStorage and may look up a Facebook archive
 * to migrate. The game picks one side with setStorage(), which saves it and clears both caches, so
 * getRemoteData() only sees remote values between a sync and that call. Binding, logout and
 * deletion replace or clear mCurrentUser, which many other calls read.
 */
package com.common.android.social_network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.fineboost.auth.YFAuthAgent;
import com.fineboost.auth.l.AuthUserCallBack;
import com.fineboost.auth.l.LoginCallBack;
import com.fineboost.auth.m.SType;
import com.fineboost.auth.m.YFAutoUser;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.fineboost.sdk.dataacqu.listener.RegionCallback;
import com.fineboost.storage.DestroyStorageCallBack;
import com.fineboost.storage.QueryCallBack;
import com.fineboost.storage.SaveCallBack;
import com.fineboost.storage.SyncCallBack;
import com.fineboost.storage.YFStorageAgent;
import com.fineboost.storage.m.GameStorage;
import com.fineboost.utils.DLog;
import com.garlavel.libmediation.bridge.Android2Unity;
import com.safedk.android.utils.Logger;

import java.io.File;

public class NativeNetwork extends SocialNetwork {
    private Context mContext;
    /**
     * Archive key whose value "1" marks an archive as already migrated; any other value, or a
     * missing key (read as "0"), counts as not migrated.
     */
    private static final String KEY_HAS_MIGRATE = "z9";

    /**
     * User cached from the auth agent. It is null before login, after logout and after a
     * successful delete, and login(), bindFacebookAccount() and getAccountType() refresh it.
     */
    private YFAutoUser mCurrentUser;
    /**
     * Archives captured by the last successful sync; setStorage() saves one of them and then nulls
     * both.
     */
    private GameStorage    localStorage  = null;
    private GameStorage    remoteStorage = null;
    /**
     * Set to true once the Facebook archive lookup completes and to false if it fails; when true,
     * setStorage(0) stamps the local archive as migrated before saving it.
     */
    private boolean needSetMigrate = false;
    /**
     * True only when the lookup returned a Facebook archive with a positive time, which then
     * replaces remoteStorage; setStorage(1) then stamps that archive and marks it changed.
     */
    private boolean migratingStorage = false;

    /**
     * Region sent on user creation and social registration; it stays "US" until the region
     * callback succeeds, so a login started before then sends "US".
     */
    private String geoCode = "US";

    /**
     * Account type last requested by a bind call, 0 until one runs; getAccountType() falls back to
     * it when the user has no recognised social type.
     */
    private int LoginFlag = 0;
    /**
     * Account type codes returned by getAccountType(); they are separate from the network ids in
     * SocialNetwork.
     */
    private static int FACEBOOK     = 90000;
    private static int APPLE   = 90001;
    private static int GOOGLE = 90002;

    public NativeNetwork(Context context) {
        super(context);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }

        mContext = context;

        // The region arrives through a callback, so the constructor may return before geoCode
        // changes, and a failed lookup keeps the default.
        YFDataAgent.getRegion(new RegionCallback() {
            @Override
            public void onRegSuccess(String region) {
                geoCode = region;
            }

            @Override
            public void onRegFailed(String reason) {

            }
        });
    }

    @Override
    public void share(String title, String subject, String content, String url) {
    }

    @Override
    public void login(INetworkLogin networkLoginListtenr) {

    }

    @Override
    public void shareWithImage(String srcFilePath)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(srcFilePath)));
        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult((Activity) mContext, Intent.createChooser(intent, "Share"), 100);
    }

    @Override
    public void login() {
        // Read fresh from the agent on each call, so a user stored by an earlier session is
        // reused.
        mCurrentUser = YFAuthAgent.getYfCurrentUser();
        DLog.d("--->登陆奇迅账号");
        if (mCurrentUser == null || TextUtils.isEmpty(mCurrentUser.getUserid()) ) {
            DLog.d("--->申请新账号并登陆");
            // No usable id: a new one is created from the Adjust advertising id and geoCode, and
            // success skips the storage sync entirely.
            YFAuthAgent.createUserid(Adjust.getAdid(), geoCode, new AuthUserCallBack() {
                @Override
                public void onSuccess(YFAutoUser autoUser) {
                    DLog.d("--->设备注册成功onSuccess" + autoUser.toString());
                    mCurrentUser = autoUser;
                    Android2Unity.instance().callUnity3D("HandleLoginSuccess", mCurrentUser.getUserid());
                    Android2Unity.instance().callUnity3D("HandleStorageSuccess");
                    YFDataAgent.setLoginAccount(autoUser.getUserid(), autoUser.getSaccount());
                }

                @Override
                public void onFailed(int code, String reason) {
                    DLog.d("--->设备注册onFailed，code:" + code + " " + reason);
                    Android2Unity.instance().callUnity3D("HandleStorageFailed");
                }
            });
        } else {
            DLog.d("--->已有账号登陆");
            // Existing id: log in again, then sync only if a social account is bound; otherwise
            // both success messages go out at once.
            YFAuthAgent.loginWithUserid(mCurrentUser.getUserid(), new LoginCallBack() {
                @Override
                public void onSuccess() {
                    DLog.d("--->登录成功onSuccess");
                    if (mCurrentUser.getSaccount() == null || TextUtils.isEmpty(mCurrentUser.getSaccount())) {
                        DLog.d("--->未绑定社交账号，不用同步云端");
                        Android2Unity.instance().callUnity3D("HandleLoginSuccess", mCurrentUser.getUserid());
                        Android2Unity.instance().callUnity3D("HandleStorageSuccess");
                    }else{
                        int archiveId =  mCurrentUser.getArchive_id();
                        // For user id "abc" and archive id 3 the game receives "abc-3"; an archive
                        // id of 0 or less gives just "abc".
                        StringBuilder result = new StringBuilder(mCurrentUser.getUserid());
                        if (archiveId > 0) {
                            result.append("-").append(archiveId);
                        }
                        Android2Unity.instance().callUnity3D("HandleLoginSuccess", result.toString());
                        DLog.d("--->同步数据");
                        syncStorage();
                    }
                    // Runs in both branches, so analytics gets the account after every successful
                    // re-login.
                    YFDataAgent.setLoginAccount(mCurrentUser.getUserid(), mCurrentUser.getSaccount());
                }

                @Override
                public void onFailed(int code, String reason) {
                    DLog.d("--->登录onFailed");
                    Android2Unity.instance().callUnity3D("HandleStorageFailed");
                }
            });
        }


    }


    /**
     * Compares local and remote archives and decides which message the game gets:
     * HandleStorageUpdate when the compare code is 1 or 2, or when a Facebook archive is found for
     * migration, and HandleStorageSuccess otherwise. The Facebook lookup runs only while neither
     * archive carries the migrated flag.
     */
    private void syncStorage() {
        YFStorageAgent.syncCompareStorage(new SyncCallBack() {
            @Override
            public void onSyncSuccess(int code, GameStorage localArch, GameStorage remoteArch) {
                localStorage = localArch;
                remoteStorage = remoteArch;
                // Only a Facebook archive found by this sync is stamped as migrated.
                migratingStorage = false;

                boolean remoteMigrated = false;
                boolean localMigrated = false;

                if (remoteArch != null) {
                    // A missing key reads as "0", so only an explicit "1" counts as migrated.
                    String migrate = remoteArch.getStringValue(KEY_HAS_MIGRATE, "0");
                    remoteMigrated = (migrate.equals("1"));
                }

                if (localArch != null) {
                    String migrate = localArch.getStringValue(KEY_HAS_MIGRATE, "0");
                    localMigrated = migrate.equals("1");
                }

                // sync codes 1 and 2 mean the archive content changed
                if (!remoteMigrated && !localMigrated) {
                    // Reads mCurrentUser when the sync returns, so a user must still be cached at
                    // that point; the nested callbacks reuse the outer sync code.
                    YFStorageAgent.fetArcBysaccount(SType.FACEBOOK, mCurrentUser.getSaccount(), new QueryCallBack() {
                        @Override
                        public void onQueryFinished(GameStorage cloud) {
                            needSetMigrate = true;
                            // A time of 0 or less is treated as no archive, so the compare code
                            // decides the message.
                            if (cloud != null && cloud.getTime() > 0) {
                                migratingStorage = true;
                                remoteStorage = cloud;
                                Android2Unity.instance().callUnity3D("HandleStorageUpdate");
                            }else {
                                if (code == 1 || code == 2) {
                                    Android2Unity.instance().callUnity3D("HandleStorageUpdate");
                                }else{
                                    Android2Unity.instance().callUnity3D("HandleStorageSuccess");
                                }
                            }
                        }

                        @Override
                        public void onQueryFailed(int errorCode, String reason) {
                            // On lookup failure setStorage(0) will not stamp the local archive.
                            needSetMigrate = false;
                            if (code == 1 || code == 2) {
                                Android2Unity.instance().callUnity3D("HandleStorageUpdate");
                            }else{
                                Android2Unity.instance().callUnity3D("HandleStorageSuccess");
                            }
                        }
                    });
                }else{
                    // At least one side is already migrated, so the lookup is skipped.
                    if (code == 1 || code == 2) {
                        Android2Unity.instance().callUnity3D("HandleStorageUpdate");
                    }else{
                        Android2Unity.instance().callUnity3D("HandleStorageSuccess");
                    }
                }

            }

            @Override
            public void onSyncFailed(int code, String reason) {
                Android2Unity.instance().callUnity3D("HandleStorageFailed");
            }
        });
    }

    /**
     * True only for a cached user with a non-empty social account; unlike getAccountType(), this
     * does not refresh mCurrentUser from the agent.
     */
    public boolean isSocialAccount() {
        if (mCurrentUser == null) {
            return false;
        }

        return !TextUtils.isEmpty(mCurrentUser.getSaccount());
    }

    /**
     * Records FACEBOOK as the requested type, then starts the Facebook network's login. With no
     * cached user, login() is started first, but it reports through callbacks, so mCurrentUser may
     * still be null when Facebook login succeeds; that case sends HandleLoginFailed. On success
     * the token goes to the game and to registWithSocial, whose result lands in
     * nativeLoginCallBack.
     */
    public void bindFacebookAccount() {
        LoginFlag = FACEBOOK;
        mCurrentUser = YFAuthAgent.getYfCurrentUser();
        if (mCurrentUser == null) {
            login();
        }

        SocialNetworkCenter.instance().getNetWork(SocialNetwork.FACEBOOK).login(new INetworkLogin() {
            @Override
            public void loginSucess(String sdkToken) {
                if (mCurrentUser == null) {
                    Android2Unity.instance().callUnity3D("HandleLoginFailed");
                    return;
                }
                Android2Unity.instance().callUnity3D("HandleFBLoginSuccess", sdkToken);
                YFAuthAgent.registWithSocial(Adjust.getAdid(), mCurrentUser.getUserid(), mCurrentUser.getArchive_id(), null, SType.FACEBOOK,
                        sdkToken, geoCode, nativeLoginCallBack);
            }

            @Override
            public void loginExpired() {
                Android2Unity.instance().callUnity3D("HandleLoginFailed");
            }

            @Override
            public void loginFailed() {
                Android2Unity.instance().callUnity3D("HandleLoginFailed");
            }
        });
    }

    /**
     * Only records the requested type; no login is started here.
     */
    public void bindGoogleAccount() {

        LoginFlag = GOOGLE;
    }

    /**
     * Refreshes mCurrentUser from the agent, then matches its social type name ignoring case, so
     * "Facebook" gives FACEBOOK and "GOOGLE" gives GOOGLE. No user, no type or any other name
     * returns LoginFlag, for example 0 before any bind call.
     */
    public int getAccountType() {

        mCurrentUser = YFAuthAgent.getYfCurrentUser();
        if (mCurrentUser == null) {
            return LoginFlag;
        }

        if (mCurrentUser.getStype() != null) {
            String socialName = mCurrentUser.getStype().getName();
            if (socialName.compareToIgnoreCase("facebook") == 0) {
                return FACEBOOK;
            }else if (socialName.compareToIgnoreCase("google") == 0) {
                return GOOGLE;
            }else{
                return LoginFlag;
            }
        }else{
            return LoginFlag;
        }
    }

    /**
     * Forwards each result to the auth agent, including results for shareWithImage's request code
     * 100.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YFAuthAgent.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the result of registWithSocial in bindFacebookAccount. On success it opens the
     * cloud archive before replacing mCurrentUser, sends the "userid-archiveId" string as login
     * success, starts a sync and then reports binding success. The sync reports through its own
     * callbacks, so HandleBindingSuccess can reach the game before the sync's storage message.
     */
    AuthUserCallBack nativeLoginCallBack = new AuthUserCallBack() {
        @Override
        public void onSuccess(YFAutoUser autoUser) {
            openCloudArchive();

            mCurrentUser = autoUser;
            int archiveId = mCurrentUser.getArchive_id();
            StringBuilder result = new StringBuilder(mCurrentUser.getUserid());
            if (archiveId > 0) {
                result.append("-").append(archiveId);
            }
            Android2Unity.instance().callUnity3D("HandleLoginSuccess", result.toString());
            syncStorage();
            Android2Unity.instance().callUnity3D("HandleBindingSuccess", result.toString());
        }

        @Override
        public void onFailed(int code, String reason) {
            Android2Unity.instance().callUnity3D("HandleBindingFailed");
        }
    };

    /**
     * Clears the cached user, then signs out of both the auth agent and the Facebook network; the
     * cached archives and LoginFlag are kept.
     */
    @Override
    public void logout() {
        mCurrentUser = null;
        YFAuthAgent.signOut();
        SocialNetworkCenter.instance().getNetWork(SocialNetwork.FACEBOOK).logout();
        Android2Unity.instance().callUnity3D("HandleLogoutSuccess", "");
    }

    /**
     * Reads the agent's current storage; null becomes "", so the game never receives null.
     */
    public String getData(String key)
    {
        String value = YFStorageAgent.getStringValue(key);
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * Reads only the archive captured by the last sync; before any sync or after setStorage() it
     * logs and returns "".
     */
    public String getRemoteData(String key)
    {
        if (remoteStorage != null) {
            String value = remoteStorage.getStringValue(key);
            if (value == null) {
                value = "";
            }
            return value;
        }else{
            DLog.d("----> getRemoteData ---null or void--- ");
        }
        return "";
    }

    /**
     * Saves the archive the game chose: 100 saves a new empty GameStorage, 0 the local archive and
     * 1 the remote one. Any other value saves nothing and sends no message. Example: after a sync
     * that found a Facebook archive, setStorage(1) stamps it with KEY_HAS_MIGRATE "1", marks it
     * changed and saves it; a second setStorage(1) without a new sync finds nothing cached and
     * just reports success.
     */
    public void setStorage(int migrateFlag) {
        SaveCallBack saveCallBack = new SaveCallBack() {
            @Override
            public void onSavedSuccess() {
                Android2Unity.instance().callUnity3D("HandleStorageSaveSuccess");
            }

            @Override
            public void onSavedFailed(int code, String reason) {
                Android2Unity.instance().callUnity3D("HandleStorageSaveFailed", reason);
            }
        };

        switch (migrateFlag) {
            case 100:
                // Used by deleteAllData to replace the store with an empty archive.
                YFStorageAgent.setStorage(new GameStorage(), saveCallBack);
                break;
            case 0:
            {
                if (localStorage != null) {
                    if (needSetMigrate) {
                        localStorage.putArchive(KEY_HAS_MIGRATE, "1");
                    }
                    YFStorageAgent.setStorage(localStorage, saveCallBack);
                }else{
                    // With nothing cached, the game still gets HandleStorageSaveSuccess.
                    Android2Unity.instance().callUnity3D("HandleStorageSaveSuccess");
                }
            }
            break;
            case 1:
            {
                if (remoteStorage!=null) {
                    if (migratingStorage) {
                        remoteStorage.putArchive(KEY_HAS_MIGRATE, "1");
                        remoteStorage.resetStorageState2Chanded();
                    }
                    YFStorageAgent.setStorage(remoteStorage, saveCallBack);
                }else{
                    Android2Unity.instance().callUnity3D("HandleStorageSaveSuccess");
                }
            }
            break;

        }

        // Runs right after the save is started rather than when it completes, and for every flag,
        // including unknown ones.
        localStorage = null;
        remoteStorage = null;
    }

    public void setData(String key, String value)
    {
        YFStorageAgent.set(key, value);
    }

    public void openCloudArchive() {
        YFStorageAgent.openCloudArchive(true);
    }

    /**
     * Saves the agent's current storage and reports HandleSaveSuccess, or HandleSaveFailed with
     * the reason.
     */
    public void commitData()
    {
        YFStorageAgent.save(new SaveCallBack() {
            @Override
            public void onSavedSuccess() {
                Android2Unity.instance().callUnity3D("HandleSaveSuccess");
            }

            @Override
            public void onSavedFailed(int code, String reason) {
                Android2Unity.instance().callUnity3D("HandleSaveFailed", reason);
            }
        });
    }


    /**
     * Only saves through commitData(), and does nothing when no user is cached.
     */
    public void pullData() {
        if (mCurrentUser == null) {
            return;
        }

        commitData();
    }

    /**
     * Without a cached user, only the storage is reset to an empty archive and success is
     * reported. With one, a bound Facebook session is logged out first, then the archive for this
     * user id and archive id is destroyed. On success the storage is reset and the user is cleared
     * and signed out. Failure code 734 is also reported as success but keeps the user signed in,
     * and any other code reports "failed".
     */
    public void deleteAllData() {
        if (mCurrentUser == null) {
            setStorage(100);
            Android2Unity.instance().callUnity3DNative("HandleDeleteDataResult", "success");
            return;
        }

        if (isSocialAccount()) {
            SocialNetworkCenter.instance().getNetWork(SocialNetwork.FACEBOOK).logout();
        }
        YFStorageAgent.destroy(mCurrentUser.getUserid(), mCurrentUser.getArchive_id(), new DestroyStorageCallBack() {
            @Override
            public void onDestroySuccess() {
                setStorage(100);
                Android2Unity.instance().callUnity3DNative("HandleDeleteDataResult", "success");
                mCurrentUser = null;
                YFAuthAgent.signOut();
            }

            @Override
            public void onDestroyFailed(int code, String reason) {
                if (code == 734) {
                    setStorage(100);
                    Android2Unity.instance().callUnity3DNative("HandleDeleteDataResult", "success");
                }else{
                    Android2Unity.instance().callUnity3DNative("HandleDeleteDataResult", "failed");
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Returns the cached user's id, or the base class's empty string when none is cached.
     */
    @Override
    public String getYiFanBid() {
        if (mCurrentUser != null) {
            return mCurrentUser.getUserid();
        }
        return super.getYiFanBid();
    }

    /**
     * Joins user id and archive id with no separator, so "abc" and 3 give "abc3", unlike the
     * "abc-3" form sent on login. With no user it falls back to super.getYiFanBid(), which is "".
     */
    @Override
    public String getArchiveId() {
        if (mCurrentUser != null) {
            int archiveId = mCurrentUser.getArchive_id();
            return mCurrentUser.getUserid() + archiveId;
        }
        return super.getYiFanBid();
    }


    /**
     * Ignores a null intent; otherwise the activity starts it and the result returns with the
     * given request code. A log line is written on every call.
     */
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
