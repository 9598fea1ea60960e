/*
 * Checks, through the real layout, how the splash SeekBar turns the engine's count of images left
 * into progress. Progress runs from where the bar stood when preloading began up to 100. Counts
 * sent while the splash is hidden move nothing.
 */
package com.dalbelio.Utils;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.dalbelio.doodleeverything.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** How the splash progress bar follows the engine's count of images left to preload. */
@RunWith(RobolectricTestRunner.class)
public class HelperLayoutsTest {

	@Test
	public void progressFillsFromItsStartAndRescalesWhenTheSplashReturns() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.main);
		HelperLayouts layouts = new HelperLayouts(activity, (FrameLayout) activity.findViewById(R.id.rootView), "game");
		SeekBar bar = activity.findViewById(R.id.seekBar);

		bar.setProgress(40);
		layouts.startPreloadingImages(10);
		layouts.setLeftToPreloadCount(12);
		// 12 left of 10 is more than the total, so the bar stays at its start.
		assertEquals(40, bar.getProgress());
		layouts.setLeftToPreloadCount(4);
		// From the starting 40, 6 of 10 images done covers 60% of the remaining 60 points: 40 + 36
		// = 76.
		assertEquals(76, bar.getProgress());

		bar.setProgress(0);
		layouts.startPreloadingImages(10);
		layouts.showSplash(false);
		layouts.setLeftToPreloadCount(6);
		assertEquals(0, bar.getProgress());
		layouts.showSplash(true);
		layouts.setLeftToPreloadCount(3);
		// 50 matches counting afresh from the 6 left when the splash came back: 3 of 6 done is
		// half of 0 to 100.
		assertEquals(50, bar.getProgress());
	}
}
