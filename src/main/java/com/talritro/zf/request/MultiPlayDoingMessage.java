/*
 * Sends a multiplay message for a device uuid, a friend and a message type, then records the
 * server's result code in result. makeParam adds the three constructor values to the caller's map
 * and returns it. getList returns null.
 */
package com.talritro.zf.request;

import com.talritro.zf.common.LogUtils;
import com.talritro.zf.network.AbstractRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiPlayDoingMessage  extends AbstractRequest {

    public String result;

    private String uuid;
    private String withFriend;
    private String type;

    public MultiPlayDoingMessage(String uuid, String withFriend, String type) {
        this.uuid = uuid;
        this.withFriend = withFriend;
        this.type = type;
    }

    @Override
    public Map makeParam(Map<String, String> params) {

        // The three values go under fixed keys, and any entry with the same key already in the
        // caller's map is replaced.
        params.put("uuid", uuid);
        params.put("withFriend", withFriend);
        params.put("type", type);

        LogUtils.d("DEBUG00", "[MultiPlayDoingMessage] FCM Register 요청 파람 :  "+ params.toString());

        return params;
    }

    @Override
    protected void parse(JSONObject response) throws JSONException {

        LogUtils.d("DEBUG00", "[MultiPlayDoingMessage] 리턴 파람" + response.toString());

        // If the reply lacks "result_code", result keeps its earlier value, which is null on a new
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
        return "http://203.0.113.21/app.multiplay.doing.message.php";
    }

}
