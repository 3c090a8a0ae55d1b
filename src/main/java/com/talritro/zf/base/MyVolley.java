/*
 * Holds one process-wide Volley RequestQueue that sends requests through OkHttpStack. init must
 * run before getRequestQueue, which otherwise throws IllegalStateException.
 */
package com.talritro.zf.base;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.custom.OkHttpStack;

public class MyVolley {
    private static RequestQueue requestQueue;

    /**
     * Init and start RequestQueue.
     */
    public static void init(Context context) {
        if (null == context)
            throw new NullPointerException("context must not be null.");

        // Each call to init builds a new queue and replaces the one held before.
        requestQueue = Volley.newRequestQueue(context, new OkHttpStack());
        requestQueue.start();
    }

    public static RequestQueue getRequestQueue() {
        if (requestQueue != null) {
            return requestQueue;
        } else {
            throw new IllegalStateException("RequestQueue is not initialized.");
        }
    }
}
