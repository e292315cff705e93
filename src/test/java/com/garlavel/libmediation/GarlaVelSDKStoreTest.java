package com.garlavel.libmediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.play.core.review.testing.FakeReviewManager;
import com.ixnorel.cooking.diner.home.restaurant.AppTestBase;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

/** Rating and store, Facebook page and return. */
public class GarlaVelSDKStoreTest extends AppTestBase {
    private static final String ID = "details?id=com.ixnorel.cooking.diner.home.restaurant";
    private static final String WEB = "VIEW https://play.google.com/store/apps/" + ID;

    private String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Removing the package prefix turns "android.intent.action.VIEW" into "VIEW". Null means
        // no activity was started.
        return intent == null ? null : intent.getAction().replace("android.intent.action.", "") + " " + intent.getDataString();
    }

    private static Field field(String name) throws Exception {
        Field field = GarlaVelSDK.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void ratingAndUpdateOpenTheMarketAppElseTheWebStore() throws Exception {
        GarlaVelSDK sdk = GarlaVelSDK.instance();
        // Even after preInAppRatting's work has run in idle, intentToMarket opens the web store
        // here, the same as gotoUpdate.
        sdk.preInAppRatting();
        idle();
        sdk.intentToMarket();
        sdk.gotoUpdate();
        assertEquals(WEB, started());
        assertEquals(WEB, started());
        installHandler("com.android.vending", Intent.ACTION_VIEW, "market");
        sdk.intentToMarket();
        sdk.gotoUpdate();
        assertEquals("VIEW market://" + ID, started());
        assertEquals("VIEW market://" + ID, started());
    }

    @Test
    public void aReadyReviewIsLaunchedOnceInsteadOfTheStore() throws Exception {
        GarlaVelSDK sdk = GarlaVelSDK.instance();
        FakeReviewManager review = new FakeReviewManager(activity);
        // The fake review manager and its review info are put straight into the SDK's fields.
        // intentToMarket then starts no activity, and after idle the second call goes to the web
        // store, so the review is launched only once.
        field("reviewManager").set(sdk, review);
        field("reviewInfo").set(sdk, review.requestReviewFlow().getResult());
        sdk.intentToMarket();
        assertNull(started());
        idle();
        sdk.intentToMarket();
        assertEquals(WEB, started());
    }

    /**
     * Pausing then resuming the activity runs its resume handling, which is where a return from an
     * outside jump is noticed.
     */
    private void resume() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
    }

    @Test
    public void facebookReturnIsReportedOnlyFiveSecondsAfterTheJump() throws Exception {
        activity.SetU3DGameObjectName("Game");
        GarlaVelSDK sdk = GarlaVelSDK.instance();
        sdk.intentToFacebookMainPage();
        assertEquals("VIEW https://m.facebook.com/studio.page", started());
        // The jump sets the flag to 80001. Resuming at once clears it without any Unity message.
        assertEquals(80001, SDKLauncher.mResumeFLag);
        resume();
        assertEquals(0, SDKLauncher.mResumeFLag);
        sdk.intentToFacebookMainPage();
        // the looper clock does not move System.currentTimeMillis in app code: the jump is moved back
        field("intentTimeFlag").set(sdk, (long) field("intentTimeFlag").get(sdk) - 5);
        // After the jump is made five seconds old, the first resume reports "facebook" to Unity.
        // The second resume adds nothing, as the single expected message shows.
        resume();
        resume();
        assertEquals(0, SDKLauncher.mResumeFLag);
        assertEquals(List.of("{\"type\":\"message\",\"msg\":\"facebook\",\"freeRestore\":\"\"}"),
                unity("HandleResumeFromMarket"));
    }
}
