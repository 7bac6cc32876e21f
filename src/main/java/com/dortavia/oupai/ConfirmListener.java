/*
 * Confirm button of the update prompt: it closes the prompt, then opens the progress dialog, which
 * starts the download thread.
 */
package com.dortavia.oupai;

import android.content.DialogInterface;

/**
 * 升级确认按钮事件
 */
class ConfirmListener implements DialogInterface.OnClickListener {

	final UpdateChecker owner;

	ConfirmListener(UpdateChecker owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.showDownloadDialog();
	}
}
