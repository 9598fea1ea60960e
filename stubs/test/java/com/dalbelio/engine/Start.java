// The start: launches GameActivity in Robolectric (create, start, resume) and prints what the
// engine stand-in received. Run with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
package com.dalbelio.engine;

import com.dalbelio.doodleeverything.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Robolectric.buildActivity(GameActivity.class).setup();
		shadowOf(getMainLooper()).idle();
		Engine.waitFor("resume", 1);
		System.out.println("The engine received:");
		for(Engine.Call call : Engine.calls()) {
			System.out.println("  " + call);
		}
	}
}
