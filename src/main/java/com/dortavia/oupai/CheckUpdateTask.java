/*
 * Creates a new UpdateChecker, stores it in the activity's checkupdate field, and then starts a
 * check against the given URL.
 */
package com.dortavia.oupai;

class CheckUpdateTask implements Runnable {

	final MainActivity activity;
	final String url;

	CheckUpdateTask(MainActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void run() {
		activity.checkupdate = new UpdateChecker(activity);
		activity.checkupdate.checkUpdateAt(url);
	}
}
