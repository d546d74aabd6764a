/*
 * Entry screen that first makes sure SyncService is running. It then either skips straight to
 * LogoActivity or shows swipeable intro pages whose two buttons open LogoActivity. While the pages
 * are shown, it registers itself in ContextSave.impSystemActivity and clears that slot on destroy.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.w.song.widget.scroll.SlidePageView;

import com.zenlevan.config.ContextSave;
import com.zenlevan.tools.Tools;

public class ImpSystemPage extends Activity {
	private TextView startSystem = null;
	private TextView skip = null;

	protected void onCreate(Bundle savedInstanceState) {
		// The window flags and the no-title feature are set before super.onCreate and before any
		// content view, because requestWindowFeature must come before content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// A null static handler on SyncService is taken to mean the service is not running, so it
		// is started.
		if (SyncService.hanlder == null) {
			Intent i = new Intent(getApplicationContext(), SyncService.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(i);
		}
		boolean showWellcome = Tools.isShowWellcomePage(getApplicationContext());
		if (!showWellcome) {
			Intent intent = new Intent(ImpSystemPage.this, LogoActivity.class);
			startActivity(intent);
			// Finishing here removes this screen from the back stack when the intro is not shown.
			ImpSystemPage.this.finish();
		} else {
			setContentView(R.layout.impsystempage);
			ContextSave.impSystemActivity = ImpSystemPage.this;
			startSystem = (TextView) findViewById(R.id.yiindaoBut);
			skip = (TextView) findViewById(R.id.skipimpage);

			SlidePageView slidePageView = (SlidePageView) findViewById(R.id.myslideview);
			slidePageView.setCurrPagePosition(0);
			slidePageView.setOnPageViewChangedListener(new SlidePageView.OnPageViewChangedListener() {

				public void OnPageViewChanged(int currPagePosition, View currPageView) {
				}
			});

			startSystem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the skip-the-intro path above, this activity is not finished, so it
					// stays registered in ContextSave.
					Intent intent = new Intent(ImpSystemPage.this, LogoActivity.class);
					startActivity(intent);
					ImpSystemPage.this.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
				}
			});
			skip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ImpSystemPage.this, LogoActivity.class);
					startActivity(intent);
					ImpSystemPage.this.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// The slot is cleared only if it still points at this instance, so a newer page's
		// registration survives.
		if (ContextSave.impSystemActivity == ImpSystemPage.this) {
			ContextSave.impSystemActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * 监听返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			// Back ends the whole process, not just this screen.
			System.exit(0);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
