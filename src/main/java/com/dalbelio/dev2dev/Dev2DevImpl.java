/*
 * Bridges the app's generic analytics calls to the devtodev SDK, turning events, purchases, ad
 * revenue, tutorial steps and profile attributes into SDK calls. Startup has two paths: without
 * A/B testing, init starts the SDK at once; with it, init only stores its arguments and waits for
 * setDefaultConfig, which parses the default config and then starts the SDK through
 * initWithAbTest. SDK callbacks report back to the shared analytics manager: readiness, purchase
 * verification and A/B config updates. Per-user counters and progress marks live in the manager's
 * user shared preferences, so repeated or lower values are not sent twice across sessions.
 */
package com.dalbelio.dev2dev;

import com.devtodev.analytics.external.DTDLogLevel;
import com.devtodev.analytics.external.abtest.DTDRemoteConfig;
import com.devtodev.analytics.external.abtest.DTDRemoteConfigChangeResult;
import com.devtodev.analytics.external.abtest.DTDRemoteConfigCollection;
import com.devtodev.analytics.external.abtest.DTDRemoteConfigListener;
import com.devtodev.analytics.external.abtest.DTDRemoteConfigReceiveResult;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.devtodev.analytics.external.analytics.DTDAnalyticsConfiguration;
import com.devtodev.analytics.external.analytics.DTDCustomEventParameters;
import com.devtodev.analytics.external.anticheat.DTDAntiCheat;
import com.devtodev.analytics.external.anticheat.DTDReceiptStatus;
import com.devtodev.analytics.external.people.DTDUserCard;
import com.dalbelio.iAnalytics.AnalyticsEverything;
import com.dalbelio.iAnalytics.IAnalyticsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Dev2DevImpl extends AnalyticsEverything implements DTDRemoteConfigListener
{
	@Override
	public void onPause() {}

	@Override
	public void onResume() {
		Log("onResume");
	}

	@Override
	public void onStart() {}

	@Override
	public void onStop() {}

	@Override 
	public void onDestroy() {}

	@Override
	public void FlushBuffer() {}

	public void connect() {}

	private static final String TAG = "!*** Dev2DevAnalytics";
	/**
	 * Read from init arguments; chooses between the immediate and the deferred SDK start, and
	 * makes initDevToDev set remote-config defaults and wait times.
	 */
	boolean m_abTestEnable = false;
	/**
	 * Set only by checkOldUser; while true, Event(String, Map) drops every event.
	 */
	boolean m_isOldUser = false;
	/**
	 * Filled in initDevToDev from the init arguments; checkOldUser parses it, so it must run after
	 * initialization for the version to count.
	 */
	String m_initialAppVersion = "";
	/**
	 * Remote-config keys that onChanged copies onto the user card when a config is applied.
	 */
	String TEST_ID = "test_id";
	String GROUP_NAME = "group_name";
	/**
	 * Kept so initWithAbTest can add the default config to the same arguments and start the SDK
	 * later.
	 */
	Map<String, Object> m_args = null;

	@Override
	public void init(IAnalyticsListener listener, Map<String, Object> args)
	{
		Log("try createImpl");
		super.init(listener, args);
		m_args = args;
		// The arguments must carry a Boolean under this key; a missing key throws on unboxing.
		m_abTestEnable = (boolean) args.get("dev2dev_ab_test_enable");
		// with A/B testing, initialization waits for setDefaultConfig
		if (m_abTestEnable) return;
		initDevToDev(args);
	}

	/**
	 * Needs init to have run first so m_args is set; setDefaultConfig is the caller in this class.
	 */
	public void initWithAbTest(Map<String, Object> defaultConfig){
		m_args.put("defaultConfig", defaultConfig);
		initDevToDev(m_args);
	}

	@SuppressWarnings("unchecked")
	private void initDevToDev(Map<String, Object> args)
	{
		Log("initDevToDev>>");
		if (args != null)
		{
            String appId = (String) args.get("appId");
			Log("appId: " + appId);
			// The completion callback is registered before initialize so it is in place when the
			// SDK finishes; it marks this bridge initialized and tells the manager devtodev is
			// ready.
			DTDAnalytics.INSTANCE.setInitializationCompleteCallback(() -> {
				Log("Initialized has been finished.");
                m_initialized = true;
                m_analyticsManager.onD2DReady();
                return null;
			});
			
			DTDAnalyticsConfiguration configuration = new DTDAnalyticsConfiguration();
			configuration.setLogLevel(DTDLogLevel.Error);
            // In A/B mode the defaults must be present under "defaultConfig" as a HashMap, and the
            // SDK is given this object as its remote-config listener, which routes later changes
            // to onChanged.
            if (m_abTestEnable) {
                DTDRemoteConfig.INSTANCE.setRemoteConfigWaiting(5.0);
                DTDRemoteConfig.INSTANCE.setGroupDefinitionWaiting(5.0);
                HashMap<String, Object> defaultConfig = (HashMap<String, Object>) args.get("defaultConfig");
                Log("----------------------------");
                for (String key : defaultConfig.keySet()) {
                    Log("default: key: " + key + " value: " +	defaultConfig.get(key).toString());
                }
                Log("----------------------------");
                DTDRemoteConfig.INSTANCE.setDefaults(defaultConfig);
				DTDAnalytics.INSTANCE.initializeWithAbTest(appId, configuration, m_context, this);
            } else
				DTDAnalytics.INSTANCE.initialize(appId, configuration, m_context);

			// The arguments must contain this key: a null value would throw on isEmpty, while an
			// empty string just skips the user-card write.
			m_initialAppVersion = (String)args.get("initial_app_version");
			if (!m_initialAppVersion.isEmpty()) DTDUserCard.INSTANCE.set("initial_app_version",m_initialAppVersion);

            // A stored 0 means first run: the flag is set to -1 and tutorial(-1) is sent once, so
            // later starts skip it.
            long tut = m_analyticsManager.getUserSharedPreferences("d2d_tutorial", 0);
            if(tut == 0) {
                m_analyticsManager.setUserSharedPreferences("d2d_tutorial", -1);
                DTDAnalytics.INSTANCE.tutorial(-1);
            }
        }
	}
	
	@Override
	public void EventInApp(Map<String, Object> args)
	{
		Log("EventInApp");
		String productId = (String) args.get("FullProductId");
		String currency = (String) args.get("InAppCurrency");
		// The price arrives as a string in micro-units; for example "990000" becomes 990000 and
		// then 0.99 below.
		long amountMicros = Long.parseLong((String) args.get("InAppPriceAmountMicros"));
		final String oid = (String) args.get("OrderId");
		final double amount = amountMicros / 1000000.0;
		Log("EventInApp: sku: " + productId + "  currency: " + currency + "  price: " + amount + "   orderId: " + oid);
		String PurchaseData = (String) args.get("PurchaseData");
		String DataSignature = (String) args.get("DataSignature");
		String PublicKey = (String) args.get("PublicKey");
		// The payment is reported only after the receipt verifies; any other status adds one to
		// the "inapp_cheat" counter, kept in user preferences and copied to the profile, for
		// example 2 becomes 3.
		DTDAntiCheat.INSTANCE.verifyPayment(PurchaseData, DataSignature, PublicKey, response -> {
			if (response.getReceiptStatus() == DTDReceiptStatus.ReceiptValid){
				Log("DTDReceiptStatus.ReceiptValid");
				DTDAnalytics.INSTANCE.realCurrencyPayment(oid, amount, productId, currency);
                m_analyticsManager.verifyInAppCallback(true, args);
            }else{
				Log("DTDReceiptStatus: " + response.getReceiptStatus());
				long cheat = m_analyticsManager.getUserSharedPreferences("inapp_cheat", 0);
				cheat++;
				m_analyticsManager.setUserSharedPreferences("inapp_cheat", (int)cheat);
				setProfileAttribute("inapp_cheat", (int)cheat);
            }
            return null;
		});
	}
	
	/**
	 * Names that may pass the generic event path and Event(String); any other name outside the
	 * special cases is dropped.
	 */
	ArrayList<String> allowEvents = new ArrayList<String>() {{
		add("jb_reactions_total");
		add("level_play_time");
        add("d2d_extended_event");
		}};

	private void Log(String text){
	}

	private void LogEvent(String text){
	}
	
	@Override
	public void Event(String eventName, Map<String, Object> args)
	{
		if ( !m_isOldUser )
		{
			if(eventName.compareTo("user_have_save") == 0 ) {

			} else if(eventName.startsWith("element_opened") ) {
				// Level-ups are sent only when the opened element exceeds the stored mark, which
				// defaults to -1: with 3 stored, a value of 3 is ignored and 4 sends levelUp(4)
				// and becomes the new mark.
				int numElement = (int)args.get("value");
                int lastElement = (int)m_analyticsManager.getUserSharedPreferences("d2d_element_level", -1);
                if(lastElement < numElement){
                    m_analyticsManager.setUserSharedPreferences("d2d_element_level", numElement);
                    LogEvent("event: " + eventName + "  numOpened: " + numElement);
                    DTDAnalytics.INSTANCE.levelUp(numElement);
                    DTDAnalytics.INSTANCE.sendBufferedEvents();
                }
			} else if(eventName.compareTo("jb_gamemodes_progression") == 0) {
				String gameMode = (String) args.get("gamemode");
				String source = (String) args.get("source");
				LogEvent("event: " + eventName + "  gameMode: " + gameMode);
				DTDAnalytics.INSTANCE.startProgressionEvent(gameMode);
				DTDAnalytics.INSTANCE.sendBufferedEvents();
			} else if(eventName.compareTo("jb_gamemodes_total") == 0) {
				// Each argument goes to the user card as an int when its text parses as one,
				// otherwise as its string form.
				Integer intValue;
				for ( Map.Entry<String,Object> arg : args.entrySet()) {
					intValue = tryParseInt(""+arg.getValue());
					if(intValue != null){
						DTDUserCard.INSTANCE.set(arg.getKey(), (int)intValue);
					}else{
						DTDUserCard.INSTANCE.set(arg.getKey(), ""+arg.getValue());
					}
				}
				DTDAnalytics.INSTANCE.sendBufferedEvents();
			}else {
				for (String allowedEvent : allowEvents) {
					if (allowedEvent.compareTo(eventName) == 0) {
						if (args.isEmpty())
						{
							DTDAnalytics.INSTANCE.customEvent(eventName);
						} 
						else {
							DTDCustomEventParameters customParams = new DTDCustomEventParameters();
							Integer intValue;
							Float floatValue;
							Boolean boolValue;
							// Types are tried in order int, boolean, float, string: "5" becomes
							// int 5 even though it would also parse as a float, "true" a boolean,
							// "2.5" a float, "abc" a string.
							for ( Map.Entry<String,Object> arg : args.entrySet()) {
								intValue = tryParseInt(""+arg.getValue());
								floatValue = tryParseFloat(""+arg.getValue());
								boolValue = tryParseBoolean(""+arg.getValue());
								if(intValue != null){
									customParams.add(arg.getKey(), (int)intValue);
								}else if(boolValue != null){
									customParams.add(arg.getKey(), (boolean)boolValue);
								}else if(floatValue != null){
									customParams.add(arg.getKey(), (float)floatValue);
								}else{
									customParams.add(arg.getKey(), ""+arg.getValue());
								}
							}
							Log("eventId: " + eventName);
							customParams.getAllParameters();
							for ( Map.Entry<String,Object> arg : args.entrySet()) {
                            }
                            DTDAnalytics.INSTANCE.customEvent(eventName, customParams);
						}
                        DTDAnalytics.INSTANCE.sendBufferedEvents();
					}
				}
			}
		}
	}

	@Override
	public void Event(String eventId)
	{
		// Same allow list as the map overload, but with no old-user check and no parameters.
		for (String allowedEvent : allowEvents) {
			if (allowedEvent.compareTo(eventId) == 0) {
				LogEvent("eventId: " + eventId);
				DTDAnalytics.INSTANCE.customEvent(eventId);
				DTDAnalytics.INSTANCE.sendBufferedEvents();
			}
		}
	}
	
	@Override
	public void EventAdRevenue(Map<String, Object> args)
	{
		String network = (String) args.get("Network");
		String adType = (String) args.get("AdType");
		// Revenue must be stored as a boxed Double; the cast fails for any other numeric type.
		double revenue = (double) args.get("Revenue");
		String placement = (String) args.get("Placement");
		
		DTDAnalytics.INSTANCE.adImpression(network, revenue, placement, adType);
		DTDAnalytics.INSTANCE.sendBufferedEvents();
		LogEvent("EventAdRevenue: " + revenue);
	}

	@Override
	public void setProfileAttribute(String attribute, int value) {
		DTDUserCard.INSTANCE.set(attribute, value);
		Log("attr name: " + attribute + "  attr value: " + value);
	}

	@Override
	public void setProfileAttribute(String attribute, boolean value) {
	}

	@Override
	public void setProfileAttribute(String attribute, String value)
	{
		DTDUserCard.INSTANCE.set(attribute, value);
		Log("attr name: " + attribute + "  attr value: " + value);
	}
	
	@Override
	public void concatProfileAttribute(final String attribute, final String value) {
		Log("updateProfileAttribute");
		DTDUserCard.INSTANCE.getValue(attribute, storedValue -> {
			Log(attribute+ " : " + storedValue);
			String old = "";
			if (storedValue != null) {
				old = (String)storedValue;
				if(!old.isEmpty()) old +=  ", ";
			}
			DTDUserCard.INSTANCE.set(attribute, old + value);
			return null;
		});

		Log("attr name: " + attribute + "  attr value: " + value);
	}

	@Override
	public void setProfileAttribute(Map<String, String> attributes) {
		Log("updateProfileAttribute>>");
		for (HashMap.Entry<String, String> entry : attributes.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			// An "adjust_adid" key, matched in any case, is also written as "ad_tracker_id"; the
			// original key is still set on the next line.
			if(key.equalsIgnoreCase("adjust_adid")) DTDUserCard.INSTANCE.set("ad_tracker_id", value);
			DTDUserCard.INSTANCE.set(key, value);
            Log("attr name: " + key + "  attr value: " + value);
        }
		Log("updateProfileAttribute<<");
	}

	@Override
    public void tutorialProgress(String json) {
		try {
            JSONObject jsonObject = new JSONObject(json);
			// Steps advance like element levels: a step is sent only when it exceeds the stored
			// "d2d_tutorial_step", which starts at -1. Malformed JSON is ignored without any
			// report.
			int progress = (int) jsonObject.get("progress");
            int lastProgress = (int)m_analyticsManager.getUserSharedPreferences("d2d_tutorial_step", -1);
            if(lastProgress < progress){
                m_analyticsManager.setUserSharedPreferences("d2d_tutorial_step", progress);
                DTDAnalytics.INSTANCE.tutorial(progress);
                DTDAnalytics.INSTANCE.sendBufferedEvents();
            }
		} catch (JSONException e) {}
	}

	/**
	 * A JSONException ends parsing and returns what was collected, which is empty if the text
	 * itself is not valid JSON.
	 */
	HashMap<String, String> parseJson(String strJson){
		HashMap<String, String> map = new HashMap<>();
		try {
			JSONObject json = new JSONObject(strJson);
			Iterator<String> keysItr = json.keys();
			while(keysItr.hasNext()) {
				String key = keysItr.next();
				String value = json.getString(key);
				map.put(key, value);
			}
		} catch (JSONException e) { }
		return map;
	}

	@Override
	public void	onChanged (DTDRemoteConfigChangeResult result, Exception ex){
		Log("* onChanged:" + result.toString());
		if (ex != null){
			Log("* onChanged:" + ex.getMessage());
			ex.printStackTrace();
		}
		Log("***********");
		// The received config is applied only on success; the map read next reflects whatever
		// config the SDK holds after that step.
		if (result == DTDRemoteConfigChangeResult.Success) DTDRemoteConfig.INSTANCE.applyConfig();

        HashMap<String, String> remoteConfig = getRemoteConfig();
        // On success the group name and test id, when present, are copied to the user card before
        // the manager gets the map; on failure the manager gets the same map flagged false.
        if (result == DTDRemoteConfigChangeResult.Success) {
            if (remoteConfig.containsKey(GROUP_NAME)) DTDUserCard.INSTANCE.set(GROUP_NAME, remoteConfig.get(GROUP_NAME));
            if (remoteConfig.containsKey(TEST_ID)) DTDUserCard.INSTANCE.set(TEST_ID, remoteConfig.get(TEST_ID));
            m_analyticsManager.onAbTestConfigUpdate(true, remoteConfig);
        } else {
            m_analyticsManager.onAbTestConfigUpdate(false, remoteConfig);
        }
        Log("********** onChanged<<");
	}

	@Override
	public void	onPrepareToChange () {
		Log("********** onPrepareToChange:");
	}

	@Override
	public void	onReceived (DTDRemoteConfigReceiveResult result) {
		Log("************ onReceived:" + result.toString());
		if (result == DTDRemoteConfigReceiveResult.Success) { }
	}

	private HashMap<String, String> getRemoteConfig(String groupName) {
		Log( "getRemoteConfig");
		HashMap<String, String> map = new HashMap<String, String>();
		if(groupName == "control") map.put("group_name", "control");
		else if(groupName == "A") map.put("group_name", "A");
		Log("----------------------------");
		return map;
	}
	
	private HashMap<String, String> getRemoteConfig() {

		Log( "getRemoteConfig>>");

		DTDRemoteConfigCollection config = DTDRemoteConfig.INSTANCE.getConfig();
		Set<String> keys = config.keySet();
		HashMap<String, String> map = new HashMap<String, String>();

		for(String key : keys){
			String rawValue = config.get(key).getStringValue();
			// Null values become empty strings and others are trimmed, so the manager never gets a
			// null value.
			String stringValue = (rawValue == null) ? "" : rawValue.trim();
			map.put(key, stringValue);
			Log("Received: key: " + key + " value: " + stringValue);
		}

		Log("getRemoteConfig<<");
		return map;
	}

	@Override
	public void setDefaultConfig(String config) {
		Log("--->");

		HashMap<String, Object> defConfig = new HashMap<String, Object>();

		// each line is "key value"; other lines are skipped
		Scanner scan = new Scanner(config);
		while(scan.hasNextLine()){
			// Lines are trimmed and lower-cased, then split on single spaces, and only lines with
			// exactly two tokens are kept: "Level_Cap 30" gives key "level_cap" with Integer 30,
			// "Color Red" gives "color" with "red", while "a b c" or "a  b" (two spaces give an
			// empty middle token) are skipped.
			String line = scan.nextLine().trim().toLowerCase();
			if (line.isEmpty()) continue;
			String[] arr = line.split(" ");
			if (arr.length != 2) continue;
			String key = arr[0];
			String value = arr[1];
			Integer intValue = tryParseInt(value);
			if(intValue != null) defConfig.put(key, intValue);
			else defConfig.put(key, value);
		}
		scan.close();

		// Starts the SDK in A/B mode; calling this without A/B enabled would still start the SDK
		// through initDevToDev.
		initWithAbTest(defConfig);

		Log("---<");
	}

	/**
	 * Returns null instead of throwing, so callers can test each type in turn.
	 */
	public Integer tryParseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	public Float tryParseFloat(String value) {
		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	/**
	 * Only the exact lowercase texts "true" and "false" match; "True" or "1" return null.
	 */
	public Boolean tryParseBoolean(String value) {
		try {
			Boolean b = null;
			if(value.equals("true")) b = Boolean.parseBoolean("true");
			if(value.equals("false")) b = Boolean.parseBoolean("false");
			return b;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Runs its check once per user: the "dev2dev" flag is set on the first call, and later calls
	 * only reread "old_user".
	 */
	void checkOldUser(boolean bCheckVersion){
		m_isOldUser = false;
		m_isOldUser = (m_analyticsManager.getUserSharedPreferences("old_user", 0) > 0) ? true : false;
		if( !m_isOldUser ){ // first start
			long old = m_analyticsManager.getUserSharedPreferences("dev2dev", 0);
			if(old <= 0){
				m_analyticsManager.setUserSharedPreferences("dev2dev", 1);
				String verStr = m_initialAppVersion.replaceAll("[-+.^:,]","");
				Integer verInt = tryParseInt(verStr);
				if(verInt != null){					
					if(verInt >= 1355 && bCheckVersion){
						m_isOldUser = true;
					}
					// "old_user" is written only when the version parses; otherwise the user stays
					// new for this and every later call.
					m_analyticsManager.setUserSharedPreferences("old_user", m_isOldUser ? 1 : 0);
				}
			}
		}
	}


	private String userId = "";
	
	@Override
    public String getUserId() {

        // Returns the field's current value, which stays empty until a callback has stored an id;
        // each callback also tells the manager devtodev is ready.
        DTDAnalytics.INSTANCE.getUserId(id -> {
			userId = id;
            m_analyticsManager.onD2DReady();
			return null;
        });
		return userId;
    }

}
