/*
 * Static helpers for images and short messages: loading a bitmap from a file path, showing short
 * toasts from a string resource or text, and turning a bitmap into square JPEG bytes.
 */
package com.dortavia.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtils {

	/**
	 * Returns null when the file cannot be opened or the stream cannot be decoded. A missing file
	 * is only printed, and the stream is closed in every case.
	 */
	public static Bitmap loadBitmap(String path) {
		Bitmap bmp = null;
		File f = new File(path);
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(f);
			bmp = BitmapFactory.decodeStream(fs);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fs != null)
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return bmp;
	}

	public static void showToast(Activity activity, int msgId) {
		Toast.makeText(activity, msgId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Activity activity, String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Crops from the top-left corner to a square whose side is the shorter edge, so 800x600 gives
	 * 600x600. It encodes the result at JPEG quality 100 and recycles the scratch bitmap. bs is
	 * recycled only when isRecycle is true, after it has been drawn.
	 */
	public static byte[] toJpegBytes(Bitmap bs, boolean isRecycle) {
		int width = 0;
		int height = 0;
		if (bs.getHeight() > bs.getWidth()) {
			width = bs.getWidth();
			height = bs.getWidth();
		} else {
			width = bs.getHeight();
			height = bs.getHeight();
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		while (true) {
			canvas.drawBitmap(bs, new Rect(0, 0, width, height), new Rect(0, 0,
					width, height), null);
			if (isRecycle) {
				bs.recycle();
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			bitmap.recycle();
			byte[] bytes = baos.toByteArray();

			try {
				baos.close();
			} catch (Exception e) {
				width = bs.getHeight();
				height = bs.getHeight();
				continue;
			}

			return bytes;
		}
	}

}
