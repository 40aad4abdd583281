/*
 * The host's part (Robolectric): what a device does around the app for the start and the tests. It runs the main
 * looper while the app's background work and the stand-in service answer, lets time pass, starts the activities the
 * app asks for, reads what the screen shows and saves a screenshot.
 */
package com.telnovex.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnovex.stub.WebService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

public final class Device {
	private Device() {
	}

	/** Runs the main looper until the app and the service have been quiet for a while (at most 20 s). */
	public static void settle() {
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 8 && System.currentTimeMillis() < end) {
			boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			quiet = idle && busy() == 0 ? quiet + 1 : 0;
			sleep(25);
		}
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
	}

	/** Lets time pass on the device's clock, running what falls due, then settles. */
	public static void pass(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
		settle();
	}

	/** The next activity the app asked to start, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity an intent names, as Android would, and settles. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// Each call builds a new instance, and unlike Android, no launch mode or intent flag is
		// applied.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		settle();
		return controller.get();
	}

	/** Starts the activity the app asked for last, which must be of the given type. */
	public static <T extends Activity> T follow(Class<T> type) {
		Intent intent = nextStarted();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, was " + intent);
		}
		return launch(type, intent);
	}

	/** The texts of the visible TextViews below a view, in screen order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Runs a service of the app as Android does once the app starts it (created, started); binding to it then hands over its binder. */
	public static <T extends android.app.Service> T runService(Class<T> type) {
		// The start id here is always 1, where Android numbers each start of a service upward.
		T service = Robolectric.buildService(type).create().startCommand(0, 1).get();
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, type), service.onBind(null));
		return service;
	}

	/** Saves what a window shows as target/{name}.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static int busy() {
		return WebService.current() == null ? 0 : WebService.current().busy.get();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
