/*
 * Negative button of the download dialog: it closes the dialog and sets the owner's cancel flag,
 * which DownloadTask checks after each chunk.
 */
package com.dortavia.oupai;

import android.content.DialogInterface;

class CancelDownloadListener implements DialogInterface.OnClickListener {

	final UpdateChecker owner;

	CancelDownloadListener(UpdateChecker owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.downloadCancelled = true;
	}
}
