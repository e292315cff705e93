/*
 * Checks that IFUserDefault writes typed values to the "IFUserDefaultKey" SharedPreferences file
 * and reads them back, with the caller's default returned when a key is absent. It also checks
 * that single keys can be removed and that everything can be cleared.
 */
package com.garlavel.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.ixnorel.cooking.diner.home.restaurant.AppTestBase;

import org.junit.Test;

/** Typed values kept in the "IFUserDefaultKey" preferences; defaults when absent. */
public class IFUserDefaultTest extends AppTestBase {
    @Test
    public void typedValuesPersistAndDefaultWhenAbsent() {
        IFUserDefault prefs = IFUserDefault.getInstance(activity);
        prefs.setStringForKey("s", "soup");
        prefs.setIntForKey("i", 7);
        // 1L << 40 lies outside the int range, so the round trip must keep the full long.
        prefs.setLongForKey("l", 1L << 40);
        prefs.setFloatForKey("f", 1.5f);
        prefs.setBooleanForKey("b", true);
        SharedPreferences file = activity.getSharedPreferences("IFUserDefaultKey", 0);
        assertEquals("soup", file.getString("s", null));
        assertEquals(1L << 40, prefs.getLongForKey("l", 0));
        // 7 plus 1.5f is 8.5, compared with zero tolerance.
        assertEquals(7 + 1.5f, prefs.getIntForKey("i", 0) + prefs.getFloatForKey("f", 0), 0f);
        assertTrue(prefs.getBooleanForKey("b", false) && prefs.contains("s"));

        prefs.remove("s");
        assertFalse(prefs.contains("s") || file.contains("s"));
        assertEquals("none", prefs.getStringForKey("s", "none"));
        // Clearing empties the file: afterwards only i2 remains, and i reads its default of -1.
        prefs.clearUserDefault();
        prefs.setIntForKey("i2", 2);
        assertEquals(1, file.getAll().size());
        assertEquals(-1, prefs.getIntForKey("i", -1));
    }
}
