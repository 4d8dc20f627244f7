/*
 * Keeps one shared stack of open screens. BaseActivity pushes each screen in onCreate and drops it
 * in onDestroy, and killActivity finishes every entry of one exact class.
 */
package net.elnora.nice;

import java.util.ArrayList;
import java.util.Stack;

import android.app.Activity;

/**
 * Keeps the activities that are open, so that one screen can close others.
 */
public class AppManager {

	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activities = new Stack<Activity>();

	public static AppManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void killActivity(Class<?> cls) {
		// Loops over a copy, so entries can leave the stack during the loop without a
		// ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity.getClass().equals(cls)) {
				activity.finish();
				activities.remove(activity);
			}
		}
	}
}
