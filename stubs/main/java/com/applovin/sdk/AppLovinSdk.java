// Stand-in for the AppLovin MAX SDK, written for this project's calls.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * One process-wide instance. initialize() reports back on the main thread with the configuration.
 */
public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration =
            new AppLovinSdkConfiguration(Locale.getDefault().getCountry());
    private AppLovinSdkInitializationConfiguration initializationConfiguration;
    private boolean initialized;
    private boolean mediationDebuggerRequested;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public void initialize(AppLovinSdkInitializationConfiguration initConfig,
                           final SdkInitializationListener listener) {
        initializationConfiguration = initConfig;
        // This always reports success with no network call, whereas MAX first fetches its setup
        // from its servers.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (listener != null) {
                    listener.onSdkInitialized(configuration);
                }
            }
        });
    }

    /**
     * This only records the request, whereas MAX opens its mediation debugger screen here.
     */
    public void showMediationDebugger() {
        mediationDebuggerRequested = true;
    }
}
