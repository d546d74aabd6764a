package com.zenlevan.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenlevan.android.MainActivity;

import com.zenlevan.chatfile.TaskDownloadMgr;
import com.zenlevan.chatfile.TaskUploadMgr;
import com.zenlevan.config.ContextSave;
import com.zenlevan.stubs.StubServers;
import com.zenlevan.stubs.backend.Backend;
import com.zenlevan.stubs.chat.ChatServer;
import com.zenlevan.tools.MySharedPreferences;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A phone whose saved account ("me", friend of "friend") is known to the chat server replacement.
 * Each test starts from a fresh process state: the app's static chat state is reset and the chat
 * link thread (one per process) is stopped after the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatTestBase {
	private static final Random RANDOM = new Random();
	static {
		// the start's other workers (ChatLinkTest starts them) stay on this machine, on free ports:
		// settings made before their classes load, where the stub servers have not made them
		try {
			StubServers.startAll();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		String[][] settings = { { "rem.commandPort", "0" }, { "rem.filePort", "0" }, { "rem.httpPort", "0" },
				{ "zenlevan.udp.port", "0" }, { "zenlevan.udp.broadcast", "127.0.0.1" },
				{ "zenlevan.backend", "http://127.0.0.1:9" } };
		for (String[] s : settings) {
			if (System.getProperty(s[0]) == null) {
				System.setProperty(s[0], s[1]);
			}
		}
	}
	protected ChatServer server;
	protected ChatServer.User me, friend;
	protected Application app;
	protected File appDir;

	@Before
	public void setUpPhone() throws Exception {
		server = ChatServer.get();
		app = RuntimeEnvironment.getApplication();
		appDir = new File("/data/data/" + app.getPackageName()); // the folder the phone provides
		appDir.mkdirs();
		ContextSave.context = app;
		ChatStaticVariables.db = new DB();
		ChatStaticVariables.chatSmsMgr = new ChatSmsMgr();
		ChatStaticVariables.chatTalkMgr = new ChatTalkMgr();
		ChatStaticVariables.sendQueue.clear();
		ChatStaticVariables.receiveQueue.clear();
		ChatStaticVariables.chatGroupList.clear();
		ChatStaticVariables.chatfriendMap.clear();
		ChatStaticVariables.chatTalkList.clear();
		ChatStaticVariables.chatNewMessageMap.clear();
		ThreadChatListener.id = 0;
		ThreadChatListener.isLogin = 2;
		ThreadChatPlaySound.thread = null;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // sounds play
		// accounts of the service: the backend's users, which the chat server shares
		int n = RANDOM.nextInt(1000000);
		me = server.user((int) Backend.get().addUser("me" + n, "secret" + n));
		friend = server.user((int) Backend.get().addUser("friend" + n, "other" + n));
		server.befriend(me.id, friend.id);
		MySharedPreferences.setUsername(app, me.username);
		MySharedPreferences.setPassword(app, me.password);
		MySharedPreferences.setUserid(app, me.id);
		MySharedPreferences.setAutoLogin(app, true);
	}

	@After
	public void stopLink() throws Exception {
		Field f = ThreadChatListener.class.getDeclaredField("thread");
		f.setAccessible(true);
		Thread t = (Thread) f.get(null);
		ThreadChatListener.stopService();
		if (t != null) {
			t.join(10000);
		}
		f.set(null, null);
		for (File file : appDir.listFiles((d, name) -> name.startsWith(me.id + "-"))) {
			file.delete();
		}
	}

	/** Starts the chat link as LogoActivity does, and waits until it has logged in and loaded the contacts. */
	protected void startLinkAndLogin() {
		ThreadChatListener.startService(app);
		waitFor("login", () -> ThreadChatListener.isLogin == 0 && ThreadChatListener.id == me.id);
		waitFor("contacts", () -> ChatStaticVariables.chatFriendMgr.load(me.id).containsKey("0-" + friend.id));
	}

	/**
	 * The chat tabs use the title bar of the main screen of another version (MainActivity declares
	 * it): the test gives them one, as that tab host would.
	 */
	protected void titleBarOfTheTabHost() {
		MainActivity.titleView = new TextView(app);
		MainActivity.titleLeft_btn = new TextView(app);
		MainActivity.titleRight_btn = new TextView(app);
	}

	protected ActivityChatMain openContacts() {
		titleBarOfTheTabHost();
		return Robolectric.buildActivity(ActivityChatMain.class).setup().get();
	}

	/** Taps a row of the contacts list (the pull header is row 0) and opens the chat it starts. */
	protected ActivityChat openChat(ActivityChatMain contacts, int row) {
		waitFor("contact " + row, () -> ActivityChatMain.adapter.getCount() > row
				&& ActivityChatMain.adapter.getItem(row) instanceof ChatFriend
				&& ChatStaticVariables.chatfriendMap.containsKey(((ChatFriend) ActivityChatMain.adapter.getItem(row))
						.getType() + "-" + ((ChatFriend) ActivityChatMain.adapter.getItem(row)).getId()));
		contacts.onItemClick(null, null, row + 1, 0);
		Intent intent = shadowOf(contacts).getNextStartedActivity();
		return Robolectric.buildActivity(ActivityChat.class, intent).setup().get();
	}

	protected TaskUploadMgr uploads() {
		return ActivityChatMain.taskUploadMgr;
	}

	protected TaskDownloadMgr downloads() {
		return ActivityChatMain.taskDownloadMgr;
	}

	/** Runs the main looper until the condition holds (the link works on its own thread). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		for (int i = 0;; i++) { // up to 30 s
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, i < 600);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
