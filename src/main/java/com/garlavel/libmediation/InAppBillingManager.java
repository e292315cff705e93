/*
 * Connects a Unity game to Google Play in-app billing through a billing utility and a purchase
 * verifier, and reports each outcome back to Unity through named callbacks such as
 * HandleIABPositive and HandleIABNegative. unitySetupBilling parses a JSON list of SKUs and their
 * types into iFSkusList, then calls setup, which builds both utilities with this object as every
 * listener. Purchase, query, history and restore requests reach the utility only after
 * onSetupSuccess has set mIsBillingSetuped. Consumable (UNMANAGED) purchases are consumed, and
 * their ids are kept in a SharedPreferences string set until Unity calls notifySkuFinished; other
 * types are reported as owned without being consumed. The shared fields _needRestroeGoods and
 * _purchasedGoods carry, from the call that starts a consume to onConsumeSuccess, whether it came
 * from a restore and which purchase it belongs to.
 */
package com.garlavel.libmediation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.garlavel.libmediation.bridge.Android2Unity;
import com.yifants.sdk.purchase.GoogleBillingUtil;
import com.yifants.sdk.purchase.GooglePurchase;
import com.yifants.sdk.purchase.VerifyPurchaseUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Iab 购买逻辑管理类，负责所有核心逻辑
 */
public class InAppBillingManager implements com.yifants.sdk.purchase.GoogleBillingUtil.OnQueryFinishedListener,
        com.yifants.sdk.purchase.GoogleBillingUtil.OnPurchaseFinishedListener,
        com.yifants.sdk.purchase.GoogleBillingUtil.OnConsumeFinishedListener,
        com.yifants.sdk.purchase.GoogleBillingUtil.OnStartSetupFinishedListener,
        com.yifants.sdk.purchase.GoogleBillingUtil.OnQueryUnConsumeOrderListener,
        com.yifants.sdk.purchase.GoogleBillingUtil.OnQueryHistoryQurchaseListener,
        com.yifants.sdk.purchase.GoogleBillingUtil.OnQueryPurchasesAsyncListener,
        com.yifants.sdk.purchase.VerifyPurchaseUtil.OnVerifyPurchaseListener {
    /**
     * Type codes compared with the "type" field of each SKU in the setup JSON. Only UNMANAGED is
     * ever consumed; MANAGED and SUBS take the same non-consumable path everywhere in this class.
     */
    public static final int MANAGED = 0;
    public static final int UNMANAGED = 1;
    public static final int SUBS = 2;

    /**
     * Preferences key of a string set of consumable product ids. An id is added when its purchase
     * completes and removed when Unity confirms delivery through notifySkuFinished.
     */
    private static final String KEY_IAP = "KEY_UNFINISHED_IAP";

    /**
     * Created lazily by instance(); every listener registration and Unity callback goes through
     * this one object.
     */
    private static InAppBillingManager mSigleInstance;
    /**
     * Set in setup and used for the preferences, for building both utilities and for launching the
     * purchase flow, so setup must run before any purchase call.
     */
    private Activity mActivity;
    //是否准备好了
    private boolean mIsBillingSetuped;
    //谷歌内购工具类
    private GoogleBillingUtil googleBillingUtil = null;
    /**
     * Receives every completed purchase for verification and reports the result through
     * onVerifyFinish or onVerifyError.
     */
    private VerifyPurchaseUtil verifyPurchaseUtil = null;

    /**
     * SKU catalog that decides consumable versus non-consumable handling. Each unitySetupBilling
     * call appends to it, so a second call adds duplicates; getGarlaVelSku returns the first
     * match.
     */
    private List<GarlaVelSku> iFSkusList = new ArrayList<GarlaVelSku>();
    /**
     * 恢复购买信息
     */
    private Purchase _purchasedGoods = null;
    /**
     * True while a restore is in flight. It makes onConsumeSuccess send "yes" and makes
     * notifySkuFinished pass status 2 instead of 1. It is set by restorePurchase, by
     * handlePurchaseFail with code 7 and by onQueryPurchasesAsyncCallback, and it is cleared by
     * purchaseInApp, checkAllUnfinishedIAP and notifySkuFinished.
     */
    private boolean _needRestroeGoods = false;
    private boolean _isLaunch = true;


    /**
     * Last SKU passed to purchaseInApp. Failure messages use it as their "sku" field, and while it
     * is null handlePurchaseFail sends nothing to Unity.
     */
    private String _currentSku = null;
    // 记录未完成的订单

    private SharedPreferences _prferences;



    private InAppBillingManager() {

    }

    /**
     * Double-checked creation under the class lock, so concurrent first callers share one
     * instance.
     */
    public static InAppBillingManager instance() {
        if (mSigleInstance == null) {
            synchronized (InAppBillingManager.class) {
                if (mSigleInstance == null) {
                    mSigleInstance = new InAppBillingManager();
                }
            }
        }
        return mSigleInstance;
    }

    /**
     * Expects a JSON array such as [{"sku":"a","type":1},{"sku":"b","type":0}]. That input
     * registers "a" as consumable and "b" as managed, then passes ["a","b"] to setup. Any parse
     * error is caught and printed; entries read before the error stay in iFSkusList, but setup is
     * not called.
     */
    public void unitySetupBilling(Activity activity, String googleProjectKey) {
        try {
            JSONArray jSONArray = new JSONArray(googleProjectKey);
            List listTmp = new ArrayList<String>();

            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jsonObject = jSONArray.getJSONObject(i);
                String sku = jsonObject.getString("sku");
                int type = jsonObject.getInt("type");
                listTmp.add(sku);

                GarlaVelSku model = new GarlaVelSku(sku, type);

                iFSkusList.add(model);
            }

            String[] skus = new String[listTmp.size()];
            listTmp.toArray(skus); // fill the array
            setup(activity, skus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The preferences come from the activity's private preferences, so the unfinished-purchase set
     * is scoped to that activity class.
     */
    public void setup(Activity activity, String[] googleProjectKey) {

        mActivity = activity;
        _prferences = mActivity.getPreferences(Context.MODE_PRIVATE);

        verifyPurchaseUtil = VerifyPurchaseUtil.getInstance()
                .setMaxVerifyTime(15)
                .setOnVerifyPurchaseListener(this).build(mActivity);

        // Auto-consume is turned off so that this class alone decides, by SKU type, which
        // purchases get consumed.
        googleBillingUtil = GoogleBillingUtil.getInstance()
                .setAutoConsumeAsync(false)
                .setInAppSKUS(googleProjectKey)
                .setOnStartSetupFinishedListener(this)
                .setOnQueryFinishedListener(this)
                .setOnQueryUnConsumeOrderListener(this)
                .setOnPurchaseFinishedListener(this)
                .setOnConsumeFinishedListener(this)
                .setOnQueryHistoryQurchaseListener(this)
                .setOnQueryPurchasesAsyncListener(this)
                .build(mActivity);

        // SDKLauncher.isApkInDebug reads the activity stored by SDKLauncher.onCreate. If that has
        // not run, it falls back to false and debug output stays off.
        if (SDKLauncher.isApkInDebug()) {
            googleBillingUtil.setDebugAble(true);
        } else {
            googleBillingUtil.setDebugAble(false);
        }
    }



    /**
     * 购买商品
     * SKU 商品在Google Console申请到的SKU
     */
    public void purchaseInApp(final String strSKU) {
        // The SKU is stored before the readiness check, so the 777 failure sent when billing isn't
        // set up still names it.
        _currentSku = strSKU;
        if (mIsBillingSetuped) {
            // Clears any pending restore so that the consume after this purchase reports an empty
            // response instead of "yes".
            _needRestroeGoods = false;
            googleBillingUtil.purchaseInApp(mActivity, strSKU);
        } else {
            this.handlePurchaseFail(777);
        }
    }


    /**
     * Returns true and tells Unity HandleIABPositive with "yes" when iapId is in the stored
     * unfinished set. Returns false for an empty set, an id that isn't there, or before setup has
     * created the preferences.
     */
    private boolean checkSkuPurchased(String iapId) {
        if(_prferences==null) return false;

        Set<String> original = _prferences.getStringSet(KEY_IAP, new HashSet<String>());

        if(original.size() > 0){
            for (String item: original) {
                if(item.equals(iapId))
                {
                    Android2Unity.instance().callUnity3D("HandleIABPositive", iapId, "yes");
                    return  true;
                }
            }
        }

        return false;
    }

    /**
     * Fallback when Google reports no in-app purchases. It resends every stored unfinished id as
     * one comma-joined string with "yes" (for example, {"a","b"} gives "a,b" or "b,a", since set
     * order is not fixed). When the set is empty it reports a failed restore instead. It clears
     * the restore flag first in every case.
     */
    private boolean checkAllUnfinishedIAP()
    {
        _needRestroeGoods = false;

        if(_prferences==null) return false;

        Set<String> original = _prferences.getStringSet(KEY_IAP, new HashSet<String>());

        if(original.size() > 0){
            StringBuilder builder = new StringBuilder();

            for (String item: original) {
                builder.append(item).append(",");
            }

            String sku = null;
            if (builder.length() > 0) {
                sku = builder.substring(0, builder.length() - 1);
            }


            if (null != sku && sku.length() > 0) {
                Android2Unity.instance().callUnity3D("HandleIABPositive", sku, "yes");
            }

            return true;
        }
        else
        {
            Android2Unity.instance().callUnity3DRestoreFailed("HandleIABNegative");

            return false;
        }
    }

    /**
     * Starts a SKU detail query whose answer reaches Unity through onQuerySuccess or onQueryFail.
     * If billing isn't ready, Unity gets an empty string at once.
     */
    public void queryPurchase()
    {
        if(mIsBillingSetuped)
        {
            googleBillingUtil.queryInventoryInApp();
        }
        else
        {
            String responseStr = "";
            Android2Unity.instance().callUnity3D("HandleIABQueryResult", responseStr);
        }
    }

    /**
     * Called when Unity confirms it has delivered productId. If the id is in the stored set, it is
     * removed and the method returns true without touching the utility. Otherwise it returns false
     * after calling updateStatus with 2 during a restore (which also clears the restore flag) or
     * with 1 otherwise.
     */
    public boolean notifySkuFinished(String productId)
    {
        if(_prferences==null) return false;

        Set<String> allProducts = _prferences.getStringSet(KEY_IAP, new HashSet<String>());
        // The edit is made on a copy rather than on the set instance that the preferences
        // returned.
        Set<String> newAllProducts = new HashSet<String>(allProducts);

        if(newAllProducts.size() > 0)
        {
            if(newAllProducts.contains(productId))
            {
                newAllProducts.remove(productId);

                SharedPreferences.Editor edit = _prferences.edit();
                edit.putStringSet(KEY_IAP, newAllProducts);
                // commit writes synchronously, so the removal is on disk before the method
                // returns.
                edit.commit();

                return true;
            }
        }

        if(_needRestroeGoods) {
            googleBillingUtil.updateStatus(productId, 2);
            _needRestroeGoods = false;
        }
        else {
            googleBillingUtil.updateStatus(productId, 1);
        }
        return false;
    }

    /**
     * 查询历史订单信息。
     *
     */
    public void queryHistoryOrders() {
        // Failures here use code 777, the same as an unready purchase.
        if (mIsBillingSetuped) {
            googleBillingUtil.queryHistoryInApp();
        } else {
            this.handlePurchaseFail(777);
        }

    }

    /**
     * 恢复 当前订单进行校验处理
     */

    public void restorePurchase() {
        // The flag is set before the query so that the consume triggered by its result is reported
        // as a restore.
        if (mIsBillingSetuped) {
            _needRestroeGoods = true;
            handleUnComsumePurchase();
        } else {
            _needRestroeGoods = false;
            this.handlePurchaseFail(777);
        }
    }

    /**
     * 消耗商品，消耗成功，获取商品信息，商品发货
     *
     * @param purchaseToken token
     */
    public void onConsumeSuccess(String purchaseToken) {
        // Only the consume whose token matches _purchasedGoods is reported. Consumes started by
        // handlePurchaseSuccess or onQueryUnConsumeSuccess leave _purchasedGoods untouched and
        // produce no message here. Clearing it afterwards makes a repeated callback for the same
        // token do nothing.
        if (null != purchaseToken && null != _purchasedGoods
                && (0 == purchaseToken.compareTo(_purchasedGoods.getPurchaseToken()))) {

            String response = "";
            if(_needRestroeGoods)
            {
                response = "yes";
            }

            Android2Unity.instance().callUnity3D("HandleIABPositive", _purchasedGoods.getProducts().get(0), response);

            _purchasedGoods = null;
        }
    }

    public void onRepeatConsume(String msg) {
        //同一商品购买多次后的回调，暂不处理
    }

    /**
     * The "sku" field is _currentSku, the last SKU passed to purchaseInApp, and not necessarily
     * the purchase being consumed; it is null before any purchase.
     */
    public void onConsumeFail(int code, String msg) {

        JSONObject retMessage = new JSONObject();
        try {
            retMessage.put("sku", _currentSku);
            retMessage.put("errorCode", code);

            Android2Unity.instance().callUnity3D("HandleIABNegative", retMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("IAP", "garlaVelLog : onConsumeFail !!! + msg : " + msg+"code: "+code);

    }

    //-----------------------------Google API 回调相关处理

    /**
     * 购买成功后回调
     *
     * @param responseCode
     * @param purchase      订单信息
     */
    public void onPurchaseCompleted(int responseCode, Purchase purchase) {
        //商品未消耗
        String productId = purchase.getSkus().get(0);
        // Sent for every completed purchase before the SKU is looked up, so an id missing from the
        // catalog still triggers this message.
        Android2Unity.instance().callUnity3D("HandleIABPaySuccessAction", productId);

        GarlaVelSku sku = getGarlaVelSku(productId);
        if((null != sku)){
            // A consumable is consumed asynchronously, remembered for onConsumeSuccess and
            // recorded as unfinished. Unity therefore hears HandleIABPositive only after the
            // consume succeeds, and the record stays until notifySkuFinished.
            if(sku.mType == UNMANAGED) {
                googleBillingUtil.consumeAsync(purchase.getPurchaseToken());

                _purchasedGoods = purchase;
                if (_prferences != null) {
                    Set<String> allProducts = _prferences.getStringSet(KEY_IAP, new HashSet<String>());
                    Set<String> newAllProducts = new HashSet<String>(allProducts);
                    newAllProducts.add(productId);

                    SharedPreferences.Editor edit = _prferences.edit();
                    edit.putStringSet(KEY_IAP, newAllProducts);
                    edit.commit();
                }
            } else {
                // Non-consumables are reported at once, without the restore argument.
                Android2Unity.instance().callUnity3D("HandleIABPositive", productId);
            }
        }

        // Every completed purchase is verified, including ones with unknown SKUs.
        verifyPurchaseUtil.verifyPurchase(responseCode, purchase);

    }

    public void onPurchaseCanceled() {
        // A cancellation reaches Unity as error code 100.
        this.handlePurchaseFail(100);
    }

    @Override
    public void onPurchaseFailed(int responseCode) {
        this.handlePurchaseFail(responseCode);
    }

    @Override
    public void onPurchaseError(String msg) {
        // The message is dropped; Unity receives only code 888.
        this.handlePurchaseFail(888);
    }

    /**
     * Consumes each known consumable in the batch and reports all known ids together. For example,
     * purchases of "a" and "b" send "a,b". Unknown SKUs are skipped, and if none are known the id
     * sent is null. The whole list is then passed to the verifier.
     */
    public void handlePurchaseSuccess(int responseCode, List<Purchase> purchases) {
        StringBuilder builder = new StringBuilder();
        for (Purchase item : purchases) {
            GarlaVelSku sku = getGarlaVelSku(item.getSkus().get(0));
            if(null != sku) {
                if (sku.mType == UNMANAGED) {
                    googleBillingUtil.consumeAsync(item.getPurchaseToken());
                }
                builder.append(sku.mSku).append(",");
            }
        }

        String sku = null;
        if (builder.length() > 0) {
            sku = builder.substring(0, builder.length() - 1);
        }

        Android2Unity.instance().callUnity3D("HandleIABPositive", sku);

        verifyPurchaseUtil.verifyPurchase(responseCode, purchases);
    }

    /**
     * Code 7 is turned into a query for unconsumed purchases with the restore flag set, not a
     * failure message. Any other code becomes {"sku": _currentSku, "errorCode": code} on
     * HandleIABNegative.
     */
    public void handlePurchaseFail(int responseCode) {
        Log.i("IAP", "garlaVelLog : onPurchaseFail !!! + code : " + responseCode);

        if (responseCode == 7) {
            _needRestroeGoods = true;
            handleUnComsumePurchase();
        } else {
            if(_currentSku == null)
                return;

            JSONObject retMessage = new JSONObject();

            try {
                retMessage.put("sku", _currentSku);
                retMessage.put("errorCode", responseCode);

                Android2Unity.instance().callUnity3D("HandleIABNegative", retMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void onPurchaseHistoryResponse(String msg, int responseCode, List<Purchase> purchases) {
    }

    public void onPurchasePending(int responseCode, Purchase purchase) {
    }

    /**
     * Result handling for this query is in the utility's purchase-query callbacks, such as
     * onQueryPurchasesAsyncCallback.
     */
    private void handleUnComsumePurchase() {
        //查询之前没有消耗的订单  恢复购买处理
        googleBillingUtil.queryPurchasesInApp();
    }

    @Override
    public void onQuerySuccess(String type, List<SkuDetails> skuDetailsList) {

        Log.i("IAP", "MSG " + type);
        // A null or empty list sends nothing to Unity, unlike the failure callbacks, which reply
        // with an empty string.
        if (skuDetailsList == null || skuDetailsList.size() == 0)
            return;

        JSONObject retMessage = null;
        JSONArray retArray = new JSONArray();

        for(SkuDetails skuDetail:skuDetailsList)
        {
            String productId = skuDetail.getSku();
            // The price is sent as a string of micro-units. For example, a price of 0.99 gives
            // "990000".
            String price = String.valueOf(skuDetail.getPriceAmountMicros());
            String currentCode = skuDetail.getPriceCurrencyCode();


            retMessage = new JSONObject();

            try {
                retMessage.put("productId", productId);
                retMessage.put("price_amount_micros", price);
                retMessage.put("price_currency_code", currentCode);
            } catch (JSONException e) {
                e.printStackTrace();

                // A single JSON error abandons the whole reply, so Unity receives no result for
                // this query.
                return;
            }

            retArray.put(retMessage);
        }

        Android2Unity.instance().callUnity3D("HandleIABQueryResult", retArray);

    }

    @Override
    public void onQueryFail(int responseCode, String msg, List<SkuDetails> unConsumePurchases) {
        //查询失败的回调

        String responseStr = "";
        // An empty string tells Unity that the query produced no product data.
        Android2Unity.instance().callUnity3D("HandleIABQueryResult", responseStr);

    }

    @Override
    public void onQueryError() {
        //查询 订单信息的时候返回失败
        String responseStr = "";
        Android2Unity.instance().callUnity3D("HandleIABQueryResult", responseStr);
    }

    @Override
    public void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> mUnConsumePurchases) {
        Log.i("IAP", "garlaVelLog : onQueryUnConsumeSuccess !!! code" + responseCode);
        // A null or empty list does nothing, so no message reaches Unity.
        if (mUnConsumePurchases == null || mUnConsumePurchases.isEmpty())
            return;

        StringBuilder builder = new StringBuilder();

        for (GooglePurchase item : mUnConsumePurchases) {
            GarlaVelSku sku = getGarlaVelSku(item.getProductId());
            if(null != sku) {
                // Consumes each known consumable. These consumes don't set _purchasedGoods, so
                // onConsumeSuccess sends Unity nothing for them.
                if (sku.mType == UNMANAGED) {
                    googleBillingUtil.consumeAsync(item.getPurchaseToken());
                } else {

                    builder.append(sku.mSku).append(",");
                }
            }
        }
    }

    @Override
    public void onQueryUnConsumeFail(int responseCode, String msg) {
        // Reported in the same {"sku","errorCode"} shape as purchase failures, using _currentSku.
        JSONObject retMessage = new JSONObject();

        try {
            retMessage.put("sku", _currentSku);
            retMessage.put("errorCode", responseCode);

            Android2Unity.instance().callUnity3D("HandleIABNegative", retMessage);
        } catch (JSONException e) {
            e.printStackTrace();

            return;
        }
    }

    @Override
    public void onSetupSuccess() {
        Log.i("IAP", "garlaVelLog : onSetupSuccess ");
        // Opens the gate checked by purchaseInApp, queryPurchase, queryHistoryOrders and
        // restorePurchase. Both failure callbacks close it again.
        mIsBillingSetuped = true;
    }

    @Override
    public void onSetupFail(int responseCode) {
        Log.i("IAP", "garlaVelLog : onSetupFail + errorCode : " + responseCode+"");
        mIsBillingSetuped = false;
    }

    @Override
    public void onSetupError() {
        Log.e("IAP", "garlaVelLog : onSetupError !!!! ");
        mIsBillingSetuped = false;
    }

    @Override
    public void onQueryPurchasesAsyncCallback(String type, List<Purchase> purchaseList) {
        // Results for any type other than the in-app constant are ignored.
        if (type != BillingClient.SkuType.INAPP)
            return;

        if (purchaseList == null || purchaseList.isEmpty()) {
            // When Google holds no in-app purchase, the locally stored unfinished ids serve as the
            // restore result.
            this.checkAllUnfinishedIAP();
            return;
        }

        List<String> allActiveSkus = null;
        Purchase consumableActive = null;

        for(Purchase purchase : purchaseList){
            String productId =  purchase.getSkus().get(0);

            GarlaVelSku sku = getGarlaVelSku(productId);

            // Purchases whose SKU is missing from the catalog are skipped. If every purchase is
            // unknown, Unity gets no message.
            if(null == sku)
                continue;

            if(sku.mType == UNMANAGED){
                // 可消耗
                consumableActive = purchase;
                // The scan stops at the first known consumable, and any non-consumables collected
                // before it go unreported on this pass.
                break;
            }else
            {
                // 非消耗品
                if(allActiveSkus == null)
                    allActiveSkus = new ArrayList<String>();

                allActiveSkus.add(productId);
            }
        }

        if(consumableActive != null){
            _purchasedGoods = consumableActive;
            _needRestroeGoods = true;

            // The restore flag and _purchasedGoods are set before consuming, so onConsumeSuccess
            // later sends this id with "yes".
            googleBillingUtil.consumeAsync(consumableActive.getPurchaseToken());

            return;
        }

        if(allActiveSkus != null && allActiveSkus.size() > 0){
            StringBuilder builder = new StringBuilder();

            for(String item:allActiveSkus)
            {
                builder.append(item).append(",");
            }

            if (builder.length() > 0) {
                // Owned non-consumables are sent as one comma-joined list with "yes". For example,
                // "a" and "b" give "a,b".
                String productId = builder.substring(0, builder.length() - 1);
                Android2Unity.instance().callUnity3D("HandleIABPositive", productId, "yes");
            }
        }
    }

    @Override
    public void onVerifyFinish(GooglePurchase googlePurchase) {

        JSONObject retMessage = new JSONObject();
        try {
            retMessage.put("sku", googlePurchase.getProductId());
            retMessage.put("orderId", googlePurchase.getOrderId());
            // The purchase type is sent under the key "sandbox".
            retMessage.put("sandbox", googlePurchase.getPurchaseType());

            Android2Unity.instance().callUnity3D("HandleIABPositiveInfo", retMessage);

        } catch (JSONException e) {
            e.printStackTrace();

            return;
        }
    }

    @Override
    public void onVerifyError(int errorCode, GooglePurchase googlePurchase) {
        Log.i("IAP", "garlaVelLog : onVerifyError !!!  code : " + errorCode);

        Log.i("IAP", "garlaVelLog : onVerifyError !!!  googlePurchase : " + googlePurchase.toString());

        // Same fields as onVerifyFinish plus errorCode, sent to HandleIABVerifyFailed.
        JSONObject retMessage = new JSONObject();
        try {
            retMessage.put("sku", googlePurchase.getProductId());
            retMessage.put("orderId", googlePurchase.getOrderId());
            retMessage.put("sandbox", googlePurchase.getPurchaseType());
            retMessage.put("errorCode", errorCode);

            Android2Unity.instance().callUnity3D("HandleIABVerifyFailed", retMessage);

        } catch (JSONException e) {
            e.printStackTrace();

            return;
        }
    }

    // 跟IFUNNY约定好的特殊约定
    class GarlaVelSku {
        /**
         * Product id exactly as given in the setup JSON; getGarlaVelSku matches it with equals.
         */
        public String mSku;

        public int mType;
        public GarlaVelSku(String iapId, int type){
            mSku = iapId;
            mType = type;
        }

    }

    /**
     * Linear search of the catalog. It returns the first entry with an equal id, or null for an
     * unknown or null id.
     */
    private GarlaVelSku getGarlaVelSku(String skuid) {
        for(GarlaVelSku item:iFSkusList){
            if(item.mSku.equals(skuid)){
                return item;
            }
        }

        return null;
    }
}
