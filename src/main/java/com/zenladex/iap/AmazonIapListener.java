/*
 * Receives the Amazon purchasing service's asynchronous callbacks and forwards their outcomes to
 * the AmazonIapManager given at construction. User-data results set or clear the manager's stored
 * Amazon user id. Purchase results either pass the receipt on for handling or report a failure
 * message. Purchase-update results pass every returned receipt on and ask for the next batch while
 * more remain, and product-data callbacks do nothing.
 */
package com.zenladex.iap;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * 
 * 
 *@description PurchasingListener callback functions
 * 
 */
public class AmazonIapListener implements PurchasingListener {

	private static final String TAG = "AmazonIapListener";
	/**
	 * Manager that receives every outcome from these callbacks; it is the same object that
	 * registered this listener in its onCreate.
	 */
	private final AmazonIapManager iapManager;
	
	public AmazonIapListener(AmazonIapManager iapManager) {
		Log.d(TAG, "AmazonIapListener: requestId (");
		this.iapManager = iapManager;
	}
	
    /**
     * 获取用户的AmazonUserId
     */
	@Override
	public void onUserDataResponse(UserDataResponse response) {
		Log.d(TAG, "onGetUserDataResponse: requestId (" + response.getRequestId()
				+ ") userIdRequestStatus: "
				+ response.getRequestStatus() + ")");

		final UserDataResponse.RequestStatus status = response.getRequestStatus();
		// FAILED and NOT_SUPPORTED both clear the id to null, which purchaseItem treats as
		// purchasing not supported and answers with a code 5 callback.
		switch (status) {
			case SUCCESSFUL:
				Log.d(TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId() + ", marketplace ("
						+ response.getUserData().getMarketplace() + ") ");
				// The marketplace is passed along, but the manager keeps only the user id.
				iapManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG, "onUserDataResponse failed, status code is " + status);
				iapManager.setAmazonUserId(null, null);
				break;
		}
	}

    /**
     * 调起Amazon支付界面后，支付结果的回调。
     * 如果成功，获取PurchasingService.purchase请求的用户的支付信息以及兑换凭证(Receipt)。
     */
	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		final String requestId = response.getRequestId().toString();
		final String userId = response.getUserData().getUserId();
		final PurchaseResponse.RequestStatus status = response.getRequestStatus();
		Log.d(TAG, "onPurchaseResponse: requestId (" + requestId + ") userId (" + userId
				+ ") purchaseRequestStatus (" + status + ")");
		
		// Every failure status ends in purchaseFailed, which shows the message and sends code 5 to
		// the callback stored by the last purchaseItem; FAILED and NOT_SUPPORTED share one
		// message.
		switch(status){
			case SUCCESSFUL:
				final Receipt receipt = response.getReceipt();
				iapManager.handleReceipt(receipt,response.getUserData());
				break;
			case FAILED:
				iapManager.purchaseFailed("Sorry, purchase failed!");
				break;
			case NOT_SUPPORTED:
				iapManager.purchaseFailed("Sorry, purchase failed!");
				break;
			case INVALID_SKU:
				iapManager.purchaseFailed("Sorry, purchase failed, sku is invalid!");
				break;
		
		}
	}

    /**
     * 调用getPurchaseUpdates返回待消耗的交易。
     */
	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		Log.d(TAG, "onPurchaseUpdatesResponse: requestId (" + response.getRequestId() + ") purchaseUpdatesResponseStatus (" + response.getRequestStatus()
				+") userId (" + response.getUserData().getUserId() +")");
		final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
		switch(status){
			case SUCCESSFUL:
				// Each receipt goes through the same handleReceipt path as a direct purchase, so
				// purchases that were not yet fulfilled are verified here too.
				for(final Receipt receipt : response.getReceipts()){
					Log.d(TAG, "onPurchaseUpdatesResponse: requestId (" + receipt.getReceiptId() + ")");
					iapManager.handleReceipt(receipt,response.getUserData());
				}
				// Asking again with false fetches the next batch, whose answer re-enters this
				// method, so paging continues until hasMore is false.
				if(response.hasMore()){
					PurchasingService.getPurchaseUpdates(false);
				}
			// SUCCESSFUL has no break of its own and ends at this break.
			case FAILED:
				break;
		}
	}

    /**
     * product的静态信息查询
     */
	@Override
	public void onProductDataResponse(ProductDataResponse response) {
	}

}
