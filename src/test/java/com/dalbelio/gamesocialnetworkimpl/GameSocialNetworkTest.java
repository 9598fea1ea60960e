/*
 * Checks how GameService drives GamesClient for sign-in, achievements and leaderboards, read
 * through GamesClient's static signedIn, unlocked and scores state, which setUp clears along with
 * the engine before launching the activity. Requests are answered through an engine callback,
 * recorded unlocks and scores, or a screen started for result that nextScreen reads. Two tests run
 * under ShadowOtherBuild, which changes two GameResource lookups.
 */
package com.dalbelio.gamesocialnetworkimpl;

import android.content.Intent;

import com.dalbelio.Utils.GameResource;
import com.dalbelio.doodleeverything.Game;
import com.dalbelio.doodleeverything.GameActivity;
import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.engine.Engine;
import com.google.android.gms.games.GamesClient;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

@RunWith(RobolectricTestRunner.class)
public class GameSocialNetworkTest {
	private ActivityController<GameActivity> controller;
	private GameService service;

	@Before
	public void setUp() {
		Engine.reset();
		GamesClient.signOut();
		GamesClient.unlocked.clear();
		GamesClient.scores.clear();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		service = GameService.getInstance();
	}

	private IntentForResult nextScreen() {
		return shadowOf(controller.get()).getNextStartedActivityForResult();
	}

	@Test
	public void connectSignsInAndAnswersTheEngine() {
		// GSN is on after launch, yet nobody is signed in until a connect is asked for.
		assertTrue(service.isConnectToGSN());
		assertFalse(GamesClient.signedIn);

		service.connectToGameCenter(7);

		assertTrue(GamesClient.signedIn);
		// The callback carries the 7 back as a long, with true for success.
		assertEquals(7L, Engine.calls("connectToSocialNetworkCallback").get(0).args[0]);
		assertEquals(true, Engine.calls("connectToSocialNetworkCallback").get(0).args[1]);
	}

	@Test
	public void reportAchievementUnlocksTheMappedIdAndShowAchievementsSignsInFirst() {
		// Asked while signed out, showAchievements signs in and then starts the achievements
		// screen.
		service.showAchievements();

		assertTrue(GamesClient.signedIn);
		assertEquals(GamesClient.ACTION_SHOW_ACHIEVEMENTS, nextScreen().intent.getAction());
		// The name "605732" reaches GamesClient as a different id, the one the unlock is recorded
		// under.
		service.reportAchievement("605732", 100);
		assertEquals(1, GamesClient.unlocked.size());
		assertTrue(GamesClient.unlocked.contains("Cg605732Placeholder"));
	}

	@Test
	public void reportScoreSubmitsToTheMappedIdAndShowLeaderboardOpensThatBoard() {
		service.connectToGameCenter(0);
		service.reportScore("844452", 1234);
		service.showLeaderboard("844452");

		assertEquals(Long.valueOf(1234), GamesClient.scores.get("Cg844452Placeholder"));
		Intent board = nextScreen().intent;
		assertEquals(GamesClient.ACTION_SHOW_LEADERBOARD, board.getAction());
		assertEquals("Cg844452Placeholder", board.getStringExtra(GamesClient.EXTRA_LEADERBOARD_ID));
	}

	@Test
	public void aSignOutInAScreenDropsGSNAndTheNextResumeCreatesItWithoutSigningIn() {
		service.showAchievements();
		IntentForResult screen = nextScreen();

		// Signing out while the screen is open and then returning RESULT_RECONNECT_REQUIRED turns
		// GSN off and saves supportGSN as false.
		GamesClient.signOut();
		shadowOf(controller.get()).receiveResult(screen.intent, GamesClient.RESULT_RECONNECT_REQUIRED, null);

		assertFalse(service.isConnectToGSN());
		assertFalse(Game.getGameResource().getSetting("supportGSN", true));
		// The resume brings GSN back but does not sign in.
		controller.pause().resume();
		assertTrue(service.isConnectToGSN());
		assertFalse(GamesClient.signedIn);
	}

	/** The resources of a build that disables GSN at start and lists a name with no id. */
	@Implements(GameResource.class)
	public static class ShadowOtherBuild {
		/**
		 * The GameResource being shadowed, handed to Real to reach its own methods.
		 */
		@RealObject private GameResource real;

		@Implementation
		protected boolean getBoolean(String key, boolean defaultValue) {
			// True for disableGSN_onStart; every other key goes to the real method.
			return key.equals("disableGSN_onStart") || reflector(Real.class, real).getBoolean(key, defaultValue);
		}

		@Implementation
		protected String getString(String key, String defaultValue) {
			String value = reflector(Real.class, real).getString(key, defaultValue);
			// Adds the name 999999 to each value whose key starts with google_all_, so that name
			// is listed but has no id.
			return key.startsWith("google_all_") ? value + " 999999" : value;
		}
	}

	@ForType(GameResource.class)
	interface Real {
		@Direct boolean getBoolean(String key, boolean defaultValue);
		@Direct String getString(String key, String defaultValue);
	}

	@Test
	@Config(shadows = ShadowOtherBuild.class)
	public void disableGSNOnStartWaitsForTheUsersShowAchievements() {
		// With disableGSN_onStart true, launch leaves GSN off.
		assertFalse(service.isConnectToGSN());

		service.showAchievements();

		assertTrue(service.isConnectToGSN());
		assertTrue(GamesClient.signedIn);
		// The call connects and signs in but starts no screen.
		assertNull(nextScreen());
	}

	@Test
	@Config(shadows = ShadowOtherBuild.class)
	public void aNameWithoutAnIdReportsAndShowsNothing() {
		service.showAchievements();

		// 999999 is listed without an id and "unknown" is not listed; neither is reported, scored
		// or shown, though sign-in still happens.
		service.reportAchievement("999999", 100);
		service.reportAchievement("unknown", 100);
		service.reportScore("999999", 5);
		service.showLeaderboard("999999");

		assertTrue(GamesClient.signedIn);
		assertTrue(GamesClient.unlocked.isEmpty());
		assertTrue(GamesClient.scores.isEmpty());
		assertNull(nextScreen());
	}
}
