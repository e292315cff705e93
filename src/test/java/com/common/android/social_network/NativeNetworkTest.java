/*
 * Exercises the account flow of GarlaVelSDK against server and auth state kept in the
 * "fineboost_server" and "fineboost_auth" SharedPreferences. It covers device login, stored social
 * accounts with cloud archives, Facebook binding, logout, local and cloud saves, and data
 * deletion. The helpers seed that state: user() writes a user record to the server and as the
 * current user, cloud() writes or reads an archive stored under "arc:" plus the user id, a dash
 * and the archive id, and token() installs a Facebook access token. Each test then drives the SDK
 * and checks the ordered messages sent to the "Game" object.
 */
package com.common.android.social_network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.fineboost.auth.YFAuthAgent;
import com.garlavel.libmediation.GarlaVelSDK;
import com.ixnorel.cooking.diner.home.restaurant.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Account login, Facebook binding, logout, cloud save and data deletion through GarlaVelSDK. */
public class NativeNetworkTest extends AppTestBase {
    /**
     * Expected message lines are the object name, the method, then the JSON payload. These three
     * carry a void payload.
     */
    private static final String V = "Game HandleStorageSuccess {\"type\":\"void\"}";
    private static final String UPD = "Game HandleStorageUpdate {\"type\":\"void\"}";
    private static final String SAVED = "Game HandleStorageSaveSuccess {\"type\":\"void\"}";
    private GarlaVelSDK sdk;

    @Before
    public void nameGameObject() {
        activity.SetU3DGameObjectName("Game");
        sdk = GarlaVelSDK.instance();
    }

    /**
     * For example, m("HandleLoginSuccess", "u1-3") gives Game HandleLoginSuccess
     * {"type":"message","msg":"u1-3","freeRestore":""}.
     */
    private static String m(String method, String msg) {
        return "Game " + method + " {\"type\":\"message\",\"msg\":\"" + msg + "\",\"freeRestore\":\"\"}";
    }

    private static SharedPreferences server() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("fineboost_server", 0);
    }

    /** A user known to the server and current on this device, as a previous launch left it. */
    private static void user(String id, String sacc, String stype, int arc) {
        // For example, user("u1", "fb1", "FACEBOOK", 3) stores
        // {"userid":"u1","saccount":"fb1","archive_id":3,"stype":"FACEBOOK"} under "user:u1" and
        // as "current".
        String json = "{\"userid\":\"" + id + "\",\"saccount\":\"" + sacc + "\",\"archive_id\":" + arc
                + ",\"stype\":\"" + stype + "\"}";
        // commit() writes synchronously, so the record is in place before the SDK reads it.
        server().edit().putString("user:" + id, json).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("fineboost_auth", 0).edit().putString("current", json).commit();
    }

    /** Another device's save in the cloud, older than any local one. */
    private static void cloud(String key, String data) {
        // The payload is wrapped as {"time":1,"data":...} under a key such as "u1-3", where 3 is
        // the archive id.
        server().edit().putString("arc:" + key, "{\"time\":1,\"data\":" + data + "}").commit();
    }

    private static String cloud(String key) {
        return server().getString("arc:" + key, null);
    }

    private static void token(String fbId) {
        // An expiry of Long.MAX_VALUE keeps the token from ever being treated as expired.
        AccessToken.setCurrentAccessToken(new AccessToken("t", "a", fbId, new Date(Long.MAX_VALUE)));
    }

    @Test
    public void loginCreatesADeviceAccountThenLogsItIn() {
        // The first login creates a device account and the second logs into the same one, so both
        // success messages carry the same id.
        sdk.login();
        idle();
        String id = sdk.getYiFanBid();
        sdk.login();
        idle();
        // The bid is 32 lowercase hex digits.
        assertTrue(id.matches("[0-9a-f]{32}"));
        assertEquals(Arrays.asList(m("HandleLoginSuccess", id), V, m("HandleLoginSuccess", id), V), unity());
        assertTrue(logs("YFDataAgent").contains("setLoginAccount " + id + " "));
    }

    @Test
    public void storedSocialAccountLogsInWithArchiveAndSyncsOrFails() {
        // The local value is "1" and the cloud archive holds "2". After login, getRemoteData gives
        // "2" and HandleStorageUpdate follows the login message instead of HandleStorageSuccess.
        sdk.setData("coins", "1");
        user("u1", "fb1", "FACEBOOK", 3);
        cloud("u1-3", "{\"coins\":\"2\"}");
        sdk.login();
        idle();
        assertEquals("2", sdk.getRemoteData("coins"));
        // With archive id 0 the login message carries just "u2", with no dash suffix, and
        // HandleStorageSuccess follows it.
        user("u2", "fb2", "FACEBOOK", 0);
        cloud("u2-0", "{\"coins\":\"1\"}");
        sdk.login();
        idle();
        // With the server emptied, the stored current user cannot be found, and this login yields
        // only HandleStorageFailed.
        server().edit().clear().commit();
        sdk.login();
        idle();
        assertEquals(Arrays.asList(m("HandleLoginSuccess", "u1-3"), UPD, m("HandleLoginSuccess", "u2"), V,
                "Game HandleStorageFailed {\"type\":\"void\"}"), unity());
    }

    @Test
    public void bindFacebookWithoutAUserLogsInBindsAndReportsTheAccount() {
        // With no user, binding first logs in a device account, then logs into Facebook, and then
        // reports the account as the bid plus "-1".
        sdk.bindFacebookAccount();
        idle();
        String id = sdk.getYiFanBid();
        String fb = AccessToken.getCurrentAccessToken().getUserId();
        assertEquals(Arrays.asList(m("HandleLoginSuccess", id), V, m("HandleFBLoginSuccess", fb),
                m("HandleLoginSuccess", id + "-1"), m("HandleBindingSuccess", id + "-1"), V), unity());
        // A FACEBOOK account is current here, so calling bindGoogleAccount leaves the type at
        // 90000.
        sdk.bindGoogleAccount();
        assertTrue(sdk.isSocialAccount());
        assertEquals(90000, sdk.getAccountType());
        assertEquals("Facebook User " + fb, sdk.getFBNickName());
        // The archive id is the bid with "1" appended and no dash, unlike the "-1" in the
        // messages.
        assertEquals(id + "1", sdk.getArchiveId());
        assertTrue(logs("YFStorageAgent").contains("openCloudArchive true"));
    }

    @Test
    public void accountTypeFollowsStypeThenFlagAndBindingFailuresReachUnity() {
        // The type is 0 with no user. bindGoogleAccount alone then gives 90002, even without a
        // login.
        assertEquals(0, sdk.getAccountType());
        sdk.bindGoogleAccount();
        assertEquals(90002, sdk.getAccountType());
        token("fb9");
        sdk.bindFacebookAccount();
        idle();
        String id = sdk.getYiFanBid();
        assertEquals(90000, sdk.getAccountType());
        // This binding leaves no social account and no nickname, although the type reads 90000.
        assertFalse(sdk.isSocialAccount());
        assertEquals("", sdk.getFBNickName());
        // Once a GOOGLE user is current, the type follows its stype, 90002, over the Facebook
        // flag.
        user("g", "gg", "GOOGLE", 1);
        assertEquals(90002, sdk.getAccountType());
        // Binding against an emptied server ends in HandleBindingFailed.
        server().edit().clear().commit();
        sdk.bindFacebookAccount();
        idle();
        assertEquals(Arrays.asList("Game HandleLoginFailed {\"type\":\"void\"}", m("HandleLoginSuccess", id), V,
                m("HandleFBLoginSuccess", "fb9"), "Game HandleBindingFailed {\"type\":\"void\"}"), unity());
    }

    /** Records the login result under the given name. */
    private static INetworkLogin heardAs(String name, List<String> heard) {
        // Records the name on success, or the name with " expired" or " failed" appended
        // otherwise.
        return new INetworkLogin() {
            public void loginSucess(String sdkToken) { heard.add(name); }
            public void loginExpired() { heard.add(name + " expired"); }
            public void loginFailed() { heard.add(name + " failed"); }
        };
    }

    @Test
    public void aLaterFacebookLoginReportsToItsOwnCallback() {
        List<String> heard = new ArrayList<>();
        SocialNetwork facebook = SocialNetworkCenter.instance().getNetWork(SocialNetwork.FACEBOOK);
        facebook.login(heardAs("first", heard));
        idle();
        // The logout between the two logins must not leave the first callback attached. The second
        // result has to reach the second listener, so heard ends as first, second.
        facebook.logout();
        facebook.login(heardAs("second", heard));
        idle();
        assertEquals(Arrays.asList("first", "second"), heard);
    }

    @Test
    public void logoutEndsFacebookAndNativeSessions() {
        sdk.bindFacebookAccount();
        idle();
        // Logout clears the Facebook token and profile, the native current user and the bid. Unity
        // gets HandleLogoutSuccess with an empty msg.
        sdk.logoutNetWork();
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(Profile.getCurrentProfile());
        assertNull(YFAuthAgent.getYfCurrentUser());
        assertFalse(sdk.isSocialAccount());
        assertEquals("", sdk.getYiFanBid());
        assertEquals(Arrays.asList("{\"type\":\"message\",\"msg\":\"\",\"freeRestore\":\"\"}"), unity("HandleLogoutSuccess"));
    }

    @Test
    public void dataIsKeptLocallyAndReachesTheCloudOnlyWhenOpen() {
        // Saving and committing before any login still keeps the value, which is read back after
        // login. A key never set reads "".
        sdk.saveData();
        sdk.setData("coins", "120");
        sdk.commitdata();
        sdk.login();
        idle();
        String id = sdk.getYiFanBid();
        assertEquals("120", sdk.getData("coins"));
        assertEquals("", sdk.getData("gems"));
        // Logged in but with the cloud archive not opened, saving writes nothing under the id-1
        // key.
        sdk.saveData();
        idle();
        assertNull(cloud(id + "-1"));
        // After openCloudArchive, storageExitApp pushes the data to the cloud at once, with no
        // idle() needed.
        sdk.openCloudArchive();
        sdk.setData("coins", "7");
        sdk.storageExitApp();
        assertTrue(cloud(id + "-1").contains("{\"coins\":\"7\"}"));
        // After setStorage(100) and then setStorage(5), the local value reads "" and the cloud
        // data is {}.
        sdk.setStorage(100);
        sdk.setStorage(5);
        idle();
        assertEquals("", sdk.getData("coins"));
        assertTrue(cloud(id + "-1").contains("\"data\":{}"));
        assertEquals(2, unity("HandleSaveSuccess").size());
        assertEquals(1, unity("HandleStorageSaveSuccess").size());
    }

    @Test
    public void setStorageStampsTheLocalArchiveOnlyAfterALookupOfUnmarkedArchives() {
        // The local coins value is "1", and the cloud copy holds "2" plus "z9":"1". setStorage(0)
        // before idle() empties the remote view. setStorage(1) then leaves the local data
        // unstamped, with z9 reading "".
        sdk.setData("coins", "1");
        user("u1", "fb1", "FACEBOOK", 1);
        cloud("u1-1", "{\"coins\":\"2\",\"z9\":\"1\"}");
        sdk.login();
        idle();
        sdk.setStorage(0);
        assertEquals("", sdk.getRemoteData("coins"));
        sdk.setStorage(1);
        idle();
        assertEquals("", sdk.getData("z9"));
        assertEquals("1", sdk.getData("coins"));
        // The cloud copy now has "z9":"0". After this login, setStorage(0) writes z9 "1" into the
        // local data and keeps coins at "1".
        cloud("u1-1", "{\"coins\":\"3\",\"z9\":\"0\"}");
        sdk.login();
        idle();
        assertEquals("3", sdk.getRemoteData("coins"));
        sdk.setStorage(0);
        idle();
        assertEquals("1", sdk.getData("z9"));
        assertEquals("1", sdk.getData("coins"));
        // Exactly one fetArcBysaccount lookup happens across both logins.
        assertEquals(1, logs("YFStorageAgent").stream().filter(l -> l.startsWith("fetArcBysaccount")).count());
        assertEquals(Arrays.asList(m("HandleLoginSuccess", "u1-1"), UPD, SAVED, SAVED, m("HandleLoginSuccess", "u1-1"),
                UPD, SAVED), unity());
    }

    @Test
    public void bindingAnAccountSavedElsewhereOffersAndMigratesItsArchive() {
        // An older account "old" with archive 2 is mapped from Facebook id fb7 through
        // "sa:FACEBOOK:fb7", while the current user is device account "d".
        user("old", "fb7", "FACEBOOK", 2);
        server().edit().putString("sa:FACEBOOK:fb7", "old").commit();
        cloud("old-2", "{\"coins\":\"900\"}");
        user("d", "", "", 1);
        sdk.setData("coins", "900");
        token("fb7");
        sdk.bindFacebookAccount();
        idle();
        // Binding fb7 switches to the old account, so the login and binding messages carry
        // "old-2", followed by HandleStorageUpdate.
        assertEquals(Arrays.asList(m("HandleFBLoginSuccess", "fb7"), m("HandleLoginSuccess", "old-2"),
                m("HandleBindingSuccess", "old-2"), UPD), unity());
        assertEquals("old", sdk.getYiFanBid());
        // setStorage(1) then writes the local data, stamped with z9 "1", into the old account's
        // archive.
        sdk.setStorage(1);
        idle();
        assertEquals("1", sdk.getData("z9"));
        assertTrue(cloud("old-2").contains("{\"coins\":\"900\",\"z9\":\"1\"}"));
    }

    @Test
    public void deleteAllDataResetsLocallyDestroysTheCloudArchiveOrFails() {
        // There are four cases. With no user, the local data is cleared. Logged into a device
        // account, the data is cleared and the user kept. For a Facebook user, the cloud archive,
        // the token and the current user go too. Against an emptied server the call fails and the
        // local value stays.
        sdk.setData("coins", "5");
        sdk.deleteAllData();
        idle();
        assertEquals("", sdk.getData("coins"));
        sdk.login();
        idle();
        sdk.setData("coins", "5");
        sdk.deleteAllData();
        idle();
        assertEquals("", sdk.getData("coins"));
        assertNotNull(YFAuthAgent.getYfCurrentUser());
        user("u1", "fb1", "FACEBOOK", 1);
        cloud("u1-1", "{\"coins\":\"2\"}");
        sdk.login();
        idle();
        token("fb1");
        sdk.setData("coins", "5");
        sdk.deleteAllData();
        idle();
        assertEquals("", sdk.getData("coins"));
        assertNull(cloud("u1-1"));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(YFAuthAgent.getYfCurrentUser());
        user("u1", "fb1", "FACEBOOK", 1);
        server().edit().clear().commit();
        sdk.login();
        idle();
        sdk.setData("coins", "5");
        sdk.deleteAllData();
        idle();
        assertEquals("5", sdk.getData("coins"));
        // The results are reported one per call, in call order.
        assertEquals(Arrays.asList("success", "success", "success", "failed"), unity("HandleDeleteDataResult"));
    }
}
