/*
 * Shared harness for the Robolectric tests. It runs one test server per JVM and resets that
 * server's data before every test. Its helpers click views, follow started activities and wait
 * until background work settles. Every helper that causes work calls settle, so assertions see
 * finished requests.
 */
package org.pribenor.yueyi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.pribenor.yueyi.fragment.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

/** Starts one stand-in server for the run and points the app at it; each test starts from its seed data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * The field is static, so every test class in the run shares one server and its mutable data.
	 */
	protected static final AppServer server;

	static {
		try {
			server = AppServer.start(0);
		} catch (IOException e) {
			// A static initializer cannot throw IOException, so a failed start becomes an
			// unchecked error that fails the class load.
			throw new IllegalStateException(e);
		}
		// The server's URLs are put into system properties before any activity is built.
		System.setProperty("yueyi.server", server.url());
		System.setProperty("yueyi.pictures", server.picturesUrl());
	}

	@Before
	public void freshState() {
		// Restores the seed data, so changes one test makes to server.data never reach the next
		// test.
		server.reset();
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/** Stores a chosen city, as the city dialog does. */
	protected static void inShanghai() {
		prefs().edit().putString("user_latitude", "31.2304").putString("user_longitude", "121.4737").putString("city", "上海市").commit();
	}

	/** Runs the main thread until the app's requests have come back and nothing more is pending. */
	protected static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Stops after five consecutive quiet passes, or after 1000 passes. A pass is quiet when
		// the AsyncTask pool has no active task and an empty queue, and any busy pass resets the
		// count. It never fails on timeout.
		for (int i = 0, quiet = 0; i < 1000 && quiet < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
			try {
				// The pause gives pool threads time to finish and post their results, which the
				// main looper then runs on its next idle.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected static MainActivity startMain() {
		// setup drives create, start and resume before the first settle.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
		settle();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** The shown dialog holding a view with this id, or null. */
	protected static Dialog dialogWith(int id) {
		// When several shown dialogs hold the id, the last one in the shown list wins.
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(id) != null) {
				found = dialog;
			}
		}
		return found;
	}

	protected static String toastAfter(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
		// Returns the latest toast overall, which may be an older toast if this click shows none.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Stores the seed customer's login, as LoginActivity does, in Shanghai. */
	protected static void logIn() {
		prefs().edit().putString("mobile_phone", "13800000001").putString("password", "123456")
				.putString("enterprise_id", "e1").putString("bi_customer_id", "c1").commit();
		inShanghai();
	}
}
