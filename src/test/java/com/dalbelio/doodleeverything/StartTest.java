/*
 * Launches the game activity under Robolectric and checks what the engine is told and what is on
 * screen at start: init receives the app data directory plus "/files" as its second argument, the
 * first resume receives false, the splash is visible and the seek bar starts at zero.
 */
package com.dalbelio.doodleeverything;

import android.view.View;
import android.widget.SeekBar;

import com.dalbelio.engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		Engine.reset();
	}

	@Test
	public void launchInitsTheEngineWithTheDocPathAndShowsTheSplash() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

		Engine.Call init = Engine.waitFor("init", 1).get(0);
		assertEquals(activity.getApplicationInfo().dataDir + "/files", init.args[1]);
		assertEquals(false, Engine.waitFor("resume", 1).get(0).args[0]);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
		SeekBar progress = activity.findViewById(R.id.seekBar);
		assertNotNull(progress);
		assertEquals(0, progress.getProgress());
	}
}
