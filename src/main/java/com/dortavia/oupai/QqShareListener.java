/*
 * Receives QQ share outcomes for MainActivity. Cancel, success and error each show their own short
 * toast, then ask the activity to close the share popup.
 */
package com.dortavia.oupai;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.dortavia.api.ImageUtils;

/**
 * 监听qq分享的回调
 *
 */
class QqShareListener implements IUiListener {
	
	
	final MainActivity activity;
	
	
	QqShareListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		ImageUtils.showToast(activity.mAty, R.string.share_canceled);
		activity.dismissShare();
	}

	@Override
	public void onComplete(Object result) {
		ImageUtils.showToast(activity.mAty, R.string.share_succeed);
		activity.dismissShare();
	}

	@Override
	public void onError(UiError error) {
		ImageUtils.showToast(activity.mAty, R.string.share_failed);
		activity.dismissShare();
	}


}
