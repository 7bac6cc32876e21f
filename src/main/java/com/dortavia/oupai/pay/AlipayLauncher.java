/*
 * Starts an Alipay payment on a worker thread. pay builds an order string of quoted key=value
 * pairs and hands it to PayTask. Back on the UI thread, it shows one toast text for a paid answer
 * and the other text for anything else.
 */
package com.dortavia.oupai.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dortavia.api.ImageUtils;

public class AlipayLauncher {

	static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	static final String SELLER = "YOUR_ALIPAY_SELLER";

	final Activity activity;

	public AlipayLauncher(Activity activity) {
		this.activity = activity;
	}

	public void pay(String product, String price, String orderNo) {
		// With product test, price 0.01 and orderNo 123456, the tail of the string reads
		// out_trade_no="123456"&subject="test"&body="test"&total_fee="0.01".
		final String orderInfo = "partner=\"" + PARTNER + "\"&seller_id=\""
				+ SELLER + "\"&out_trade_no=\"" + orderNo + "\"&subject=\""
				+ product + "\"&body=\"" + product + "\"&total_fee=\"" + price
				+ "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only the toast goes back to the UI thread, through runOnUiThread.
				String result = new PayTask(activity).pay(orderInfo, true);
				// resultStatus 9000: 支付成功
				final boolean paid = result.contains("resultStatus={9000}");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ImageUtils.showToast(activity, paid ? "支付成功" : "支付失败");
					}
				});
			}
		}).start();
	}
}
