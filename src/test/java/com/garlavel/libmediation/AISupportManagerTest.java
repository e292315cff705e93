/*
 * Checks that AISupportManager passes support calls on to AIHelp, which the test reads back as log
 * lines. The first test sends four user-info payloads; only the one with both a tag and a
 * customData object reaches AIHelp. The second test logs in and binds Facebook first, then expects
 * the Facebook profile name as userName.
 */
package com.garlavel.libmediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.Profile;
import com.ixnorel.cooking.diner.home.restaurant.AppTestBase;

import org.junit.Test;

import java.util.Arrays;

/** Customer-support calls reach AIHelp; user info needs tag and customData. */
public class AISupportManagerTest extends AppTestBase {
    private static final String INFO = "{\"tag\":\"vip\",\"customData\":{\"lv\":3}}";

    @Test
    public void callsReachAIHelpAndUserInfoNeedsTagAndCustomData() {
        AISupportManager support = AISupportManager.instance();
        support.showFaqSections("E001");
        support.updateLanguage("fr");
        // None of these three payloads reaches AIHelp: the first has no tag, the second no
        // customData, and the third is not JSON. The count of updateUserInfo lines below, exactly
        // one, proves it.
        support.updateUserInfo("{\"customData\":{}}");
        support.updateUserInfo("{\"tag\":\"vip\"}");
        support.updateUserInfo("oops");
        support.updateUserInfo(INFO);
        // Only the last three AIHelp lines are compared, so anything logged during setup is
        // ignored. userName stays empty here, while the second test, after a Facebook bind,
        // expects the profile name.
        assertEquals(Arrays.asList("show E001", "updateSDKLanguage fr",
                "updateUserInfo UserConfig{userTags=vip, userName=, customData={\"lv\":3}}"),
                logs("AIHelp").subList(logs("AIHelp").size() - 3, logs("AIHelp").size()));
        assertEquals(1, logs("AIHelp").stream().filter(l -> l.startsWith("updateUserInfo")).count());
    }

    @Test
    public void theUserNameIsTheFacebookNickName() {
        GarlaVelSDK.instance().login();
        // Each idle() lets the queued login or bind work finish before the next step depends on
        // it.
        idle();
        GarlaVelSDK.instance().bindFacebookAccount();
        idle();
        AISupportManager.instance().updateUserInfo(INFO);
        String name = Profile.getCurrentProfile().getName();
        assertTrue(name.startsWith("Facebook User "));
        assertTrue(logs("AIHelp").contains("updateUserInfo UserConfig{userTags=vip, userName=" + name + ", customData={\"lv\":3}}"));
    }
}
