/*
 * Receives the remote config as key to value strings when it updates.
 */
package com.dalbelio.allieverything;

import java.util.Map;

public interface IRemoteConfigListener {
	void onRemoteConfigUpdate(Map<String, String> config);
}
