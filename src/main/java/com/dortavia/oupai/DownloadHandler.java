/*
 * Applies download progress to the owner's views on the looper of the thread that built it.
 * Message 1 refreshes the bar and a text ending like 42%(430080/1024000). Message 2 launches the
 * installer, then closes the progress dialog.
 */
package com.dortavia.oupai;

import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler {

	final UpdateChecker owner;

	DownloadHandler(UpdateChecker owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			owner.progressBar.setProgress(owner.progressPercent);

			owner.progressText.setText("下载进度:" + owner.progressPercent + "%("
					+ owner.downloadedSize + "/" + owner.totalSize + ")");
			break;
		case 2:
			owner.installApk();
			owner.progressDialog.dismiss();
			break;
		}
	}
}
