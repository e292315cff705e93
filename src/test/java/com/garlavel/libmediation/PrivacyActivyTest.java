/*
 * Tests PrivacyActivy as opened by GarlaVelSDK.showWebsite. open() checks that the started intent
 * targets PrivacyActivy and then builds the activity from that intent, since the shadow only
 * records starts. The tests drive the WebView's client callbacks and the back key, and check the
 * loaded URLs, the progress dialog, store links and when the page closes.
 */
package com.garlavel.libmediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnorel.cooking.diner.home.restaurant.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** showWebsite opens PrivacyActivy on the URL. */
public class PrivacyActivyTest extends AppTestBase {
    private static final String URL = "https://studio.example/privacy";
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    private PrivacyActivy open() {
        GarlaVelSDK.instance().showWebsite(URL);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivy.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so its WebView and client
        // exist before the tests use them.
        return Robolectric.buildActivity(PrivacyActivy.class, intent).setup().get();
    }

    @Test
    public void websiteLoadsTheUrlWithTheProgressDialogWhileLoading() {
        PrivacyActivy page = open();
        WebView web = page.findViewById(R.id.id_webview);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The progress dialog shows while a page loads and hides when it finishes. The loading
        // view is then GONE.
        client.onPageStarted(web, URL, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client.onPageFinished(web, URL);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, page.findViewById(R.id.load).getVisibility());
    }

    @Test
    public void linksLoadInPlaceMarketLinksOpenTheStoreBackGoesBackThenCloses() {
        PrivacyActivy page = open();
        WebView web = page.findViewById(R.id.id_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Ordinary links load in the same WebView and market links start a VIEW intent for the
        // store; both return true.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://studio.example/terms"));
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=x"));
        assertEquals("https://studio.example/terms", shadowOf(web).getLastLoadedUrl());
        Intent store = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=x", store.getAction() + " " + store.getDataString());
        // With activity checks on, a start that nothing can handle fails. The next market link
        // still returns true without throwing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=y"));
        // With two history entries, the first back press goes back in the WebView and keeps the
        // page open. The second press finishes the activity.
        shadowOf(web).pushEntryToHistory(URL);
        shadowOf(web).pushEntryToHistory("https://studio.example/terms");
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(page.isFinishing());
    }
}
