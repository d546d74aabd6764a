package com.zenlevan.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.zenlevan.bean.Device;
import com.zenlevan.device.DeviceUtil;
import com.zenlevan.tools.MySharedPreferences;

@RunWith(RobolectricTestRunner.class)
public class NetDriveChooserTest {

	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private static Intent clickRow(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static NetDriveDialogActivity chooser(Intent intent) {
		return Robolectric.buildActivity(NetDriveDialogActivity.class, intent).setup().get();
	}

	@Test
	public void driveEntryOpensTheChooserWhichOpensEachDrivesSignIn() {
		Locale.setDefault(Locale.CHINA);
		DeviceActivity devices = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		List<Device> list = DeviceUtil.getInstance().getDevices();
		int row = 0;
		while (!list.get(row).isNetDrive()) {
			row++;
		}
		Intent open = clickRow(devices, R.id.ComputersListView, row);
		assertEquals(NetDriveDialogActivity.class.getName(), open.getComponent().getClassName());

		NetDriveDialogActivity chooser = chooser(open);
		assertEquals(3, ((ListView) chooser.findViewById(R.id.netdrive_dialog_activity_listView)).getCount());
		assertEquals(SkyDriveLogin.class.getName(),
				clickRow(chooser, R.id.netdrive_dialog_activity_listView, 0).getComponent().getClassName());
		assertTrue(chooser.isFinishing());

		chooser = chooser(open);
		assertEquals(VDiskLogin.class.getName(),
				clickRow(chooser, R.id.netdrive_dialog_activity_listView, 1).getComponent().getClassName());
		assertTrue(chooser.isFinishing());

		// in English only SkyDrive is offered
		Locale.setDefault(Locale.US);
		chooser = chooser(open);
		assertEquals(1, ((ListView) chooser.findViewById(R.id.netdrive_dialog_activity_listView)).getCount());
		assertEquals(SkyDriveLogin.class.getName(),
				clickRow(chooser, R.id.netdrive_dialog_activity_listView, 0).getComponent().getClassName());
	}

	@Test
	public void vdiskKeepsTheEnteredAccountAndRefusesAnEmptyField() {
		VDiskLogin login = Robolectric.buildActivity(VDiskLogin.class).setup().get();
		EditText user = (EditText) login.findViewById(R.id.username_edit);
		EditText password = (EditText) login.findViewById(R.id.password_edit);
		user.setText("wang@example.cn");
		login.findViewById(R.id.vdisk_user_login).performClick();
		assertEquals("帐号和密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertEquals("", MySharedPreferences.getVdiskUsername(login));

		password.setText("secret1");
		((CheckBox) login.findViewById(R.id.weibo)).setChecked(true);
		login.findViewById(R.id.vdisk_user_login).performClick();
		assertTrue(login.isFinishing());

		login = Robolectric.buildActivity(VDiskLogin.class).setup().get();
		assertEquals("wang@example.cn", ((EditText) login.findViewById(R.id.username_edit)).getText().toString());
		assertEquals("secret1", ((EditText) login.findViewById(R.id.password_edit)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.weibo)).isChecked());
	}
}
