/*
 * Runs the app as a scripted session driven by system properties. serve loads a file into the
 * server, pushid and pushurl put a push into the launch intent, and calls lists method calls on
 * MainActivity separated by semicolons. Each call's words are matched by method name and argument
 * count. After the launch, and after each call, report waits and then prints what was newly shown,
 * started, broadcast, logged to Unity or requested.
 */
package com.dortavia.oupai;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import vendor.VendorServer;

/** The start (see README): the host's part, then Unity's calls by name. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * These count the items already printed, so each report prints only what came since the
	 * previous report.
	 */
	int toasts, dialogs, broadcasts, unity, requests;

	@Test
	public void start() throws Exception {
		VendorServer server = Host.serve();
		if (System.getProperty("serve") != null)
			server.store(Files.readAllBytes(Paths.get(System.getProperty("serve"))));
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (System.getProperty("pushid") != null)
			intent.putExtra("pushid", Integer.getInteger("pushid")).putExtra(
					"pushurl", System.getProperty("pushurl"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				intent).setup().get();
		report("start", server);
		for (String call : System.getProperty("calls", "").split(";")) {
			// {vendor} becomes the server's base URL. For example, "update {vendor}" matches
			// update with one String argument.
			String[] words = call.trim().replace("{vendor}", server.url(""))
					.split("\\s+");
			// Every public method with that name and argument count is invoked. An empty calls
			// value gives one empty word, which matches no method.
			for (Method method : MainActivity.class.getMethods()) {
				Class<?>[] types = method.getParameterTypes();
				if (!method.getName().equals(words[0])
						|| types.length != words.length - 1)
					continue;
				Object[] args = new Object[types.length];
				// An int parameter parses its word, a String takes the word as it is, and any
				// other type gets null.
				for (int i = 0; i < args.length; i++)
					args[i] = types[i] == int.class ? Integer.valueOf(words[i + 1])
							: types[i] == String.class ? words[i + 1] : null;
				method.invoke(activity, args);
				report(call.trim(), server);
			}
		}
		server.stop();
	}

	void report(String call, VendorServer server) throws Exception {
		int[] ticks = { 0 };
		// The condition fails for 40 rounds, so each report first runs about 40 × 25 ms = 1 s of
		// sleep and looper time.
		Host.waitFor(() -> ++ticks[0] > 40);
		System.out.println("== " + call);
		for (; toasts < ShadowToast.shownToastCount(); toasts++)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
		for (; dialogs < shown.size(); dialogs++)
			System.out.println("dialog: " + shadowOf(shown.get(dialogs)).getTitle()
					+ " / " + shadowOf((android.app.AlertDialog) shown.get(dialogs))
							.getMessage());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Started intents are consumed as they are read, so no count is kept for them.
		for (Intent started; (started = app.getNextStartedActivity()) != null;)
			System.out.println("started: " + started.toUri(0));
		List<Intent> sent = app.getBroadcastIntents();
		for (; broadcasts < sent.size(); broadcasts++)
			System.out.println("broadcast: " + sent.get(broadcasts).toUri(0));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		for (; unity < logs.size(); unity++)
			System.out.println("to Unity: " + logs.get(unity).msg);
		for (; requests < server.requests.size(); requests++)
			System.out.println("request: " + server.requests.get(requests));
	}
}
