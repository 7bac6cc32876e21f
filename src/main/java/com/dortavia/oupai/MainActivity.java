/*
 * Hosts the Unity player and exposes public methods for payments, web pages, pushes, updates,
 * rating, saving images and sharing. On create it goes full screen with the screen kept on,
 * handles any push in the launch intent and sets up QQ and Weibo sharing. Sharing runs through
 * mHandler: share stores the content and posts SHOW_SHARE, and the handler calls showShare. Every
 * share result calls dismissShare, which posts DISMISS_SHARE back to the handler.
 */
package com.dortavia.oupai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.dortavia.api.ApiLogReporter;
import com.dortavia.api.ImageUtils;
import com.dortavia.api.PrefsUtil;
import com.dortavia.oupai.pay.AlipayLauncher;
import com.dortavia.oupai.pay.WeixinPayActivity;

import java.io.FileNotFoundException;

@SuppressLint("InflateParams")
public class MainActivity extends UnityPlayerActivity implements
		IWeiboHandler.Response {

	/**
	 * Same object as this; it is set in onCreate and used as the context by helpers and
	 * MainHandler.
	 */
	Activity mAty;

	/**
	 * Created in onCreate, so doAliPay works only after creation.
	 */
	private AlipayLauncher iap;

	UpdateChecker checkupdate;

	/**
	 * MainHandler dismisses this on either upload result, so it must be assigned before those
	 * messages arrive.
	 */
	ProgressDialog loadingDialog;

	static final int UPLOAD_SUCCEED = 1;
	static final int UPLOAD_FAILED = 2;
	static final int SHOW_SHARE = 3;
	static final int DISMISS_SHARE = 4;

	IWeiboShareAPI mWeiboShareAPI = null;
	Tencent mTencent;

	/**
	 * Built during construction, so it is bound to the looper of the thread that creates the
	 * activity.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new MainHandler(this);
	IUiListener qqShareListener = new QqShareListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAty = this;
		iap = new AlipayLauncher(mAty);

		hideStatusBar();
		handlePush();

		initShare(savedInstanceState);
	}

	private void hideStatusBar() {
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Click handlers that call the real entry points with fixed literal arguments.
	 */
	public void startWeixinPay(View view) {
		doWeixinPay("test", "1", "123456");
	}

	public void startAliPay(View view) {
		doAliPay("test", "0.01", "123456");
	}

	public void startWV(View view) {
		startWebView("http://app.vendor.example/ydsns/webinfologin", 0);
	}

	public void share(View view) {
		share("全民偶拍", "/sdcard/Photo/Screenshots/test.png",
				"http://share.vendor.example/AR/index.html",
				"http://pic.nipic.com/2007-11-09/2007119122519868_2.jpg");
	}

	/**
	 * Static, so all instances share one trade number and each doWeixinPay call overwrites it.
	 */
	public static String tradoNo = "";

	public void doWeixinPay(String ItemName, String ItemReal, String currentTradoNo) {
		tradoNo = currentTradoNo;
		Intent intent = new Intent(mAty, WeixinPayActivity.class);
		intent.putExtra("itemName", ItemName);
		intent.putExtra("money", ItemReal);
		intent.putExtra("innerOrderId", currentTradoNo);
		startActivity(intent);
	}

	public void doAliPay(String ItemProduct, String ItemReal, String currentTradoNo) {
		iap.pay(ItemProduct, ItemReal, currentTradoNo);
	}

	/**
	 * The stored token is later appended to web page URLs by startWebView and MainHandler. The
	 * push broadcast is sent only after both values are saved.
	 */
	public void SetMacID(String MacID, String Token) {
		PrefsUtil.putValue(mAty, "mac", MacID);
		PrefsUtil.putValue(mAty, "token", Token);
		startPush();
	}

	public void startWebView(String url, int attachType) {
		Intent intent = new Intent(mAty, WebViewActivity.class);
		// Type 0 appends the app source and the stored token after '?', so .../webinfologin
		// becomes .../webinfologin?AppSource=1&Token=abc. The token defaults to empty.
		if (attachType == 0) {
			url += "?AppSource=1&Token="
					+ PrefsUtil.getValue(mAty, "token", "");
		}

		intent.putExtra("url", url);
		startActivity(intent);
	}

	public void startPush() {
		Intent intent = new Intent();
		intent.setAction("com.dortavia.oupai.action.PUSH");
		sendBroadcast(intent);
	}

	public void callUpdate() {
		update("http://update.vendor.example/AutoUpdate.apk");
	}

	public void rate(View view) {
		AndroidForEvaluation();
	}

	public void AndroidForEvaluation() {
		Uri uri = Uri.parse("market://details?id=" + mAty.getPackageName());
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		// Without a market app the exception is only printed and nothing is shown.
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void handlePush() {
		// A missing extra gives 0, so only positive push ids are reported and forwarded.
		int pushId = getIntent().getIntExtra("pushid", 0);
		if (pushId > 0) {
			ApiLogReporter.reportPush(mAty, pushId, 2);

			String link = getIntent().getStringExtra("pushurl");
			// Skips empty links and the literal text null before sending the link to the Unity
			// object Loading.
			if (!TextUtils.isEmpty(link) && !"null".equals(link))
				UnityPlayer.UnitySendMessage("Loading", "PushMessage", link);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first so that handlePush reads the new intent's extras rather than
		// the launch intent.
		setIntent(intent);
		handlePush();
		// Runs after onCreate, so mWeiboShareAPI is already set.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	public void saveImage(String imagePath, String fileName) {
		// A missing file is only printed; the scan broadcast below is still sent for imagePath.
		try {
			MediaStore.Images.Media.insertImage(this
					.getContentResolver(), imagePath, fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 通知媒体扫描器扫描新保存的图片
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
				.parse("file://" + imagePath)));
	}

	public void update(String url) {
		// The update check runs on the UI thread, whatever thread calls this.
		runOnUiThread(new CheckUpdateTask(this, url));
	}

	// share
	// -----------------------------------------------------------------------------
	private void initShare(Bundle savedInstanceState) {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// Weibo responses are handled here only when the activity is being recreated.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every result to the QQ instance so that its share listener gets the outcome.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void share(String title, String imagePath, String targetUrl,
			String thumbUrl) {
		// Stored before SHOW_SHARE is posted, so they are in place when the handler shows the
		// popup.
		this.title = title;
		this.imagePath = imagePath;
		this.targetUrl = targetUrl;
		mHandler.sendEmptyMessage(SHOW_SHARE);
	}

	String title, imagePath, targetUrl;

	final void showShare() {

		// The popup is inflated and wired once, then reused; all seven share targets use one
		// ShareClickListener.
		if (popWindow == null) {
			View viewShare = mAty.getLayoutInflater().inflate(
					R.layout.pop_share, null);
			popWindow = new PopupWindow(viewShare, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			ColorDrawable cd = new ColorDrawable(getResources().getColor(
					R.color.bg));
			popWindow.setBackgroundDrawable(cd);
			popWindow.setOutsideTouchable(true);
			popWindow.setFocusable(true);
			// set on click listener.
			ShareClickListener listener = new ShareClickListener(this);
			viewShare.findViewById(R.id.layoutShare).setOnClickListener(
					listener);
			viewShare.findViewById(R.id.layoutBBS).setOnClickListener(listener);
			viewShare.findViewById(R.id.layoutPYQ)
					.setOnClickListener(listener);
			viewShare.findViewById(R.id.layoutWX).setOnClickListener(listener);
			viewShare.findViewById(R.id.layoutQzone).setOnClickListener(
					listener);
			viewShare.findViewById(R.id.layoutQQ).setOnClickListener(listener);
			viewShare.findViewById(R.id.layoutWeibo).setOnClickListener(
					listener);
		}

		// Shown only when not already visible, anchored at the bottom of the content view.
		if (!popWindow.isShowing()) {
			ViewGroup parent = mAty
					.findViewById(android.R.id.content);
			popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
	}

	PopupWindow popWindow;

	final void dismissShare() {
		// Posts the dismissal only for an existing, visible popup; the handler then performs it.
		if (popWindow != null && popWindow.isShowing())
			mHandler.sendEmptyMessage(DISMISS_SHARE);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes 0, 1 and 2 give success, cancel and error toasts. Any other code shows nothing,
		// but the popup is still dismissed.
		switch (baseResp.errCode) {
		case 0:
			ImageUtils.showToast(mAty, R.string.share_succeed);
			break;
		case 1:
			ImageUtils.showToast(mAty, R.string.share_canceled);
			break;
		case 2:
			ImageUtils.showToast(mAty, baseResp.errMsg);
			break;
		}
		dismissShare();
	}

}
