package com.dalbelio.inappsystem;

import java.util.HashMap;

/**
 * A result from the in-app system. Each operation answers through one of the two forms, so a
 * caller overrides only the one it expects.
 */
public class InAppCallback {
	public void callback(HashMap<String, Object> args) {}
	public void callback(HashMap<String, String> skuMap, long opaque, boolean success) {}
}
