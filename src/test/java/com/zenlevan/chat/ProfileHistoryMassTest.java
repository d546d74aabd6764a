package com.zenlevan.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevan.android.ActivityEditMsg;
import com.zenlevan.android.ActivityMyProfile;
import com.zenlevan.android.MainActivity;
import com.zenlevan.android.R;
import com.zenlevan.stubs.chat.ChatServer;
import com.zenlevan.stubs.chat.FriendService;
import com.zenlevan.tools.Base64;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** A friend's profile and my own, changed; the history pages; a mass message. */
public class ProfileHistoryMassTest extends FriendsTestBase {

	@Test
	public void showsAFriendsProfileAndChangesMyOwn() throws Exception {
		FriendService.Profile his = server.friends().profile(friend.id);
		his.age = "30";
		his.signature = "天天向上";
		friend.nickname = "老朋友";
		me.nickname = "小明";
		ActivityChatMain contacts = loggedIn();
		ActivityChat chat = openChat(contacts, 1);
		chat.findViewById(R.id.look_friend).performClick();
		ChatFriendMsgActivity details = Robolectric.buildActivity(ChatFriendMsgActivity.class, request(chat).intent)
				.setup().get();
		details.findViewById(R.id.see_msg_rl).performClick();
		ActivityFriendMsg profile = next(details, ActivityFriendMsg.class);
		waitFor("profile", () -> text(profile, R.id.friendInfor_name).equals(friend.username));
		assertEquals("老朋友", text(profile, R.id.friendInfor_nickname));
		assertEquals("30", text(profile, R.id.friendInfor_age));
		assertEquals("男", text(profile, R.id.friendInfor_sex));
		assertEquals("天天向上", text(profile, R.id.friendInfor_signature));

		ActivityMyProfile mine = Robolectric.buildActivity(ActivityMyProfile.class).setup().get();
		waitFor("my profile", () -> text(mine, R.id.settings_myprofile_nick).equals("小明"));
		mine.findViewById(R.id.settings_myprofile_nick_ll).performClick();
		ShadowActivity.IntentForResult edit = request(mine);
		ActivityEditMsg editor = Robolectric.buildActivity(ActivityEditMsg.class, edit.intent).setup().get();
		((TextView) editor.findViewById(R.id.edit_content_et)).setText("大明");
		editor.findViewById(R.id.title_ok_btn).performClick();
		result(mine, edit, editor);
		waitFor("nickname changed", () -> "大明".equals(me.nickname)
				&& text(mine, R.id.settings_myprofile_nick).equals("大明"));
		mine.findViewById(R.id.settings_myprofile_sex_ll).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.alert_btn_woman).performClick();
		waitFor("sex changed", () -> "1".equals(server.friends().profile(me.id).sex)
				&& text(mine, R.id.settings_myprofile_sex).equals("女"));
	}

	private static String row(ListView list, int i, int id) {
		return text(list.getAdapter().getView(i, null, list), id);
	}

	@Test
	public void historyShowsPagesOfPastMessagesFromTheServer() throws Exception {
		ActivityChatMain contacts = loggedIn();
		ChatPeer peer = new ChatPeer(friend.username, friend.password);
		for (int i = 1; i <= 10; i++) {
			peer.sendText(friend.id, me.id, "消息" + i, 1000 + i);
		}
		waitFor("received", () -> ChatStaticVariables.chatSmsMgr
				.getList(me.id, 0, String.valueOf(me.id), String.valueOf(friend.id), 20).size() == 10);
		ActivityChat chat = openChat(contacts, 1);
		chat.findViewById(R.id.look_friend).performClick();
		ChatFriendMsgActivity details = Robolectric.buildActivity(ChatFriendMsgActivity.class, request(chat).intent)
				.setup().get();
		details.findViewById(R.id.download_server_sms_rl).performClick();
		LookHistoryMsgActivity history = next(details, LookHistoryMsgActivity.class);
		ListView list = (ListView) history.findViewById(R.id.listViewHistory);
		waitFor("newest page", () -> list.getAdapter() != null);
		assertEquals("2", text(history, R.id.editTextPage));
		assertEquals("2", text(history, R.id.textViewPageCount));
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("消息3", row(list, 0, R.id.history_content)); // oldest first on the page
		assertEquals("消息10", row(list, 7, R.id.history_content));
		assertEquals(friend.nickname, row(list, 7, R.id.history_nickname));

		history.findViewById(R.id.imageViewLeftHistory).performClick(); // an older page
		waitFor("older page", () -> text(history, R.id.editTextPage).equals("1"));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("消息1", row(list, 0, R.id.history_content));

		((TextView) history.findViewById(R.id.editTextPage)).setText(""); // an emptied page field
		history.findViewById(R.id.buttonSkipHistory).performClick();
		history.findViewById(R.id.imageViewLeftHistory).performClick();
		history.findViewById(R.id.imageViewRightHistory).performClick();
		assertEquals(2, list.getAdapter().getCount());
		peer.close();
	}

	@Test
	public void aChatScreenUnderAnotherStillSendsToItsOwnFriend() throws Exception {
		ChatServer.User second = account("second");
		server.befriend(me.id, second.id);
		ActivityChatMain contacts = loggedIn();
		waitFor("names", () -> ChatStaticVariables.chatfriendMap.size() == 2
				&& ChatStaticVariables.chatfriendMap.values().stream().allMatch(f -> f.getName() != null));
		ActivityChat first = openChat(contacts, 1);
		ChatServer.User mine = first.getIntent().getStringExtra("id").equals(String.valueOf(friend.id)) ? friend : second;
		ChatServer.User other = mine == friend ? second : friend;
		Robolectric.buildActivity(ActivityChat.class,
				new Intent(first.getIntent()).putExtra("id", String.valueOf(other.id))).setup();
		((TextView) first.findViewById(R.id.et_content)).setText("hello");
		first.findViewById(R.id.btn_send).performClick();
		waitFor("delivered", () -> mine.pending.size() == 1);
		assertEquals(0, other.pending.size());
	}

	@Test
	public void anOwnDevicesHistoryOpensFromItsMenu() throws Exception {
		server.addDevice(me.id, "pc-" + me.id, "My PC", "pc");
		ActivityChat chat = openChat(loggedIn(), 4); // Friends, friend, Strangers, My devices, PC
		((TextView) chat.findViewById(R.id.et_content)).setText("备忘");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor("delivered to the device", () -> me.toDevices.size() == 1);
		chat.findViewById(R.id.look_friend).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.alert_btn_history).performClick();
		LookHistoryMsgActivity history = next(chat, LookHistoryMsgActivity.class);
		ListView list = (ListView) history.findViewById(R.id.listViewHistory);
		waitFor("page", () -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("备忘", row(list, 0, R.id.history_content));
	}

	@Test
	public void aMassMessageGoesToEachTickedFriend() throws Exception {
		ChatServer.User second = account("second");
		server.befriend(me.id, second.id);
		ActivityChatMain contacts = loggedIn();
		waitFor("names", () -> ChatStaticVariables.chatfriendMap.size() == 2
				&& ChatStaticVariables.chatfriendMap.values().stream().allMatch(f -> f.getName() != null));
		MainActivity.titleRight_btn.performClick();
		ActivityAddMain add = next(contacts, ActivityAddMain.class);
		add.findViewById(R.id.relativelayout_username).performClick();
		ActivityMassSelectPartner mass = next(add, ActivityMassSelectPartner.class);
		ListView list = (ListView) mass.findViewById(R.id.listViewSelectPartner);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list).findViewById(R.id.mass_friend_rl);
			if (row.getVisibility() == View.VISIBLE) {
				row.performClick();
			}
		}
		assertEquals("确定 (2)", text(mass, R.id.sendMessageButton));
		mass.findViewById(R.id.sendMessageButton).performClick();
		ActivityChat chat = next(mass, ActivityChat.class);
		Set<String> ids = new HashSet<String>();
		JSONArray array = new JSONArray(chat.getIntent().getStringExtra("id"));
		for (int i = 0; i < array.length(); i++) {
			ids.add(array.getString(i));
		}
		assertEquals(Set.of(String.valueOf(friend.id), String.valueOf(second.id)), ids);

		ChatPeer one = new ChatPeer(friend.username, friend.password), two = new ChatPeer(second.username, second.password);
		((TextView) chat.findViewById(R.id.et_content)).setText("大家好");
		chat.findViewById(R.id.btn_send).performClick();
		for (ChatPeer peer : new ChatPeer[] { one, two }) {
			ChatSms sms = ((ChatBuilder.TransChatSmsReceive) peer.take(ChatBuilder.TransChatSmsReceive.class)).getList().get(0);
			assertEquals("大家好", Base64.decodeString2String(new JSONArray(sms.getContent()).getJSONObject(0).getString("value")));
			peer.close();
		}
	}
}
