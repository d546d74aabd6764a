package com.zenlevan.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenlevan.android.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择国家码
 * Lists the countries of R.string.country_code ("1:美国:US, 7:俄罗斯:RU, ..."); a tap finishes
 * with result code 0 and the extras "name" (the country) and "code" (digits only, no "+").
 */
public class CountryCodeSelectActivity extends Activity {

	private ListView listView;
	private TextView backTV;
	private TextView titleTV;
	private ArrayList<HashMap<String, Object>> countries = new ArrayList<HashMap<String, Object>>();

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_country_code_select);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_left);
		backTV = (TextView) findViewById(R.id.title_back_tv);
		titleTV = (TextView) findViewById(R.id.title_tv);
		backTV.setText(R.string.get_back);
		titleTV.setText(R.string.country_select_title);
		listView = (ListView) findViewById(R.id.country_code_list);

		// 解析国家码 "code:name:iso, ..."
		String[] items = getString(R.string.country_code).split(",");
		for (String item : items) {
			String[] parts = item.trim().split(":");
			if (parts.length < 2) {
				continue;
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("code", parts[0].trim());
			map.put("name", parts[1].trim());
			map.put("showCode", "+" + parts[0].trim());
			countries.add(map);
		}
		listView.setAdapter(new SimpleAdapter(this, countries, android.R.layout.simple_list_item_2,
				new String[] { "name", "showCode" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> map = countries.get(position);
				Intent data = new Intent();
				data.putExtra("name", (String) map.get("name"));
				data.putExtra("code", (String) map.get("code"));
				setResult(0, data);
				finish();
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rem365.closeActivity");
		registerReceiver(closeReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}

	public void back(View v) {
		finish();
	}
}
