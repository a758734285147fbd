/*
 * Sets up the coin and payment modules. It installs on Analytics an IConfig together with a report
 * object and the application context. Most hooks of that IConfig are empty: token echoes its
 * argument, stringWrap returns a fresh Payment, and refreshCoin notifies CoinManager's current
 * callback. It then creates the BillingRestore singleton, obtains PaymentRestore's instance and
 * sets up UserCenter. The sku-info request comes last, after all of these.
 */
package com.elbelix.themechange.changer.coin;

import android.app.Application;

import androidx.annotation.NonNull;

import appinfo.AppInfoHelper;

import com.elbelix.themechange.changer.pay.api.PaymentRequest;
import com.elbelix.themechange.changer.pay.billing.channel.ErrorTraceConsumer;
import com.elbelix.themechange.changer.pay.billing.channel.PaymentRestore;
import com.elbelix.themechange.changer.pay.billing.channel.UserCenterConsumer;
import com.elbelix.themechange.changer.pay.billing.channel.google.BillingRestore;
import com.elbelix.themechange.changer.pay.usercenter.UserCenter;

import io.reactivex.internal.operators.observable.ObservableJust;

import java.util.Map;

import kotlinx.coroutines.PaymentCalls;

import payconfig.IConfig;
import payconfig.IConfigReport;

import app.model.ItemList;
import app.model.Payment;

import analytics.Analytics;

import io.reactivex.Observable;

import rxhelper.RxHelper;

import com.elbelix.themechange.changer.pay.api.OrderRequest;

/**
 * Initializer for coin module. <p>
 * It configures the payment sdk with its callbacks,
 * creates the billing restore, sets up the user center
 * and requests the list of payment products.
 */
public final class CoinSdkInitializer {

	/**
	 * Each call replaces the Analytics fields and sends another sku request, while the
	 * BillingRestore checks keep a single instance.
	 */
	public static void initSdk(@NonNull Application context) {

		IConfig iConfig = new IConfig() {
			@Override
			public void sendEvent(String event) { }

			@Override
			public void sendEvent(String s, Map<String, Object> map) { }

			@Override
			public Observable<String> token(String s) {
				// The token is returned unchanged as a one-item Observable.
				return new ObservableJust<>(s);
			}

			@Override
			public Payment stringWrap() { return new Payment(); }

			@Override
			public void refreshCoin(ItemList mainInfoResponse) {
				// Only the callback most recently stored on CoinManager is told to refresh; with
				// none stored, the refresh is dropped.
				CoinRefreshListener callback = CoinManager.Companion.getInstance().callback;
				if (callback != null) {
					callback.refresh();
				}
			}

			@Override
			public void rewardAd() { }

			@Override
			public void assetsDwonloadSuccess() { }
		};
		IConfigReport iConfigReport = new IConfigReport(context);
		Analytics.config = iConfig;
		Analytics.report = iConfigReport;
		Analytics.context = context;
		// The outer check skips the lock once the instance exists, and the inner check under the
		// lock stops two threads from both creating one.
		if (BillingRestore.instance == null) {
			synchronized (BillingRestore.class) {
				if (BillingRestore.instance == null) {
					BillingRestore.instance = new BillingRestore();
				}
			}
		}
		// The returned instance is discarded; the call only makes sure it exists before the user
		// center is set up.
		PaymentRestore.Companion.getInstance();
		UserCenter.Companion.setUp();
		PaymentRequest request = new PaymentRequest();
		// Responses to the "payment/skuInfo" request go to UserCenterConsumer.purchaseInstance,
		// and errors go to ErrorTraceConsumer.traceInstance.
		RxHelper.subscribe(PaymentCalls.observe("payment/skuInfo", new OrderRequest(request, 4)),
				UserCenterConsumer.purchaseInstance, ErrorTraceConsumer.traceInstance);
	}
}
