package com.zenlevan.tools;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.preference.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class MySharedPreferencesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void passwordIsStoredEncryptedAndReadBackPlain() {
		MySharedPreferences.setPassword(context, "秘密pass123");
		String stored = PreferenceManager.getDefaultSharedPreferences(context).getString(MySharedPreferences.PASSWORD, null);
		assertNotNull(stored);
		assertFalse(stored.contains("pass123"));
		assertTrue(MySharedPreferences.getEncrypted(context));
		assertEquals("秘密pass123", MySharedPreferences.getPassword(context));
	}

	@Test
	public void passwordRulesForUnencryptedAndBrokenValues() {
		assertNull("nothing stored", MySharedPreferences.getPassword(context));
		// a value saved before encryption was used is read as it stands
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(MySharedPreferences.PASSWORD, "plain").commit();
		assertEquals("plain", MySharedPreferences.getPassword(context));
		// a value marked encrypted that does not decrypt is returned unchanged
		MySharedPreferences.setEncrypted(context, true);
		assertEquals("plain", MySharedPreferences.getPassword(context));
	}

	@Test
	public void deviceIdIsStableAndTheSameForChat() {
		String id = MySharedPreferences.getDeviceId(context);
		assertFalse(StringUtils.isEmpty(id));
		assertEquals(id, Tools.getDeviceId(context));
		assertEquals(id, MySharedPreferences.getDeviceId(context));
	}
}
