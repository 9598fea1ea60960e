// Stand-in for the native game engine's OFAndroidApp entry points: each call is recorded in Engine.
package com.dalbelio.engine;

import android.content.res.AssetManager;

import com.dalbelio.openframeworks.OFAndroidApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(OFAndroidApp.class)
public class ShadowOFAndroidApp {

	@Implementation
	protected static void init(Object _this, String docPath, AssetManager am) {
		Engine.record("init", _this, docPath, am);
	}

	@Implementation
	protected static void destroy() {
		Engine.record("destroy");
	}

	@Implementation
	protected static void pause() {
		Engine.record("pause");
	}

	@Implementation
	protected static void resume(boolean launchedFromAlarm) {
		Engine.record("resume", launchedFromAlarm);
	}

	@Implementation
	protected static void surfaceCreated(boolean needReload) {
		Engine.record("surfaceCreated", needReload);
	}

	@Implementation
	protected static void surfaceChanged(int w, int h) {
		Engine.record("surfaceChanged", w, h);
	}

	@Implementation
	protected static void render() {
		Engine.record("render");
	}

	@Implementation
	protected static void touchMoved(int id, float x, float y) {
		Engine.record("touchMoved", id, x, y);
	}

	@Implementation
	protected static void touchDown(int id, float x, float y) {
		Engine.record("touchDown", id, x, y);
	}

	@Implementation
	protected static void touchUp(int id, float x, float y) {
		Engine.record("touchUp", id, x, y);
	}

	@Implementation
	protected static void playerCompleted(long session) {
		Engine.record("playerCompleted", session);
	}

	/**
	 * This returns false unless a test set Engine.answers "backPressed" to true. The stub itself
	 * never acts on the press.
	 */
	@Implementation
	protected static boolean backPressed() {
		Engine.record("backPressed");
		return Engine.answer("backPressed");
	}

	@Implementation
	protected static void changeUser(String docPath) {
		Engine.record("changeUser", docPath);
	}
}
