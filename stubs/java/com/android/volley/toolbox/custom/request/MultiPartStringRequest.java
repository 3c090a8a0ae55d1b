/*
 * Replacement for Volley's multipart string request, an extra that no package registry serves:
 * the form's text parts and files are encoded by OkHttp's MultipartBody, and the answer is
 * delivered as a string.
 */
package com.android.volley.toolbox.custom.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;

public class MultiPartStringRequest extends Request<String> {
    private final Response.Listener<String> listener;
    private final MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private MultipartBody body;

    public MultiPartStringRequest(int method, String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public void addMultipartParam(String name, String contentType, String value) {
        parts.addFormDataPart(name, null, RequestBody.create(MediaType.parse(contentType), value));
    }

    public void addFile(String name, String filePath) {
        File file = new File(filePath);
        parts.addFormDataPart(name, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
    }

    private MultipartBody body() {
        if (body == null) body = parts.build();
        return body;
    }

    @Override
    public String getBodyContentType() {
        return body().contentType().toString();
    }

    @Override
    public byte[] getBody() {
        Buffer buffer = new Buffer();
        try {
            body().writeTo(buffer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return buffer.readByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers)));
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
