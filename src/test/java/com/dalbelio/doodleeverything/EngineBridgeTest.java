/*
 * Robolectric tests of GameActivity and GameService as the bridge to the native engine. Each test
 * resets the Engine record, launches the activity and checks the calls Engine recorded by name.
 * Because those calls cross threads, each check first drains either the GL-side queue or the main
 * looper. The tests cover lifecycle, the back key, the renderer, multi-touch, event routing both
 * ways, the splash and waiting views, and the consent dialog.
 */
package com.dalbelio.doodleeverything;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.dalbelio.ads.base.IAdsManager;
import com.dalbelio.cppevent.CppEventManager;
import com.dalbelio.cppevent.ICppEventListener;
import com.dalbelio.engine.Engine;
import com.dalbelio.openframeworks.OFAndroidApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lifecycle, rendering, touch, engine events, splash and consent from GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest {

	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private GameService game;

	@Before
	public void setUp() {
		// Clears the calls and answers recorded by the previous test.
		Engine.reset();
	}

	private void launch(Intent intent) {
		controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		activity = controller.get();
		game = GameService.getInstance();
	}

	/** Runs the calls on another thread, as the engine does; what they post to the UI thread waits for idle(). */
	private static void fromEngine(Runnable calls) throws InterruptedException {
		Thread engine = new Thread(calls);
		engine.start();
		engine.join();
	}

	private static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/** Waits until everything queued to the GL thread so far has run. */
	private static void drainGlQueue() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The common thread runs its queue in order, so this countdown runs only after all earlier
		// posts; a five-second limit fails the test if the queue stalls.
		OFAndroidApp.invokeOnCommonThread(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	/**
	 * First argument of each recorded call with that name, in call order.
	 */
	private static List<Object> firstArgs(String name) {
		List<Object> args = new ArrayList<>();
		for(Engine.Call call : Engine.calls(name)) {
			args.add(call.args[0]);
		}
		return args;
	}

	@Test
	public void lifecycleReachesTheEngineAndAnAlarmLaunchResumesTrueOnce() throws Exception {
		launch(new Intent().putExtra(GameService.LAUNCH_FROM_ALARM, true));
		int sessions = Game.getGameResource().getSetting("session_count", 0);
		// Cleared so that the restart below can be seen setting it again.
		GameUnlockReceiver.IS_NEED_RELOAD = false;
		controller.pause().stop().restart().resume();
		drainGlQueue();
		assertEquals(1, Engine.calls("pause").size());
		// The resume after an alarm launch passes true and later ones pass false; there are two
		// because the launch and the restart each resume once.
		assertEquals(Arrays.asList(true, false), firstArgs("resume"));
		assertTrue(GameUnlockReceiver.IS_NEED_RELOAD);

		controller.pause().stop().destroy();
		assertEquals(1, Engine.calls("destroy").size());
		launch(new Intent());
		drainGlQueue();
		// A plain launch adds one resume with false, and the session count grows by one over the
		// count read after the first launch.
		assertEquals(Arrays.asList(true, false, false), firstArgs("resume"));
		assertEquals(sessions + 1, Game.getGameResource().getSetting("session_count", 0));
	}

	@Test
	public void backIsConsumedAndReachesTheEngineOnlyInPlayPassWithZeroPrices() throws Exception {
		launch(new Intent());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back is consumed but not passed to the engine by default.
		assertTrue(activity.dispatchKeyEvent(back));
		drainGlQueue();
		assertEquals(0, Engine.calls("backPressed").size());

		ReflectionHelpers.setStaticField(GameService.class, "m_playPassVersion", true);
		// With the play pass flag set and a price list reporting a zero price, back reaches the
		// engine and the activity does not finish.
		GameService.retrievePriceListSend(true, "{\"haveZeroPrice\":\"true\"}", 0);
		assertTrue(activity.dispatchKeyEvent(back));
		drainGlQueue();
		// The static flag is restored before the assertions, so a failure cannot leave it set for
		// other tests.
		ReflectionHelpers.setStaticField(GameService.class, "m_playPassVersion", false);
		assertEquals(1, Engine.calls("backPressed").size());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void rendererFeedsTheEngineUntilRenderIsPaused() {
		launch(new Intent());
		// The renderer is read by reflection so its callbacks can be called directly, with no GL
		// thread.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(activity.getGLView(), "renderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 800);
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		assertEquals(Arrays.asList(480, 800), Arrays.asList(Engine.calls("surfaceChanged").get(0).args));
		assertEquals(Arrays.asList(true), firstArgs("surfaceCreated"));
		assertEquals(2, Engine.calls("render").size());

		game.pauseRender();
		// A frame drawn while render is paused makes no render call.
		renderer.onDrawFrame(null);
		assertTrue(activity.isRenderPaused());
		assertEquals(2, Engine.calls("render").size());

		game.resumeRender();
		renderer.onDrawFrame(null);
		assertFalse(activity.isRenderPaused());
		assertEquals(3, Engine.calls("render").size());
	}

	@Test
	public void multiTouchReachesTheEngineOncePerPointerAndOnceWithIdMinusOne() throws Exception {
		launch(new Intent());
		MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		for(int i = 0; i < 2; i++) {
			pointers[i].id = i;
			coords[i].x = 10 + i;
			coords[i].y = 20 + i;
		}
		// Puts pointer index 1 into the action bits, so the down and up name the second pointer.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		for(int action : new int[] {MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second}) {
			activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		drainGlQueue();
		for(String name : new String[] {"touchDown", "touchMoved", "touchUp"}) {
			// Each action gives one call per pointer id (0, then 1) and a third call with id -1.
			// That third call carries the first pointer's coordinates 10 and 20.
			assertEquals(name, Arrays.asList(0, 1, -1), firstArgs(name));
			assertEquals(name, Arrays.asList(-1, 10f, 20f), Arrays.asList(Engine.calls(name).get(2).args));
		}
	}

	@Test
	public void eventsPassBetweenTheEngineAndJavaListenersWhileResumed() {
		launch(new Intent());
		List<String> heard = new ArrayList<>();
		ICppEventListener listener = (event, value) -> heard.add(event + "=" + value);
		CppEventManager.attachListener("event_test", listener);
		// An event from the engine reaches the attached Java listener and is not sent back to the
		// engine.
		game.eventFromCpp("event_test", "v");
		CppEventManager.detachListener("event_test", listener);
		assertEquals(Arrays.asList("event_test=v"), heard);
		assertEquals(0, Engine.calls("eventSendToCpp").size());

		CppEventManager.processEvent("event_inter_showed", "MaxInterstitialAdImpl", this);
		controller.pause();
		// Sent while paused, so only the first processEvent reaches the engine.
		CppEventManager.processEvent("event_inter_failed", "MaxInterstitialAdImpl", this);
		assertEquals(Arrays.asList("event_inter_showed", "MaxInterstitialAdImpl"), Arrays.asList(Engine.calls("eventSendToCpp").get(0).args));
		assertEquals(1, Engine.calls("eventSendToCpp").size());

		// Attaching and detaching by name are both passed to the engine.
		game.attachListener("event_a");
		game.detachListener("event_a");
		assertEquals(Arrays.asList("event_a"), firstArgs("eventAttachListener"));
		assertEquals(Arrays.asList("event_a"), firstArgs("eventDetachListener"));
	}

	@Test
	public void splashLogoProgressAndWaitingFollowTheEngineOnTheUiThread() throws Exception {
		launch(new Intent());
		View splash = activity.findViewById(R.id.splash);
		View logo = activity.findViewById(R.id.splash_logo);
		SeekBar bar = activity.findViewById(R.id.seekBar);
		FrameLayout root = activity.findViewById(R.id.rootView);
		// The waiting view is the last child of the root.
		View waiting = root.getChildAt(root.getChildCount() - 1);

		fromEngine(() -> game.enableWaiting(true));
		idle();
		// Asked for before loading is complete, the waiting view stays gone.
		assertEquals(View.GONE, waiting.getVisibility());
		fromEngine(() -> {
			game.showSplash(true);
			game.hideLogo();
			game.startPreloadingImages(10);
			game.setLeftToPreloadCount(4);
			game.enableWaiting(true);
		});
		// The calls only post to the UI thread, so the logo is still visible until the looper
		// idles.
		assertEquals(View.VISIBLE, logo.getVisibility());
		idle();
		assertEquals(View.GONE, logo.getVisibility());
		// 10 images with 4 left means 6 loaded, which is 60 percent.
		assertEquals(60, bar.getProgress());
		assertEquals(View.GONE, waiting.getVisibility());

		fromEngine(() -> {
			game.showLogo();
			game.onLoadingComplete();
			game.enableWaiting(true);
		});
		idle();
		assertEquals(View.VISIBLE, logo.getVisibility());
		// onLoadingComplete hides the splash, and after it enableWaiting(true) shows the waiting
		// view.
		assertEquals(View.GONE, splash.getVisibility());
		assertEquals(View.VISIBLE, waiting.getVisibility());
		fromEngine(() -> game.enableWaiting(false));
		idle();
		assertEquals(View.GONE, waiting.getVisibility());
	}

	@Test
	public void consentAnswerReachesTheAdsAndTheStoredSetting() throws Exception {
		launch(new Intent());
		Boolean[] told = {null};
		// Ads manager that only records the consent status it is told.
		game.mAdManager = new IAdsManager() {
			@Override
			public void setConsentStatus(boolean status) {
				told[0] = status;
			}
			@Override
			public void endInitAds() {}
			@Override
			public String getLastError(String placement) {
				return "";
			}
			@Override
			public int getLastErrorCode(String placement) {
				return 0;
			}
		};
		fromEngine(game::showConsent);
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(false, told[0]);
		// The default of true proves that false was stored by the negative answer.
		assertFalse(Game.getGameResource().getSettingBoolean("consent", true));
	}
}
