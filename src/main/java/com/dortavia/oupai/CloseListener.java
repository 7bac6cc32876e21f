/*
 * Back button of the failed-update dialog; it only closes the dialog and does not touch owner.
 */
package com.dortavia.oupai;

import android.content.DialogInterface;

class CloseListener implements DialogInterface.OnClickListener {

	final UpdateChecker owner;

	CloseListener(UpdateChecker owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
