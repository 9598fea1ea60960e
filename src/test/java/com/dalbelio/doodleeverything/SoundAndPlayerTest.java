/*
 * Robolectric tests of AndroidSound and Player, GameService's sound effect and music objects, with
 * SoundPool replaced by the logging shadow Pool. Pool hands out sample and stream ids from
 * counters and logs every load, play, volume, stop and unload, and tests compare that log with the
 * exact sequence expected. Tests finish sample loads by hand through Pool.loaded and move time by
 * advancing the main looper, so they decide when a sample becomes playable and when a stream stops
 * being tracked.
 */
package com.dalbelio.doodleeverything;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import com.dalbelio.engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundAndPlayerTest.Pool.class)
public class SoundAndPlayerTest {

	/** Logs what AndroidSound asks of its SoundPool. Samples count from 1, streams from 11. */
	@Implements(SoundPool.class)
	public static class Pool extends ShadowSoundPool {
		static final List<String> log = new ArrayList<>();
		static final Set<Integer> samples = new HashSet<>();
		/**
		 * Counters reset in setUp; a value is raised before it is handed out, so streams at 10
		 * gives 11 first.
		 */
		static int loads, streams;
		/**
		 * Captured when AndroidSound registers its listener; loaded works only after that.
		 */
		static SoundPool pool;
		static SoundPool.OnLoadCompleteListener listener;
		@RealObject SoundPool real;

		static void loaded(int sample) {
			listener.onLoadComplete(pool, sample, 0);
		}

		@Implementation
		protected int _load(FileDescriptor fd, long offset, long length, int priority) {
			samples.add(++loads);
			log.add("load " + loads);
			return loads;
		}

		@Override @Implementation
		protected int _play(int sample, float left, float right, int priority, int loop, float rate, int piid) {
			// Playing a sample that is not loaded returns 0 and uses no stream id.
			int stream = samples.contains(sample) ? ++streams : 0;
			log.add("play " + sample + " " + left + " " + loop + " -> " + stream);
			return stream;
		}

		@Implementation
		protected void _setVolume(int stream, float left, float right) {
			log.add("volume " + stream + " " + left);
		}

		@Implementation
		protected void stop(int stream) {
			log.add("stop " + stream);
		}

		@Implementation
		protected boolean unload(int sample) {
			log.add("unload " + sample);
			// Answers whether the sample was loaded, and forgets it.
			return samples.remove(sample);
		}

		@Override @Implementation
		protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener l) {
			pool = real;
			listener = l;
		}
	}

	private ActivityController<GameActivity> controller;
	private AndroidSound sound;

	@Before
	public void setUp() {
		Engine.reset();
		Pool.log.clear();
		Pool.samples.clear();
		Pool.loads = 0;
		Pool.streams = 10;
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		sound = GameService.getInstance().getAndroidSound();
	}

	/** Adds the asset sounds/name and plays it for the first time, which loads it. */
	private int firstPlay(String name) {
		int pos = sound.addSound("sounds/" + name);
		// The first play only starts the load, so it returns 0.
		assertEquals(0, sound.play(pos, false));
		return pos;
	}

	private void after(int seconds) {
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void soundEffectsLoadOnFirstPlayThenStreamAtTheirVolumeUntilStoppedOrPaused() {
		int missing = sound.addSound("sounds/none.wav");
		int tone = sound.addSound("sounds/tone1.wav");
		// The same path gives the same position; a missing asset still gets its own.
		assertEquals(tone, sound.addSound("sounds/tone1.wav"));
		assertTrue(tone != missing);
		sound.setVolume(tone, 0.5f);
		assertEquals(0, sound.play(tone, true));
		// Completing the load plays the pending loop at the volume set earlier (loop -1, stream
		// 11); the next play gets 12.
		Pool.loaded(1);
		assertEquals(12, sound.play(tone, true));
		assertTrue(sound.isPlaying(tone));
		// Volume and stop reach every live stream of the sound, 11 and 12, whichever stream id is
		// passed.
		sound.setVolume(tone, 0.25f);
		sound.stop(tone, 12);
		assertFalse(sound.isPlaying(tone));
		// Playing the missing sound twice returns 0 both times, and it never counts as playing.
		assertEquals(0, sound.play(missing, false) + sound.play(missing, false));
		assertFalse(sound.isPlaying(missing));
		sound.play(tone, false);
		assertTrue(sound.isPlaying(tone));
		// Pausing the activity leaves the sound no longer playing.
		controller.pause();
		assertFalse(sound.isPlaying(tone));
		assertEquals(List.of("load 1", "play 1 0.5 -1 -> 11", "play 1 0.5 -1 -> 12", "volume 11 0.25",
				"volume 12 0.25", "stop 11", "stop 12", "play -2 1.0 0 -> 0", "play 1 0.25 0 -> 13"), Pool.log);
	}

	@Test
	public void aStreamIsTrackedForMaxSoundLengthOnly() {
		int tone = firstPlay("tone1.wav");
		Pool.loaded(1);
		// Streams start at 0 s (11), 10 s (12) and 25 s (13); at 25 s 11 is dropped while 12, 15 s
		// old, is kept, and 20 s later all are gone.
		after(10);
		sound.play(tone, false);
		after(15);
		sound.play(tone, false);
		assertTrue(sound.isPlaying(tone));
		Pool.log.clear();
		sound.setVolume(tone, 0.5f);
		assertEquals(List.of("volume 12 0.5", "volume 13 0.5"), Pool.log);
		after(20);
		assertFalse(sound.isPlaying(tone));
	}

	@Test
	public void atMostFiveSamplesStayLoadedAndTheLeastRecentlyPlayedIsUnloadedFirst() {
		int first = firstPlay("tone1.wav");
		for(int n = 2; n <= 5; n++) {
			firstPlay("tone" + n + ".wav");
		}
		// Only sample 1 finishes loading and plays as stream 11; the sixth sound unloads sample 2,
		// least recently played since sample 1 just played, so replaying the first gives 12
		// without a new load.
		Pool.loaded(1);
		firstPlay("tone6.wav");
		sound.play(first, false);
		assertEquals(List.of("load 1", "load 2", "load 3", "load 4", "load 5", "play 1 1.0 0 -> 11",
				"unload 2", "load 6", "play 1 1.0 0 -> 12"), Pool.log);
	}

	@Test
	public void playerPlaysItsAssetAndTellsTheEngineWhenItEnds() throws IOException {
		AssetFileDescriptor asset = controller.get().getAssets().openFd("sounds/tone2.wav");
		// The asset's data source gets a 30 ms duration, so idling 30 ms finishes playback and the
		// engine gets playerCompleted with id 77.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), 0),
				new ShadowMediaPlayer.MediaInfo(30, 0));
		Player player = GameService.getInstance().createPlayer("sounds/tone2.wav", 77);
		player.start();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(30));
		assertEquals(77L, Engine.waitFor("playerCompleted", 1).get(0).args[0]);
		// A missing asset yields no player.
		assertNull(GameService.getInstance().createPlayer("sounds/none.wav", 78));
	}
}
