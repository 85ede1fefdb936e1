package com.braverex.musicv2.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.braverex.sync.interfaces.ApplicationService;

/**
 * One request queue for the music server calls, made on first use with the application context.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private RequestQueue requestQueue;

    public static synchronized VolleySingleton getInstance() {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    private VolleySingleton() {
        requestQueue = Volley.newRequestQueue(ApplicationService.getAppContext());
    }
}
