/*
 * Replacement for Volley's OkHttp stack, an extra that no package registry serves: Volley's
 * requests are sent by OkHttp, which honours the standard proxy settings.
 */
package com.android.volley.toolbox.custom;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpStack extends BaseHttpStack {
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        long timeout = request.getTimeoutMs();
        OkHttpClient call = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (request.getMethod() == Request.Method.GET) {
            builder.get();
        } else {
            byte[] body = request.getBody();
            builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()), body == null ? new byte[0] : body));
        }

        Response response = call.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<>();
        for (int i = 0; i < response.headers().size(); i++) {
            responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody body = response.body();
        return new HttpResponse(response.code(), responseHeaders, (int) body.contentLength(), body.byteStream());
    }
}
