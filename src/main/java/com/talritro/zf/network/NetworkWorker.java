/*
 * Turns an IResource into a Volley string request and adds it to the shared request queue from
 * MyVolley. excute builds a one-shot Execute, which picks the HTTP method from reqType and chooses
 * a multipart or form request from isMultiPart. It wires the Volley callbacks so that a body goes
 * to setResponseContent first and only then to the listener's onResponse, while an error is logged
 * and sent to onFialed. Every request gets a single attempt with a 2.5 second timeout.
 */
package com.talritro.zf.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.custom.request.MultiPartStringRequest;
import com.talritro.zf.base.MyVolley;
import com.talritro.zf.common.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class NetworkWorker {
    public static final int TIMEOUT_MS = 2500;

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = 1;

    /**
     * Returns once the request is queued; Volley calls the listener later, not during this call.
     */
    public static void excute(final IResource _resource, NetworkListener _listener) {

        Execute execute = new Execute(_resource, _listener);
        execute.run();
    }

    private static class Execute {
        private IResource mResource;

        private NetworkListener mListener;

        private int reqType;

        private VolleyError mError;

        private Execute(IResource _resource, NetworkListener _listener) {
            mResource = _resource;
            mListener = _listener;
            getReqType(_resource);
        }

        /**
         * Any method code other than GET or POST, for example Request.Method.PUT, falls to the
         * default and is sent as POST.
         */
        public void getReqType(IResource resource) {
            switch (resource.reqType()) {
                case Request.Method.GET:
                    reqType = Request.Method.GET;
                    break;

                case Request.Method.POST:
                    reqType = Request.Method.POST;
                    break;

                default:
                    reqType = Request.Method.POST;
                    break;
            }
        }

        public void run() {
            Request<String> strReq;
            if (mResource.isMultiPart()) {
                strReq = new MultiPartStringRequest(reqType, mResource.getURL(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Parsing runs before onResponse so that the listener, and through it the
                        // AbstractRequest callback, already sees isSuccessed and the parsed data.
                        mResource.setResponseContent(response);
                        mListener.onResponse(mResource);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volError) {
                        mError = volError;

                        if (volError instanceof TimeoutError) {
                            LogUtils.e("[NetworkWorker] TimeoutError");
                        } else if (volError instanceof ServerError) {
                            LogUtils.e("[NetworkWorker] ServerError");
                            // A ServerError may carry no networkResponse, so the status and body
                            // are logged only when it is present; the body bytes are decoded with
                            // the platform default charset.
                            if (volError.networkResponse != null) {
                                LogUtils.e("[NetworkWorker] Status Code: " + volError.networkResponse.statusCode);
                                LogUtils.e("[NetworkWorker] Response Data: " + new String(volError.networkResponse.data));
                            }
                        }

                        LogUtils.e("[NetworkWorker] " + volError.toString());
                        mListener.onFialed(volError);
                    }
                });

                // Multipart fields are attached after construction and before queueing; this
                // branch never calls makeParam, so a multipart resource sends only what
                // makeMultiPartParams adds.
                mResource.makeMultiPartParams(strReq);

            } else {
                strReq = new StringRequest(reqType, mResource.getURL(), new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        mResource.setResponseContent(response);
                        mListener.onResponse(mResource);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volError) {
                        mError = volError;

                        if (volError instanceof TimeoutError) {
                            LogUtils.e("[NetworkWorker] TimeoutError");
                        } else if (volError instanceof ServerError) {
                            LogUtils.e("[NetworkWorker] ServerError");
                        }

                        LogUtils.e("[NetworkWorker] " + volError.toString());
                        mListener.onFialed(volError);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        HashMap<String, String> paramMap = new HashMap<>();
                        mResource.makeParam(paramMap);
                        return paramMap;
                    }
                };
            }
            // Zero retries means a timed-out request is reported through onFialed after one 2500
            // ms attempt instead of being resent.
            strReq.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MyVolley.getRequestQueue().add(strReq);
        }
    }
}
