// Stand-in for Firebase Remote Config, written for this project's calls.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Serves the defaults it is given, overlaid after fetchAndActivate() with the values in the
 * class path file remote_config.properties. Keeps the settings in {@link #settings}, the defaults
 * in {@link #defaults} and the activated file values in {@link #activated}.
 */
public final class FirebaseRemoteConfig {

    static final String DATA_FILE = "/remote_config.properties";

    private static FirebaseRemoteConfig instance;

    public volatile FirebaseRemoteConfigSettings settings;
    public final Map<String, String> defaults = Collections.synchronizedMap(new HashMap<>());
    public final Map<String, String> activated = Collections.synchronizedMap(new HashMap<>());

    private FirebaseRemoteConfig() {}

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Replaces the defaults; each value is kept as its string form. */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        synchronized (this.defaults) {
            this.defaults.clear();
            for (Map.Entry<String, Object> entry : defaults.entrySet()) {
                this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * Reads the data file and activates its values. The task's result is true when the activated
     * values changed; it fails when the file is missing or unreadable.
     */
    public Task<Boolean> fetchAndActivate() {
        Properties fetched = new Properties();
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                return Tasks.forException(new IOException(DATA_FILE + " is not on the class path"));
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                fetched.load(reader);
            }
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        Map<String, String> values = new HashMap<>();
        for (String key : fetched.stringPropertyNames()) {
            values.put(key, fetched.getProperty(key));
        }
        boolean changed;
        synchronized (activated) {
            changed = !activated.equals(values);
            activated.clear();
            activated.putAll(values);
        }
        return Tasks.forResult(changed);
    }

    /** Every known key: defaults first, activated values over them. */
    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        synchronized (defaults) {
            for (Map.Entry<String, String> entry : defaults.entrySet()) {
                all.put(entry.getKey(), new FirebaseRemoteConfigValue(entry.getValue()));
            }
        }
        synchronized (activated) {
            for (Map.Entry<String, String> entry : activated.entrySet()) {
                all.put(entry.getKey(), new FirebaseRemoteConfigValue(entry.getValue()));
            }
        }
        return all;
    }
}
