/*
 * Application subclass that, when created, stores itself and builds one GameResource, exposing
 * both through static getters for use anywhere in the app.
 */
package com.dalbelio.doodleeverything;

import androidx.multidex.MultiDexApplication;

import com.dalbelio.Utils.GameResource;

public class Game extends MultiDexApplication {

    private static final String TAG = "!*** Game";

    private static Game mApplication;

    private static GameResource gameResources;

    private static void Log(String message) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log("onCreate>>");
        mApplication = this;
        gameResources = new GameResource(mApplication);
        Log("onCreate<<");
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized GameResource getGameResource() {
        return gameResources;
    }

    public static Game sharedGame() {
        return mApplication;
    }

}
