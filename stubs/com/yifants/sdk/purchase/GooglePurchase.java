// Stand-in for the publisher's billing wrapper com.yifants.sdk.purchase (not served here): the order data read from a Play Purchase.
package com.yifants.sdk.purchase;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePurchase {
    private final String productId;
    private final String purchaseToken;
    private final String orderId;
    private final int purchaseType;

    GooglePurchase(Purchase purchase) {
        productId = purchase.getSkus().isEmpty() ? null : purchase.getSkus().get(0);
        purchaseToken = purchase.getPurchaseToken();
        orderId = purchase.getOrderId();
        int type;
        try {
            // Play marks test purchases with "purchaseType" in the order JSON; -1 when absent.
            type = new JSONObject(purchase.getOriginalJson()).optInt("purchaseType", -1);
        } catch (JSONException e) {
            type = -1;
        }
        purchaseType = type;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    @Override
    public String toString() {
        return "GooglePurchase{productId=" + productId + ", orderId=" + orderId
                + ", purchaseToken=" + purchaseToken + ", purchaseType=" + purchaseType + "}";
    }
}
