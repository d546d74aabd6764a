package com.zenlevan.android;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsSidebarKeyTest {

	@Test
	public void sidebarKeyForChineseLatinAndOtherNames() {
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).get();
		assertEquals("Z", contacts.getPinyin("张三"));
		assertEquals("L", contacts.getPinyin("  李四"));
		assertEquals("S", contacts.getPinyin("单田芳"));   // fixed reading for a surname
		assertEquals("M", contacts.getPinyin("万明"));
		assertEquals("A", contacts.getPinyin("alice"));
		assertEquals("B", contacts.getPinyin("Bob"));
		assertEquals("#", contacts.getPinyin("123"));
		assertEquals("#", contacts.getPinyin(null));
		assertEquals("", contacts.getPinyin("   "));
	}
}
