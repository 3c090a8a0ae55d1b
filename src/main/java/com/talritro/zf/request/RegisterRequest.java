/*
 * Registers a push token for a device with the server, sending the token and uuid along with the
 * app version, version code, SDK level and OS name. makeParam writes these into the caller's map
 * and returns it. parse stores the reply's "result_code" in result, and getList returns null.
 */
package com.talritro.zf.request;

import android.os.Build;

import com.talritro.zf.common.Common;
import com.talritro.zf.common.LogUtils;
import com.talritro.zf.network.AbstractRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends AbstractRequest {

    public String result;

    private String mPushTokenId;
    private String mDeviceId;

    public RegisterRequest(String uuid, String pushToken) {
        this.mDeviceId = uuid;
        this.mPushTokenId = pushToken;
    }

    @Override
    public Map makeParam(Map<String, String> params) {
        params.put("push_token_id", mPushTokenId);
        params.put("push_uuid", mDeviceId);
        // Appending "" turns each value into its string form, for example an SDK_INT of 30 becomes
        // "30".
        params.put("push_appVersion", Common.VERSION + "");
        params.put("push_appVersionCode", Common.VERSION_CODE + "");
        params.put("push_sdk", Build.VERSION.SDK_INT + "");
        params.put("push_osType", "Android");

        LogUtils.d("DEBUG00", "[RegisterRequest] FCM Register 요청 파람 :  "+ params.toString());

        return params;
    }

    @Override
    protected void parse(JSONObject response) throws JSONException {

        LogUtils.d("DEBUG00", "[RegisterRequest] 리턴 파람" + response.toString());

        // A reply without "result_code" leaves result unchanged, so it stays null on a new
        // instance.
        if(response.has("result_code") == false)
            return;

        result = response.getString("result_code");
    }

    @Override
    public List getList(){
         return null;
    }

    @Override
    public String getURL() {
        return "http://www.gamesite.example/app/app.pushToken.php";
    }
}
