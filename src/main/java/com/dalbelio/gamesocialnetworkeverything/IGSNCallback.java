/*
 * Told when a game-network sign-in finishes; GSNImpl passes whether it succeeded.
 */
package com.dalbelio.gamesocialnetworkeverything;

public interface IGSNCallback {
	void callback(boolean isAutoLogin);
}
