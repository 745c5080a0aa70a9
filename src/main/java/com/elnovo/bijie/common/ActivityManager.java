/*
 * Keeps one app-wide stack of open screens in a static field. Screens register through
 * addActivity, and the finish methods pop, remove or clear entries while calling finish on them,
 * so the stack shrinks only through these calls. getAppManager returns the single instance, though
 * all state is static.
 */
package com.elnovo.bijie.common;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of the app's screens, in the order they were opened. Screens are only added, so
 * those already finishing are passed over and dropped.
 */
public class ActivityManager {

	private static final Stack<Activity> activityStack = new Stack<Activity>();
	private static final ActivityManager instance = new ActivityManager();

	public static ActivityManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Finishes the topmost screen that is not already finishing.
	 */
	public void finishActivity() {
		// An empty stack finishes nothing, and a stack holding only finishing screens ends up
		// empty.
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
				return;
			}
		}
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	public void finishAllActivity() {
		for (Activity activity : activityStack) {
			activity.finish();
		}
		activityStack.clear();
	}
}
