/*
 * Tests InAppBillingManager against a fake Play Billing client that logs under "GoogleBilling".
 * Setup takes a JSON list of SKUs; query, purchase and restore results reach Unity through several
 * HandleIAB* methods. A verified purchase of gems_small is consumed and kept in the
 * KEY_UNFINISHED_IAP preference set until notifySkuFinished is called; restorePurchase sends it
 * again meanwhile. Calls made without setup fail with error code 777.
 */
package com.garlavel.libmediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.ixnorel.cooking.diner.home.restaurant.AppTestBase;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import org.junit.Test;

/** Play billing through InAppBillingManager: query, unpaid and paid purchases, unfinished ones restored. */
public class InAppBillingTest extends AppTestBase {
    private static final String MSG = "{\"type\":\"message\",\"msg\":\"%s\",\"freeRestore\":\"%s\"}";

    private InAppBillingManager setUp() {
        activity.SetU3DGameObjectName("Game");
        InAppBillingManager iab = InAppBillingManager.instance();
        // Two SKUs: gems_small with type 1 and remove_ads with type 0. The tests show gems_small
        // purchases being consumed.
        iab.unitySetupBilling(activity, "[{\"sku\":\"gems_small\",\"type\":1},{\"sku\":\"remove_ads\",\"type\":0}]");
        idle();
        return iab;
    }

    /**
     * The purchase JSON has purchaseState 1 and the token "tok-" plus the SKU. An empty signature
     * makes verification fail, as the third test shows.
     */
    private static Purchase paid(String sku, String signature) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"p\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1,\"purchaseState\":1,\"purchaseToken\":\"tok-" + sku + "\"}", signature);
    }

    private Set<String> unfinished() {
        return activity.getPreferences(0).getStringSet("KEY_UNFINISHED_IAP", Collections.emptySet());
    }

    @Test
    public void queryThenAnUnpaidAndAPaidPurchase() throws Exception {
        InAppBillingManager iab = setUp();
        iab.queryPurchase();
        iab.purchaseInApp("gems_small");
        idle();
        // The query returns each SKU's price in micros with its currency: 990000 USD and 2990000
        // EUR.
        assertEquals(Arrays.asList("{\"type\":\"message\",\"msg\":[{\"productId\":\"gems_small\",\"price_amount_micros\":\"990000\","
                + "\"price_currency_code\":\"USD\"},{\"productId\":\"remove_ads\",\"price_amount_micros\":\"2990000\","
                + "\"price_currency_code\":\"EUR\"}]}"), unity("HandleIABQueryResult"));
        // A purchase started through purchaseInApp is not paid in this fake and comes back
        // negative with errorCode 1.
        assertEquals(Arrays.asList("{\"type\":\"json\",\"data\":{\"sku\":\"gems_small\",\"errorCode\":1}}"), unity("HandleIABNegative"));
        // Response code 0 with a signed purchase sends PaySuccessAction and Positive with an empty
        // freeRestore. PositiveInfo carries the order id and sandbox -1, and the token is then
        // consumed.
        iab.onPurchaseCompleted(0, paid("gems_small", "sig"));
        idle();
        assertEquals(Arrays.asList(String.format(MSG, "gems_small", "")), unity("HandleIABPaySuccessAction"));
        assertEquals(Arrays.asList(String.format(MSG, "gems_small", "")), unity("HandleIABPositive"));
        assertEquals(Arrays.asList("{\"type\":\"json\",\"data\":{\"sku\":\"gems_small\",\"orderId\":\"GPA.1\",\"sandbox\":-1}}"),
                unity("HandleIABPositiveInfo"));
        assertTrue(logs("GoogleBilling").contains("consumeAsync tok-gems_small"));
    }

    @Test
    public void withoutSetupEverythingFails() {
        activity.SetU3DGameObjectName("Game");
        InAppBillingManager iab = InAppBillingManager.instance();
        iab.queryPurchase();
        iab.purchaseInApp("gems_small");
        iab.restorePurchase();
        // Without setup, the query sends an empty message. Purchase and restore each send
        // errorCode 777, and notifySkuFinished returns false.
        assertEquals(Arrays.asList(String.format(MSG, "", "")), unity("HandleIABQueryResult"));
        String neg = "{\"type\":\"json\",\"data\":{\"sku\":\"gems_small\",\"errorCode\":777}}";
        assertEquals(Arrays.asList(neg, neg), unity("HandleIABNegative"));
        assertFalse(iab.notifySkuFinished("gems_small"));
    }

    @Test
    public void managedAndUnverifiedPurchasesAndUnfinishedOnesRestored() throws Exception {
        InAppBillingManager iab = setUp();
        iab.onPurchaseCompleted(0, paid("remove_ads", ""));
        // Positive is sent at once, before idle, even for an unsigned purchase. Verification then
        // fails after idle with errorCode 6, and nothing is kept as unfinished.
        assertEquals(Arrays.asList(String.format(MSG, "remove_ads", "")), unity("HandleIABPositive"));
        idle();
        assertEquals(Arrays.asList("{\"type\":\"json\",\"data\":{\"sku\":\"remove_ads\",\"orderId\":\"GPA.1\",\"sandbox\":-1,\"errorCode\":6}}"),
                unity("HandleIABVerifyFailed"));
        assertTrue(unfinished().isEmpty());

        iab.onPurchaseCompleted(0, paid("gems_small", "sig"));
        idle();
        // The verified gems_small stays unfinished. Restore resends it with freeRestore "yes",
        // which is the third Positive message after the two earlier ones.
        assertEquals(Collections.singleton("gems_small"), unfinished());
        iab.restorePurchase();
        idle();
        assertEquals(String.format(MSG, "gems_small", "yes"), unity("HandleIABPositive").get(2));
        // notifySkuFinished returns true and empties the set.
        assertTrue(iab.notifySkuFinished("gems_small"));
        assertTrue(unfinished().isEmpty());
        // A restore with nothing unfinished and a failed purchase with code 7 each send the same
        // void message with isRestore "true".
        iab.restorePurchase();
        iab.onPurchaseFailed(7);
        idle();
        String none = "{\"type\":\"void\",\"isRestore\":\"true\"}";
        assertEquals(Arrays.asList(none, none), unity("HandleIABNegative"));
    }
}
