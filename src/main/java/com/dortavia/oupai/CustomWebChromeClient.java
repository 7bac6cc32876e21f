/*
 * Answers a WebView page's file request: the upload callback is kept on the owning activity, then
 * a content picker starts under request code 1 for that activity to answer.
 */
package com.dortavia.oupai;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

class CustomWebChromeClient extends WebChromeClient {

	final WebViewActivity owner;

	CustomWebChromeClient(WebViewActivity owner) {
		this.owner = owner;
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg,
			String acceptType, String capture) {
		owner.fileChooserCallback = uploadMsg;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
		owner.startActivityForResult(intent, 1);
	}
}
