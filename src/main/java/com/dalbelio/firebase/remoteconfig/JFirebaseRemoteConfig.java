/*
 * Fetches Firebase Remote Config once and hands the active parameters to a listener as a plain
 * string map. init stores the activity and listener first, then sets a fetch interval and empty
 * defaults and starts fetchAndActivate. Only a successful task leads to applyConfig, which reads
 * every value from the shared FirebaseRemoteConfig instance, converts each one with asString and
 * calls onRemoteConfigUpdate.
 */
package com.dalbelio.firebase.remoteconfig;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.dalbelio.allieverything.IExtendLibs;
import com.dalbelio.allieverything.IRemoteConfigListener;

import java.util.HashMap;
import java.util.Map;

public class JFirebaseRemoteConfig extends IExtendLibs {

    private static final String TAG = "!!!*** JFirebaseRemoteConfig";
    private Activity m_activity;
    private IRemoteConfigListener m_remoteConfigListener;

    public void init(Activity activity, IRemoteConfigListener listener) {
        Log("init");
        this.m_activity = activity;
        this.m_remoteConfigListener = listener;

        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        // With 3600 seconds, a fetch within one hour of the last successful fetch is answered from
        // cached values, not from the server.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        remoteConfig.setConfigSettingsAsync(settings);
        // With no defaults, getAll in applyConfig returns only keys that came from the server.
        remoteConfig.setDefaultsAsync(new HashMap<String, Object>());

        // Passing the activity ties the completion listener to its lifecycle, so the callback is
        // dropped once the activity stops. A failed task reaches the listener with nothing.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(m_activity, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        applyConfig();
                    }
                }
            });
    }

    void applyConfig() {
        Log("apply config");
        Map<String, FirebaseRemoteConfigValue> map = FirebaseRemoteConfig.getInstance().getAll();
        Map<String, String> mapResult = new HashMap<>();
        for (Map.Entry<String, FirebaseRemoteConfigValue> entry: map.entrySet()) {
            mapResult.put(entry.getKey(), entry.getValue().asString());
        }
        // The listener is called even when the map is empty. Numbers and booleans reach it as
        // text.
        m_remoteConfigListener.onRemoteConfigUpdate(mapResult);
    }
    private void Log(String message) {
    }
}
