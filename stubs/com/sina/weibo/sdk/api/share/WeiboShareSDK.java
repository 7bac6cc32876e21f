package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for Weibo's old share SDK, which no registry here serves: a share
 * goes to the Weibo app by intent (false when no Weibo app is installed), and
 * the app's answer comes back in a new intent whose extras EXTRA_ERR_CODE and
 * EXTRA_ERR_MSG handleWeiboResponse hands to the handler.
 */
public class WeiboShareSDK {

	public static final String EXTRA_ERR_CODE = "weibo_err_code";
	public static final String EXTRA_ERR_MSG = "weibo_err_msg";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareAPI(appKey);
	}

	static class ShareAPI implements IWeiboShareAPI {

		final String appKey;

		ShareAPI(String appKey) {
			this.appKey = appKey;
		}

		@Override
		public boolean registerApp() {
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, WeiboMultiMessage message) {
			Intent intent = new Intent(Intent.ACTION_SEND)
					.setPackage("com.sina.weibo").setType("text/plain")
					.putExtra("appKey", appKey)
					.putExtra(Intent.EXTRA_TEXT, message.text + " "
							+ message.webpageUrl);
			if (message.imagePath != null)
				intent.setType("image/*").putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(message.imagePath)));
			if (intent.resolveActivity(activity.getPackageManager()) == null)
				return false;
			activity.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent,
				IWeiboHandler.Response handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE))
				return false;
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
			response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
			handler.onResponse(response);
			return true;
		}
	}
}
