/*
 * Checks what the launch of UnityPlayerActivity leaves behind in the mediation SDKs, and how the
 * activity's later lifecycle and result callbacks reach them. The evidence comes from agent logs,
 * Adjust's recorded calls and AdsManager's private mActivity field.
 */
package com.ixnorel.cooking.diner.home.restaurant;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garlavel.libmediation.AdsManager;
import com.garlavel.libmediation.GarlaVelSDK;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

/** The launch starts the SDKs; lifecycle calls are handed on; back is ignored. */
public class MainScreenLifecycleTest extends AppTestBase {
    @Test
    public void launchStartsTheSdksAndHandsOnTheLifecycle() throws Exception {
        assertTrue(logs("BaseAgent").contains("onCreate geo us"));
        assertEquals(1, GarlaVelSDK.instance().getUMPStatus());
        assertTrue(logs("AIHelp").contains("init " + activity.getPackageName()
                + " appKey=aihelp_app_key domain=http://game7.aihelp.net appId=aihelp_app_id"));
        // AdsManager holds the launched activity; the field is private, so it is read by
        // reflection.
        Field ads = AdsManager.class.getDeclaredField("mActivity");
        ads.setAccessible(true);
        assertSame(activity, ads.get(AdsManager.instance()));

        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(activity);
        android.callActivityOnResume(activity);
        GarlaVelSDK.instance().getYiFanBid();
        shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null);
        // Back does not finish the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        android.callActivityOnDestroy(activity);

        // Adjust sees only resume and pause: the launch's onResume, then the pause and resume
        // driven here. Destroy sends it no on- call.
        List<String> lifecycle = adjustCalls.stream().map(c -> (String) c[0])
                .filter(m -> m.startsWith("on")).collect(Collectors.toList());
        assertEquals(asList("onResume", "onPause", "onResume"), lifecycle);
        List<String> base = logs("BaseAgent");
        // The base agent's last four lines follow the same calls and add onDestroy.
        assertEquals(asList("onResume", "onPause", "onResume", "onDestroy"), base.subList(base.size() - 4, base.size()));
        // The result reaches the auth agent with code 7 and RESULT_OK, which is -1.
        assertTrue(logs("YFAuthAgent").contains("onActivityResult 7 -1"));
    }
}
