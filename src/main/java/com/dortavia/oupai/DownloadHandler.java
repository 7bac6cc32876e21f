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

			String result = "下载进度:" + owner.progressPercent;
			result = result + "%";
			result = result + "(" + owner.downloadedSize;
			result = result + "/" + owner.totalSize;
			result = result + ")";
			owner.progressText.setText(result);
			break;
		case 2:
			owner.installApk();
			owner.progressDialog.dismiss();
			break;
		}
	}
}
