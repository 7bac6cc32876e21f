/*
 * Cancel button of the update prompt; it only closes the dialog and leaves the owner untouched.
 */
package com.dortavia.oupai;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

	final UpdateChecker owner;

	CancelListener(UpdateChecker owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
