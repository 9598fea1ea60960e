/*
 * Routes named events between Java listeners and one native-side proxy through static state shared
 * by the whole process. Listeners are kept per event name in attach order. processEvent delivers
 * to a snapshot of them and then to the proxy, and it skips whichever object raised the event, so
 * the sender never hears its own event back.
 */
package com.dalbelio.cppevent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes named events between Java listeners and the native engine. An event reaches every
 * listener attached for its name, and the proxy too unless the proxy raised it.
 */
public class CppEventManager {

	private static ICppEventProxy mProxy;
	/**
	 * Both statics are guarded by the class lock, which the synchronized methods and the block in
	 * processEvent take.
	 */
	private static final Map<String, List<ICppEventListener>> mListeners = new HashMap<>();

	public static synchronized void setProxy(ICppEventProxy proxy) {
		mProxy = proxy;
	}

	public static synchronized void attachListener(String event, ICppEventListener listener) {
		List<ICppEventListener> listeners = mListeners.get(event);
		if(listeners == null) {
			listeners = new ArrayList<>();
			mListeners.put(event, listeners);
		}
		// Attaching the same listener twice for one event still delivers to it only once.
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static synchronized void detachListener(String event, ICppEventListener listener) {
		List<ICppEventListener> listeners = mListeners.get(event);
		if(listeners != null) {
			listeners.remove(listener);
		}
	}

	public static void processEvent(String event, Object value, Object sender) {
		List<ICppEventListener> listeners;
		ICppEventProxy proxy;
		synchronized(CppEventManager.class) {
			List<ICppEventListener> attached = mListeners.get(event);
			// The copy is made under the lock so listeners run without holding it; a listener may
			// attach or detach during delivery, and the change takes effect from the next event.
			listeners = attached == null ? new ArrayList<ICppEventListener>() : new ArrayList<>(attached);
			proxy = mProxy;
		}
		for(ICppEventListener listener : listeners) {
			// Compared by identity, so the sender is left out even when it is attached for this
			// event.
			if(listener != sender) {
				listener.processEvent(event, value);
			}
		}
		if(proxy != null && proxy != sender) {
			proxy.proxyEvent(event, value);
		}
	}
}
