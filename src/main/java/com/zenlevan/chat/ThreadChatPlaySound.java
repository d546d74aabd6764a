package com.zenlevan.chat;

import android.content.Context;
import android.media.MediaPlayer;

import com.zenlevan.android.R;

public class ThreadChatPlaySound extends Thread {
	private Context context;
	public static ThreadChatPlaySound thread = null;
	
	private ThreadChatPlaySound(Context context) {
		this.context = context;
	}

	/**
	 * Each call starts a new thread; the static field points only at the newest one.
	 */
	public static synchronized void start(Context context){
		ThreadChatPlaySound soundThread = new ThreadChatPlaySound(context);
		thread = soundThread;
		soundThread.start();
	}

	public void run() {
		try{
			// MediaPlayer.create returns null when the resource cannot be played; the calls on mp
			// would then throw an exception that is not caught here.
			MediaPlayer mp = MediaPlayer.create(context, R.raw.chat_message);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		}catch(IllegalStateException e){
			e.printStackTrace();
		}
		thread = null;
	}
}
