/*
 * Wraps the AppsFlyer SDK as one analytics backend. init reads the key from params, configures the
 * SDK and registers a conversion listener that only logs what it receives. It then starts
 * tracking, marks the instance initialized and notifies the manager. Generic events funnel into
 * Event(name, value), which sends one "af_update" event, and purchases go out as "af_purchase".
 * The lifecycle hooks do nothing.
 */
package com.dalbelio.Metrica;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dalbelio.analytics.JAnalyticsManager;
import com.dalbelio.iAnalytics.AnalyticsEverything;
import com.dalbelio.iAnalytics.IAnalyticsListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerImpl extends AnalyticsEverything {

	/**
	 * Set only by init; Event(name, value) returns false while it is null or empty, so events sent
	 * before init are dropped.
	 */
	String		apps_flyer_key;

	// init: the key comes in the params under apps_flyer_key
	@Override
	public void init(IAnalyticsListener listener, Map<String, Object> params) {
		super.init(listener, params);
		Application application = m_context.getApplication();
		apps_flyer_key = (String) params.get(JAnalyticsManager.APPSFLYER_KEY);
		
		Log("apps_flyer_key: " + apps_flyer_key);
		
		AppsFlyerLib.getInstance().setCollectIMEI(true);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        AppsFlyerLib.getInstance().setDebugLog(true);

        AppsFlyerLib.getInstance().init(apps_flyer_key, new AppsFlyerConversionListener(){

			@Override
			public void onConversionDataSuccess(Map<String, Object> conversionData) {
				for (String attrName:conversionData.keySet()){
					Log( "attribute: " + attrName + " = " + conversionData.get(attrName) );
				}
			}

			@Override
			public void onConversionDataFail(String errorMessage) {
				Log( "error getting conversion data: " + errorMessage);
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> conversionData) {
				for (String attrName : conversionData.keySet()){
					Log( "attribute: " + attrName + " = " + conversionData.get(attrName) );
				}
			}

			@Override
			public void onAttributionFailure(String errorMessage) {
				Log( "error onAttributionFailure : " + errorMessage);
			}
		}, application);

		AppsFlyerLib.getInstance().startTracking( application );
		m_initialized = true;
		// The manager is told the SDK is ready right after startTracking, without waiting for any
		// conversion callback.
		m_analyticsManager.onAppsflyerReady();
	}

	@Override
	public String getUserId() {
		return AppsFlyerLib.getInstance().getAppsFlyerUID(m_context);
	}

	@Override
	public void Event(String id) {
		// Both one- and two-argument overloads forward an empty value, so the event name ends up
		// under "af_param_1".
		Event(id, "");
	}

	@Override
	public void Event(String id, Map<String, Object> eventParams) {
		Event(id, "");
	}

	public boolean Event( String name, String value ){
		if( apps_flyer_key == null || apps_flyer_key.length() == 0 )
			return false;
		
		if( name == null || name.length() == 0 )
			return false;		
		
		Log("Event name = " + name);
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			if (value != null && value.length() > 0){
				// A value with exactly one colon, e.g. "gold:50", gives {name: "gold", param:
				// "50"}. Any other shape, such as "a:b:c" (three parts) or "a:" (one part, since
				// split drops trailing empties), is stored whole under name.
				String[] paramValue = value.split(":");
				if (paramValue != null && paramValue.length == 2){
					eventValue.put(name, paramValue[0]);
					eventValue.put("param", paramValue[1]);
				}else{
					eventValue.put(name, value);
				}
			} else {
				eventValue.put("af_param_1", name);
			}
			AppsFlyerLib.getInstance().trackEvent(m_context.getApplicationContext(), "af_update", eventValue);
	
			return true;
		} catch (Exception e) {
			// Any SDK or map failure is reported only as false, with no log.
			return false;
		}
	}
	
	/**
	 * Reports the purchase's revenue in its own currency. If PurchaseData is missing or is not
	 * JSON with a "productId", the full product id is reported.
	 */
	@Override
	public void EventInApp(Map<String, Object> params)
	{
		Log("EventInApp>>");
		try {
			String purchaseData		= (String) params.get(PurchaseData);
			String currency 		= (String) params.get(InAppCurrency);
			// The price arrives in micros as a string, e.g. "4990000" / 1000000 = 4.99. A missing
			// or non-numeric value throws here, and the outer catch skips the whole event.
			float inAppPrice		= Long.parseLong((String) params.get(InAppPriceAmountMicros)) / 1000000f;
			String productId		= (String) params.get(FullProductId);

			// The inner try keeps a bad PurchaseData from stopping the purchase report.
			try {
				JSONObject jsonPurchaseData = new JSONObject( purchaseData );
				productId = jsonPurchaseData.getString("productId");
				Log("Event 4: " + productId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_revenue", inAppPrice);
			eventValue.put("af_content_id", productId);
			eventValue.put("af_currency", currency);

			AppsFlyerLib.getInstance().trackEvent(m_context.getApplicationContext(), "af_purchase", eventValue);
		} catch (Exception e) {
			Log("error EventInApp");
		}
	}

	@Override
	public void tutorialProgress(String tutorialProgress) {}
	@Override
	public void EventAdRevenue(Map<String, Object> eventParams) {}
	@Override
	public void FlushBuffer() {}
	@Override
	public void onPause() {}
	@Override
	public void onResume() {}
	@Override
	public void onStart() {}
	@Override
	public void onDestroy() {}
	@Override
	public void onStop() {}
	@Override
	public void setDefaultConfig(String config) {}

	private void Log(String message)
	{
		// Every message goes out at error level under one tag.
		Log.e("AppsFlyerImpl", message);
	}
}
