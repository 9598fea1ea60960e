package com.dalbelio.doodleeverything;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.dalbelio.openframeworks.OFAndroidApp;

import java.io.IOException;

/**
 * Music or video for the engine, prepared from an asset. The engine drives it through the
 * MediaPlayer controls and hears of its end with the session it gave.
 */
public class Player extends MediaPlayer {

	public Player(Activity activity, String path, final long session) throws IOException {
		if(path.startsWith("/")) {
			path = path.substring(1);
		}
		AssetFileDescriptor fd = activity.getAssets().openFd(path);
		setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		fd.close();
		setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				OFAndroidApp.playerCompleted_onCommonThread(session);
			}
		});
		prepare();
	}
}
