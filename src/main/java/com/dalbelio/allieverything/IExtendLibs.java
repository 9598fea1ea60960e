package com.dalbelio.allieverything;

import android.app.Activity;

/**
 * An optional library that GameService loads by name and resumes with the activity.
 */
public abstract class IExtendLibs {
	public void init(Activity activity, IRemoteConfigListener listener) {}
	public void onResume() {}
}
