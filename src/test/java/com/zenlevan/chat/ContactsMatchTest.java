package com.zenlevan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevan.android.MainActivity;
import com.zenlevan.android.R;
import com.zenlevan.stubs.chat.ChatServer;
import com.zenlevan.stubs.chat.FriendService;
import com.zenlevan.stubs.phone.PhoneProviders;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding the phone's number with the code the server sends by SMS; matching contacts. */
public class ContactsMatchTest extends FriendsTestBase {

	/** The add hub's "phone contacts" row, as a user opens it from the contacts tab. */
	private ActivityAddFromContacts openContactsMatching(ActivityChatMain contacts) {
		MainActivity.titleRight_btn.performClick();
		ActivityAddMain add = next(contacts, ActivityAddMain.class);
		add.findViewById(R.id.relativelayout_verCode).performClick();
		ActivityAddFromContacts screen = next(add, ActivityAddFromContacts.class);
		waitFor("status", () -> screen.findViewById(R.id.start_contact_btn).getVisibility() == View.VISIBLE);
		return screen;
	}

	private String code(String countryCode, String mobile) {
		return server.friends().lastSms(countryCode, mobile).replaceAll("[^0-9]", "");
	}

	private static void type(android.app.Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Starts matching on a screen that offers it: asks a code for the number, then leaves. */
	private void askCode(ActivityAddFromContacts off, String country, String mobile) {
		off.findViewById(R.id.start_contact_btn).performClick();
		ActivityGetSMSCode number = next(off, ActivityGetSMSCode.class);
		if (country != null) {
			number.findViewById(R.id.inputmobile_code).performClick();
			ShadowActivity.IntentForResult pick = request(number);
			CountryCodeSelectActivity countries = Robolectric.buildActivity(CountryCodeSelectActivity.class,
					pick.intent).setup().get();
			ListView list = (ListView) countries.findViewById(R.id.country_code_list);
			int row = 0;
			while (!country.equals(((Map<?, ?>) list.getAdapter().getItem(row)).get("code"))) {
				row++;
			}
			shadowOf(list).performItemClick(row);
			result(number, pick, countries);
			assertTrue(text(number, R.id.inputmobile_code).startsWith("+" + country));
		}
		type(number, R.id.inputmobile_phone, mobile);
		number.findViewById(R.id.inputmobile_next).performClick();
		waitFor("code sent", () -> shadowOf(number).peekNextStartedActivity() != null);
		next(number, ActivityCheckContact.class).finish(); // the user leaves before the SMS comes
	}

	@Test
	public void bindsTheMobileNumberWithTheCodeFromTheSmsAndRefusesAWrongOne() throws Exception {
		ActivityChatMain contacts = loggedIn();
		// a number asked for, then dropped on the screen that shows it waiting
		askCode(openContactsMatching(contacts), null, "13800000000");
		ActivityAddFromContacts dropped = openContactsMatching(contacts);
		dropped.findViewById(R.id.delete_contact_btn).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.alert_btn_delete).performClick();
		waitFor("dropped", dropped::isFinishing);
		assertNull(server.friends().profile(me.id).number);

		askCode(openContactsMatching(contacts), "852", "61234567");
		String first = code("852", "61234567");

		// the number waits for its code: the screen says so and checks it
		ActivityAddFromContacts pending = openContactsMatching(contacts);
		assertEquals("手机号码+85261234567 尚未验证，请完成验证", text(pending, R.id.sended_countrycode));
		pending.findViewById(R.id.start_contact_btn).performClick();
		ActivityCheckContact check = next(pending, ActivityCheckContact.class);
		type(check, R.id.inputValiyCode_EditText, first.equals("000000") ? "111111" : "000000");
		check.findViewById(R.id.checkContact_btn).performClick();
		waitFor("refused", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message) != null);
		Dialog refused = ShadowDialog.getLatestDialog();
		assertEquals("验证码错误，请重新获取", ((TextView) refused.findViewById(R.id.custom_dialog_message)).getText().toString());
		refused.findViewById(R.id.custom_dialog_positive).performClick();
		ActivityGetSMSCode retry = next(check, ActivityGetSMSCode.class); // with the same number
		assertEquals("61234567", text(retry, R.id.inputmobile_phone));
		retry.findViewById(R.id.inputmobile_next).performClick();
		waitFor("new code sent", () -> shadowOf(retry).peekNextStartedActivity() != null);
		ActivityCheckContact again = next(retry, ActivityCheckContact.class);
		type(again, R.id.inputValiyCode_EditText, code("852", "61234567"));
		again.findViewById(R.id.checkContact_btn).performClick();
		waitFor("bound", () -> shadowOf(again).peekNextStartedActivity() != null);
		next(again, AddF_CheckSucceedActivity.class);
		assertTrue(server.friends().profile(me.id).bound);

		ActivityAddFromContacts on = openContactsMatching(contacts);
		assertEquals("查看通讯录好友", text(on, R.id.start_contact_btn));
		assertEquals("停用通讯录匹配", text(on, R.id.delete_contact_btn));
	}

	private void contact(String name, String number) {
		Uri raw = app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
		long id = ContentUris.parseId(raw);
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.Data.DATA1, name);
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, number);
		values.put(Phone.TYPE, Phone.TYPE_MOBILE);
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
	}

	@Test
	public void matchesThePhonesContactsWithAccountsInvitesTheOthersAndStops() throws Exception {
		PhoneProviders.install(app);
		contact("王五", "+86 13900000001"); // written with its country code
		contact("赵六", "139-0000-0002"); // a number of the phone's own country
		contact("孙七", "13900000003"); // no account has it
		ChatServer.User wang = account("wang"), zhao = account("zhao");
		FriendService friends = server.friends();
		friends.bindMobile(wang.id, "86", "13900000001");
		friends.bindMobile(zhao.id, "86", "13900000002");
		friends.bindMobile(me.id, "86", "13800000000");
		ActivityChatMain contacts = loggedIn();
		// an account looked up by name first; that search screen is gone when the contacts are matched
		MainActivity.titleRight_btn.performClick();
		ActivityAddMain add = next(contacts, ActivityAddMain.class);
		add.findViewById(R.id.relativelayout_password).performClick();
		ActivityController<ActivityAddFromSearch> search = Robolectric.buildActivity(ActivityAddFromSearch.class,
				shadowOf(add).getNextStartedActivity()).setup();
		((TextView) search.get().findViewById(R.id.contact_search_account_et)).setText(wang.username);
		search.get().findViewById(R.id.search_friends_button).performClick();
		waitFor("found", () -> shadowOf(add).peekNextStartedActivity() != null);
		next(add, ActivityAddFriend.class).finish();
		search.pause().stop().destroy();

		ActivityAddFromContacts on = openContactsMatching(contacts);
		on.findViewById(R.id.start_contact_btn).performClick();
		waitFor("matched", () -> shadowOf(on).peekNextStartedActivity() != null);
		AddF_ShowContactActivity shown = next(on, AddF_ShowContactActivity.class);
		ListView list = (ListView) shown.findViewById(R.id.contact_friend_lv);
		Map<String, Integer> rows = new HashMap<String, Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.put(text(row, R.id.contact_name), i);
			boolean registered = row.findViewById(R.id.contact_friend_add_tv).getVisibility() == View.VISIBLE;
			assertEquals(text(row, R.id.contact_name), !text(row, R.id.contact_name).equals("孙七"), registered);
		}
		assertEquals(3, rows.size());

		shadowOf(list).performItemClick(rows.get("孙七"));
		Intent invite = shadowOf(shown).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, invite.getAction());
		assertEquals("smsto:13900000003", invite.getData().toString());
		assertTrue(invite.getStringExtra("sms_body").endsWith(me.username));
		shadowOf(list).performItemClick(rows.get("赵六"));
		waitFor("looked up", () -> shadowOf(shown).peekNextStartedActivity() != null);
		assertEquals(zhao.username, text(next(shown, ActivityAddFriend.class), R.id.friendName));
		assertNull(shadowOf(shown).peekNextStartedActivity()); // opened once, not by the old search too

		// matching is turned off: the number is no longer bound
		ActivityAddFromContacts stop = openContactsMatching(contacts);
		stop.findViewById(R.id.delete_contact_btn).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.alert_btn_delete).performClick();
		waitFor("stopped", stop::isFinishing);
		assertEquals("已停用通讯录匹配", ShadowToast.getTextOfLatestToast());
		assertFalse(friends.profile(me.id).bound);
	}
}
