/*
 * Runs one WeChat payment and then finishes. When WeChat is not installed, it finishes at once
 * with a toast. Otherwise a background thread fetches an order from the pay server, using the
 * item, amount and order id from the launching intent, and copies the JSON fields into a PayReq.
 * On the UI thread the request is sent, and a failure toast shows when prepayId is missing or
 * sending fails.
 */
package com.dortavia.oupai.pay;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.dortavia.api.ApiLogReporter;
import com.dortavia.api.ImageUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WeixinPayActivity extends Activity {

	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";

	/**
	 * Host points this field at another server by reflection.
	 */
	static String payServerUrl = "http://app.vendor.example/ydsns/weixinpay";

	IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		if (!api.isWXAppInstalled()) {
			ImageUtils.showToast(this, "未安装微信");
			finish();
			return;
		}
		final String url = payServerUrl + "?itemName="
				+ Uri.encode(getIntent().getStringExtra("itemName")) + "&money="
				+ Uri.encode(getIntent().getStringExtra("money"))
				+ "&innerOrderId="
				+ Uri.encode(getIntent().getStringExtra("innerOrderId"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				final PayReq req = new PayReq();
				// Fields are copied in order, so a failure before prepayid is read leaves prepayId
				// null, which the UI step treats as a failed payment.
				try {
					JSONObject order = new JSONObject(ApiLogReporter.send(url, null));
					req.appId = order.getString("appid");
					req.partnerId = order.getString("partnerid");
					req.prepayId = order.getString("prepayid");
					req.nonceStr = order.getString("noncestr");
					req.timeStamp = order.getString("timestamp");
					req.packageValue = order.getString("package");
					req.sign = order.getString("sign");
				} catch (Exception e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						api.registerApp(APP_ID);
						if (req.prepayId == null || !api.sendReq(req))
							ImageUtils.showToast(WeixinPayActivity.this, "支付失败");
						finish();
					}
				});
			}
		}).start();
	}
}
