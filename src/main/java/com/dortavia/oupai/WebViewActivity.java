/*
 * Shows a title-less WebView for the url extra of the launching intent or any later one. It also
 * has a back button and passes file chooser results back as paths.
 */
package com.dortavia.oupai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dortavia.api.FilePathResolver;

public class WebViewActivity extends Activity {

	Activity activity;

	private WebView webView;
	ValueCallback fileChooserCallback;

	private ImageView backButton;

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Must precede setContentView, because window features cannot be requested once content is
		// set. initViews must precede loading because loadUrlFromIntent uses webView.
		disableTitleBar(activity);
		setContentView(R.layout.activity_webview);
		initViews();
		loadUrlFromIntent(getIntent());
		backButton.setOnClickListener(new BackClickListener(this));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		loadUrlFromIntent(intent);
	}

	private void initViews() {
		backButton = findViewById(R.id.ivBack);
		webView = findViewById(R.id.wv);
	}

	private void disableTitleBar(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void loadUrlFromIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		// A missing or empty url leaves the page and the settings untouched.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);

			webView.getSettings().setJavaScriptEnabled(true);

			webView.setWebViewClient(new CustomWebViewClient(this));
			webView.setWebChromeClient(new CustomWebChromeClient(this));

			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the file chooser; with no pending callback the result is dropped.
		if (requestCode == 1) {
			String path = null;

			if (fileChooserCallback == null)
				return;

			// A cancelled pick or missing data gives a null uri, which still goes to
			// FilePathResolver.
			Uri uri = (data != null && resultCode == RESULT_OK) ? data.getData()
					: null;

			// 处理文件路径
			path = FilePathResolver.resolvePath(activity, uri);
			fileChooserCallback.onReceiveValue(Uri.parse(path));
			// Cleared so that each chooser request is answered once.
			fileChooserCallback = null;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
