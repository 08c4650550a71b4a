/*
 * Singleton that starts Amazon in-app purchases for a NewAppActivity and checks consumable
 * receipts with the game server before marking them fulfilled. onCreate registers an
 * AmazonIapListener, and onResume asks for the user id and pending purchase updates. The
 * listener's answers come back through setAmazonUserId, handleReceipt and purchaseFailed.
 * purchaseItem stores the JS callback id and payload that later verification and failure paths
 * reuse, so every result until the next purchaseItem goes to that callback. Toasts are posted
 * through a Handler so background threads can raise them.
 */
package com.zenladex.iap;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.zenladex.Constants;
import com.zenladex.InvokeHelper;
import com.zenladex.NewAppActivity;
import com.zenladex.tools.Functions;
import com.zenladex.tools.HttpTools;

import org.json.JSONObject;

/**
 *@description
 *1.提供purchaseItem方法，发起购买。
 *2.提供回调handleReceipt，处理订单的兑换。
 */
public class AmazonIapManager {
	private static final String TAG = "AmazonIapManager";
	private NewAppActivity  context;
	/**
	 * Replaced on each createInstance; getInstance returns null until the first call.
	 */
	private static AmazonIapManager self = null;
	/**
	 * Null until a user-data response succeeds, and null again after a failed one; an empty string
	 * is treated as a user who is not signed in.
	 */
	private String amazonUserId = null;
	/**
	 * Set by purchaseItem; if still null at verification, it is filled with a device id JSON and
	 * kept for later verifications.
	 */
	private String payload = null;
	/**
	 * Lets only one verification thread run at a time; set before the thread starts and cleared in
	 * its finally block.
	 */
	private Boolean isVerifyWithHttp = false;
	private int purchaseCallBack;
	/**
	 * Created on the constructing thread, so posted runnables run on that thread's looper.
	 */
	final Handler handler = new Handler();
	
	/**
	 * constructor
	 */
	private AmazonIapManager(NewAppActivity context) {
		this.context = context;
	}
	
	/**
	 * create singleton instance
	 */
	public static AmazonIapManager createInstance(NewAppActivity context) {
		self = new AmazonIapManager(context);
		return self;
	}
	
	public static AmazonIapManager getInstance() {
		return self;
	}
	
	/**
	 * initiatize amazon IAP Manager.
	 */
	public void onCreate(NewAppActivity activity) {
		final AmazonIapListener purchasingListener = new AmazonIapListener(this);
		Log.d(TAG, "onCreate: registering PurchasingListener" + purchasingListener);

		// Register for in-app purchase callbacks.
		PurchasingService.registerListener(context, purchasingListener);

		// Log whether the app is running in sandbox mode.
		final boolean isSandboxMode = PurchasingService.IS_SANDBOX_MODE;
		Log.d(TAG, "IS_SANDBOX_MODE:" + isSandboxMode);
 	}

	
	/**
	 * onStart event.
	 */
	public void onStart() {
	}

	/**
	 * onResume event.
	 */
	public void onResume() {
		// Retrieve the user's Amazon user id.
		Log.d(TAG, "onResume: call getUserData");
		// Both requests are asynchronous, so amazonUserId stays null until onUserDataResponse
		// arrives.
		PurchasingService.getUserData();
		// Retrieves any previous purchases made in the app.
		Log.d(TAG, "onResume: getPurchaseUpdates");
		PurchasingService.getPurchaseUpdates(false);
	}

	/**
	 * purchase item.
	 */
	public void purchaseItem(String appPurchaseId, String payload, int purchaseCallBack){
		// Stored before the checks so the early error paths below answer the right callback.
		this.purchaseCallBack = purchaseCallBack;
		this.payload = payload;
		try{
			if(this.amazonUserId == null){
				Log.e(TAG,"Amazon In-app Purchasing not supported!");
				showToast("Sorry, Amazon in-app Purchasing not supported!",Toast.LENGTH_LONG);
				Functions.callJsCallback(this.context, this.purchaseCallBack, "{\"code\":5}");
			}else if(this.amazonUserId.length()==0){
				Log.e(TAG,"Amazon user maybe not sign in");
				showToast("Sorry, please sign in and retry purchase!",Toast.LENGTH_LONG);
				Functions.callJsCallback(this.context, this.purchaseCallBack, "{\"code\":5}");
			}else{
				// The result arrives later in the listener's onPurchaseResponse.
				PurchasingService.purchase(appPurchaseId);
			}
		}catch(Exception e) {
			e.printStackTrace();
			purchaseFailed("Sorry,purchase failed!");
		}
	}
	
	public void handleReceipt(Receipt receipt, UserData ud) {
		// Only consumables are acted on; entitled and subscription receipts are neither verified
		// nor fulfilled.
		switch (receipt.getProductType()) {
			case ENTITLED:
				break;
			case SUBSCRIPTION:
				break;
			case CONSUMABLE:
				handleConsumablePurchase(receipt,ud);
				break;
		}
	}
	
	public void handleConsumablePurchase(final Receipt receipt, final UserData ud){
		try{
			if(!receipt.isCanceled()){
				verifyAndConsume(receipt,ud);
			}
		}catch (Throwable e) {
			showToast("Purchase cannot be completed, please retry",Toast.LENGTH_LONG);
		}
	}
	
	
	private void verifyAndConsume(final Receipt receipt, final UserData ud){
		// A receipt arriving while another verification runs returns here without being verified
		// or fulfilled.
		if(this.isVerifyWithHttp){
			return ;
		}
		this.isVerifyWithHttp = true;
		new Thread(new Runnable(){
			public void run() {
				
				Bundle params = new Bundle();
				// Default reply; if the request or parsing throws first, this is what the callback
				// receives.
				String result = "{\"code\":1}";
				try{
					JSONObject json = new JSONObject();
					json.put("amazon_user_id",amazonUserId);
					json.put("receipt_id", receipt.getReceiptId());
					json.put("package_name",context.getPackageName());

					if(payload == null){
						final String responseInfo = InvokeHelper.getRegisterInfo();
						final JSONObject jsonObject = new JSONObject(responseInfo);
						JSONObject payloadJson = new JSONObject();
						payloadJson.put("device_id", jsonObject.getString("device_id"));
						payload = payloadJson.toString();
					}
					json.put("payload", payload);
					params.putString("data", json.toString());
					Log.d(TAG, "params:" + params);
					
					// The request JSON travels as the "data" parameter of a GET to the slots
					// server.
					result = HttpTools.httpGet(Constants.getSlotsServer()+"/amazon_iap_verify", params,10000);
					Log.d(TAG, "result:" + result);
					JSONObject jsonResult = new JSONObject(result);
					if(jsonResult.getInt("code")==0){
						PurchasingService.notifyFulfillment(receipt.getReceiptId(),FulfillmentResult.FULFILLED);
						showToast("Purchase complete. The chips will be added to your account shortly.",Toast.LENGTH_LONG);
					}else{
						// If the reply lacks error_code, getInt throws into the catch, but result
						// already holds the server reply that the callback will receive.
						int error_code = jsonResult.getInt("error_code");
						// every error code except 10000 still marks the receipt as fulfilled
						if(error_code != 10000){
							PurchasingService.notifyFulfillment(receipt.getReceiptId(),FulfillmentResult.FULFILLED);
						}
						
						String msg = "Purchase verification failed, error code: " + error_code;
						
						Log.d(TAG, "Purchase verification failed!, error code: "+ error_code);
						showToast(msg,Toast.LENGTH_LONG);
					}
				}catch (Exception e) {
					Log.d(TAG, "Purchase verification failed! Exception occurs: " + e.getMessage());
					showToast("Purchase verification failed. It will redo in your next game start.",Toast.LENGTH_LONG);
				}finally{
					// Runs on every path, so the JS side always gets a reply; the flag is cleared
					// last so the next receipt can be verified.
					Functions.callJsCallback(context, purchaseCallBack, result);
					isVerifyWithHttp = false;
				}
			}
		}).start();
	}

	
	/**
	 * Uses the callback id from the last purchaseItem, or 0 if none has been made.
	 */
	public void purchaseFailed(String message) {
		showToast(message,Toast.LENGTH_LONG);
		Functions.callJsCallback(this.context, purchaseCallBack, "{\"code\":5}");
	}
	
	
	public void setAmazonUserId(String userId, String marketplace) {
		amazonUserId = userId;
		Log.d(TAG, "setAmazonUserId: " + amazonUserId);
	}
	
	/**
	 * Posting to the handler lets the verification thread show toasts without touching the UI from
	 * itself.
	 */
	public void showToast(final String message, final int duration) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, message, duration).show();
			}
		});
	}

}
