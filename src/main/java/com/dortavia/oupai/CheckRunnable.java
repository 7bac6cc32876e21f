/*
 * Requests the owner's serverUrl and stores the reply's content length in the owner's totalSize.
 * The value is -1 when the status is not 200 or the request throws, and getContentLength also
 * gives -1 when the length is unknown.
 */
package com.dortavia.oupai;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class CheckRunnable implements Runnable {

	final UpdateChecker owner;

	CheckRunnable(UpdateChecker owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(owner.serverUrl)
					.openConnection();
			owner.totalSize = con.getResponseCode() == HttpURLConnection.HTTP_OK ? con
					.getContentLength() : -1;
			con.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			owner.totalSize = -1;
		}
	}
}
