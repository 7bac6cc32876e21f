/*
 * Keeps each link the page follows inside the same WebView: it loads the URL itself and returns
 * true, so no other app is asked to open it.
 */
package com.dortavia.oupai;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class CustomWebViewClient extends WebViewClient {

	final WebViewActivity owner;

	CustomWebViewClient(WebViewActivity owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
