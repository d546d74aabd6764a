package com.zenlevan.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.zenlevan.config.ContextSave;
import com.zenlevan.tools.MySharedPreferences;

/** Register, log in and out, from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends WithBackend {

	private ActivityController<LoginActivity> loginFromMenu(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.menu_login);
		return next(main, LoginActivity.class);
	}

	private static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void registerANewAccountThenTheLoginScreenLogsItIn() throws Exception {
		MainActivity main = mainScreen();
		ActivityController<LoginActivity> login = loginFromMenu(main);
		login.get().findViewById(R.id.login_to_register).performClick();
		RegisterActivity register = next(login.get(), RegisterActivity.class).get();
		type(register, R.id.register_user_id, "13800000001");
		type(register, R.id.register_user_password, "secret1");
		register.findViewById(R.id.login_button_regist).performClick();

		assertEquals(register.getString(R.string.toast_register_success), ShadowToast.getTextOfLatestToast());
		assertTrue(register.isFinishing());
		assertEquals("secret1", backend.password("13800000001"));
		assertNull("back on the login screen already open", shadowOf(register).getNextStartedActivity());

		// back on the login screen, which logs the new account in at once
		login.pause().resume();
		waitFor("login", () -> login.get().isFinishing());
		assertTrue(ContextSave.isLogin);
		assertEquals(backend.userId("13800000001"), ContextSave.userid);

		// the same name again is refused
		RegisterActivity again = open(RegisterActivity.class, register.getIntent()).get();
		type(again, R.id.register_user_id, "13800000001");
		type(again, R.id.register_user_password, "other22");
		again.findViewById(R.id.login_button_regist).performClick();
		assertEquals(again.getString(R.string.toast_username_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
		assertEquals("secret1", backend.password("13800000001"));
	}

	@Test
	public void logInKeepsTheAccountWhereTheAppReadsIt() throws Exception {
		long id = backend.addUser("me@example.com", "pw123456");
		LoginActivity login = loginFromMenu(mainScreen()).get();
		type(login, R.id.login_user_id, "me@example.com");
		type(login, R.id.login_user_password, "pw123456");
		login.findViewById(R.id.login_button).performClick();
		waitFor("login", login::isFinishing);

		assertTrue(ContextSave.isLogin);
		assertFalse(ContextSave.isClickLogout);
		assertEquals("me@example.com", ContextSave.unameString);
		assertEquals("pw123456", ContextSave.password);
		assertEquals(id, ContextSave.userid);
		assertEquals("me@example.com", app.getUsername());
		assertEquals("pw123456", app.getPassword());
		assertEquals(id, app.getUserId_2());
		assertEquals("me@example.com", MySharedPreferences.getUsername(app));
		assertEquals("pw123456", MySharedPreferences.getPassword(app));
		assertTrue(MySharedPreferences.getAutoLogin(app));
		assertEquals(id, MySharedPreferences.getUserid(app));
		assertTrue("the background login thread runs", com.zenlevan.thread.ThreadServer.thread.isAlive());
		assertEquals(MySharedPreferences.getDeviceId(app), backend.phone(MySharedPreferences.getDeviceId(app)).get("deviceid"));
	}

	@Test
	public void loginMessages() throws Exception {
		backend.addUser("13900000002", "right1");
		LoginActivity login = loginFromMenu(mainScreen()).get();
		String[][] cases = {
				{ "", "x", login.getString(R.string.toast_is_empty) },
				{ "12345", "right1", login.getString(R.string.toast_username_valid) },
				{ "me@example.xyz", "right1", login.getString(R.string.toast_username_valid) },
				{ "13900000002", "wrong1", login.getString(R.string.toast_login_error) },
				{ "13900000003", "right1", login.getString(R.string.toast_username_valid) },
		};
		for (String[] c : cases) {
			ShadowToast.reset();
			type(login, R.id.login_user_id, c[0]);
			type(login, R.id.login_user_password, c[1]);
			login.findViewById(R.id.login_button).performClick();
			waitFor(c[2], () -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(ContextSave.isLogin);
		assertFalse(MySharedPreferences.getAutoLogin(app));
		assertFalse(login.isFinishing());

		// a phone bound to another account
		backend.addUser("13900000004", "right4");
		backend.bindDevice(MySharedPreferences.getDeviceId(app), "13900000002");
		ShadowToast.reset();
		type(login, R.id.login_user_id, "13900000004");
		type(login, R.id.login_user_password, "right4");
		login.findViewById(R.id.login_button).performClick();
		waitFor("bound", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("绑定错误!请使用:13900000002登录!", ShadowToast.getTextOfLatestToast());
	}
}
