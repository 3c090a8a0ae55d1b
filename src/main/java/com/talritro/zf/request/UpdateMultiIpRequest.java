/*
 * Sends this device's uuid, public IP, local IP, SDK level and app version to the server. It reads
 * back the result code and, when present, the public IP the server reports. makeParam writes the
 * values under "multi_" keys in the caller's map and returns it, and parse fills result and
 * serverPublicIp. getList returns null.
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

public class UpdateMultiIpRequest extends AbstractRequest {

    public String result;

    /**
     * Null until a reply containing "multi_public_ip" is parsed. It is kept apart from mPublicIp,
     * which holds the value this request sent.
     */
    public String serverPublicIp;

    private String mDeviceId;
    private String mPublicIp;
    private String mLocalIp;

    public UpdateMultiIpRequest(String uuid, String ip, String localip) {
        this.mDeviceId = uuid;
        this.mPublicIp = ip;
        this.mLocalIp = localip;
    }

    @Override
    public Map makeParam(Map<String, String> params) {
        params.put("multi_uuid", mDeviceId);
        params.put("multi_public_ip", mPublicIp);
        params.put("multi_local_ip", mLocalIp);
        params.put("multi_sdk", Build.VERSION.SDK_INT + "");
        params.put("multi_appVersion", Common.VERSION + "");

        LogUtils.d("DEBUG00", "[UpdateMultiIpRequest] IP 요청 파람 :  "+ params.toString());

        return params;
    }

    @Override
    protected void parse(JSONObject response) throws JSONException {

        LogUtils.d("DEBUG00", "[UpdateMultiIpRequest] 리턴 파람" + response.toString());

        // Both fields are read only after "result_code" is found, so a reply without it leaves
        // result and serverPublicIp unchanged.
        if(response.has("result_code") == false)
            return;

        result = response.getString("result_code");

        if(response.has("multi_public_ip")){
            serverPublicIp = response.getString("multi_public_ip");
            LogUtils.d("DEBUG00", "[UpdateMultiIpRequest] 서버 반환 Public IP: " + serverPublicIp);
        }
    }

    @Override
    public List getList(){
        return null;
    }

    @Override
    public String getURL() {
        return "http://www.gamesite.example/app/app.multiplay.info.php";
    }
}
