/*
 * Callback pair that NetworkWorker uses to report a parsed resource or a Volley error.
 */
package com.talritro.zf.network;

import com.android.volley.VolleyError;

public interface NetworkListener {
    void onResponse(IResource _r);

    void onFialed(VolleyError err);
}
