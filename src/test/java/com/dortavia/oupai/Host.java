/*
 * Starts a fresh VendorServer and points three of the app's server URL fields at matching paths on
 * it: two by reflection and one by direct assignment. waitFor polls a condition while advancing
 * the main looper.
 */
package com.dortavia.oupai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dortavia.api.ApiLogReporter;
import com.dortavia.oupai.pay.WeixinPayActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import vendor.VendorServer;

/** The vendor's server stand-in, with the app's vendor URLs pointed at it. */
final class Host {

	static VendorServer serve() throws Exception {
		VendorServer server = new VendorServer();
		point(ApiLogReporter.class, "serverUrl", server.url("/pushlog"));
		point(WeixinPayActivity.class, "payServerUrl", server.url("/weixinpay"));
		ShareClickListener.uploadUrl = server.url("/upload");
		return server;
	}

	private static void point(Class<?> owner, String name, String url)
			throws Exception {
		// getDeclaredField needs the exact field name, so renaming the app's field makes serve
		// throw NoSuchFieldException.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, url);
	}

	/** Lets the main looper run until done (10 s at most). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 400 rounds of 25 ms make up the limit. Afterwards, whether or not the condition was met,
		// idle runs any tasks still due, and a timeout raises no failure.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
