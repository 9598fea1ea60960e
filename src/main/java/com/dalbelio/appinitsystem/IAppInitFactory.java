/*
 * Builds an IAppInit from named arguments and returns one through getImpl.
 */
package com.dalbelio.appinitsystem;

import java.util.HashMap;

public interface IAppInitFactory {
	IAppInit createImpl(HashMap<String, Object> args);
	IAppInit getImpl();
}
