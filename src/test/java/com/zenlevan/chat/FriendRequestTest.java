package com.zenlevan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlevan.android.MainActivity;
import com.zenlevan.android.R;
import com.zenlevan.stubs.chat.ChatServer;
import com.zenlevan.tools.Base64;
import com.zenlevan.transBean.AddF_AutoFriendBean;
import com.zenlevan.transBean.AddF_RetuenBean;
import com.zenlevan.transBean.AddF_SendMsgBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Find an account and ask it to be a friend; the requests' inbox, accept and reject. */
public class FriendRequestTest extends FriendsTestBase {

	private static boolean answered(String state) {
		for (ChatSms sms : ChatStaticVariables.chatSmsMgr.getList(ThreadChatListener.id)) {
			if (sms.getSender().equals("Command_29") && sms.getReceiver().equals(state)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void findsAnAccountAndAsksItToBeAFriendInAGroup() throws Exception {
		ChatServer.User other = account("other");
		other.nickname = "小王";
		ChatServer.Group work = server.addGroup(me, "同事");
		ActivityChatMain contacts = loggedIn();
		MainActivity.titleRight_btn.performClick();
		ActivityAddMain add = next(contacts, ActivityAddMain.class);
		add.findViewById(R.id.relativelayout_password).performClick();
		ActivityAddFromSearch search = next(add, ActivityAddFromSearch.class);
		TextView name = (TextView) search.findViewById(R.id.contact_search_account_et);
		name.setText("nobody" + me.id);
		search.findViewById(R.id.search_friends_button).performClick();
		waitFor("not found", () -> search.findViewById(R.id.search_hint).getVisibility() == View.VISIBLE);
		assertEquals("该账号不存在", text(search, R.id.search_hint));

		name.setText(other.username);
		search.findViewById(R.id.search_friends_button).performClick();
		waitFor("found", () -> shadowOf(search).peekNextStartedActivity() != null);
		ActivityAddFriend profile = next(search, ActivityAddFriend.class);
		assertEquals("小王", text(profile, R.id.nickName));
		Spinner groups = (Spinner) profile.findViewById(R.id.groupName);
		assertEquals(2, groups.getCount()); // 我的好友 and 同事; never 陌生人
		assertEquals("同事", groups.getItemAtPosition(1).toString());
		groups.setSelection(1);
		((TextView) profile.findViewById(R.id.verification)).setText("我是你同事");
		ChatPeer peer = new ChatPeer(other.username, other.password);
		profile.findViewById(R.id.add_friends_button).performClick();
		ChatSms request = ((AddF_AutoFriendBean) peer.take(AddF_AutoFriendBean.class)).getList().get(0);
		JSONObject content = new JSONObject(request.getContent());
		assertEquals("Command_28", request.getSender());
		assertEquals(me.username, content.getString("account"));
		assertEquals("我是你同事", Base64.decodeString2String(content.getString("verification")));
		waitFor("sent", profile::isFinishing);
		assertEquals("好友请求已发送，请等待对方验证", ShadowToast.getTextOfLatestToast());

		// asked again before an answer: the server says so and the screen stays
		search.findViewById(R.id.search_friends_button).performClick();
		waitFor("found again", () -> shadowOf(search).peekNextStartedActivity() != null);
		ActivityAddFriend again = next(search, ActivityAddFriend.class);
		again.findViewById(R.id.add_friends_button).performClick();
		waitFor("refused", () -> "您已发送过好友请求，请等待对方验证".equals(ShadowToast.getTextOfLatestToast()));

		// the other accepts: the phone keeps the answer and lists the friend in the group chosen
		JSONObject accept = new JSONObject().put("id", request.getId()).put("friendid", String.valueOf(me.id))
				.put("groupid", "").put("code", 0);
		AddF_AutoFriendBean answer = new AddF_AutoFriendBean();
		answer.setParams(new JSONArray().put(accept).toString());
		peer.send(answer);
		waitFor("answer kept", () -> answered("0"));
		waitFor("new friend listed", () -> ChatStaticVariables.chatGroupList.stream()
				.anyMatch(g -> g.getId() == work.id && g.getList().stream()
						.anyMatch(f -> f.getId().equals(String.valueOf(other.id)))));
		peer.close();
	}

	private static AddF_SendMsgBean ask(ChatServer.User to, String verification) {
		AddF_SendMsgBean bean = new AddF_SendMsgBean();
		bean.setFriendId(String.valueOf(to.id));
		bean.setGroupId("");
		bean.setVerification(verification);
		return bean;
	}

	@Test
	public void theInboxAcceptsOneRequestIntoAGroupAndRejectsAnother() throws Exception {
		ChatServer.User a = account("a"), b = account("b");
		ChatServer.Group family = server.addGroup(me, "家人");
		loggedIn();
		ChatPeer pa = new ChatPeer(a.username, a.password), pb = new ChatPeer(b.username, b.password);
		pa.send(ask(me, "我是a"));
		waitFor("first request", () -> ChatStaticVariables.chatSmsMgr.getList(me.id).size() == 1);
		pb.send(ask(me, "我是b"));
		waitFor("second request", () -> ChatStaticVariables.chatSmsMgr.getList(me.id).size() == 2);

		titleBarOfTheTabHost();
		ActivityChatTalk talks = Robolectric.buildActivity(ActivityChatTalk.class).setup().get();
		waitFor("inbox row", () -> talks.getListView().getAdapter().getCount() == 1);
		talks.onItemClick(talks.getListView(), null, 0, 0);
		ActivityController<ActivityAutoMsg> controller = Robolectric.buildActivity(ActivityAutoMsg.class,
				shadowOf(talks).getNextStartedActivity()).setup();
		ActivityAutoMsg inbox = controller.get();
		ListAdapter rows = inbox.getListView().getAdapter();
		assertEquals(a.username, text(rows.getView(1, null, null), R.id.auto_msg)); // newest first
		rows.getView(1, null, null).findViewById(R.id.auto_accept_btn).performClick();
		ActivityAddPartnerSelectGroup accept = next(inbox, ActivityAddPartnerSelectGroup.class);
		assertEquals("我的好友", text(accept, R.id.group_name));
		accept.findViewById(R.id.add_partner_select_group).performClick();
		ShadowActivity.IntentForResult pick = request(accept);
		ActivitySelectGroup select = Robolectric.buildActivity(ActivitySelectGroup.class, pick.intent).setup().get();
		ListView groups = (ListView) select.findViewById(R.id.listViewGroup);
		int row = 0;
		while (!text(groups.getAdapter().getView(row, null, groups), R.id.groupName).equals("家人")) {
			row++;
		}
		shadowOf(groups).performItemClick(row);
		result(accept, pick, select);
		assertEquals("家人", text(accept, R.id.group_name));
		accept.findViewById(R.id.title_ok_btn).performClick();
		assertEquals("0", ((AddF_RetuenBean) pa.take(AddF_RetuenBean.class)).getList().get(0).getReceiver());
		waitFor("accepted", accept::isFinishing);
		assertEquals(family.id, me.groupOf(a.id).id);

		inbox.onItemClick(null, null, 0, 0); // b's request opens its own screen
		ActivityAcceptFriend request = next(inbox, ActivityAcceptFriend.class);
		assertEquals("我是b", text(request, R.id.accept_verification));
		request.findViewById(R.id.reject_btn).performClick();
		assertEquals("1", ((AddF_RetuenBean) pb.take(AddF_RetuenBean.class)).getList().get(0).getReceiver());
		waitFor("rejected", () -> request.findViewById(R.id.accept_hint).getVisibility() == View.VISIBLE);
		assertEquals("已拒绝", text(request, R.id.accept_hint));
		assertEquals(View.GONE, request.findViewById(R.id.accept_btn).getVisibility());
		assertNull(me.groupOf(b.id));

		controller.pause().resume(); // back in the inbox: both answers kept
		ListAdapter after = inbox.getListView().getAdapter();
		assertEquals(2, after.getCount()); // each request kept once, however often the server sends it
		assertEquals("已拒绝", text(after.getView(0, null, null), R.id.auto_btn_text));
		assertEquals("已同意", text(after.getView(1, null, null), R.id.auto_btn_text));
		pa.close();
		pb.close();
	}
}
