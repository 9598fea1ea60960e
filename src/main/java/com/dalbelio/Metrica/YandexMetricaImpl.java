/*
 * Reports game statistics and purchases to Yandex AppMetrica. init activates the SDK from params,
 * enables automatic activity tracking on API 14 and above, and fills dict with the stat names it
 * will forward. Event(name, value) reports only names found in dict, so it sends nothing until
 * init has run. Purchases are sent both as a JSON "purchase" event and as a Revenue with its
 * receipt. Log has an empty body, so every log call here is discarded.
 */
package com.dalbelio.Metrica;

import android.app.Activity;
import android.os.Build;

import com.dalbelio.iAnalytics.AnalyticsEverething;
import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.Currency;
import java.util.HashMap;

public class YandexMetricaImpl extends AnalyticsEverething {

	/**
	 * The Activity passed in params under "Context"; init and the pre-API-14 session calls use it.
	 */
	Activity m_context = null;

	HashMap<String, String> dict	= new HashMap<String, String>();

	public void init(HashMap<String, Object> params) {
		Log("YandexMetricaImpl: init: >>");

		String app_id = (String) params.get( "applicationID" );
		m_context = (Activity) params.get( "Context" );
		String user_id = (String) params.get( "userId" );

		//проинициализируем с настройками
		YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder( app_id )
		  // Enabling logs.
		  .withLogs()
		  .build();

// Initializing the AppMetrica SDK.
		YandexMetrica.activate(m_context.getApplicationContext(), config);

		// Automatic tracking of user activity.
		if( Build.VERSION.SDK_INT >= 14 )
			YandexMetrica.enableActivityAutoTracking( m_context.getApplication() );

		dict.put( "STAT_AD_HINT_CLICKED",					"hint_video_button_pressed" );
		dict.put( "STAT_HINT_USE",							"hint_button_pressed" );
		dict.put( "STAT_CHEST_OPENED",						"chest_button_pressed" );
		dict.put( "STAT_CHEST_VIDEO_CLICKED",				"chest_video_button_pressed" );
		// The only prefix entry: Event appends the value, so "fire" becomes "element_opened_fire".
		dict.put( "STAT_ELEMENT_DISCOVERED_SHOP_ADS",		"element_opened_" );

		dict.put( "STAT_REWARDED_ADS_WATCHED",				"rewarded_ads_watched" );
		dict.put( "STAT_INTERSTITIAL_ACTION",				"interstitial_ads_watched" );
		dict.put( "STAT_BANNER_ACTION",						"banner_ads_watched" );

		dict.put( "STAT_FIRST_LAUNCH",						"first_launch" );

		dict.put( "STAT_USER_WANT_PLANET",					"user_want_planet" );
		dict.put( "STAT_USER_DONT_WANT_PLANET",				"user_dont_want_planet" );

		Log("YandexMetricaImpl: init: " + app_id);
		Log("YandexMetricaImpl: init: userId: " + user_id);

		// The user id comes from params and may be null if the caller omits it.
		YandexMetrica.setUserProfileID( user_id ); 
	}

	public boolean Event( Events eventName, HashMap<String, String> params ){
		if( eventName == null )
			return false;

		switch( eventName ){

		case EVENT_BUY_INAPP:
			if( params.containsKey("InAppName") ){
				// The revenue product id is the lowercased InAppName, while the JSON event uses
				// FullProductId.
				String inAppName		= ((String)params.get("InAppName")).toLowerCase();
				// A missing price becomes 0, which then reports zero revenue.
				float inAppPrice		= params.get("InAppPrice") == null ? 0 : Float.parseFloat(params.get("InAppPrice"));
				String inAppCurrency	= params.get("InAppCurrency");
				String inAppFullName	= (String)params.get("FullProductId");

				String buyInApp = "{\"InAppName\":\"" + inAppFullName + "\", \"InAppPrice\":\"" + inAppPrice + "\",\"InAppCurrency\":\"" + inAppCurrency + "\"}";

				Log("buyInApp = " + buyInApp);

				YandexMetrica.reportEvent("purchase", buyInApp);
			
				String receiptString	= (String)params.get("ReceiptString");
			
				String signature			= (String)params.get("DataSignature");
				String receiptData			= (String)params.get("PurchaseData");

				Log("receiptString: " + receiptString);

				Revenue.Receipt receipt = Revenue.Receipt.newBuilder()
					.withData( receiptData )
					.withSignature( signature )
					.build();

				// The float price is turned back into micros, e.g. 4.99 gives about 4990000.
				// Currency.getInstance throws on a null or unknown code, and nothing here catches
				// it.
				Revenue revenue = Revenue.newBuilderWithMicros( (long)(inAppPrice * 1e6f), Currency.getInstance( inAppCurrency ) )
					.withProductID( inAppName )
					.withQuantity(1)
					.withReceipt( receipt )
					.withPayload("{\"source\":\"Google Play\"}")
					.build();

				Log("revenue: " + inAppFullName + "  " + (long)(inAppPrice * 1e6f) + "   " + inAppCurrency );

				YandexMetrica.reportRevenue( revenue );
				return true;
			}
		 	break;
		}

		// This is reached for any non-null event without a handled case, and for a purchase
		// lacking InAppName, so it still returns true.
		return true;
	}

	public boolean Event( String name, String value ){
		if( dict.containsKey(name) ){
			Log( "Event: " + name + "  " + value );

			String event_name = dict.get(name);

			if( name.equals( "STAT_ELEMENT_DISCOVERED_SHOP_ADS" ) )
				event_name += value;

			Log( "Event_name: " + event_name );

			YandexMetrica.reportEvent( event_name );

			// Rewarded and interstitial ads also count toward a shared "video_watched" event.
			if( name.equals( "STAT_REWARDED_ADS_WATCHED" ) || name.equals( "STAT_INTERSTITIAL_ACTION" ) ){
				YandexMetrica.reportEvent( "video_watched" );
				Log("YandexMetrica.reportEvent(video_watched);");
			}
		}else{
			Log( "not present Event: " + name + "  " + value );
		}

		// Returns false whether or not anything was reported.
		return false;
	}

	public void	onResume( Activity activity ){
		Log("onResume");

		// Sessions are driven by hand only below API 14, where init did not enable auto-tracking.
		// The stored m_context is used, not the activity argument.
		if( Build.VERSION.SDK_INT < 14 )
			YandexMetrica.resumeSession(m_context);
	}

	// onPause
	public void	onPause(Activity activity){
		Log("onPause");

		if( Build.VERSION.SDK_INT < 14 )
			YandexMetrica.pauseSession(m_context);
	}

	private void Log(String message){
	}
}
