package com.dalbelio.cppevent;

/**
 * Carries events raised on the Java side over to the native engine.
 */
public interface ICppEventProxy {
	void proxyEvent(String eventName, Object value);
}
