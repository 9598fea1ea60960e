package com.dalbelio.Metrica;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dalbelio.AppsFlyerImpl.R;
import com.dalbelio.iAnalytics.AnalyticsEverething;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerImpl extends AnalyticsEverething{

	Activity	mActivity;
	String		apps_flyer_key;

	/**
	 * These are USD prices keyed by lower-case in-app name. A purchase whose name is not listed
	 * here reports revenue 0.
	 */
	HashMap<String, Float> prices = new HashMap<String, Float>();
	// keep the activity reference
	public void setActivity( Activity _activity){ mActivity = _activity; }

	// init
	public void init( Application application, HashMap<String, Object> params ){
		apps_flyer_key = application.getString( R.string.apps_flyer_key );
		
		Log("apps_flyer_key: " + apps_flyer_key);
		
		AppsFlyerLib.getInstance().setCollectIMEI(true);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        AppsFlyerLib.getInstance().setDebugLog(true);

		prices.put("inappstarterkit", 3.99f);
		prices.put("mana_unlimited", 99.99f);

		prices.put("noads", 1.99f);

		prices.put("mana1000", 3.99f);
		prices.put("mana3000", 9.99f);
		prices.put("mana10000", 24.99f);
		prices.put("mana30000", 49.99f);

		prices.put("unlock", 1.99f);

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

		// Runs after init so that the key and listener above are already set.
		AppsFlyerLib.getInstance().startTracking( application );
	}

	/**
	 * Returns false until init has loaded a key, or when name is empty. A value of "a:b" sends
	 * {name: "a", "param": "b"}. Any other value is sent whole under name: "a:b:c" has three
	 * parts, and "a:" splits into one. An empty value sends {"af_param_1": name}. Every case is
	 * reported as "af_update".
	 */
	public boolean Event( String name, String value ){
		if( apps_flyer_key == null || apps_flyer_key.length() == 0 )
			return false;
		
		if( name == null || name.length() == 0 )
			return false;		
		
		Log("Event name = " + name);
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			if (value != null && value.length() > 0){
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
			// setActivity must run first. With no activity set, this throws, the catch turns it
			// into false, and nothing is sent.
			AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "af_update", eventValue);
	
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Only EVENT_BUY_INAPP with an "InAppName" entry reports anything and returns true. Every
	 * other call returns false.
	 */
	public boolean Event(Events eventName, HashMap<String, String> params)
	{
		Log("Event>>");
		if( eventName.equals( Events.EVENT_BUY_INAPP ) ){
			Log("Event 1");
			if( params.containsKey("InAppName") ){
				Log("Event 2");
				// Lower-cased so that it matches the keys in prices.
				String inAppName		= ((String)params.get("InAppName")).toLowerCase();
				Log("Event: " + inAppName);
				
				float inAppPrice		= 0.0f;
				String purchaseData		= params.get("PurchaseData");
				String signature		= params.get("DataSignature");
				String currency 		= "USD";
				// falls back to the in-app name if the purchase data can't be parsed
				String productId		= inAppName;

				if( prices.containsKey(inAppName) ){
					inAppPrice = prices.get(inAppName);
					Log("Event 3: " + inAppPrice);
				}

				// If PurchaseData is missing or is not JSON with a "productId", productId stays as
				// the in-app name.
				try {
					JSONObject JSONpurchaseData = new JSONObject( purchaseData );
					productId = JSONpurchaseData.getString("productId");
					Log("Event 4: " + productId);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_revenue", inAppPrice);
				eventValue.put("af_content_id", productId);
				eventValue.put("af_currency", currency);

				Log("--------------------------");
				AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "af_purchase", eventValue);
				Log("--------------------------");
				return true;
			}
		}
		
		return false;
	}

	private void Log(String message)
	{
		Log.e("AppsFlyerImpl", message);
	}
}
