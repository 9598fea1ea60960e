/*
 * Provides a do-nothing in-app purchase facade in which lifecycle hooks, consent, purchase,
 * price-list, acknowledge and consume requests all ignore their arguments, and every query returns
 * a fixed default of an empty string, false or -1. Requests carry an opaque long and an
 * InAppCallback, which OperatinInfo pairs together, but nothing here ever invokes a callback.
 */
package com.dalbelio.inappsystem;

import android.content.Intent;

import java.util.List;

public class IInApp {
	
	public void onCreate(){}
	public void onStop(){}
	public void onResume(){}
	public void onPause(){}
	public void onDestroy(){}
	public void onNewIntent(Intent data){}
	public void onRestart() {}
	
	public void setConsent(boolean isConsent) {}
	
	/**
	 * Non-static inner class, so creating one needs an enclosing IInApp instance; both fields are
	 * final, so a pair never changes after construction.
	 */
	public class OperatinInfo {
		private final long mOpaque;
		private final InAppCallback mCallback;
		public OperatinInfo(final long opaque, final InAppCallback callback) {
			mOpaque = opaque;
			mCallback = callback;
		}
		public long getOpaque() { return mOpaque; }
		public InAppCallback getCallback() { return mCallback; }
	}
	
	public String getBonusForInApp(final String productId) {
		return "";
	}
	
	public void setDefaultBuyInAppCallback(final InAppCallback defaultBuyInAppCallback) {
	}
	
	public boolean hasNonConsumableInApps() {
		return false;
	}
	
	public boolean isInAppEnabled() {
		return false;
	}
	
	public boolean isInAppReady() {
		return false;
	}
	
	public int getRequestCode() {
		return -1;
	}
	
	/**
	 * Returns false for every requestCode, including the -1 from getRequestCode, so nothing is
	 * reported as handled here.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
	
	public void retrievePurchases(final long opaque, final InAppCallback callback) {
	}
	
	public void retrievePriceList(final List<String> productIdArray, final long opaque, final InAppCallback callback) {
	}
	
	public void buyInApp(final String productId, final long opaque, final InAppCallback callback) {
	}
	
	public void acknowledgeInApp(final String productId, final String developerPayload, final long opaque, final InAppCallback callback) {
	}
	
	public void consumeInApp(final String productId, final String developerPayload, final long opaque, final InAppCallback callback) {
	}
	
	public boolean hasExternalExitDialog() {
		return false;
	}
	
	public void showExternalExitDialog(final Runnable onPositiveClick, final Runnable onNegativeClick) {
	}
	
}
