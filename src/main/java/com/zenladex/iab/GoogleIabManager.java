/*
 * Wraps Google Play Billing for one-time in-app products. It connects a BillingClient and
 * reconnects with a doubling delay, queries owned purchases on setup and resume, and launches the
 * purchase flow for a product id. Each purchased item goes to a server for verification and is
 * consumed depending on the reply. Every outcome is reported through
 * InvokeHelper.returnPurchaseResult, as either the server's JSON reply or a fixed failure JSON.
 * createInstance must run first and onCreate before any other instance call, since these share the
 * singleton, the billing client, the backoff delay, the last developer payload and the set of
 * tokens under verification.
 */
package com.zenladex.iab;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zenladex.Constants;
import com.zenladex.InvokeHelper;
import com.zenladex.NewAppActivity;
import com.zenladex.tools.HttpTools;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIabManager implements
        PurchasesUpdatedListener, BillingClientStateListener, PurchasesResponseListener, ConsumeResponseListener {
    final static private String TAG = "GoogleIabManager";

    /**
     * Result sent for cancels, errors, unavailable items and failed launches; verification also
     * falls back to it when no server reply could be parsed.
     */
    private static final String ABNORMAL_EXIT_PURCHASE_RESULT = "{\"code\":1}";

    /**
     * Backoff starts at one second and doubles up to the cap below.
     */
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 60L * 15L; // 15 minutes

    /**
     * Replaced on every createInstance call; getInstance returns null until the first one.
     */
    private static GoogleIabManager self;
    private NewAppActivity context;
    private BillingClient billingClient;

    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

    /**
     * Purchase tokens whose verification is in flight; it is synchronized because background
     * verification threads remove entries that are added from billing callbacks.
     */
    private final Set<String> verifyingPurchases = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Payload from the most recent purchaseItem call, reused by every later verification,
     * including purchases found by queryPurchases.
     */
    private String developerPayload;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so reconnect
     * attempts and toasts run on that thread.
     */
    final Handler handler = new Handler();

    private GoogleIabManager(NewAppActivity context) {
        this.context = context;
        this.developerPayload = null;
    }

    public static GoogleIabManager createInstance(NewAppActivity context) {
        self = new GoogleIabManager(context);
        return self;
    }

    public static GoogleIabManager getInstance() {
        return self;
    }

    /**
     * Re-querying on resume picks up purchases that completed while the activity was in the
     * background.
     */
    public void onResume() {
        Log.d(TAG, "onResume");
        queryPurchases();
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Drops pending reconnect and toast runnables so none run against a client that is being
        // closed.
        handler.removeCallbacksAndMessages(null);
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
    }

    /**
     * Must run before onResume, purchaseItem or onDestroy, because they dereference billingClient
     * without building it.
     */
    public void onCreate(NewAppActivity context) {
        Log.d(TAG, "onCreate");
        this.context = context;
        initializeBillingClient(context);
        Log.d(TAG, "finish setup.");
    }

    /**
     * The client reports purchases to onPurchasesUpdated, and startConnection reports setup to
     * onBillingSetupFinished or onBillingServiceDisconnected.
     */
    private void initializeBillingClient(Activity context) {
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        // A successful setup resets the backoff so the next disconnect retries after one second,
        // then checks for purchases still waiting to be verified.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
            queryPurchases();
        } else {
            retryBillingServiceConnectionWithExponentialBackoff();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        retryBillingServiceConnectionWithExponentialBackoff();
    }

    /**
     * Retries the billing service connection with exponential backoff, maxing out at the time
     * specified by RECONNECT_TIMER_MAX_TIME_MILLISECONDS.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff() {
        // Schedules a reconnect after the current delay and then doubles it for the next failure:
        // 1000, 2000, 4000 ms and so on up to 512000 ms, after which doubling gives 1024000,
        // capped at 900000 ms.
        handler.postDelayed(new Runnable() {
                                public void run() {
                                    billingClient.startConnection(GoogleIabManager.this);
                                }
                            },
                reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2,
                RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    /**
     * Only PURCHASED entries are verified; pending or null entries are skipped until a later
     * update or query reports them as purchased.
     */
    private void processPurchases(@Nullable List<Purchase> purchases) {
        Log.d(TAG, "start processing purchases" + purchases);
        for (Purchase purchase : purchases) {
            if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                verifyAndConsume(purchase);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));
        // An OK result leads to verification, which returns its own result; every other code
        // returns the failure result at once so the caller is not left waiting. OK with a null
        // list returns nothing.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                } else {
                    processPurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                InvokeHelper.returnPurchaseResult(ABNORMAL_EXIT_PURCHASE_RESULT);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                InvokeHelper.returnPurchaseResult(ABNORMAL_EXIT_PURCHASE_RESULT);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                InvokeHelper.returnPurchaseResult(ABNORMAL_EXIT_PURCHASE_RESULT);
                break;
            default:
                Log.i(TAG, "onPurchasesUpdated: entered other status");
                InvokeHelper.returnPurchaseResult(ABNORMAL_EXIT_PURCHASE_RESULT);
        }
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
        Log.d(TAG, "onQueryPurchasesResponse, result: " + purchases);
        int responseCode = billingResult.getResponseCode();
        // Each owned purchase goes back through verification, and verifyingPurchases filters
        // tokens already being handled.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases);
        } else {
            Log.e(TAG, "Problem getting items: " + billingResult.getDebugMessage());
        }
    }

    /**
     * Queries for in-app items directly from Google Play.
     * Processes the purchased ones.
     */
    private void queryPurchases() {
        // A client that is not ready is only logged; the query is still issued.
        if (!billingClient.isReady()) {
            Log.d(TAG, "queryPurchases: BillingClient is not ready");
        }

        // Only one-time products are queried, so subscriptions never reach verification.
        QueryPurchasesParams querypurchases = QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build();

        billingClient.queryPurchasesAsync(querypurchases, GoogleIabManager.this);
    }

    /**
     * callbackId is only logged. When the client is not ready, the user sees a toast, a reconnect
     * starts and the failure result is returned at once, so the caller has to request the purchase
     * again later.
     */
    public void purchaseItem(String productId, String payload, int callbackId) {
        this.developerPayload = payload;
        if (!billingClient.isReady()) {
            Log.d(TAG, "purchaseItem: retry to start billing client connection");
            Toast.makeText(context, "Sorry, Google in-app billing is not available!", Toast.LENGTH_LONG).show();
            billingClient.startConnection(this);
            InvokeHelper.returnPurchaseResult(ABNORMAL_EXIT_PURCHASE_RESULT);
        } else {
            try {
                Log.i(TAG, "purchaseItem: set callback " + callbackId);
                tryPurchaseItem(productId);
            } catch (Exception e) {
                Log.e(TAG, "purchaseItem failed", e);
                InvokeHelper.returnPurchaseResult(ABNORMAL_EXIT_PURCHASE_RESULT);
            }
        }
    }

    /**
     * Runs asynchronously: the listener launches the flow only for a detail whose id equals
     * productId exactly.
     */
    void tryPurchaseItem(final String productId) {
        ImmutableList productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (productDetailsList != null &&
                        billingResult.getResponseCode() ==
                                BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "querySkuDetailsAsync, productDetailsList" + productDetailsList);
                    for (ProductDetails productDetails : productDetailsList) {
                        if (productId.equals(productDetails.getProductId())) {

                            Log.d(TAG, "productId: " + productId + "---" + productDetails.getProductId());
                            launchBillingFlow(productDetails);
                            return;
                        }
                    }
                }

                // Reached when the query fails, the list is null or no returned product matches
                // the requested id.
                showToast("Sorry, this item is not available now!", Toast.LENGTH_LONG);
                InvokeHelper.returnPurchaseResult(ABNORMAL_EXIT_PURCHASE_RESULT);
                return;
            }
        });

    }

    /**
     * Logs when the client is not ready but still tries to launch the flow.
     */
    private void launchBillingFlow(ProductDetails productDetails) {
        if (!billingClient.isReady()) {
            Log.d(TAG, "launchBillingFlow: BillingClient is not ready");
        }


        ImmutableList productDetailsParamsList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(productDetails)
                        .build()
        );

        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(context, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList).build());

        // The returned result only tells whether the flow started; the purchase outcome arrives
        // later in onPurchasesUpdated.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "Billing failed: + " + billingResult.getDebugMessage());
            InvokeHelper.returnPurchaseResult(ABNORMAL_EXIT_PURCHASE_RESULT);
        }
    }

    /**
     * The consume result is only logged; if consuming fails, the purchase stays owned, so the next
     * queryPurchases sends it through verification again.
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        Log.d(TAG, "onConsumeResponse, billingResult: " + billingResult + " , purchaseToken: " + purchaseToken);
    }

    private void consumePurchase(Purchase purchase) {
        // Returns silently on null input, so the caller gets no signal that nothing was consumed.
        if (billingClient == null || purchase == null) {
            return;
        }
        // Only PURCHASED purchases are consumed; the purchase token identifies which one to
        // consume.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "consumePurchase, identifier:" + purchase.getSkus() + " order id: " + purchase.getOrderId());

            // Consume the purchase so it's available for re-purchase
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();


            billingClient.consumeAsync(consumeParams, this);
        }
    }

    /**
     * Without a stored payload, this builds {"device_id": ...} from the registration info. It
     * throws JSONException if that info is not JSON or lacks device_id, and verifyAndConsume
     * catches the exception.
     */
    private String getPayload() throws JSONException {
        if (developerPayload == null || developerPayload.length() == 0) {
            String registerInfoStr = InvokeHelper.getRegisterInfo();
            JSONObject registerInfo = new JSONObject(registerInfoStr);
            String deviceId = registerInfo.getString("device_id");
            JSONObject json = new JSONObject();
            json.put("device_id", deviceId);

            return json.toString();
        }
        return developerPayload;
    }

    private void verifyAndConsume(final Purchase purchase) {
        // Skips a token already in flight, for example when a resume query and onPurchasesUpdated
        // report the same purchase.
        if (verifyingPurchases.contains(purchase.getPurchaseToken())) {
            return;
        }
        verifyingPurchases.add(purchase.getPurchaseToken());

        // The blocking HTTP request runs on its own thread, off the thread that delivers billing
        // callbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle param = new Bundle();

                String returnMessage = "";
                String returnResult = ABNORMAL_EXIT_PURCHASE_RESULT;

                try {
                    JSONObject purchaseData = new JSONObject();
                    purchaseData.put("package_name", purchase.getPackageName());
                    // Only the first product id of the purchase is sent to the server.
                    purchaseData.put("product_id", purchase.getSkus().get(0));
                    purchaseData.put("token", purchase.getPurchaseToken());

                    purchaseData.put("payload", getPayload());


                    param.putString("data", purchaseData.toString());
                    Log.d(TAG, "verifyAndConsume, request params: " + param);

                    String result = HttpTools.httpGet(Constants.getSlotsServer() + "/google_iab_verify_v2", param, 10000);
                    Log.d(TAG, "verifyAndConsume, result: " + result);
                    JSONObject json = new JSONObject(result);
                    // Code 0 means consume, return the server reply and show the success toast.
                    // Otherwise, error_code 10000 leaves the purchase unconsumed and shows the
                    // code, so the next query verifies it again; any other error_code consumes the
                    // purchase without a toast.
                    if (json.getInt("code") == 0) {
                        consumePurchase(purchase);
                        returnResult = result;
                        returnMessage = "Purchase complete. The chips will be added to your account shortly.";
                    } else {
                        int errorCode = json.getInt("error_code");
                        if (errorCode != 10000) {
                            consumePurchase(purchase);
                            returnResult = result;
                        } else {
                            returnResult = result;
                            returnMessage = "Purchase verification failed, error code: " + errorCode;
                        }

                        Log.d(TAG, "Purchase verification failed!");
                    }

                } catch (Exception e) {
                    // Network, JSON or missing-key failures keep the fixed failure result and skip
                    // consuming, so the purchase stays owned and is retried on the next query.
                    returnMessage = "Purchase verification failed. It will redo in your next game start.";
                    Log.e(TAG, "Purchase verification failed! Exception occurs: " + e.getMessage());
                } finally {
                    // A toast appears only when a message was set, so a consumed non-10000 error
                    // shows nothing.
                    if (returnMessage.length() > 0) {
                        showToast(returnMessage, Toast.LENGTH_LONG);
                    }

                    // Removing the token lets a later query retry this purchase; a result is
                    // returned once per verification run, including for purchases restored by a
                    // query.
                    verifyingPurchases.remove(purchase.getPurchaseToken());
                    // return purchase result even not finish consume or fail
                    InvokeHelper.returnPurchaseResult(returnResult);
                }
            }

        }).start();

    }


    /**
     * Posts to the handler so background verification threads can show toasts on the handler's
     * thread.
     */
    public void showToast(final String msg, final int length) {
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(context, msg, length).show();
            }
        });
    }
}
