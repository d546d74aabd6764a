package com.zenlevan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.zenlevan.android.MainActivity;
import com.zenlevan.android.R;
import com.zenlevan.stubs.chat.ChatServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Groups added, renamed and deleted; a friend moved to another group and deleted. */
public class GroupsTest extends FriendsTestBase {

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(text(list.getAdapter().getView(i, null, list), R.id.groupName));
		}
		return names;
	}

	private static void tap(ListView list, String name) {
		int row = names(list).indexOf(name);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private static boolean listed(String group) {
		return ChatStaticVariables.chatGroupList.stream().anyMatch(g -> g.getName().equals(group));
	}

	private void friendIn(ChatServer.Group group) {
		synchronized (server) {
			me.groupOf(friend.id).members.remove(Integer.valueOf(friend.id));
			group.members.add(friend.id);
		}
	}

	@Test
	public void addsRenamesAndDeletesAGroupWhoseFriendsMoveToAnother() throws Exception {
		friendIn(server.addGroup(me, "同事"));
		ActivityChatMain contacts = loggedIn();
		MainActivity.titleLeft_btn.performClick(); // "edit"
		ActivityController<ActivityManagerGroup> controller = Robolectric.buildActivity(ActivityManagerGroup.class,
				shadowOf(contacts).getNextStartedActivity()).setup();
		ListView groups = (ListView) controller.get().findViewById(R.id.listViewGroup);
		assertEquals(List.of("我的好友", "同事"), names(groups)); // never the strangers

		controller.get().findViewById(R.id.add_group_ll).performClick();
		ActivityEditGroup add = next(controller.get(), ActivityEditGroup.class);
		((TextView) add.findViewById(R.id.edit_groupName_et)).setText("家人");
		add.findViewById(R.id.title_ok_btn).performClick();
		waitClock("added", add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		waitFor("listed", () -> listed("家人"));
		controller.pause().resume();
		assertEquals(List.of("我的好友", "同事", "家人"), names(groups));

		tap(groups, "同事");
		ActivityEditGroup rename = next(controller.get(), ActivityEditGroup.class);
		((TextView) rename.findViewById(R.id.edit_groupName_et)).setText("项目组");
		rename.findViewById(R.id.title_ok_btn).performClick();
		waitClock("renamed", rename::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		waitFor("renamed listed", () -> listed("项目组"));
		controller.pause().resume();

		tap(groups, "项目组");
		ActivityEditGroup edit = next(controller.get(), ActivityEditGroup.class);
		edit.findViewById(R.id.group_edit_delete).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.alert_btn_deleteGroup).performClick();
		ShadowActivity.IntentForResult delete = request(edit);
		DeleteGroupActivity target = Robolectric.buildActivity(DeleteGroupActivity.class, delete.intent).setup().get();
		ListView targets = (ListView) target.findViewById(R.id.listViewGroup);
		assertEquals(List.of("我的好友", "家人"), names(targets)); // not the strangers, not itself
		tap(targets, "家人");
		waitClock("deleted", target::isFinishing);
		result(edit, delete, target);
		assertTrue(edit.isFinishing());
		assertEquals("家人", me.groupOf(friend.id).name);
		waitFor("gone", () -> !listed("项目组"));
		controller.pause().resume();
		assertEquals(List.of("我的好友", "家人"), names(groups));
	}

	@Test
	public void movesAFriendToAnotherGroupAndDeletesIt() throws Exception {
		ChatServer.Group work = server.addGroup(me, "同事");
		ActivityChatMain contacts = loggedIn();
		ActivityChat chat = openChat(contacts, 1);
		chat.findViewById(R.id.look_friend).performClick();
		ActivityController<ChatFriendMsgActivity> controller = Robolectric.buildActivity(ChatFriendMsgActivity.class,
				request(chat).intent).setup();
		ChatFriendMsgActivity details = controller.get();
		assertEquals("我的好友", text(details, R.id.remove_group_tv));

		details.findViewById(R.id.remove_group_rl).performClick();
		MoveGroupActivity move = next(details, MoveGroupActivity.class);
		ListView groups = (ListView) move.findViewById(R.id.listViewMoveGroup);
		assertFalse(names(groups).contains("我的好友")); // the group it is in
		tap(groups, "同事");
		waitClock("moved", move::isFinishing);
		assertEquals(work.id, me.groupOf(friend.id).id);
		waitFor("moved listed", () -> ChatStaticVariables.chatGroupList.stream()
				.anyMatch(g -> g.getId() == work.id && !g.getList().isEmpty()));
		controller.pause().resume();
		assertEquals("同事", text(details, R.id.remove_group_tv));

		details.findViewById(R.id.delete_friend_btn).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.alert_btn_delete_F).performClick();
		waitClock("deleted", details::isFinishing);
		assertNull(me.groupOf(friend.id));
		assertNull(friend.groupOf(me.id));
		waitFor("no longer listed", () -> ChatStaticVariables.chatGroupList.stream()
				.allMatch(g -> g.getList().isEmpty()));
	}
}
