package com.zenlevan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.stubs.chat.ChatServer;
import com.zenlevan.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The contacts list and the recent conversations; the new-message sound. */
public class ChatListsTest extends ChatTestBase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String friendName(AdapterChatGroup adapter, int position) {
		return text(adapter.getView(position, null, null).findViewById(R.id.ll_friend), R.id.tv_name);
	}

	@Test
	public void contactsShowGroupsFriendsAndPresenceAndPullingRefreshesThem() throws Exception {
		startLinkAndLogin();
		ActivityChatMain screen = openContacts();
		AdapterChatGroup adapter = ActivityChatMain.adapter;
		waitFor("friend's name", () -> adapter.getCount() == 3
				&& friendName(adapter, 1).equals(friend.nickname));
		assertEquals("[离线]", text(adapter.getView(1, null, null), R.id.tv_online));
		assertEquals("0/1", text(adapter.getView(0, null, null), R.id.tv_online_count));

		ChatPeer peer = new ChatPeer(friend.username, friend.password); // the friend comes online
		waitFor("presence", () -> text(adapter.getView(1, null, null), R.id.tv_online).equals("[在线]"));

		// a friend the server has added without telling the phone appears after a pull
		ChatServer.User third = server.addUser(me.id + 2000000, "third" + me.id, "x");
		synchronized (server) {
			me.group("Friends").members.add(third.id);
		}
		pull((PullToRefreshListView) screen.findViewById(R.id.pull_down_view));
		waitFor("refreshed", () -> adapter.getCount() == 4
				&& friendName(adapter, 2).equals(third.nickname));

		adapter.changeGroupState("Friends"); // tapping a group folds it
		assertEquals(2, adapter.getCount());
		adapter.changeGroupState("Friends");

		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_down_view)).getRefreshableView();
		screen.onItemClick(list, null, 2, 0); // row 1 of the adapter, after the pull header
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
		assertEquals(0, chat.getIntExtra("type", -1));
		assertEquals(String.valueOf(friend.id), chat.getStringExtra("id"));
		assertEquals(screen.getString(R.string.tab_content_contact), chat.getStringExtra("titleLeftText"));
		peer.close();
	}

	static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 10, 60, 600, 600 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 10, ys[i], 0));
		}
	}

	@Test
	public void newMessagesShowAsAConversationWithUnreadCountAndPlayTheSound() throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		startLinkAndLogin();
		titleBarOfTheTabHost();
		ActivityChatTalk screen = Robolectric.buildActivity(ActivityChatTalk.class).setup().get();
		ListView list = screen.getListView();
		ChatPeer peer = new ChatPeer(friend.username, friend.password);
		peer.sendText(friend.id, me.id, "first", 1000);
		peer.sendText(friend.id, me.id, "second [f001]", 2000);
		waitFor("conversation", () -> list.getAdapter().getCount() == 1
				&& text(list.getAdapter().getView(0, null, null), R.id.tv_read).equals("2"));
		View row = list.getAdapter().getView(0, null, null);
		assertEquals(friend.nickname, text(row, R.id.tv_name));
		assertEquals("second [f001]", text(row, R.id.tv_content));
		waitFor("sound", () -> !players.isEmpty() && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);

		screen.onItemClick(list, null, 0, 0);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(friend.id), chat.getStringExtra("id"));

		screen.onItemLongClick(list, null, 0, 0); // menu: open, delete
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(menu);
		shadowOf(menu).clickOnItem(1);
		waitFor("deleted", () -> list.getAdapter().getCount() == 0);
		assertTrue(ChatStaticVariables.chatNewMessageMap.isEmpty());
		peer.close();
	}
}
