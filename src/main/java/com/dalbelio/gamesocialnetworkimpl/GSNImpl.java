/*
 * Reports achievements and leaderboard scores to Google Play Games and opens their screens.
 * createImpl stores the activity and the name-to-id maps, and may sign in straight away. Each
 * report or screen first turns the engine's name into an id, and the screens sign in first when
 * needed. mConnect follows the last sign-in result; a reconnect-required result from a games
 * screen clears it and sets mLogOut.
 */
package com.dalbelio.gamesocialnetworkimpl;

import android.app.Activity;
import android.content.Intent;

import com.dalbelio.gamesocialnetworkeverything.GSNEverything;
import com.dalbelio.gamesocialnetworkeverything.IGSNCallback;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

/**
 * Achievements and leaderboards on Google Play Games. GameService hands over the names the engine
 * uses with their ids; a name without an id (GameService maps it to "null") goes nowhere. A player
 * who signs out in a games screen makes isLogOut true.
 */
public class GSNImpl extends GSNEverything {
	/**
	 * Request code for the games screens, so onActivityResult can tell their results apart.
	 */
	private static final int GAMES_SCREEN_CODE = 9003;

	private Activity mMainActivity;
	private HashMap<String, String> mAchievements;
	private HashMap<String, String> mLeaderboard;
	private boolean mConnect = false;
	private boolean mLogOut = false;

	@SuppressWarnings("unchecked")
	@Override
	public boolean createImpl(HashMap<String, Object> args) {
		mMainActivity = (Activity) args.get("mMainActivity");
		mAchievements = (HashMap<String, String>) args.get("mAchievements");
		mLeaderboard = (HashMap<String, String>) args.get("mLeaderboard");
		// Auto sign-in happens only when the entry is a true Boolean; a missing entry means no
		// sign-in.
		if(Boolean.TRUE.equals(args.get("mAutoConnect"))) {
			connectToGameCenter(null);
		}
		return true;
	}

	private static String getId(HashMap<String, String> ids, String name) {
		String id = ids == null ? null : ids.get(name);
		// With no map, an unknown name, or the text "null" as the id, the result is null and
		// callers do nothing.
		return "null".equals(id) ? null : id;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onStart(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The player signed out from within a games screen.
		if(requestCode == GAMES_SCREEN_CODE && resultCode == GamesClient.RESULT_RECONNECT_REQUIRED) {
			mConnect = false;
			mLogOut = true;
		}
	}

	@Override
	public boolean isLogOut() {
		return mLogOut;
	}

	@Override
	public boolean isConnect() {
		return mConnect;
	}

	@Override
	public void connectToGameCenter(final IGSNCallback callback) {
		// Sign-in is asynchronous: mConnect changes only when it completes, and the callback is
		// then told whether it succeeded.
		GamesClient.signIn().addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				mConnect = task.isSuccessful();
				if(callback != null) {
					callback.callback(mConnect);
				}
			}
		});
	}

	@Override
	public void reportAchievement(String achievement, float percentileComplete) {
		String id = getId(mAchievements, achievement);
		// Only a complete achievement unlocks: 99.5 does nothing, and 150 unlocks just as 100
		// does.
		if(id != null && percentileComplete >= 100) {
			GamesClient.unlock(id);
		}
	}

	@Override
	public void reportScore(long score, String leaderboard) {
		String id = getId(mLeaderboard, leaderboard);
		if(id != null) {
			GamesClient.submitScore(id, score);
		}
	}

	/** When not signed in, signs in and leaves the showing to the callback. */
	@Override
	public void showAchievements(IGSNCallback callback) {
		// When not signed in, only the sign-in starts here, and the screen is left to the
		// callback.
		if(!mConnect) {
			connectToGameCenter(callback);
			return;
		}
		mMainActivity.startActivityForResult(GamesClient.getAchievementsIntent(), GAMES_SCREEN_CODE);
	}

	@Override
	public void showLeaderboard(String leaderboard, IGSNCallback callback) {
		String id = getId(mLeaderboard, leaderboard);
		// An unknown leaderboard is dropped before any sign-in is tried.
		if(id == null) {
			return;
		}
		if(!mConnect) {
			connectToGameCenter(callback);
			return;
		}
		mMainActivity.startActivityForResult(GamesClient.getLeaderboardIntent(id), GAMES_SCREEN_CODE);
	}
}
