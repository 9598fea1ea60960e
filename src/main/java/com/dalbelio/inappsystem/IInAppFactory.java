/*
 * Builds the in-app purchase system from named arguments such as the activity.
 */
package com.dalbelio.inappsystem;

import java.util.HashMap;

public interface IInAppFactory {
	IInApp createImpl(HashMap<String, Object> args);
}
