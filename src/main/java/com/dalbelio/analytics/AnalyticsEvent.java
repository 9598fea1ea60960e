/*
 * Holds one analytics event: a kind, an id, an optional parameter map and an optional JSON string,
 * each set by whichever constructor is used. toString builds its text from these fields:
 * parameters first, then id, then the tutorial kind.
 */
package com.dalbelio.analytics;

import java.util.Map;

public class AnalyticsEvent
{

    public enum EVENT_TYPE
    {
        SIMPLE_EVENT,
        PARAMS_EVENT,
        TUTORIAL_EVENT,
        AD_EVENT,
        IN_APP_EVENT;

    }


	EVENT_TYPE m_eventType;// e.g. simple event, parm event, in-app event,
							// tutorial event...
	String m_eventId;
	Map<String, Object> m_eventParams;
	String m_eventJSON;
	
	@Override
	public String toString() {
		if (m_eventParams != null){
			// Ad events print a fixed "adEvent" label instead of their id, which the map-only
			// constructor sets to an empty string.
			if (m_eventType == EVENT_TYPE.AD_EVENT){
				return "eventId: "+"adEvent" + " params: " + m_eventParams.toString();
			} else {
				return "eventId: "+ m_eventId + ",  params: " + m_eventParams.toString();
			}
		}else if (m_eventId != null){
			return "eventId:" + m_eventId;
		}else if (m_eventType == EVENT_TYPE.TUTORIAL_EVENT){
			return "eventId: tutorial";
		}else{
			return "eventId: null!";
		}
	}

	public AnalyticsEvent(EVENT_TYPE type, String eventId, Map<String, Object> params) {
		m_eventType = type;
		m_eventId = eventId;
		m_eventParams = params;
	}

	public AnalyticsEvent(String eventId) {
		m_eventType = EVENT_TYPE.SIMPLE_EVENT;
		m_eventId = eventId;
	}
	
	public AnalyticsEvent(String eventId, Map<String, Object> params) {
		m_eventType = EVENT_TYPE.PARAMS_EVENT;
		m_eventId = eventId;
		m_eventParams = params;
	}
	
	public AnalyticsEvent(EVENT_TYPE type, Map<String, Object> params ) {
		m_eventType = type;
		m_eventId = "";
		m_eventParams = params;
	}
	
	/**
	 * Leaves id and params null, so toString never shows the JSON.
	 */
	public AnalyticsEvent(EVENT_TYPE type, String json) {
		m_eventType = type;
		m_eventJSON = json;
	}
}
