// Stand-in for the publisher's billing wrapper com.yifants.sdk.purchase (not served here): sets up at once, prices from catalogue.json, never takes payment.
package com.yifants.sdk.purchase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Answers each call inside this process with no Play Billing connection and posts every result to
 * the main Looper, so listeners run only after the calling method has returned. Setup never
 * reports onSetupFail or onSetupError, although those callbacks exist for a real connection that
 * can fail.
 */
public class GoogleBillingUtil {
    private static final String TAG = "GoogleBilling";
    private static GoogleBillingUtil instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String[] inAppSkus = new String[0];
    private OnStartSetupFinishedListener setupListener;
    private OnQueryFinishedListener queryListener;
    private OnQueryUnConsumeOrderListener unConsumeListener;
    private OnPurchaseFinishedListener purchaseListener;
    private OnConsumeFinishedListener consumeListener;
    private OnQueryHistoryQurchaseListener historyListener;
    private OnQueryPurchasesAsyncListener purchasesListener;

    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();
        void onSetupFail(int responseCode);
        void onSetupError();
    }

    public interface OnQueryFinishedListener {
        void onQuerySuccess(String type, List<SkuDetails> skuDetailsList);
        void onQueryFail(int responseCode, String msg, List<SkuDetails> skuDetailsList);
        void onQueryError();
    }

    public interface OnQueryUnConsumeOrderListener {
        void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> purchases);
        void onQueryUnConsumeFail(int responseCode, String msg);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFailed(int responseCode);
        void onPurchaseError(String msg);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeSuccess(String purchaseToken);
        void onConsumeFail(int responseCode, String msg);
    }

    public interface OnQueryHistoryQurchaseListener {
        void onPurchaseHistoryResponse(String msg, int responseCode, List<Purchase> purchases);
    }

    public interface OnQueryPurchasesAsyncListener {
        void onQueryPurchasesAsyncCallback(String type, List<Purchase> purchases);
    }

    public static synchronized GoogleBillingUtil getInstance() {
        if (instance == null) {
            instance = new GoogleBillingUtil();
        }
        return instance;
    }

    /**
     * The flag is only logged, and nothing here consumes purchases on its own.
     */
    public GoogleBillingUtil setAutoConsumeAsync(boolean autoConsume) {
        Log.i(TAG, "setAutoConsumeAsync " + autoConsume);
        return this;
    }

    public GoogleBillingUtil setInAppSKUS(String[] skus) {
        inAppSkus = skus == null ? new String[0] : skus;
        Log.i(TAG, "setInAppSKUS " + Arrays.toString(inAppSkus));
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener l) { setupListener = l; return this; }
    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener l) { queryListener = l; return this; }
    public GoogleBillingUtil setOnQueryUnConsumeOrderListener(OnQueryUnConsumeOrderListener l) { unConsumeListener = l; return this; }
    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener l) { purchaseListener = l; return this; }
    public GoogleBillingUtil setOnConsumeFinishedListener(OnConsumeFinishedListener l) { consumeListener = l; return this; }
    public GoogleBillingUtil setOnQueryHistoryQurchaseListener(OnQueryHistoryQurchaseListener l) { historyListener = l; return this; }
    public GoogleBillingUtil setOnQueryPurchasesAsyncListener(OnQueryPurchasesAsyncListener l) { purchasesListener = l; return this; }

    public GoogleBillingUtil build(Activity activity) {
        Log.i(TAG, "build: billing set up for " + activity);
        main.post(() -> setupListener.onSetupSuccess());
        return this;
    }

    public void setDebugAble(boolean debug) {
        Log.i(TAG, "setDebugAble " + debug);
    }

    /**
     * No Play purchase sheet is shown: a SKU that is both registered and in the catalogue reports
     * USER_CANCELED, any other SKU reports ITEM_UNAVAILABLE, and so no purchase ever reaches the
     * caller.
     */
    public void purchaseInApp(Activity activity, String sku) {
        final int code = Arrays.asList(inAppSkus).contains(sku) && findInCatalogue(sku) != null
                ? BillingClient.BillingResponseCode.USER_CANCELED : BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
        Log.i(TAG, "purchaseInApp " + sku + ": not paid, code " + code);
        main.post(() -> purchaseListener.onPurchaseFailed(code));
    }

    public void queryInventoryInApp() {
        final List<SkuDetails> found = new ArrayList<>();
        try {
            for (String sku : inAppSkus) {
                JSONObject item = findInCatalogue(sku);
                if (item == null) {
                    continue;
                }
                long micros = item.getLong("price_micros");
                String currency = item.getString("currency");
                NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
                format.setCurrency(Currency.getInstance(currency));
                JSONObject json = new JSONObject()
                        .put("productId", sku)
                        .put("type", BillingClient.SkuType.INAPP)
                        .put("price", format.format(micros / 1000000.0))
                        .put("price_amount_micros", micros)
                        .put("price_currency_code", currency)
                        .put("title", sku)
                        .put("description", sku);
                found.add(new SkuDetails(json.toString()));
            }
        } catch (Exception e) {
            Log.e(TAG, "queryInventoryInApp failed", e);
            main.post(() -> queryListener.onQueryError());
            return;
        }
        Log.i(TAG, "queryInventoryInApp: " + found.size() + " of " + inAppSkus.length + " SKUs found");
        main.post(() -> queryListener.onQuerySuccess(BillingClient.SkuType.INAPP, found));
    }

    /**
     * Always reports OK with empty lists to both listeners, in one posted task.
     */
    public void queryPurchasesInApp() {
        Log.i(TAG, "queryPurchasesInApp: no purchases");
        main.post(() -> {
            unConsumeListener.onQueryUnConsumeSuccess(BillingClient.BillingResponseCode.OK, new ArrayList<GooglePurchase>());
            purchasesListener.onQueryPurchasesAsyncCallback(BillingClient.SkuType.INAPP, new ArrayList<Purchase>());
        });
    }

    public void queryHistoryInApp() {
        Log.i(TAG, "queryHistoryInApp: no purchase history");
        main.post(() -> historyListener.onPurchaseHistoryResponse("no purchase history",
                BillingClient.BillingResponseCode.OK, new ArrayList<Purchase>()));
    }

    /**
     * Any non-empty token succeeds without asking Play, and the token is not matched to any
     * purchase.
     */
    public void consumeAsync(final String purchaseToken) {
        Log.i(TAG, "consumeAsync " + purchaseToken);
        if (purchaseToken == null || purchaseToken.isEmpty()) {
            main.post(() -> consumeListener.onConsumeFail(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "empty purchase token"));
        } else {
            main.post(() -> consumeListener.onConsumeSuccess(purchaseToken));
        }
    }

    public void updateStatus(String productId, int status) {
        Log.i(TAG, "updateStatus " + productId + " -> " + status);
    }

    private static JSONObject findInCatalogue(String sku) {
        try (InputStream in = GoogleBillingUtil.class.getResourceAsStream("catalogue.json")) {
            JSONArray items = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i).getString("sku").equals(sku)) {
                    return items.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "catalogue.json unreadable", e);
        }
        return null;
    }
}
