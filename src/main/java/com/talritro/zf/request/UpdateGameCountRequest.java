/*
 * Sends a game id, kept as a string, under "game_id" and stores the reply's "result_code" in
 * result. makeParam adds that entry to the caller's map and returns it. getList returns null.
 */
package com.talritro.zf.request;

import com.talritro.zf.common.LogUtils;
import com.talritro.zf.network.AbstractRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGameCountRequest extends AbstractRequest {

    public String result;
    private String game_id;

    public UpdateGameCountRequest(String game_id) {
        this.game_id = game_id;
    }

    @Override
    public Map makeParam(Map<String, String> params) {
        params.put("game_id", game_id);

        LogUtils.d("DEBUG00", "[UpdateGameCountRequest] 게임 실행수 증가 요청 파람 :  "+ params.toString());

        return params;
    }

    @Override
    protected void parse(JSONObject response) throws JSONException {

        LogUtils.d("DEBUG00", "[UpdateGameCountRequest] 리턴 파람" + response.toString());

        // Without "result_code" in the reply, result keeps its previous value, which is null on a
        // fresh instance.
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
        return "http://www.gamesite.example/app/app.game.count.update.zoom.php";
    }
}
