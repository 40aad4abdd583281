/*
 * The host's part (Robolectric): runs a tab's activity as Android's LocalActivityManager does. The activity is built
 * by Robolectric, given its parent, taken through create/start/postCreate/resume without a window of its own, and its
 * Window is handed to the TabHost, which shows the decor view inside tabcontent.
 */
package com.telnovex.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {
	private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
	private Activity parent;
	private String current;
	private boolean resumed;

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> controller = started.get(id);
		if (!id.equals(current)) {
			dispatchPause(false);
		}
		current = id;
		if (controller == null) {
			try {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				controller = Robolectric.buildActivity(type, intent);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
			ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
			org.robolectric.Shadows.shadowOf(controller.get()).setParent(parent);
			started.put(id, controller);
			controller.create().start().postCreate(null);
		}
		dispatchResume();
		return controller.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = started.get(id);
		return controller == null ? null : controller.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : getActivity(current);
	}

	@Implementation
	protected void dispatchResume() {
		if (current != null && !resumed) {
			resumed = true;
			started.get(current).resume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (current != null && resumed) {
			resumed = false;
			started.get(current).pause();
		}
	}

	@Implementation
	protected void dispatchStop() {
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
	}
}
