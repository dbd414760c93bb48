package com.solrera.oilcivil;

import android.app.Application;

import com.google.gson.Gson;

/**
 * The application object. It keeps itself for getInstance() and the one Gson the app shares.
 */
public class App extends Application {

    /**
     * Shared across the app, including by ApiClient's JSON converter.
     */
    public static final Gson gson = new Gson();

    private static App instance;

    /**
     * Null until the application's onCreate has run.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here and never cleared, so it stays valid for the rest of the process.
        instance = this;
    }
}
