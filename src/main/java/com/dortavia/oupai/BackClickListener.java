/*
 * Closes the owning web page screen on a click, whichever view was clicked.
 */
package com.dortavia.oupai;

import android.view.View;

class BackClickListener implements View.OnClickListener {

	final WebViewActivity owner;

	BackClickListener(WebViewActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.finish();
	}
}
