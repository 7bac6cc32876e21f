/*
 * Robolectric tests of the main screen and its helpers, each run against a fresh local server from
 * Host.serve that is stopped afterwards. Most tests build MainActivity and call one of its public
 * entry points. They then use Host.waitFor to let background threads finish and the main looper
 * drain. Finally they check what the shadows recorded: started activities, broadcasts, toasts,
 * dialogs, log lines tagged Unity, and the server's request lines.
 */
package com.dortavia.oupai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.nio.file.attribute.PosixFilePermission.OTHERS_WRITE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.dortavia.api.ApiLogReporter;
import com.dortavia.api.ImageUtils;
import com.dortavia.api.PrefsUtil;
import com.dortavia.oupai.pay.WeixinPayActivity;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * The server's requests list holds lines such as GET /pushlog?pushid=7&type=2&mac=&token= and
	 * POST /upload.
	 */
	VendorServer server;

	@Before
	public void serve() throws Exception {
		server = Host.serve();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * setup runs create, start and resume, so the activity counts as started.
	 */
	ActivityController<MainActivity> controller(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	MainActivity start() {
		return controller(new Intent()).get();
	}

	ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/**
	 * This throws an index error when nothing has been broadcast yet.
	 */
	Intent lastBroadcast() {
		List<Intent> sent = app().getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	File file(String name, byte[] bytes) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	@Test
	public void startsFullScreenWithSharing() {
		MainActivity main = start();
		// One started activity and no stop give a count of exactly 1.
		assertEquals(1, ((MyApplication) main.getApplication()).activityCount);
		int both = WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// Masking with both flags checks that each one is set, whatever other flags the window
		// carries.
		assertEquals(both, main.getWindow().getAttributes().flags & both);
		assertTrue(main.mTencent != null && main.mWeiboShareAPI != null);
	}

	@Test
	public void openedPushIsReportedAndItsLinkHandedToUnity() throws Exception {
		ActivityController<MainActivity> controller = controller(new Intent()
				.putExtra("pushid", 7).putExtra("pushurl", "game://news/7"));
		// The second push arrives by new intent. Its link is the text null, so only push 7 may
		// reach Unity.
		controller.newIntent(new Intent().putExtra("pushid", 8).putExtra(
				"pushurl", "null"));
		// Both reports carry type 2 and an empty mac and token, since nothing was saved. The two
		// threads may finish in either order, hence contains.
		Host.waitFor(() -> server.requests.size() == 2);
		assertTrue(server.requests.contains("GET /pushlog?pushid=7&type=2&mac=&token="));
		assertTrue(server.requests.contains("GET /pushlog?pushid=8&type=2&mac=&token="));
		List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
		assertEquals(1, unity.size());
		assertEquals("Loading.PushMessage(game://news/7)", unity.get(0).msg);
	}

	@Test
	public void setMacIdStoresDeviceAndStartsPush() {
		MainActivity main = start();
		main.SetMacID("mac01", "tok01");
		assertEquals("mac01 tok01", PrefsUtil.getValue(main, "mac", "") + " "
				+ PrefsUtil.getValue(main, "token", ""));
		assertEquals("com.dortavia.oupai.action.PUSH", lastBroadcast().getAction());
	}

	@Test
	public void updateShowsSizeAndDownloadsTheFile() throws Exception {
		// 300 KiB is 307200 bytes, and 307200 / 1048576 = 0.293, which the prompt must show as
		// 0.29M.
		byte[] apk = new byte[300 * 1024];
		new Random(1).nextBytes(apk);
		MainActivity main = start();
		main.update(server.store(apk));
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("本次版本更新大小约为0.29M，请点击确定进行下载",
				shadowOf(prompt).getMessage());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		UpdateChecker checker = main.checkupdate;
		// The download counts as done once the progress dialog exists and is no longer showing.
		Host.waitFor(() -> checker.progressDialog != null
				&& !checker.progressDialog.isShowing());
		File saved = new File(main.getFilesDir(), "Update.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		// The saved file must not be writable by other users.
		assertFalse(Files.getPosixFilePermissions(saved.toPath()).contains(
				OTHERS_WRITE));
		assertTrue(checker.progressText.getText().toString()
				.startsWith("下载进度:100%("));
		// an unsigned package is not installed
		assertNull(app().getNextStartedActivity());
	}

	@Test
	public void updateFromUnreachableServerShowsFailure() throws Exception {
		MainActivity main = start();
		// The socket is bound but never accepts, so no HTTP reply ever comes. update must still
		// return within 1000 ms, and the failure dialog must appear within waitFor's limit.
		try (ServerSocket silent = new ServerSocket(0)) {
			long started = System.currentTimeMillis();
			main.update("http://127.0.0.1:" + silent.getLocalPort());
			assertTrue(System.currentTimeMillis() - started < 1000);
			Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		}
		assertEquals("自动更新失败",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void rateOpensTheMarketPage() {
		MainActivity main = start();
		main.rate(null);
		assertEquals("market://details?id=com.dortavia.oupai",
				app().getNextStartedActivity().getDataString());
		// With checkActivities(true), starting an activity that no app handles throws.
		// AndroidForEvaluation must then start nothing and must not throw.
		app().checkActivities(true);
		main.AndroidForEvaluation();
		assertNull(app().getNextStartedActivity());
	}

	/**
	 * NATIVE graphics mode gives real JPEG encoding and decoding of bitmaps.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void saveImageInsertsIntoGalleryAndTellsScanner() throws Exception {
		File image = file("shot.jpg", ImageUtils.toJpegBytes(Bitmap.createBitmap(
				4, 4, Bitmap.Config.ARGB_8888), true));
		MainActivity main = start();
		main.saveImage(image.getPath(), "shot");
		assertEquals(1, shadowOf(main.getContentResolver()).getInsertStatements()
				.size());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, lastBroadcast()
				.getAction());
		assertEquals("file://" + image.getPath(), lastBroadcast().getDataString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void jpegOfNonSquareBitmapIsSquare() {
		byte[] jpeg = ImageUtils.toJpegBytes(Bitmap.createBitmap(40, 20,
				Bitmap.Config.ARGB_8888), true);
		Bitmap square = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// With true, toJpegBytes yields a square of the shorter side: 40x20 becomes 20x20.
		assertEquals("20x20", square.getWidth() + "x" + square.getHeight());
	}

	@Test
	public void webPageShowsUrlWithTokenAndPicksFiles() {
		MainActivity main = start();
		// The saved token must appear as Token=tok01 in the URL the web page loads.
		main.SetMacID("mac01", "tok01");
		main.startWebView("http://h/page", 1);
		assertEquals("http://h/page", app().getNextStartedActivity()
				.getStringExtra("url"));
		// startWV(null) must start WebViewActivity, which the test then builds from that started
		// intent.
		main.startWV(null);
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
				app().getNextStartedActivity()).setup().get();
		WebView webView = page.findViewById(R.id.wv);
		assertEquals("http://app.vendor.example/ydsns/webinfologin?AppSource=1&Token=tok01",
				shadowOf(webView).getLastLoadedUrl());

		Uri[] picked = new Uri[1];
		ValueCallback<Uri> callback = uri -> picked[0] = uri;
		CustomWebChromeClient chrome = (CustomWebChromeClient) shadowOf(webView)
				.getWebChromeClient();
		chrome.openFileChooser(callback, "image/*", "");
		ShadowActivity.IntentForResult picker = shadowOf(page)
				.getNextStartedActivityForResult();
		// Request code 1 is the one CustomWebChromeClient uses.
		assertEquals(1, picker.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("file:///sdcard/a.png")));
		// A picked file Uri must reach the callback as its bare path.
		assertEquals("/sdcard/a.png", picked[0].toString());
		chrome.openFileChooser(callback, "", "");
		// The first picker intent is reused here. A cancelled pick must still answer the callback,
		// with a Uri whose text is empty.
		shadowOf(page).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		assertEquals("", picked[0].toString());

		page.findViewById(R.id.ivBack).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void aliPayToastsPaidOnlyWhenAlipayAnswersPaid() throws Exception {
		MainActivity main = start();
		main.doAliPay("test", "0.01", "123456");
		Host.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("支付失败", toast());
		// answerPaid sets a static flag, so it is reset in finally so that later tests see unpaid
		// answers.
		PayTask.answerPaid(true);
		try {
			// startAliPay(null) must also start a payment, now answered 9000, so the second toast
			// shows the paid text.
			main.startAliPay(null);
			Host.waitFor(() -> ShadowToast.shownToastCount() == 2);
		} finally {
			PayTask.answerPaid(false);
		}
		assertEquals("支付成功", toast());
	}

	@Test
	public void weixinPayWithoutWeChatFinishesWithToast() {
		// WeChat is absent here, so the pay screen must finish during create and show the
		// not-installed toast. The order id must also be kept in MainActivity.tradoNo.
		start().doWeixinPay("gold", "6", "order9");
		assertEquals("order9", MainActivity.tradoNo);
		Intent intent = app().getNextStartedActivity();
		assertEquals(WeixinPayActivity.class.getName(), intent.getComponent()
				.getClassName());
		assertEquals("gold 6 order9", intent.getStringExtra("itemName") + " "
				+ intent.getStringExtra("money") + " "
				+ intent.getStringExtra("innerOrderId"));
		Activity pay = Robolectric.buildActivity(WeixinPayActivity.class, intent)
				.create().get();
		assertTrue(pay.isFinishing());
		assertEquals("未安装微信", toast());
	}

	/**
	 * Opens the share popup with the given image, then taps the view with this id. The main looper
	 * runs after each step so that posted work completes.
	 */
	void share(MainActivity main, String imagePath, int id) {
		main.share("全民偶拍", imagePath, "http://share/x", "http://share/t.jpg");
		shadowOf(main.getMainLooper()).idle();
		assertTrue(main.popWindow.isShowing());
		main.popWindow.getContentView().findViewById(id).performClick();
		shadowOf(main.getMainLooper()).idle();
	}

	@Test
	public void shareWithoutWeChatOrQqFailsAndClosesPopup() {
		MainActivity main = start();
		share(main, "/none.png", R.id.layoutWX);
		assertEquals("分享失败", toast());
		assertFalse(main.popWindow.isShowing());
		share(main, "/none.png", R.id.layoutQQ);
		// QQ's failure must add a second toast; its text is not checked.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.popWindow.isShowing());
	}

	@Test
	public void weiboAnswerInNewIntentIsToasted() {
		ActivityController<MainActivity> controller = controller(new Intent());
		share(controller.get(), "/none.png", R.id.layoutWeibo);
		// Weibo's answer comes as a new intent: error code 0 must give the success toast, and code
		// 1 must give the cancel toast.
		controller.newIntent(new Intent().putExtra(WeiboShareSDK.EXTRA_ERR_CODE, 0));
		assertEquals("分享成功", toast());
		controller.newIntent(new Intent().putExtra(WeiboShareSDK.EXTRA_ERR_CODE, 1));
		assertEquals("分享已取消", toast());
	}

	@Test
	public void bbsUploadsImageAndOpensCommunityPage() throws Exception {
		String image = file("shot.png", "image-bytes".getBytes()).getPath();
		MainActivity main = start();
		share(main, image, R.id.layoutBBS);
		assertTrue(main.loadingDialog.isShowing());
		Host.waitFor(() -> !main.loadingDialog.isShowing());
		assertEquals("POST /upload", server.requests.get(0));
		String url = app().getNextStartedActivity().getStringExtra("url");
		// +9 skips the nine characters of &BackURL=. Fetching the rest of the URL must return the
		// uploaded bytes.
		String backUrl = url.substring(url.indexOf("&BackURL=") + 9);
		assertEquals("image-bytes", ApiLogReporter.send(backUrl, null));

		// With the server stopped, the post fails, so the upload must end with the network-error
		// toast.
		server.stop();
		share(main, image, R.id.layoutBBS);
		Host.waitFor(() -> !main.loadingDialog.isShowing());
		assertEquals("网络不稳定，请稍后重试", toast());
	}
}
