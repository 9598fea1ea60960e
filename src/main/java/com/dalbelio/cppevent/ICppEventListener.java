/*
 * Receives each event, with its value, for a name it was attached to in CppEventManager.
 */
package com.dalbelio.cppevent;

public interface ICppEventListener {
	void processEvent(String event, Object value);
}
