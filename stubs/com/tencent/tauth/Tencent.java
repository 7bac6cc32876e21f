package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for QQ's SDK, which no registry here serves: a share goes to the QQ
 * app by intent, for result, and its answer reaches the listener through
 * onActivityResult. With no QQ app installed the listener gets onError.
 */
public class Tencent {

	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
	public static final int REQUEST_SHARE = 10103;

	private final String appId;
	private IUiListener pending;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQzone(Activity activity, Bundle params,
			IUiListener listener) {
		params.putBoolean("qzone", true);
		shareToQQ(activity, params, listener);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Intent intent = new Intent(Intent.ACTION_SEND)
				.setPackage("com.tencent.mobileqq").setType("text/plain")
				.putExtras(params).putExtra("appId", appId)
				.putExtra(Intent.EXTRA_TEXT, params.getString(SHARE_TO_QQ_TITLE)
						+ " " + params.getString(SHARE_TO_QQ_TARGET_URL));
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			listener.onError(new UiError(-1, "QQ is not installed"));
			return;
		}
		pending = listener;
		activity.startActivityForResult(intent, REQUEST_SHARE);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_SHARE || pending == null)
			return false;
		IUiListener listener = pending;
		pending = null;
		if (resultCode == Activity.RESULT_OK)
			listener.onComplete(data);
		else
			listener.onCancel();
		return true;
	}
}
