/*
 * Defines a base class of empty analytics hooks. Every init overload, lifecycle callback and
 * setActivity does nothing, and both Event overloads return false, so a subclass overrides only
 * the hooks it needs. The string constants and the Events enum give callers shared names to use as
 * map keys and event identifiers.
 */
package com.dalbelio.iAnalytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.HashMap;

public class AnalyticsEverething
{
	//InApp purchase (RMT)
	public static final String ReceiptString = "ReceiptString";
	/**
	 * Each constant's value is the same text as its own name.
	 */
	public static final String DataSignature = "DataSignature";
	//доп инфа InAppPurchase
	public static final String InAppName = "InAppName";
	public static final String InAppPrice = "InAppPrice";
	public static final String InAppCurrency = "InAppCurrency";
	public static final String PurchaseData = "PurchaseData";
	public static final String FullProductId = "FullProductId";
	
	public enum Events
	{
		EVENT_BUY_INAPP,
	}
	
	/**
	 * The overloads differ only in which Android objects come with the params map; none of them
	 * reads the map here.
	 */
	public void init(Activity activity, HashMap<String, Object> params) {};
	public void init(Application application, HashMap<String, Object> params) {};
	public void init(Context activityContext, Application application, HashMap<String, Object> params) {};
	public void init(Context activityContext, HashMap<String, Object> params) {};
	public void init(HashMap<String, Object> params) {};
	
	/**
	 * Returns false for any input, including null names or params.
	 */
	public boolean Event(String eventName, String eventParams) { return false;};
	public boolean Event(Events event, HashMap<String, String> params) { return false; };
	
	public void onResume(Activity activity) {};
	public void onPause(Activity activity) {};
	public void onStop(Activity activity) {};
	
	public void setActivity(Activity activity) {};
}
