/*
 * A social network the game connects to and shares through. It is created from named arguments and
 * follows the activity's lifecycle. Each connect and share request carries an opaque value and an
 * ISocialNetworkCallback.
 */
package com.dalbelio.socialnetwork;

import android.content.Intent;

import java.util.HashMap;

public interface ISocialNetwork {
	void createImpl(HashMap<String, Object> args);
	void onStart();
	void onStop();
	void onResume(String appId);
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void connect(long opaque, ISocialNetworkCallback callback);
	void disconnect();
	boolean isConnect();
	void share(long opaque, String json, ISocialNetworkCallback callback);
	void connectAndShare(long opaque, String json, ISocialNetworkCallback callback);
}
