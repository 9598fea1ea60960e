/*
 * Plays short game sounds through one SoundPool: files are registered by name into list positions
 * and are only loaded on their first play. That first play just records the loop flag and starts
 * an asynchronous load, and onLoadComplete then plays the sound once the sample is ready.
 * soundQueue orders positions by recent use, and when a new load pushes it past five entries, the
 * oldest sample is unloaded. Each SoundInfo tracks stream IDs with expiry times 20 seconds ahead,
 * so isPlaying follows those times, not the pool's real state.
 */
package com.dalbelio.doodleeverything;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AndroidSound implements SoundPool.OnLoadCompleteListener {

	/**
	 * Sample id is -1 while not loaded and -2 after a failed load; streamList and timeList are
	 * parallel lists removed by shared index, so they must stay the same length.
	 */
	private class SoundInfo {
		public int pos = -1;
		public int id = -1;
		public float volume = 1.0f;
		public boolean loop = false;
		public String filename = null;
		public AndroidSound androidSound = null;
		private List<Integer> streamList = new LinkedList<>();
		private List<Long> timeList = new LinkedList<>();

		public SoundInfo(AndroidSound androidSound) {
			this.androidSound = androidSound;
		}

		@Override
		public String toString() {
			return "Pos: " + Integer.toString(pos) + ", id = " + Integer.toString(id) + ", filename = " + filename;
		}

		/**
		 * A stream started at 1000 ms counts as playing until 21000 ms, whatever the clip's real
		 * length.
		 */
		public synchronized void pushStream(int stream) {
			clearOldStreams();
			streamList.add(stream);
			long time = System.currentTimeMillis() + MAX_SOUND_LENGTH;
			timeList.add(time);
		}

		/**
		 * Drops expired streams first, then removes the most recently pushed one; returns null
		 * when none remain.
		 */
		public synchronized Integer popStream() {
			clearOldStreams();
			if (!timeList.isEmpty()) {
				timeList.remove(timeList.size() - 1);
				if (!streamList.isEmpty()) {
					return streamList.remove(streamList.size() - 1);
				}
			}
			return null;
		}

		public synchronized void clear() {
			timeList.clear();
			streamList.clear();
		}

		public synchronized void setVolume(float volume) {
			for (Integer stream : streamList) {
				soundPool.setVolume(stream, volume, volume);
			}
		}

		public synchronized void onPause() {
			streamList.clear();
			timeList.clear();
		}

		public synchronized boolean isPlaying() {
			clearOldStreams();
			return !streamList.isEmpty();
		}

		/**
		 * Indices are collected from the end backwards, so removing them in that order never
		 * shifts one still pending; expired indices 3 and 1 are removed as 3, then 1.
		 */
		public synchronized void clearOldStreams() {
			List<Integer> oldList = new ArrayList<Integer>();
			for (int i = timeList.size() - 1; i >= 0; i--) {
				long time = timeList.get(i);
				if (time <= System.currentTimeMillis()) {
					oldList.add(i);
				}
			}
			for (Integer pos : oldList) {
				timeList.remove((int) pos);
				streamList.remove((int) pos);
			}
		}
	}

	/**
	 * Time in ms after which a started stream is treated as finished.
	 */
	public final long MAX_SOUND_LENGTH = 20000;

	private GameService mGameService;
	private SoundPool soundPool;

	private ArrayList<SoundInfo> soundArray = new ArrayList<SoundInfo>();
	/**
	 * Maps filename to position, so adding the same file twice returns the first position.
	 */
	private Map<String, Integer> soundMap = new HashMap<String, Integer>();
	/**
	 * Maps sample id to position, letting onLoadComplete find which sound just finished loading.
	 */
	private Map<Integer, Integer> soundLoaded = new HashMap<Integer, Integer>();
	/**
	 * Positions from least to most recently played; its front is unloaded first.
	 */
	private ArrayList<Integer> soundQueue = new ArrayList<Integer>();

	private static final String TAG = "!*** AndroidSound";

	private static final void Log(String s) {
	}

	public AndroidSound(GameService gameService) {
		mGameService = gameService;
		AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();
		// At most 10 streams play at once.
		soundPool = new SoundPool.Builder()
				.setMaxStreams(10)
				.setAudioAttributes(attributes)
				.build();
		soundPool.setOnLoadCompleteListener(this);
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		Log("onLoadComplete.in " + Integer.toString(sampleId));
		// A status of 0 means the sample loaded successfully. The deferred play then starts it
		// with the loop setting of the play that loaded it.
		if (status == 0) {
			if (soundLoaded.containsKey(sampleId)) {
				Integer pos = soundLoaded.get(sampleId);
				if (pos != null) {
					if (soundArray.size() > pos) {
						play(pos, soundArray.get(pos).loop);
					}
				}
			}
		}
		Log("onLoadComplete.out");
	}

	public void pause(int pos) {
		Log("pause.in " + Integer.toString(pos));
	}

	/**
	 * Every tracked stream is forgotten, so isPlaying reports false for all sounds after a pause.
	 */
	public void onPause() {
		Log("onPause.in >>");
		soundPool.autoPause();
		for (SoundInfo info : soundArray) {
			if (info != null) {
				info.onPause();
			}
		}
		Log("onPause.in <<");
	}

	public void onResume() {
		Log("onResume.in >>");
		soundPool.autoResume();
		Log("onResume.in <<");
	}

	/**
	 * The load is asynchronous; completion arrives in onLoadComplete through soundLoaded. Any
	 * exception, such as a missing asset, returns -2 and marks the sound with -2.
	 */
	private int load(int pos) {
		Log("load.in pos: " + Integer.toString(pos));
		int id = -1;
		SoundInfo info = soundArray.get(pos);
		try {
			AssetFileDescriptor afd = mGameService.getAssetFileDescriptor(info.filename);
			id = soundPool.load(afd, 1);
			afd.close();
			soundLoaded.put(id, pos);
			info.id = id;
			Log("load.in " + info.toString());
		} catch (Exception e) {
			id = -2;
			info.id = -2;
			Log("load.in exception: " + e.getLocalizedMessage() + "  pos: " + Integer.toString(pos));
		}
		return id;
	}

	/**
	 * Only registers the file; loading waits for the first play.
	 */
	public synchronized int addSound(String sound) {
		Log("addSound.in " + sound);
		int pos = -1;
		Integer value = soundMap.get(sound);
		if (value == null) {
			SoundInfo info = new SoundInfo(this);
			info.id = -1;
			info.filename = sound;
			soundArray.add(info);
			pos = soundArray.size() - 1;
			info.pos = pos;
			soundMap.put(sound, pos);
			Log("addSound.in ok: " + sound + ", pos: " + Integer.toString(pos));
		} else {
			pos = value;
		}
		return pos;
	}

	/**
	 * Returns the pool stream ID, or 0 when pos is out of range, the sound is still loading, or a
	 * call throws.
	 */
	public int play(int pos, boolean loop) {
		try {
			Log("play.in >> try >>");
			if (soundArray.size() <= pos) {
				Log("play.in << soundArray.size() <= pos: " + Integer.toString(pos));
				return 0;
			}
			SoundInfo info = soundArray.get(pos);
			if (info == null) {
				Log("play.in << info == null");
				return 0;
			}
			if (info.id == -1) {
				// Keep at most five loaded samples; unload the oldest one
				info.loop = loop;
				soundQueue.add(pos);
				// With positions 0 to 4 queued, loading position 5 makes six entries, so position
				// 0 is unloaded and reset to -1, reloading on its next play.
				if (soundQueue.size() > 5) {
					Integer posDel = soundQueue.remove(0);
					if (posDel != null) {
						if (soundArray.size() > posDel) {
							SoundInfo infoDel = soundArray.get(posDel);
							soundPool.unload(infoDel.id);
							if (soundLoaded.containsKey(infoDel.id)) {
								soundLoaded.remove(infoDel.id);
							}
							infoDel.id = -1;
						}
					}
				}
				load(pos);
				Log("play.in << try << soundPool.load(pos: " + Integer.toString(pos) + ", id: " + Integer.toString(info.id) + ")");
				return 0;
			}
			// Moves pos to the end of the queue, marking it most recently used.
			int index = soundQueue.indexOf(pos);
			if (index >= 0) {
				soundQueue.remove(index);
			}
			soundQueue.add(pos);
			// SoundPool plays once for 0 and loops forever for -1.
			int loopCount = 0;
			if (loop) {
				loopCount = -1;
			}
			int streamID = soundPool.play(info.id, info.volume, info.volume, 0, loopCount, 1.0f);
			if (streamID > 0) {
				info.pushStream(streamID);
			}
			Log("play.in << try << ok info id=" + Integer.toString(info.id));
			return streamID;
		} catch (Exception e) {
			Log("play exception: " + e.getLocalizedMessage() + "  pos: " + Integer.toString(pos));
		}
		return 0;
	}

	/**
	 * streamID is not read; every tracked stream of the sound is stopped and forgotten.
	 */
	public void stop(int pos, int streamID) {
		Log("!*** stop.in");
		if (soundArray.size() > pos) {
			SoundInfo info = soundArray.get(pos);
			if (info != null) {
				for (Integer stream : info.streamList) {
					soundPool.stop(stream);
				}
				info.clear();
			}
		}
		Log("stop.out");
	}

	/**
	 * The volume is kept for later plays and applied to tracked streams only once the sample is
	 * loaded.
	 */
	public void setVolume(int pos, float volume) {
		if (soundArray.size() > pos) {
			SoundInfo info = soundArray.get(pos);
			if (info != null) {
				info.volume = volume;
				if (info.id >= 0) {
					info.setVolume(volume);
				}
			}
		}
	}

	public boolean isPlaying(int pos) {
		if (soundArray.size() <= pos) {
			return false;
		}
		SoundInfo info = soundArray.get(pos);
		if (info != null) {
			return info.isPlaying();
		}
		return false;
	}
}
