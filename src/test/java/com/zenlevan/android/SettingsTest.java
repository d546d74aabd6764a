package com.zenlevan.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.preference.ListPreference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevan.config.Config;
import com.zenlevan.config.ContextSave;
import com.zenlevan.tools.MySharedPreferences;

/** The settings of the main screen's menu, the settings hub and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends WithBackend {

	private String deviceId;

	private void loggedIn() {
		backend.addUser("13600000006", "pw6666");
		MySharedPreferences.setUsername(app, "13600000006");
		MySharedPreferences.setPassword(app, "pw6666");
		MySharedPreferences.setAutoLogin(app, true);
		deviceId = MySharedPreferences.getDeviceId(app);
	}

	private static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Picks an item of the list preference's dialog, which then closes (its own post does not run here). */
	private static void choose(int item) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		clickRow(dialog.getListView(), item);
		dialog.dismiss();
		ShadowLooper.idleMainLooper();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void syncModesAndTheDeviceNameFromTheMenu() throws Exception {
		loggedIn();
		MainActivity main = mainScreen();
		shadowOf(main).clickMenuItem(R.id.systemsetting);
		SettingActivity settings = next(main, SettingActivity.class).get();
		ListView list = settings.getListView();

		clickRow(list, 1); // contacts: 自动同步
		choose(1);
		assertEquals("1", MySharedPreferences.getStringValue(app, SettingActivity.CONTACT_SYNCMODE));
		assertEquals("自动同步", ((ListPreference) settings.findPreference(SettingActivity.CONTACT_SYNCMODE)).getSummary());
		clickRow(list, 2); // SMS: WIFI自动同步
		choose(2);
		assertEquals("2", MySharedPreferences.getStringValue(app, SettingActivity.SMS_SYNCMODE));

		clickRow(list, 5); // the device name, which the backend learns at a new login
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText("客厅的手机");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("客厅的手机", MySharedPreferences.getDeviceName(app));
		assertEquals("客厅的手机", Config.getDeviceName());
		assertEquals("客厅的手机", backend.phone(deviceId).get("devicename"));
	}

	@Test
	public void theSettingsHubAndWhatItOpens() throws Exception {
		loggedIn();
		Activity hub = open(ActivitySettings.class, new Intent(app, ActivitySettings.class)).get();
		assertEquals("13600000006", text(hub, R.id.setting_account));
		assertEquals(hub.getString(R.string.logout), text(hub, R.id.settings_btn));
		hub.findViewById(R.id.setting_myProfile_rl).performClick();
		assertEquals(ActivityMyProfile.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

		// about
		hub.findViewById(R.id.setting_about_rl).performClick();
		Activity about = next(hub, ActivityAbout.class).get();
		assertEquals(about.getString(R.string.about_version) + " V1.0(1)", text(about, R.id.version_code));

		// sync switches and the device name
		hub.findViewById(R.id.setting_sync_rl).performClick();
		ActivityDeviceSettings sync = next(hub, ActivityDeviceSettings.class).get();
		assertEquals(Build.MODEL, text(sync, R.id.setting_device_name));
		MySharedPreferences.setStringValue(app, "contact_syncmode", "0");
		MySharedPreferences.setStringValue(app, "wifi_syncmode", "0");
		sync.onResume();
		sync.findViewById(R.id.contacts_switch).performClick();
		assertEquals("1", MySharedPreferences.getStringValue(app, "contact_syncmode"));
		sync.findViewById(R.id.wifi_switch).performClick();
		for (String key : new String[] { "contact_syncmode", "sms_syncmode", "callog_syncmode", "wifi_syncmode" }) {
			assertEquals(key, "2", MySharedPreferences.getStringValue(app, key));
		}
		sync.findViewById(R.id.setting_device_name_rl).performClick();
		ActivityEditMsg editor = next(sync, ActivityEditMsg.class).get();
		((EditText) editor.findViewById(R.id.edit_content_et)).setText("书房");
		editor.findViewById(R.id.title_ok_btn).performClick();
		assertTrue(editor.isFinishing());
		shadowOf(sync).receiveResult(shadowOf(sync).getNextStartedActivityForResult().intent,
				shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("书房", MySharedPreferences.getDeviceName(app));
		assertEquals("书房", backend.phone(deviceId).get("devicename"));
		// an editor left with back keeps the name
		sync.findViewById(R.id.setting_device_name_rl).performClick();
		ActivityEditMsg cancelled = next(sync, ActivityEditMsg.class).get();
		cancelled.back(null);
		shadowOf(sync).receiveResult(shadowOf(sync).getNextStartedActivityForResult().intent,
				shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent());
		assertEquals("书房", MySharedPreferences.getDeviceName(app));
		assertEquals("书房", Config.getDeviceName());

		// log out from the hub
		ContextSave.isLogin = true;
		ContextSave.unameString = "13600000006";
		hub.findViewById(R.id.settings_btn).performClick();
		assertFalse(MySharedPreferences.getAutoLogin(app));
		assertFalse(ContextSave.isLogin);
		assertNull(ContextSave.unameString);
		Activity loggedOut = next(hub, ActivitySettings.class).get();
		assertEquals(hub.getString(R.string.notlogin), text(loggedOut, R.id.setting_account));
		loggedOut.findViewById(R.id.settings_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackFromTheMenuAndFromTheSettings() throws Exception {
		loggedIn();
		MySharedPreferences.setUsername(app, "me@example.com");
		app.setUsername("me@example.com");
		MainActivity main = mainScreen();
		shadowOf(main).clickMenuItem(R.id.suggestions);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(main.getString(R.string.toast_suggestion_isnull), ShadowToast.getTextOfLatestToast());
		assertTrue(backend.feedback().isEmpty());
		((EditText) shadowOf(dialog).getView()).setText("很好用");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(main.getString(R.string.toast_feedback_success), ShadowToast.getTextOfLatestToast());
		assertEquals("很好用", backend.feedback().get(0).get("content"));
		assertEquals("me@example.com", backend.feedback().get(0).get("username"));

		Activity form = open(ActivityFeedbackMain.class, new Intent(app, ActivityFeedbackMain.class)).get();
		assertEquals("me@example.com", text(form, R.id.setting_editText_email));
		form.findViewById(R.id.title_ok_btn).performClick();
		assertTrue("an empty text closes the form", form.isFinishing());
		assertEquals(1, backend.feedback().size());
		form = open(ActivityFeedbackMain.class, new Intent(app, ActivityFeedbackMain.class)).get();
		((EditText) form.findViewById(R.id.setting_editText_suggest)).setText("希望支持更多电脑");
		form.findViewById(R.id.title_ok_btn).performClick();
		assertTrue(form.isFinishing());
		assertEquals(java.util.Base64.getEncoder().encodeToString("希望支持更多电脑".getBytes("UTF-8")), backend.feedback().get(1).get("content"));
		assertEquals("me@example.com", backend.feedback().get(1).get("email"));
	}

	@Test
	public void aboutFromTheMenu() {
		MainActivity main = mainScreen();
		shadowOf(main).clickMenuItem(R.id.about);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String text = shadowOf(dialog).getMessage().toString();
		assertTrue(text, text.startsWith(main.getString(R.string.company_name) + "\n" + main.getString(R.string.app_name)));
		assertTrue(text, text.endsWith(main.getString(R.string.standard_edition) + ": 1.0(1)"));
	}
}
