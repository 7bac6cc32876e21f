/*
 * Sends the app's HTTP requests. reportPush builds a GET query from a push id, a type and the mac
 * and token saved through PrefsUtil, then fires it on a new thread. send makes one request,
 * posting a body when one is given, and returns the reply that readAll reads whole, decoded as
 * UTF-8.
 */
package com.dortavia.api;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiLogReporter {

	/**
	 * Host sets this field by reflection under this exact name, so it must stay a static String
	 * field called serverUrl.
	 */
	static String serverUrl = "http://app.vendor.example/ydsns/pushlog";

	public static void reportPush(Activity activity, int pushId, int type) {
		// A mac or token that was never saved gives an empty value, e.g.
		// ?pushid=7&type=2&mac=&token=.
		final String url = serverUrl + "?pushid=" + pushId + "&type=" + type
				+ "&mac=" + PrefsUtil.getValue(activity, "mac", "")
				+ "&token=" + PrefsUtil.getValue(activity, "token", "");
		// The request runs off the caller's thread, and a failure is only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					send(url, null);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** POSTs body when there is one; the answer as text. */
	public static String send(String url, byte[] body) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			if (body != null) {
				con.setDoOutput(true);
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any status other than 200 ends as an IOException, so callers only ever get the text
			// of a successful reply.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + con.getResponseCode());
			return new String(readAll(con.getInputStream()), "UTF-8");
		} finally {
			con.disconnect();
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// The loop reads until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toByteArray();
	}
}
