/*
 * Fetches a list of games from a fixed endpoint and turns the JSON reply into GameInfo objects.
 * makeParam adds no request parameters, and parse fills the list from the reply's "list" array
 * when "result_code" is present. getList hands back the same list. The list is created empty in
 * the constructor, so getList returns an empty list rather than null when the reply has no
 * entries.
 */
package com.talritro.zf.request;

import com.talritro.zf.common.LogUtils;
import com.talritro.zf.data.GameInfo;
import com.talritro.zf.network.AbstractRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdListRequest extends AbstractRequest  {


    /**
     * Filled only by parse, and getList returns this same reference, so entries appended by a
     * later parse call show up through it.
     */
    private ArrayList<GameInfo> list = null;

    public AdListRequest () {
        list = new ArrayList<GameInfo>();
    }

    @Override
    public Map makeParam(Map<String, String> params) {
        LogUtils.d("DEBUG00", "[AdListRequest] 요청 파람 :  "+ params.toString());

        return null;
    }


    @Override
    protected void parse(JSONObject response) throws JSONException {

        LogUtils.d("DEBUG00", "[AdListRequest] 리턴 파람 :  "+ response.toString());

        // isNull is true both for a missing key and for a JSON null, so either case leaves the
        // list unchanged.
        if(response.isNull("result_code")==false) {

            // getJSONArray throws JSONException when "list" is absent, and that exception
            // propagates out of parse.
            JSONArray jsonList = response.getJSONArray("list");
            final int list_count = jsonList.length();

            if (jsonList == null || list_count <= 0)
                return;

            for(int i=0; i<list_count; i++) {
                JSONObject obj = jsonList.getJSONObject(i);
                GameInfo game = null;

                try {
                    game =
                            new GameInfo(
                                    obj.getInt("game_id"),
                                    obj.getString("game_name"),
                                    obj.getString("game_cate"),
                                    obj.getString("game_rom"),
                                    obj.getString("game_img"),
                                    obj.getLong("game_cnt"),
                                    obj.getInt("game_length")
                            );
                }catch (Exception e) {
                    e.printStackTrace();
                }

                list.add(game);
            }
        }
    }

    @Override
    public List getList() {
        return list;
    }

    @Override
    public String getURL() {
        return "http://www.gamesite.example/app/app.adlist.zoom.php";
    }
}
