package com.solvavo.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the host runtime: the host's activity, in which the script's forms and
 * widgets are shown.
 */
public class KonyMain extends Activity {
	/**
	 * Debug flag: when on, views carry their widget's id. Off unless the host turns it on.
	 */
	public static boolean dk = false;

	private static KonyMain actContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actContext = this;
	}

	/**
	 * The running activity.
	 */
	public static KonyMain getActContext() {
		return actContext;
	}

	/**
	 * Runs the task on the UI thread, after what that thread is doing now.
	 */
	public static void a(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
