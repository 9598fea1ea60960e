/*
 * Forwards analytics calls to Firebase Analytics, and the single-value profile call also goes to
 * Crashlytics. init must run first: it obtains the FirebaseAnalytics instance the other methods
 * use, stores the optional custom ad event name, sends the tutorial-begin event while the
 * firebase_tutorial preference is still 0, and then notifies the analytics manager. Event maps are
 * turned into Bundles, and ad revenue is sent as an ad impression, as ad_revenue and optionally
 * under the custom name. Profile values from a map are shortened to fit Firebase's 36-character
 * user-property limit.
 */
package com.dalbelio.firebase;

import android.os.Bundle;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalbelio.iAnalytics.AnalyticsEverything;
import com.dalbelio.iAnalytics.IAnalyticsListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseImpl extends AnalyticsEverything implements OnFailureListener {

	private static final String TAG = "!!!*** AnalyticsFirebaseImpl";

	private String mCustomAD = null;
	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public void init(IAnalyticsListener listener, Map<String,Object> configurationMap) {

		super.init(listener, configurationMap);
		Log("init: >>");

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(m_context);

		String initial_app_version = (String) configurationMap.get("initial_app_version");
		// An empty value leaves the user property unset.
		if (!initial_app_version.isEmpty()) {
			mFirebaseAnalytics.setUserProperty("initial_app_version", initial_app_version);
		}

		mCustomAD = (String) configurationMap.get("CUSTOM_AD");

		m_initialized = true;

		long firebase_tutorial = m_analyticsManager.getUserSharedPreferences("firebase_tutorial", 0);
		// The preference is changed from 0 to -1, so TUTORIAL_BEGIN is logged only while the
		// stored value is still 0.
		if (firebase_tutorial == 0) {
			//start tutorial
			m_analyticsManager.setUserSharedPreferences("firebase_tutorial", -1);
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, null);
		}

		m_analyticsManager.onFirebaseReady();

		Log("init ok: <<");
	}


	@Override
	public void Event(String eventName, Map<String, Object> attributesMap) {

		try {
			Bundle bundle = new Bundle();

			// Only String, Boolean, Integer and Double values are copied, and types such as Long
			// or Float are dropped. Any exception, for example from a null map, leaves the event
			// unlogged.
			for (Map.Entry<String, Object> entry : attributesMap.entrySet()) {
				String key = entry.getKey();
				if (entry.getValue() instanceof String) {
					bundle.putString(key, (String)entry.getValue());
				} else if (entry.getValue() instanceof Boolean) {
					bundle.putBoolean(key, (boolean)entry.getValue());
				} else if (entry.getValue() instanceof Integer) {
					bundle.putInt(key, (int)entry.getValue());
				} else if (entry.getValue() instanceof Double) {
					bundle.putDouble(key, (double)entry.getValue());
				}
			}
			mFirebaseAnalytics.logEvent(eventName, bundle);
			Log("send event: " + eventName + " params: " + bundle.toString());
		} catch (Exception e) { //NPE safe
		}

	}

	@Override
	public void Event(String eventName) {

		Bundle bundle = new Bundle();

		// mFirebaseAnalytics is set in init, and this overload catches nothing.
		mFirebaseAnalytics.logEvent(eventName, bundle);
	}

	@Override
	public void EventInApp(Map<String, Object> purchaseMap) {
	}



	@Override
	public void EventAdRevenue(Map<String, Object> adRevenueMap) {

		try {
			// The unboxing cast needs Revenue to be a Double. A missing or differently typed value
			// throws, and the catch then drops all three events.
			double revenue = (double)adRevenueMap.get("Revenue");

			Bundle bundle = new Bundle();
			bundle.putString("ad_platform", (String)adRevenueMap.get("Platform"));
			bundle.putString("ad_source", (String)adRevenueMap.get("Network"));
			bundle.putString("ad_format", (String)adRevenueMap.get("AdType"));
			bundle.putString("ad_unit_name", (String)adRevenueMap.get("UnitId"));
			bundle.putDouble("value", revenue);
			// Currency is fixed to USD for every revenue event.
			bundle.putString("currency", "USD");


			// Log an event to Firebase Analytics
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, bundle);
			mFirebaseAnalytics.logEvent("ad_revenue", bundle);

			// CUSTOM_AD names a third event, and a null or empty name skips it.
			if (mCustomAD != null && !mCustomAD.isEmpty()) {
				mFirebaseAnalytics.logEvent(mCustomAD, bundle);
			}


		} catch (Exception ignore) {
		}

	}


	@Override
	public void onResume() {
		Log("onResume");
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {

	}
    @Override
	public void onDestroy() {

	}

	@Override
	public void setDefaultConfig(String config) {
	}

	@Override
	public void FlushBuffer() {
	}


	@Override
	public void setProfileAttribute(Map<String, String> map) {

		Log("updateProfileAttribute>>");
		String trimValue ;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String attrName = entry.getKey();
			String attrValue = entry.getValue();

			// Null or empty values become null and longer ones are shortened; the null check below
			// covers calls made before init.
			trimValue = TrimForFirebaseLimit(attrValue);

			if (mFirebaseAnalytics != null) {
				mFirebaseAnalytics.setUserProperty(attrName, trimValue);
			}
			Log("attr name: " + attrName + "  attr value: " + attrValue + "   trimValue: "+trimValue);
		}
		Log("updateProfileAttribute<<");

	}

	@Override
	public void setProfileAttribute(String key, String value) {

		if (mFirebaseAnalytics != null) {
			mFirebaseAnalytics.setUserProperty(key, value);
		}
		// Unlike the map overload, this value is not trimmed and is also stored as a Crashlytics
		// custom key.
		FirebaseCrashlytics.getInstance().setCustomKey(key, value);

		Log("attr name: " + key + "  attr value: " + value);
	}


	@Override
	public void onFailure(Exception e) {
		// OnFailureListener callback that only passes the exception to Log.
		Log("getDynamicLink:onFailure " + e);
	}

	String TrimForFirebaseLimit(String originalValue) {
		// Returns null for null or empty input. Lowercased values of 36 characters or fewer are
		// returned without the abbreviations below.
		if (originalValue == null || originalValue.isEmpty()) {
			return null;
		}

		String shortValue = originalValue.toLowerCase();

		Log(originalValue);

		if (shortValue.length() <= 36) {
			Log(shortValue);
			return shortValue;
		}

		// For example, "SOS_Test_TikTok_2023_Tier1_Extra_Text_XY" (40 characters) is lowercased,
		// loses sos, and has _tier changed to _t, 2023 to 23 and _tiktok_ to _tt_. Dropping the
		// leading underscore then gives "test_tt_23_t1_extra_text_xy" (27 characters).
		shortValue = shortValue.replace("sos", "");
		shortValue = shortValue.replace("roasup", "r");
		shortValue = shortValue.replace("_gp_", "_");
		shortValue = shortValue.replace("_tier", "_t");
		shortValue = shortValue.replace("2022", "22");
		shortValue = shortValue.replace("2023", "23");
		shortValue = shortValue.replace("_tiktok_", "_tt_");
		shortValue = shortValue.replace("_unity_", "_uty_");
		if (shortValue.startsWith("_")) {
			shortValue = shortValue.substring(1);
		}
		if (shortValue.startsWith("_")) {
			shortValue = shortValue.substring(1);
		}

		// Each pass roughly halves a run of underscores, so two passes bring up to four in a row
		// down to one: "____" becomes "__" and then "_".
		shortValue = shortValue.replace("__", "_");
		shortValue = shortValue.replace("__", "_");

		// Cuts from the first '(' onward; the trim below drops a space before it. For example,
		// "name (x)" has '(' at index 5 and keeps "name". A '(' at index 0 is left in place.
		int bracketIndex = shortValue.indexOf("(");
		if (bracketIndex > 0) {
			shortValue = shortValue.substring(0, bracketIndex);
		}

		shortValue = shortValue.trim();
		// Final cap at 36 characters, applied after all the shortening.
		if (shortValue.length() > 36) {
			shortValue = shortValue.substring(0, 36);
		}

		Log(shortValue);

		return shortValue;
	}

	@Override
	public void tutorialProgress(String jsonParams) {
		try {
			JSONObject jsonObject = new JSONObject(jsonParams);
			// The progress value is only logged, and TUTORIAL_COMPLETE is sent for any parsed
			// value. Malformed JSON or a missing progress key sends nothing.
			int jsonProgress = (int) jsonObject.get("progress");

			Log("tutorial progress: " + jsonProgress);

			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
		} catch (JSONException e) {
		}
	}

	/**
	 * The body is empty, so no Log call in this class produces output.
	 */
	private void Log(String string) {
	}

}
