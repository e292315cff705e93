// Stand-in for the publisher's billing wrapper com.yifants.sdk.purchase (not served here): checks purchases locally (no server).
package com.yifants.sdk.purchase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Decides each purchase on the device from its response code, token and signature alone, without
 * checking the signature against a key, and posts each result to the main Looper.
 */
public class VerifyPurchaseUtil {
    private static final String TAG = "VerifyPurchase";
    private static VerifyPurchaseUtil instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnVerifyPurchaseListener listener;

    public interface OnVerifyPurchaseListener {
        void onVerifyFinish(GooglePurchase googlePurchase);
        void onVerifyError(int errorCode, GooglePurchase googlePurchase);
    }

    public static synchronized VerifyPurchaseUtil getInstance() {
        if (instance == null) {
            instance = new VerifyPurchaseUtil();
        }
        return instance;
    }

    public VerifyPurchaseUtil setMaxVerifyTime(int maxVerifyTime) {
        Log.i(TAG, "setMaxVerifyTime " + maxVerifyTime);
        return this;
    }

    public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener l) {
        listener = l;
        return this;
    }

    public VerifyPurchaseUtil build(Activity activity) {
        Log.i(TAG, "build for " + activity);
        return this;
    }

    // Verified when the purchase came back OK and carries a purchase token and a signature.
    public void verifyPurchase(int responseCode, Purchase purchase) {
        final GooglePurchase googlePurchase = new GooglePurchase(purchase);
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.i(TAG, "not verified (code " + responseCode + "): " + googlePurchase);
            main.post(() -> listener.onVerifyError(responseCode, googlePurchase));
        } else if (TextUtils.isEmpty(purchase.getPurchaseToken()) || TextUtils.isEmpty(purchase.getSignature())) {
            Log.i(TAG, "not verified (no token or signature): " + googlePurchase);
            main.post(() -> listener.onVerifyError(BillingClient.BillingResponseCode.ERROR, googlePurchase));
        } else {
            Log.i(TAG, "verified: " + googlePurchase);
            main.post(() -> listener.onVerifyFinish(googlePurchase));
        }
    }

    public void verifyPurchase(int responseCode, List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            verifyPurchase(responseCode, purchase);
        }
    }
}
