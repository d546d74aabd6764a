package com.zenlevan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlevan.android.MainActivity;
import com.zenlevan.android.R;
import com.zenlevan.tools.Base64;
import com.zenlevan.view.ChatPullToRefreshListView;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chat screen, opened by its Intent with the extras its openers pass. */
public class ChatScreenTest extends ChatTestBase {

	private static ListAdapter rows(ActivityChat screen) {
		return ((ChatPullToRefreshListView) screen.findViewById(R.id.pull_down_view)).getRefreshableView().getAdapter();
	}

	private static CharSequence textOf(ListAdapter rows, int position) {
		return ((TextView) rows.getView(position, null, null).findViewById(R.id.tv_content)).getText();
	}

	private String lastSentText(ChatPeer peer) throws Exception {
		ChatSms sms = ((ChatBuilder.TransChatSmsReceive) peer.take(ChatBuilder.TransChatSmsReceive.class)).getList().get(0);
		return Base64.decodeString2String(new JSONArray(sms.getContent()).getJSONObject(0).getString("value"));
	}

	@Test
	public void sendsAndReceivesTextAndEmoticonsWithDeliveryTicks() throws Exception {
		startLinkAndLogin();
		ChatPeer peer = new ChatPeer(friend.username, friend.password);
		ActivityChat screen = openChat(openContacts(), 1);
		EditText input = (EditText) screen.findViewById(R.id.et_content);
		View send = screen.findViewById(R.id.btn_send);

		input.setText("   ");
		send.performClick();
		assertEquals(0, rows(screen).getCount()); // an empty message is not sent

		input.setText("hi ");
		shadowOf(screen).setCurrentFocus(input); // the user is typing in it
		screen.findViewById(R.id.chat_face_btn).performClick();
		ViewPager faces = (ViewPager) screen.findViewById(R.id.viewpager);
		shadowOf(Looper.getMainLooper()).idle();
		GridView page0 = (GridView) faces.getChildAt(0);
		page0.performItemClick(null, 1, 0);
		assertEquals("hi [f001]", input.getText().toString());
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
		send.performClick();
		assertEquals("", input.getText().toString());
		assertEquals("hi [f001]", lastSentText(peer));
		waitFor("delivery tick", () -> rows(screen).getCount() == 1 && rows(screen).getView(0, null, null)
				.findViewById(R.id.chating_hint).getVisibility() == View.GONE);

		peer.sendText(friend.id, me.id, "[f002] back", 5000);
		waitFor("reply shown", () -> rows(screen).getCount() == 2);
		View reply = rows(screen).getView(1, null, null);
		assertTrue(reply.findViewById(R.id.iv_icon_friend) != null); // the friend's side
		Spanned text = (Spanned) textOf(rows(screen), 1);
		assertEquals("[f002] back", text.toString());
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		peer.close();
	}

	@Test
	public void showsTwentyMessagesPullsEarlierOnesAndCopiesAMessage() throws Exception {
		startLinkAndLogin();
		ChatPeer peer = new ChatPeer(friend.username, friend.password);
		for (int i = 1; i <= 25; i++) {
			peer.sendText(friend.id, me.id, "message " + i, 1000 + i);
		}
		waitFor("25 stored", () -> ChatStaticVariables.chatSmsMgr
				.getList(me.id, 0, String.valueOf(me.id), String.valueOf(friend.id), 40).size() == 25);
		ActivityChat screen = openChat(openContacts(), 1);
		assertEquals(20, rows(screen).getCount());
		assertEquals("message 6", textOf(rows(screen), 0).toString());

		ListView list = ((ChatPullToRefreshListView) screen.findViewById(R.id.pull_down_view)).getRefreshableView();
		ChatListsTest.pull(screen.findViewById(R.id.pull_down_view));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(25, list.getAdapter().getCount());
		assertEquals("message 1", textOf(list.getAdapter(), 0).toString());

		rows(screen).getView(3, null, null).findViewById(R.id.rl_text).performLongClick();
		Dialog copy = ShadowDialog.getLatestDialog();
		copy.findViewById(R.id.dialog_copy_rl).performClick();
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("message 4", clipboard.getText().toString());
		peer.close();
	}

	@Test
	public void clearsTheConversationWithOwnDevice() throws Exception {
		server.addDevice(me.id, "pc-" + me.id, "My PC", "pc");
		startLinkAndLogin();
		ActivityChat screen = openChat(openContacts(), 4); // Friends, friend, Strangers, My devices, PC
		assertEquals("My PC", ((TextView) screen.findViewById(R.id.chat_title)).getText().toString());

		((EditText) screen.findViewById(R.id.et_content)).setText("note to self");
		screen.findViewById(R.id.btn_send).performClick();
		waitFor("delivered to the device", () -> me.toDevices.size() == 1);
		assertEquals(1, rows(screen).getCount());

		screen.findViewById(R.id.look_friend).performClick();
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.alert_btn_clear_sms).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, rows(screen).getCount());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}
}
