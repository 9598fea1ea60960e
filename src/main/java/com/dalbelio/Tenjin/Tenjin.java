/*
 * Connects the Tenjin attribution SDK to the app's analytics layer. init stores the SDK key, and
 * onResume uses it to build and connect the SDK and then asks for deep link parameters. The deep
 * link callback copies the advertising id, campaign name and ad network under its own keys into a
 * map on the JAnalyticsManager. EventVideoCount and the two-argument Event pass event names to the
 * SDK object that onResume created, so calls must run in the order init, onResume, then events.
 */
package com.dalbelio.Tenjin;

import com.dalbelio.analytics.JAnalyticsManager;
import com.dalbelio.iAnalytics.AnalyticsEverything;
import com.dalbelio.iAnalytics.IAnalyticsListener;
import com.tenjin.android.Callback;
import com.tenjin.android.TenjinSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * Tenjin: Measuring Installs
 */
public class Tenjin extends AnalyticsEverything {

	private static final String TAG = "!*** Tenjin";
	/**
	 * Stays empty until init reads "sdk_key"; a missing attribute leaves null, and a non-String
	 * value throws ClassCastException.
	 */
	private String m_sdkKey = "";
    private String advId = "";
    /**
     * Keys of the map given to the analytics manager, each filled from one deep link parameter.
     */
    String PROP_TENJIN_ID = "tenjin_id";
    String PROP_TENJIN_CAMPAIGN = "t_campaign";
    String PROP_TENJIN_NETWORK = "t_network";

    /**
     * Null until the first onResume; EventVideoCount and the two-argument Event call it without a
     * null check.
     */
    TenjinSDK m_tenjin;

	public Tenjin() {}

	@Override
	public void init(IAnalyticsListener listener, Map<String, Object> attributes) {
		Log("createImpl");
		super.init(listener, attributes);
		m_sdkKey = (String) attributes.get("sdk_key");
	}

	@Override
	public void onResume() {
		Log("onResume");
		 // Runs on every resume with the key stored by init, so init must come first.
		 m_tenjin = TenjinSDK.getInstance(m_context, m_sdkKey);
        m_tenjin.setAppStore(TenjinSDK.AppStoreType.googleplay);

        // Here you can opt out specific parameters if needed:
        String[] paramsToOptOut = {"locale"};

        m_tenjin.optOutParams(paramsToOptOut);

        m_tenjin.connect();
        // Set once connect returns, before the deep link callback has delivered anything.
        m_initialized = true;

        // Deep link callback parameters
        m_tenjin.getDeeplink(new Callback() {
            public void onSuccess(boolean firstRun, boolean deferred, Map<String, String> params) {
                // A new map on each callback, so the manager's attributes are replaced, not
                // merged; a later callback without campaign_name leaves no t_campaign key.
                HashMap<String, String> propsTenjin = new HashMap<>();
            	Log("onSuccess getDeeplink");
                for (Map.Entry<String, String> entry : params.entrySet())
                {
                    Log(entry.getKey() + ":" + entry.getValue());
                }

                // Each value is copied only when its parameter is present, so absent parameters
                // leave the key out rather than mapping it to null.
                if (params.containsKey("advertising_id")) {
                    // Kept in a field as well as in the map handed to the analytics manager.
                    advId = params.get("advertising_id");
                    propsTenjin.put(PROP_TENJIN_ID, advId);
                }

                if (params.containsKey("campaign_name")) {
                    propsTenjin.put(PROP_TENJIN_CAMPAIGN, params.get("campaign_name"));
                }

                if (params.containsKey("ad_network")) {
                    propsTenjin.put(PROP_TENJIN_NETWORK, params.get("ad_network"));
                }

                // The analytics manager answers getAdCampaign from these attributes.
                if (m_analyticsManager instanceof JAnalyticsManager) {
                    ((JAnalyticsManager) m_analyticsManager).m_tenjinAttributes = propsTenjin;
                }

                // Deferred deep link parameters on first run
                if(firstRun && deferred) {
                    if(params.containsKey("deferred_deeplink_url")) {
                    }
                }
            }
        });
	}

	@Override
	public void EventInApp(Map<String, Object> eventProps) {
		Log("EventInApp");
		String sku = (String) eventProps.get("FullProductId");
		String currency = (String) eventProps.get("InAppCurrency");
		// A missing or non-numeric micros string throws NumberFormatException out of this method,
		// as nothing here catches it.
		long price = Long.parseLong((String) eventProps.get("InAppPriceAmountMicros"));
		// Micros to currency units, e.g. "1990000" gives 1990000 / 1000000 = 1.99.
		double amount = (double) price / 1000000L;
		String purchaseData = (String) eventProps.get("PurchaseData");
		String dataSignature = (String) eventProps.get("DataSignature");
		Log("EventInApp: sku: "+sku+"  currency: "+currency+"  price: "+amount);
	}

	public void EventVideoCount(String eventName) {
		Log("tenjin: "+eventName);
		// Needs onResume to have set m_tenjin, or this throws NullPointerException.
		m_tenjin.eventWithName(eventName);
	}

	@Override
	public void Event(String eventName) {}

	@Override
	public void Event(String eventName, Map<String, Object> eventProps) {
		// Only "video_watched" reaches the SDK; every other name is ignored, and a null name
		// throws NullPointerException.
		if (eventName.compareTo("video_watched") == 0) {
			Log("tenjin: "+eventName);
			m_tenjin.eventWithName(eventName);
		}
	}

	@Override
	public void EventAdRevenue(Map<String, Object> eventProps) {}

	public void EventAdRevenueMaxAd(Object maxAd){}

	@Override
	public void setProfileAttribute(String propertyName, boolean value) {}

	@Override
	public void setProfileAttribute(Map<String, String> marketingPropertiesMap) {}

	@Override
	public void tutorialProgress(String tutorialState) {}

	public void connect() {}

	@Override
	public void FlushBuffer() {}

	@Override
	public void setDefaultConfig(String config) {}

	private void Log(String msg) {}

	@Override
	public void onDestroy() {}

	@Override
	public void onStop() {}

	@Override
	public void onPause() {}

	@Override
	public void onStart() {}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {}
}
