// Stand-in for the native game engine: it records every call the Java side hands it, and answers
// the engine's own questions with values a test or a run may set.
package com.dalbelio.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Engine {

	public static class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString() {
			return name + Arrays.deepToString(args).replaceFirst("^\\[", "(").replaceFirst("]$", ")");
		}
	}

	private static final List<Call> calls = new ArrayList<>();
	/** Answers of the boolean natives, by name; unset ones answer false. */
	public static final Map<String, Boolean> answers = new HashMap<>();

	static synchronized void record(String name, Object... args) {
		calls.add(new Call(name, args));
	}

	static synchronized boolean answer(String name) {
		return Boolean.TRUE.equals(answers.get(name));
	}

	public static synchronized List<Call> calls() {
		return new ArrayList<>(calls);
	}

	public static synchronized List<Call> calls(String name) {
		List<Call> named = new ArrayList<>();
		for(Call call : calls) {
			if(call.name.equals(name)) {
				named.add(call);
			}
		}
		return named;
	}

	/**
	 * Calls queued to the GL thread arrive later: waits up to five seconds for count calls of name.
	 */
	public static List<Call> waitFor(String name, int count) {
		// Counted, not timed: Robolectric's paused clock stands in for System.nanoTime here.
		List<Call> named = calls(name);
		for(int tries = 0; named.size() < count && tries < 500; tries++) {
			try {
				Thread.sleep(10);
			} catch(InterruptedException e) {
				break;
			}
			named = calls(name);
		}
		return named;
	}

	public static synchronized void reset() {
		calls.clear();
		answers.clear();
	}
}
