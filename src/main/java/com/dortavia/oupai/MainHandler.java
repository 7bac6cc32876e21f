/*
 * Carries out MainActivity's upload results and share popup changes on the activity's thread.
 */
package com.dortavia.oupai;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dortavia.api.PrefsUtil;

/**
 * 主handler
 *
 */
class MainHandler extends Handler {

	final MainActivity activity;

	MainHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MainActivity.UPLOAD_SUCCEED:// 上传成功
			// Opens the web page with the stored token and msg.obj as BackURL, where a null obj
			// becomes the text null. It then closes the loading dialog and the popup.
			Intent intent = new Intent(activity.mAty, WebViewActivity.class);
			intent.putExtra("url",
					"http://app.vendor.example/ydsns/webinfologin?AppSource=1&Token=" + 
					PrefsUtil.getValue(activity.mAty, "token", "") + "&BackURL=" + msg.obj);
			activity.startActivity(intent);
			activity.loadingDialog.dismiss();
			activity.dismissShare();
			break;
		case MainActivity.UPLOAD_FAILED:// 上传失败
			Toast.makeText(activity.mAty, "网络不稳定，请稍后重试", Toast.LENGTH_SHORT).show();
			activity.loadingDialog.dismiss();
			activity.dismissShare();
			break;
		case MainActivity.SHOW_SHARE:
			activity.showShare();
			break;
		case MainActivity.DISMISS_SHARE:
			// Only dismissShare posts this, after checking that popWindow is non-null and showing.
			activity.popWindow.dismiss();
			break;
		}
	}

}
