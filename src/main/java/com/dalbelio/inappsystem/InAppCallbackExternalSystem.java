package com.dalbelio.inappsystem;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Travels in an Intent to an external purchase activity, which answers through it.
 */
public interface InAppCallbackExternalSystem extends Serializable {
	void callback(HashMap<String, Object> args);
}
