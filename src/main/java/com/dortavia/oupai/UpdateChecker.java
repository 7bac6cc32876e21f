/*
 * Drives the self-update flow. checkUpdate starts CheckRunnable on a new thread and polls
 * totalSize until it changes or 5 seconds pass, then shows a prompt. Confirming opens a progress
 * dialog and starts DownloadTask on another thread. DownloadHandler turns the task's messages into
 * progress updates and finally calls installApk, which checks the archive's signature before
 * launching the installer.
 */
package com.dortavia.oupai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;

public class UpdateChecker {

	private Context context;
	private Dialog promptDialog;
	private Thread downloadThread;
	private boolean autoRequested = false;
	private String sizeMessagePrefix = "本次版本更新大小约为";

	String serverUrl = "http://update.vendor.example";
	ProgressBar progressBar;
	Dialog progressDialog;
	TextView progressText;
	/**
	 * Static and reset by every constructor, so the last UpdateChecker built decides where all
	 * instances save the file.
	 */
	static String apkDir = "";
	static String apkPath = "";
	/**
	 * Volatile so that the polling in checkUpdate sees writes made on other threads; 0 means no
	 * answer yet.
	 */
	volatile int totalSize = 0;
	int downloadedSize = 0;
	int progressPercent;

	/**
	 * Set by the cancel button and read by DownloadTask after each chunk.
	 */
	boolean downloadCancelled = false;

	Handler progressHandler = new DownloadHandler(this);

	private Runnable checkRunnable = new CheckRunnable(this);
	private Runnable downloadRunnable = new DownloadTask(this);

	public UpdateChecker(Context context) {
		this.context = context;
		apkDir = this.context.getFilesDir() + File.separator;
		apkPath = apkDir + "Update.apk";
	}

	/**
	 * 显示升级提示
	 */
	private void showUpdatePrompt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		// A zero or negative size means the check failed, so only a back button is offered.
		if (totalSize <= 0) {
			builder.setTitle("自动更新失败");
			builder.setMessage("未能连接更新服务器，请确认网络已经连接");
			builder.setNegativeButton("返回", new CloseListener(this));
		} else {
			// Converts bytes to megabytes with two decimals, so 5242880 becomes 5.00 and 524288
			// becomes 0.50.
			float fSize = (float) totalSize / 1024 / 1024;
			DecimalFormat df = new DecimalFormat();
			df.applyPattern("##0.00");
			String size = df.format(fSize);

			builder.setTitle("自动更新");
			builder.setMessage(sizeMessagePrefix + size + "M，请点击确定进行下载");
			builder.setPositiveButton("确定", new ConfirmListener(this));
			builder.setNegativeButton("取消", new CancelListener(this));
		}
		this.promptDialog = builder.create();
		this.promptDialog.show();
	}

	final void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle("正在下载最新版本");

		final LayoutInflater inflater = LayoutInflater.from(this.context);
		// The layout and views are looked up by name at runtime. progressBar and progressText must
		// be set before the thread starts because DownloadHandler writes to them.
		int resProgress = context.getResources().getIdentifier("progress",
				"layout", context.getPackageName());
		View view = inflater.inflate(resProgress, null);
		this.progressBar = view.findViewById(context
				.getResources().getIdentifier("progress", "id",
						context.getPackageName()));
		this.progressText = view.findViewById(context
				.getResources().getIdentifier("textViewDownLoad", "id",
						context.getPackageName()));

		builder.setView(view);
		builder.setNegativeButton("取消", new CancelDownloadListener(this));

		this.progressDialog = builder.create();

		progressDialog.show();
		startDownloadThread();
	}

	private void startDownloadThread() {
		this.downloadThread = new Thread(this.downloadRunnable);
		this.downloadThread.start();
	}

	final void installApk() {
		// Makes the file readable by other apps so that the installer can open it from private
		// storage. A failure is only printed, and the install still proceeds.
		String command[] = { "chmod", "644", apkPath };
		ProcessBuilder builder = new ProcessBuilder(command);
		try {
			Process process = builder.start();
			process.waitFor();
			process.destroy();
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}

		File apkFile = new File(apkPath);
		// The installer is launched only for an existing file whose package name and signatures
		// match this app.
		if (apkFile.exists() && hasMatchingSignature(apkFile)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	private boolean hasMatchingSignature(File apkFile) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(
				apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Rejects an unreadable archive, one without signatures, or one for another package.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] current = installed.signatures;
			if (current == null || current.length == 0) {
				return false;
			}
			Signature[] a = archive.signatures.clone();
			Signature[] b = current.clone();
			if (a.length != b.length) {
				return false;
			}
			String[] sa = new String[a.length];
			String[] sb = new String[b.length];
			for (int i = 0; i < a.length; i++) {
				sa[i] = a[i].toCharsString();
				sb[i] = b[i].toCharsString();
			}
			// Sorting makes the comparison order-independent, so archive {B, A} matches installed
			// {A, B}. An extra or missing signature still fails.
			Arrays.sort(sa);
			Arrays.sort(sb);
			return Arrays.equals(sa, sb);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void checkUpdate() {
		new Thread(checkRunnable).start();
		final long now = System.currentTimeMillis();

		progressHandler.post(new Runnable() {
			@Override
			public void run() {
				// Polls every 100 ms while totalSize is 0 and less than 5 seconds have passed. A
				// value set at about 1.2 s shows the prompt on the next poll, and a timeout shows
				// the failure dialog.
				if (totalSize == 0
						&& System.currentTimeMillis() - now <= 5 * 1000L) {
					progressHandler.postDelayed(this, 100);
				} else {
					showUpdatePrompt();
				}
			}
		});
	}

	public void checkUpdateAt(String url) {
		// DownloadTask reads serverUrl, so this also sets where the file is fetched.
		serverUrl = url;
		checkUpdate();
	}
}
