/*
 * Fetches the game list together with a total count and turns the JSON reply into GameInfo
 * objects. parse first stores "all_total" in total_cnt. Then, when "result_code" is present, it
 * appends one GameInfo for each element of "list", and getList returns the list built there.
 * makeParam adds no request parameters and returns null.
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

public class GameListInsertDBRequest extends AbstractRequest  {

    private ArrayList<GameInfo> list = null;
    /**
     * Set from the reply's "all_total", which arrives as a string and is parsed to an int, for
     * example "250" becomes 250.
     */
    public int total_cnt;

    public int game_id;
    public String game_name;
    public String game_cate;
    public String game_rom;
    public String game_img;
    public long game_cnt;
    public long game_length;


    public GameListInsertDBRequest() {
        list = new ArrayList<GameInfo>();
    }

    @Override
    public Map makeParam(Map<String, String> params) {

        return null;
    }

    @Override
    protected void parse(JSONObject response) throws JSONException {

        LogUtils.d("DEBUG00", "[GameListInsertDBRequest] 리턴 파람 :  "+ response.toString());
        // This is read before the result_code check, so a reply without "all_total" throws
        // JSONException before any list entries are parsed. A non-numeric value throws
        // NumberFormatException.
        total_cnt = Integer.valueOf(response.getString("all_total"));

        if(response.isNull("result_code")==false) {

            JSONArray jsonList = response.getJSONArray("list");
            final int list_count = jsonList.length();

            if (jsonList == null || list_count <= 0)
                return;

            for(int i=0; i<list_count; i++) {

                JSONObject obj = jsonList.getJSONObject(i);
                GameInfo game = null;

                try {
                    // Here game_length is read with getLong, while the ad list reads it with
                    // getInt.
                    game =
                        new GameInfo(
                                obj.getInt("game_id"),
                                obj.getString("game_name"),
                                obj.getString("game_cate"),
                                obj.getString("game_rom"),
                                obj.getString("game_img"),
                                obj.getLong("game_cnt"),
                                obj.getLong("game_length")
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
        return "http://www.gamesite.example/app/app.gamelist.romlength.php";
    }
}
