package com.solrera.oilcivil.http;

import android.os.Handler;
import android.os.Looper;

import com.solrera.oilcivil.App;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one Retrofit service of the app. The server root is a setting: the system property
 * oilcivil.api.base (ending in '/') when set before first use, else the default below.
 */
public class ApiClient {

    /**
     * Read once, when the class loads; setting the property later has no effect. Retrofit rejects
     * a base URL not ending in '/'.
     */
    public static final String BASE_URL = System.getProperty("oilcivil.api.base", "http://api.example:9071/");

    private static ApiService service;

    /**
     * Callbacks of enqueued calls run on the main thread.
     */
    public static synchronized ApiService getInstance() {
        // Built once under the class lock; later calls return the same service.
        if (service == null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(App.gson))
                    .callbackExecutor(mainHandler::post)
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }
}
