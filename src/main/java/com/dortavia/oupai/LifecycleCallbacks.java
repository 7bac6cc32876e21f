/*
 * Counts the application's started activities in the owner's activityCount. Each start adds one
 * and each stop takes one away, so the count is above zero while any activity is started. The
 * other callbacks do nothing.
 */
package com.dortavia.oupai;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

	final MyApplication owner;

	LifecycleCallbacks(MyApplication owner) {
		this.owner = owner;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		owner.activityCount++;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		owner.activityCount--;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
