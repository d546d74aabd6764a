package com.zenlevan.skydrive;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 播放一个SkyDrive音频：MediaPlayer按source地址缓冲后自动播放，按钮在暂停和播放之间切换，
 * 文字显示当前状态。关闭时停止播放并释放播放器。
 */
public class PlayAudioDialog extends Dialog {

	private final SkyDriveAudio mAudio;
	private MediaPlayer mPlayer;
	private TextView mStatusText;
	private Button mPlayButton;
	private boolean mPrepared = false;

	public PlayAudioDialog(Context context, SkyDriveAudio audio) {
		super(context);
		mAudio = audio;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mAudio.getName());

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (10 * getContext().getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		mStatusText = new TextView(getContext());
		mStatusText.setText("正在缓冲...");
		mPlayButton = new Button(getContext());
		mPlayButton.setText("暂停");
		mPlayButton.setEnabled(false);
		layout.addView(mStatusText);
		layout.addView(mPlayButton);
		setContentView(layout);

		mPlayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!mPrepared) {
					return;
				}
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
					mPlayButton.setText("播放");
					mStatusText.setText("已暂停");
				} else {
					mPlayer.start();
					mPlayButton.setText("暂停");
					mStatusText.setText("正在播放");
				}
			}
		});

		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				mp.start();
				mPlayButton.setEnabled(true);
				mStatusText.setText("正在播放");
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mPlayButton.setText("播放");
				mStatusText.setText("播放完毕");
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mPrepared = false;
				mPlayButton.setEnabled(false);
				mStatusText.setText("无法播放此音频");
				return true;
			}
		});
		try {
			mPlayer.setDataSource(getContext(), Uri.parse(mAudio.getSource()));
			mPlayer.prepareAsync();
		} catch (Exception e) {
			mStatusText.setText("无法播放此音频: " + e.getMessage());
		}
	}

	@Override
	protected void onStop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			mPrepared = false;
		}
		super.onStop();
	}
}
