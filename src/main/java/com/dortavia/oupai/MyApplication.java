/*
 * Registers one LifecycleCallbacks, given this application, as soon as the application is created.
 */
package com.dortavia.oupai;

import android.app.Application;

public class MyApplication extends Application {

	int activityCount;

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new LifecycleCallbacks(this));
	}

}
