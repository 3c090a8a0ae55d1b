/*
 * Sends a ROM file name under "game_rom" to the server and stores the reply's "result_code" in
 * result. makeParam adds that one entry to the caller's map and returns the map. getList returns
 * null because no list comes back.
 */
package com.talritro.zf.request;

import com.talritro.zf.common.LogUtils;
import com.talritro.zf.network.AbstractRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveRomfileToServer extends AbstractRequest {

    public String result;
    private String game_rom;

    public SaveRomfileToServer(String game_rom) {
        this.game_rom = game_rom;
    }

    @Override
    public Map makeParam(Map<String, String> params) {
        params.put("game_rom", game_rom);

        LogUtils.d("DEBUG00", "[SaveRomfileToServer] 서버에 없는 롬파일 저장 요청 파람 :  "+ params.toString());

        return params;
    }

    @Override
    protected void parse(JSONObject response) throws JSONException {

        LogUtils.d("DEBUG00", "[SaveRomfileToServer] 리턴 파람" + response.toString());

        // A reply without "result_code" leaves result as it was, which is null on a new instance.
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
        return "http://www.gamesite.example/app/app.romfile.save.php";
    }
}
