/*
 * Stands in for the phone's SMS service where Robolectric's SmsManager has none: divideMessage
 * splits the text into SMS parts as the phone does (SmsMessage.fragmentText); sending is recorded
 * by Robolectric's ShadowSmsManager. Registered for every run in robolectric.properties (shadows=).
 */
package com.zenlevan.stubs.phone;

import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class PhoneSmsManager extends ShadowSmsManager {

	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		return SmsMessage.fragmentText(text);
	}
}
