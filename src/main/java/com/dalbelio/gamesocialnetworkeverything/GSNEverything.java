/*
 * The contract a game social network meets: lifecycle calls from the activity, sign-in state,
 * reporting achievements and scores, and opening their screens with an IGSNCallback for sign-in.
 * The reward and user-id members have defaults, so a network overrides only what it supports.
 */
package com.dalbelio.gamesocialnetworkeverything;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * A game social network (achievements and leaderboards) that GameService loads by name. The
 * reward calls belong to reward networks and answer nothing here.
 */
public abstract class GSNEverything {
	/**
	 * Returns whether the network could be set up from the named arguments.
	 */
	public abstract boolean createImpl(HashMap<String, Object> args);
	public abstract void onDestroy();
	public abstract void onStart(Activity activity);
	public abstract void onResume(Activity activity);
	public abstract void onPause();
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract boolean isLogOut();
	public abstract boolean isConnect();
	public abstract void connectToGameCenter(IGSNCallback callback);
	public abstract void reportAchievement(String achievement, float percentileComplete);
	public abstract void reportScore(long score, String leaderboard);
	public abstract void showAchievements(IGSNCallback callback);
	public abstract void showLeaderboard(String leaderboard, IGSNCallback callback);

	public void showReward() {}
	public void setVisibleReward(boolean visible, String type) {}
	/**
	 * Defaults: no achievement text and no user id.
	 */
	public String getAchivement() { return ""; }
	public String getUserId() { return null; }
}
