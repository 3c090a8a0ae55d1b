/*
 * Asks the server to start a play-with-friend session, sending this device's uuid, its public and
 * local IP, and the ROM name and size. parse then stores the reply's result code and the friend's
 * uuid in public fields. getList returns null.
 */
package com.talritro.zf.request;

import com.talritro.zf.common.LogUtils;
import com.talritro.zf.network.AbstractRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMultiPlayRequest extends AbstractRequest {

    public String result;
    public String friendUuid;

    private String uuid; // 접속 요청하는 자신의 정보
    private String public_ip;
    private String local_ip;
    private String rom_name;
    private long rom_size;

    public RequestMultiPlayRequest(String uuid, String public_ip, String local_ip,  String rom_name, long rom_size) {
        this.uuid = uuid;
        this.public_ip = public_ip;
        this.local_ip = local_ip;
        this.rom_name = rom_name;
        this.rom_size = rom_size;
    }

    @Override
    public Map makeParam(Map<String, String> params) {
        params.put("uuid", uuid);
        params.put("public_ip", public_ip);
        params.put("local_ip", local_ip);
        params.put("rom_name", rom_name);
        // The long size is sent as its decimal string, for example 1048576 becomes "1048576".
        params.put("rom_size", String.valueOf(rom_size));

        LogUtils.d("DEBUG00", "[RequestMultiPlayRequest]  친구랑 함께하기 요청 :  "+ params.toString());

        return params;
    }

    @Override
    protected void parse(JSONObject response) throws JSONException {

        LogUtils.d("DEBUG00", "[RequestMultiPlayRequest] 리턴 파람" + response.toString());

        if(response.has("result_code") == false)
            return;

        // Both keys are read together. Once "result_code" is present, a missing "friend_uuid"
        // makes getString throw JSONException after result has already been set.
        result = response.getString("result_code");
        friendUuid = response.getString("friend_uuid");
    }

    @Override
    public List getList(){
        return null;
    }

    @Override
    public String getURL() {
        return "http://203.0.113.21/app.multiplay.request.php";
    }
}
