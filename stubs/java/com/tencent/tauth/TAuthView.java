/*
 * Stand-in for the outside QQ sign-in SDK com.tencent.tauth (no registry serves it): a plain
 * sign-in written from how QQLoginHelpler uses it.
 * Started with the extras client_id and target. Sign-in is plain: no account is asked for; the
 * screen issues a new access token for this install's account (one openid per client id, kept in
 * the app's preferences), broadcasts com.tencent.auth.BROWSER with the extra access_token to this
 * app, and closes.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class TAuthView extends Activity {

	public static final String AUTH_BROADCAST = "com.tencent.auth.BROWSER";

	private static final String PREFS = "com.tencent.tauth.stand_in";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String clientId = getIntent().getStringExtra("client_id");
		if (clientId == null || clientId.length() == 0) {
			finish();
			return;
		}
		SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String openId = prefs.getString("openid." + clientId, null);
		if (openId == null) {
			openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			prefs.edit().putString("openid." + clientId, openId).commit();
		}
		String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		TencentOpenAPI.issue(accessToken, openId, clientId);

		Intent intent = new Intent(AUTH_BROADCAST);
		intent.putExtra("access_token", accessToken);
		intent.putExtra("expires_in", "7776000");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		finish();
	}
}
