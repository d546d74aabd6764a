package com.zenlevan.host;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 * Robolectric cannot launch the activities an ActivityGroup embeds (a TabActivity's tabs) through
 * the framework's own path: this host part starts them with Robolectric's ActivityController and
 * moves them through their lifecycle with their group.
 */
@Implements(LocalActivityManager.class)
public class RoboLocalActivityManager {

	private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<String, ActivityController<? extends Activity>>();
	private String currentId = null;
	private boolean resumed = false;

	@Implementation
	@SuppressWarnings("unchecked")
	protected Window startActivity(String id, Intent intent) throws Exception {
		ActivityController<? extends Activity> child = children.get(id);
		if (child == null) {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			child = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
			children.put(id, child);
		}
		if (currentId != null && !currentId.equals(id) && resumed) {
			children.get(currentId).pause();
		}
		currentId = id;
		if (resumed) {
			child.resume();
		}
		return child.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : children.get(currentId).get();
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> child = children.get(id);
		return child == null ? null : child.get();
	}

	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@Implementation
	protected Bundle saveInstanceState() {
		return null;
	}

	@Implementation
	protected void dispatchResume() {
		resumed = true;
		if (currentId != null) {
			children.get(currentId).resume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (resumed && currentId != null) {
			children.get(currentId).pause();
		}
		resumed = false;
	}

	@Implementation
	protected void dispatchStop() {
		for (ActivityController<? extends Activity> child : children.values()) {
			child.stop();
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> child : children.values()) {
			child.destroy();
		}
		children.clear();
		currentId = null;
	}

	@Implementation
	protected void removeAllActivities() {
		dispatchDestroy(true);
	}
}
