/*
 * Drives OFAndroidView's renderer by hand and counts the surfaceCreated and render calls the
 * engine receives, then checks which thread OFAndroidApp.invokeOnCommonThread runs its task on,
 * with and without a live GameActivity.
 */
package com.dalbelio.openframeworks;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.dalbelio.doodleeverything.GameActivity;
import com.dalbelio.doodleeverything.GameUnlockReceiver;
import com.dalbelio.engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** When the GL view has the engine reload its resources, and where engine calls run. */
@RunWith(RobolectricTestRunner.class)
public class OFAndroidViewTest {

	@Before
	public void setUp() {
		Engine.reset();
	}

	private static void frames(OFAndroidView view, int count) {
		// The private renderer field, read by reflection; each onDrawFrame(null) is one drawn
		// frame.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "renderer");
		for(int i = 0; i < count; i++) {
			renderer.onDrawFrame(null);
		}
	}

	@Test
	public void reloadsOnTheFirstFrameAndAfterAPauseOnlyWithoutAPreservedContext() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GameUnlockReceiver.IS_NEED_RELOAD = false;
		OFAndroidView preserved = new OFAndroidView(activity);
		frames(preserved, 2);
		preserved.onPause();
		preserved.onResume();
		// Set true before the next frame, yet with a preserved context that frame only renders:
		// one surfaceCreated with false in all, and three renders for the three frames.
		GameUnlockReceiver.IS_NEED_RELOAD = true;
		frames(preserved, 1);
		assertEquals(1, Engine.calls("surfaceCreated").size());
		assertEquals(false, Engine.calls("surfaceCreated").get(0).args[0]);
		assertEquals(3, Engine.calls("render").size());

		// A view that reports its EGL context as not preserved on pause.
		OFAndroidView lost = new OFAndroidView(activity) {
			@Override
			public boolean getPreserveEGLContextOnPause() {
				return false;
			}
		};
		frames(lost, 2);
		lost.onPause();
		lost.onResume();
		frames(lost, 2);
		// One call from the first view plus two from this one, true before the pause and false
		// after it.
		assertEquals(3, Engine.calls("surfaceCreated").size());
		assertEquals(true, Engine.calls("surfaceCreated").get(1).args[0]);
		assertEquals(false, Engine.calls("surfaceCreated").get(2).args[0]);
	}

	@Test
	public void invokeOnCommonThreadQueuesToTheGlThreadAndRunsAtOnceWithoutAView() throws Exception {
		Thread caller = Thread.currentThread();
		Thread[] ranOn = new Thread[1];
		CountDownLatch done = new CountDownLatch(1);
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		OFAndroidApp.invokeOnCommonThread(() -> {
			ranOn[0] = Thread.currentThread();
			done.countDown();
		});
		// Waits up to 5 seconds for the task, which must have run on a thread other than the
		// test's.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertNotSame(caller, ranOn[0]);

		controller.pause().stop().destroy();
		assertNull(GameActivity.getInstance());
		// With the activity destroyed and getInstance null, the task runs at once on the calling
		// thread.
		OFAndroidApp.invokeOnCommonThread(() -> ranOn[0] = Thread.currentThread());
		assertSame(caller, ranOn[0]);
	}
}
