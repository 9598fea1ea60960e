/*
 * Reports purchases and ad revenue to Facebook App Events. init sets SDK options and creates an
 * AppEventsLogger from m_context after the base init. EventInApp, EventAdRevenue and
 * EventVideoCount all log through that logger. The two revenue methods catch any exception, so bad
 * input or a logger not yet created ends the call with no event sent. EventVideoCount checks the
 * logger for null instead. The other overrides are empty.
 */
package com.dalbelio.analytics.facebook;

import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.dalbelio.iAnalytics.AnalyticsEverything;
import com.dalbelio.iAnalytics.IAnalyticsListener;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class FacebookAnalyticsImpl extends AnalyticsEverything {

	private static final String TAG = "!*** FacebookAnalyticsImpl";
	private CallbackManager callbackManager;
	/**
	 * Null until init runs; the revenue methods rely on their catch blocks for that case.
	 */
	private AppEventsLogger m_eventsLogger = null;

	@Override
	public void setProfileAttribute(String propertyName, boolean value) {
	}

	@Override
	public void setProfileAttribute(Map<String, String> marketingPropertiesMap) {
	}

	@Override
	public void tutorialProgress(String progressDescription) {
	}

	@Override
	public void Event(String eventName) {
	}

	@Override
	public void Event(String eventName, Map<String, Object> eventProps) {
	}

	@Override
	public void EventInApp(Map<String, Object> eventProps) {
      Log("EventInApp");
      String currency;
      try {
         currency = (String) eventProps.get("InAppCurrency");
         // Micros to units, e.g. "990000" gives 0.99; a null or non-numeric string throws and is
         // caught below.
         long price = Long.parseLong((String) eventProps.get("InAppPriceAmountMicros"));
         double revenue = (double) price / 1000000L;
         Log("revenue: "+revenue+"  currency: "+currency);
         BigDecimal productPrice = BigDecimal.valueOf(revenue);
         // Currency.getInstance throws for a null or unknown code, which is also caught, so no
         // purchase is logged.
         m_eventsLogger.logPurchase(productPrice, Currency.getInstance(currency));
      }catch (Exception e){
         Log("error EventInApp");
      }
	}

	@Override
	public void EventAdRevenue(Map<String, Object> eventProps) {
      Log("EventAdRevenue");
      String adType;
      double price;

      try {
         adType = (String) eventProps.get("AdType");
         Log("adType in: "+adType);
         // A null AdType throws here and is caught. "REWARDED" becomes "reward_video", and other
         // types pass through unchanged.
         if (adType.compareTo("REWARDED") == 0) {
            adType = "reward_video";
         }
         Log("adType modif: "+adType);
         // The value must be a Double; an Integer or Float throws ClassCastException, which skips
         // both events below.
         price = (double) eventProps.get("Revenue");
         Log("price: "+price);
         Bundle parameters = new Bundle();
         parameters.putString("ad_type", adType);
         m_eventsLogger.logEvent("AdImpression", parameters);
         BigDecimal productPrice = BigDecimal.valueOf(price);
         // Ad revenue is always logged in USD, whatever the source.
         m_eventsLogger.logPurchase(productPrice , Currency.getInstance("USD"));
      }catch(Exception e){
         Log("error EventAdRevenue");
      }
	}

	public void EventAdRevenueMaxAd(Object maxAd) {

	}

	public void EventVideoCount(String eventName) {
      Bundle parameters = new Bundle();
      // The event name goes out as the description of an achievement-unlocked event; nothing is
      // sent before init creates the logger.
      parameters.putString("fb_description", eventName);
      // Log game achievement event with Facebook
      if (m_eventsLogger != null) {
         m_eventsLogger.logEvent("fb_mobile_achievement_unlocked", parameters);
      }
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
											int[] grantResults) {
	}

	@Override
	public void FlushBuffer() {
	}

	@Override
	public void setDefaultConfig(String value){}

	@Override
	public void init(IAnalyticsListener listener, Map<String, Object> attributes) {
		super.init(listener, attributes);
		Log("createImpl>>");
		Log("Facebook is init: "+FacebookSdk.isInitialized());
      FacebookSdk.setAutoLogAppEventsEnabled(true);
      FacebookSdk.setIsDebugEnabled(false);
      FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
      // The logger is built from m_context, which is read only after super.init has run.
      m_eventsLogger = AppEventsLogger.newLogger(m_context);
		m_initialized = true;
		Log("createImpl<<");
	}
	
	static void Log(String msg){
	}
}
