/*
 * Runs on a background thread and streams the file at the owner's serverUrl into apkPath in 100 KB
 * chunks. After each read it updates the owner's progress fields and sends handler message 1, and
 * it sends message 2 once the stream ends.
 */
package com.dortavia.oupai;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class DownloadTask implements Runnable {

	static final int BUFFER_SIZE = 100 * 1024;
	final UpdateChecker owner;

	DownloadTask(UpdateChecker owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			URL url = new URL(owner.serverUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.connect();
			int length = con.getContentLength();
			InputStream is = con.getInputStream();

			File dir = new File(UpdateChecker.apkDir);
			if (!dir.exists())
				dir.mkdirs();

			File apk = new File(UpdateChecker.apkPath);
			FileOutputStream fos = new FileOutputStream(apk);

			int readed = 0;
			byte[] data = new byte[BUFFER_SIZE];

			while (true) {
				// A -1 end-of-stream result is clamped to 0 so the counters stay unchanged; a zero
				// count ends the loop and triggers installation.
				int current = Math.max(is.read(data), 0);
				readed += current;
				owner.downloadedSize += current;
				// Percent of the content length, so 51200 of 204800 bytes gives 25.
				owner.progressPercent = (int) ((readed / (float) length) * 100);
				owner.progressHandler.sendEmptyMessage(1);

				if (current > 0) {
					fos.write(data, 0, current);
					Thread.sleep(10L);
				} else {
					owner.progressHandler.sendEmptyMessage(2);
					break;
				}

				// 如果手工取消下载，结束下载
				if (owner.downloadCancelled)
					break;
			}
			fos.close();
			is.close();

			// Reached only on a normal or cancelled finish. Any exception skips this reset and
			// sends no install message.
			owner.downloadedSize = 0;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
