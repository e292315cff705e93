/*
 * Checks that IFNotchInfoManager has no instance before initSdk. A window without a cutout gives
 * height 0 and not obtained. A second initSdk keeps the first activity as its context.
 */
package com.garlavel.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ixnorel.cooking.diner.home.restaurant.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The notch height is read once in initSdk; a window without a cutout gives 0, not obtained. */
public class IFNotchInfoManagerTest extends AppTestBase {
    @Test
    public void noInstanceBeforeInitSdkAndNoCutoutGivesZero() {
        assertNull(IFNotchInfoManager.getInstance());
        IFNotchInfoManager.initSdk(activity);
        IFNotchInfoManager notch = IFNotchInfoManager.getInstance();
        // idle() lets the pending main-thread work run before the height is read.
        idle();
        assertEquals(0f, notch.getNotchHeight(), 0f);
        assertFalse(notch.isNotchObtained());
        // Passing another activity to initSdk does not replace the stored one.
        IFNotchInfoManager.initSdk(Robolectric.setupActivity(android.app.Activity.class));
        assertSame(activity, IFNotchInfoManager.getInstance().context);
    }
}
