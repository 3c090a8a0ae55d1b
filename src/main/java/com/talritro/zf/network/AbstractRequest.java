/*
 * Base for server calls that answer with a JSON object. A subclass supplies getURL, makeParam and
 * parse, and a caller starts it with request. NetworkWorker.excute sends the request and feeds the
 * body into setResponseContent before the listener here fires. setResponseContent runs parse and
 * records success, and notiResult then hands the same object to the caller's Callback. Multipart
 * fields collected by addMultiPartParam and addFileUpload are copied into the request by
 * makeMultiPartParams, and that is used only when isMultiPart returns true.
 */
package com.talritro.zf.network;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.custom.request.MultiPartStringRequest;
import com.talritro.zf.common.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractRequest implements IResource, IParam {
    /**
     * Set by each request call and read by notiResult, so a later request on the same object
     * replaces the earlier callback.
     */
    private Callback mCallback;
    private VolleyError mError;
    /**
     * True only after parse returns without a JSONException; a network failure also sets it false,
     * so callers check isSuccessed before reading parsed data.
     */
    private boolean mSucceed;
    private int mErrorCode;
    private String mErrorMsg = null;

    /**
     * Text fields and file fields for multipart uploads, keyed by form field name; putting the
     * same key again overwrites the earlier value.
     */
    private Map<String, String> mMultipartParams = new HashMap<>();
    private Map<String, String> mFileUploads = new HashMap<>();

    @Override
    public Object getData() {
        return null;
    }

    public List getList() {
        return null;
    }

    @Override
    public boolean isMultiPart() {
        return false;
    }

    @Override
    public void setResponseContent(String _s) {
        try {
            LogUtils.d("DEBUG00", "[AbstractRequest] getURL() + SetRerspnseContent [ " + _s + " ] ");
            // A body that is not a JSON object throws here, and any fields parse had already set
            // before an exception stay as they were.
            parse(new JSONObject(_s));
            mSucceed = true;
        } catch (JSONException e) {
            mSucceed = false;
            e.printStackTrace();
        }
    }

    protected abstract void parse(JSONObject jsonObject) throws JSONException;

    public void request(Callback reqCallback) {
        mCallback = reqCallback;

        // This listener runs after NetworkWorker has already passed the body to
        // setResponseContent, so notiResult reports the parsed state.
        NetworkWorker.excute(this, new NetworkListener() {
            @Override
            public void onResponse(IResource resource) {
                notiResult();
            }

            @Override
            public void onFialed(VolleyError _error) {
                mError = _error;
                mSucceed = false;
                notiResult();
            }
        });
    }

    /**
     * Works like request(Callback), except that a successful response reaches the callback only
     * while the fragment is non-null and visible; failures are reported regardless.
     */
    public void request(Callback reqCallback, final Fragment frament) {
        mCallback = reqCallback;

        NetworkWorker.excute(this, new NetworkListener() {
            @Override
            public void onResponse(IResource resource) {
                if (frament != null && frament.isVisible()) {
                    notiResult();
                }
            }

            @Override
            public void onFialed(VolleyError _error) {
                mError = _error;
                mSucceed = false;
                notiResult();
            }
        });
    }

    private void notiResult() {

        if (mCallback != null) {
            mCallback.onResult(this);
        }
    }

    @Override
    public VolleyError getError() {
        return mError;
    }

    @Override
    public boolean isSuccessed() {
        return mSucceed;
    }

    public interface Callback {
        int onResult(IResource _r);
    }

    public void addMultiPartParam(String key, String value) {
        mMultipartParams.put(key, value);
    }

    public void addFileUpload(String param, String file) {
        mFileUploads.put(param, file);
    }

    /**
     * NetworkWorker calls this only for multipart requests, and any other request type is left
     * untouched; each text field is sent with the text/plain content type.
     */
    public void makeMultiPartParams(Request request) {
        if (request instanceof MultiPartStringRequest) {
            MultiPartStringRequest multiPartRequest = (MultiPartStringRequest) request;
            if (mMultipartParams != null && mMultipartParams.size() > 0) {
                for (String key : mMultipartParams.keySet()) {
                    multiPartRequest.addMultipartParam(key, "text/plain", mMultipartParams.get(key));
                }
            }
            if (mFileUploads != null && mFileUploads.size() > 0) {
                for (String key : mFileUploads.keySet()) {
                    multiPartRequest.addFile(key, mFileUploads.get(key));
                }
            }
        }
    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public String getErrorMsg() {
        return null;
    }

    @Override
    public abstract String getURL();

    @Override
    public int reqType() {
        // Subclasses override this to use GET; NetworkWorker treats any value other than GET or
        // POST as POST.
        return Request.Method.POST;
    }
}
