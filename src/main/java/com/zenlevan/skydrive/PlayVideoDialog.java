package com.zenlevan.skydrive;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

/**
 * 播放一个SkyDrive视频：VideoView按视频的source地址播放，带播放控制条。关闭时停止播放。
 */
public class PlayVideoDialog extends Dialog {

	private final SkyDriveVideo mVideo;
	private VideoView mVideoView;

	public PlayVideoDialog(Context context, SkyDriveVideo video) {
		super(context);
		mVideo = video;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mVideo.getName());

		FrameLayout frame = new FrameLayout(getContext());
		mVideoView = new VideoView(getContext());
		frame.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(frame);

		MediaController controller = new MediaController(getContext());
		controller.setAnchorView(mVideoView);
		mVideoView.setMediaController(controller);
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(getContext(), "无法播放此视频", Toast.LENGTH_LONG).show();
				// 已经提示过，不再弹出系统的出错对话框
				return true;
			}
		});
		mVideoView.setVideoURI(Uri.parse(mVideo.getSource()));
		mVideoView.requestFocus();
		mVideoView.start();
	}

	@Override
	protected void onStop() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		super.onStop();
	}
}
