/*
 * Sends a device uuid under "uuid" to the server and stores the reply's "result_code" in result.
 * makeParam adds that single entry to the caller's map and returns it. getList returns null.
 */
package com.talritro.zf.request;

import com.talritro.zf.common.LogUtils;
import com.talritro.zf.network.AbstractRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class updateLastLogiinToServer extends AbstractRequest {

    public String result;
    private String uuid;

    public updateLastLogiinToServer(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public Map makeParam(Map<String, String> params) {
        // Any existing "uuid" entry in the caller's map is replaced.
        params.put("uuid", uuid);

        LogUtils.d("DEBUG00", "[updateLastLogiinToServer] 최근 접속시간 업데이트 :  "+ params.toString());

        return params;
    }

    @Override
    protected void parse(JSONObject response) throws JSONException {

        LogUtils.d("DEBUG00", "[updateLastLogiinToServer] 리턴 파람" + response.toString());

        // Without "result_code", result keeps its previous value, which is null on a new instance.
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
        return "http://www.gamesite.example/app/app.last.login.update.php";
    }
}
