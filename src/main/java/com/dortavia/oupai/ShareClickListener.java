/*
 * Handles taps in the share popup. Each view id picks a target: a WeChat chat or the WeChat
 * timeline, QQ or Qzone, Weibo, or an upload of the image, while a tap on the outer layout only
 * closes the popup. Every target reads the title, link and image path held by the activity.
 * Failures show a toast. The WeChat path always closes the popup, while Weibo closes it only on
 * failure. The upload reports back through the activity's handler with a success or failure
 * message.
 */
package com.dortavia.oupai;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.dortavia.api.ApiLogReporter;
import com.dortavia.api.ImageUtils;
import com.dortavia.oupai.pay.WeixinPayActivity;
import com.sina.weibo.sdk.api.share.WeiboMultiMessage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.FileInputStream;

class ShareClickListener implements View.OnClickListener {

	/**
	 * Host assigns this field directly, so it must stay static, non-final and visible in the
	 * package.
	 */
	static String uploadUrl = "http://app.vendor.example/ydsns/upload";

	final MainActivity activity;

	ShareClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Ids that are not listed are ignored.
		switch (v.getId()) {
		case R.id.layoutShare:
			activity.dismissShare();
			break;
		case R.id.layoutWX:
			shareToWeixin(SendMessageToWX.Req.WXSceneSession);
			break;
		case R.id.layoutPYQ:
			shareToWeixin(SendMessageToWX.Req.WXSceneTimeline);
			break;
		case R.id.layoutQQ:
			activity.mTencent.shareToQQ(activity, qqParams(),
					activity.qqShareListener);
			break;
		case R.id.layoutQzone:
			activity.mTencent.shareToQzone(activity, qqParams(),
					activity.qqShareListener);
			break;
		case R.id.layoutWeibo:
			shareToWeibo();
			break;
		case R.id.layoutBBS:
			upload();
			break;
		}
	}

	private void shareToWeixin(int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = activity.targetUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = activity.title;
		Bitmap bmp = ImageUtils.loadBitmap(activity.imagePath);
		if (bmp != null) {
			// The picture is scaled to a fixed 120 by 120 thumbnail, and the full bitmap is
			// recycled right after, so it must not be used again.
			Bitmap thumb = Bitmap.createScaledBitmap(bmp, 120, 120, true);
			bmp.recycle();
			msg.thumbData = ImageUtils.toJpegBytes(thumb, true);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time makes each transaction string differ from earlier ones.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		// When sendReq returns false, the failure toast shows; the popup closes either way.
		if (!WXAPIFactory.createWXAPI(activity, WeixinPayActivity.APP_ID)
				.sendReq(req))
			ImageUtils.showToast(activity.mAty, R.string.share_failed);
		activity.dismissShare();
	}

	private Bundle qqParams() {
		Bundle params = new Bundle();
		params.putString(Tencent.SHARE_TO_QQ_TITLE, activity.title);
		params.putString(Tencent.SHARE_TO_QQ_TARGET_URL, activity.targetUrl);
		// QQ gets the local image path rather than a remote image URL.
		params.putString(Tencent.SHARE_TO_QQ_IMAGE_LOCAL_URL, activity.imagePath);
		return params;
	}

	private void shareToWeibo() {
		WeiboMultiMessage message = new WeiboMultiMessage();
		message.text = activity.title;
		message.imagePath = activity.imagePath;
		message.webpageUrl = activity.targetUrl;
		// On success the popup stays open, and Weibo's answer arrives later in a new intent.
		if (!activity.mWeiboShareAPI.sendRequest(activity, message)) {
			ImageUtils.showToast(activity.mAty, R.string.share_failed);
			activity.dismissShare();
		}
	}

	private void upload() {
		// The dialog is kept in the activity's loadingDialog field, where it can be closed once a
		// result message arrives.
		activity.loadingDialog = ProgressDialog.show(activity, null, "正在上传…");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The whole image file is read into memory and posted as the body. The reply
					// text becomes the object of the UPLOAD_SUCCEED message.
					String url = ApiLogReporter.send(uploadUrl, ApiLogReporter
							.readAll(new FileInputStream(activity.imagePath)));
					activity.mHandler.obtainMessage(MainActivity.UPLOAD_SUCCEED, url).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a missing file or a reply other than 200, ends as
					// an UPLOAD_FAILED message.
					activity.mHandler.sendEmptyMessage(MainActivity.UPLOAD_FAILED);
				}
			}
		}).start();
	}
}
