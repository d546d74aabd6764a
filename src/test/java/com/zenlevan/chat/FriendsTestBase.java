package com.zenlevan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenlevan.stubs.backend.Backend;
import com.zenlevan.stubs.chat.ChatServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The friend and group screens: opened the way their screens open them, against the chat server replacement. */
public abstract class FriendsTestBase extends ChatTestBase {

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Another account of the service (a backend user). */
	protected ChatServer.User account(String name) {
		return server.user((int) Backend.get().addUser(name + me.id, "pw" + me.id));
	}

	/** The phone, logged in, with its contacts tab open (it keeps the groups the other screens list). */
	protected ActivityChatMain loggedIn() {
		startLinkAndLogin();
		ActivityChatMain contacts = openContacts();
		waitFor("groups", () -> ChatStaticVariables.chatGroupList.size() >= 2);
		return contacts;
	}

	/** Starts the screen that from has just started, with its Intent. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The request for a result that from has just made. */
	protected static ShadowActivity.IntentForResult request(Activity from) {
		shadowOf(from).getNextStartedActivity(); // the same start, in the plain list
		return shadowOf(from).getNextStartedActivityForResult();
	}

	/** Gives caller the result the finished screen set, for the request it was started with. */
	protected static void result(Activity caller, ShadowActivity.IntentForResult request, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(request.intent, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Runs the main looper and its clock until the condition holds (some replies are posted 3 s late). */
	protected static void waitClock(String what, BooleanSupplier condition) {
		for (int i = 0;; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, i < 400);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
