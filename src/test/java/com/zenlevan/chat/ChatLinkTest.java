package com.zenlevan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlevan.android.LogoActivity;
import com.zenlevan.android.R;
import com.zenlevan.tools.MySharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The chat link, started with the program's other workers. */
public class ChatLinkTest extends ChatTestBase {
	@Test
	public void theStartLogsInWithTheSavedAccountAndLoadsTheContacts() {
		Robolectric.buildActivity(LogoActivity.class).setup();
		waitFor("login", () -> ThreadChatListener.isLogin == 0 && ThreadChatListener.id == me.id);
		waitFor("friend details", () -> ChatStaticVariables.chatFriendMgr.load(me.id).containsKey("0-" + friend.id));
		ChatUser saved = ChatStaticVariables.chatUerMgr.load(me.id);
		assertEquals("Friends", saved.getGroups().get(0).getName());
		assertEquals(String.valueOf(friend.id), saved.getGroups().get(0).getList().get(0).getId());
		assertEquals(friend.nickname, ChatStaticVariables.chatFriendMgr.load(me.id).get("0-" + friend.id).getName());
		assertTrue(me.isOnline());
	}

	@Test
	public void afterADropItReconnectsAndGetsTheMessagesSentMeanwhile() throws Exception {
		startLinkAndLogin();
		ActivityChatMain contacts = openContacts();
		server.disconnect(me.id);
		ChatPeer peer = new ChatPeer(friend.username, friend.password);
		peer.sendText(friend.id, me.id, "while you were away", 1000);
		waitFor("kept for later", () -> me.pending.size() == 1);
		// the drop shows when the link next writes: here the user pulls the contacts to refresh them
		ChatListsTest.pull(contacts.findViewById(R.id.pull_down_view));
		waitFor("login again", () -> me.isOnline() && ThreadChatListener.isLogin == 0);
		waitFor("offline message", () -> ChatStaticVariables.chatSmsMgr
				.getList(me.id, 0, String.valueOf(me.id), String.valueOf(friend.id), 20).size() == 1);
		waitFor("acknowledged", () -> me.pending.isEmpty());
		peer.close();
	}

	@Test
	public void aRefusedLoginTurnsAutoLoginOff() {
		MySharedPreferences.setPassword(app, "wrong");
		ThreadChatListener.startService(app);
		waitFor("refusal", () -> !MySharedPreferences.getAutoLogin(app));
		assertFalse(me.isOnline());
		assertEquals(0, ThreadChatListener.id);
	}
}
