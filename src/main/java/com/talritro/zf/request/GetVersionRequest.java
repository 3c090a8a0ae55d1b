/*
 * Asks the server for version and configuration data and copies each value in the JSON reply into
 * a public field, which the caller reads after parse. makeParam passes the caller's map through
 * unchanged. getList returns null because the reply carries no list.
 */
package com.talritro.zf.request;

import com.talritro.zf.common.LogUtils;
import com.talritro.zf.network.AbstractRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVersionRequest extends AbstractRequest {

    public String result;
    public String isCheck;
    public int nowVersion;
    public int adFullCnt;
    public int adFullCoinCnt;
    public String packageName;
    public String adBannerUse;
    public int gameListVersion;

    @Override
    public Map makeParam(Map<String, String> params) {
        return params;
    }

    @Override
    public String getURL() {
        return "http://www.gamesite.example/app/app.version.check.zoom.php";

    }

    @Override
    public List getList(){
        return null;
    }

    @Override
    protected void parse(JSONObject response) throws JSONException {

        LogUtils.d("DEBUG00", "[GetVersionRequest] 리턴 파람 :  "+ response.toString());

        // Without "result_code", no field is touched, so every field keeps its previous value,
        // which is null or 0 on a new instance.
        if(response.has("result_code") == false)
            return;

        result = response.getString("result_code");

        // Each optional key is read only when it is present and not JSON null; an absent key
        // leaves its field as it was.
        if(response.isNull("isCheck")==false)
            isCheck = response.getString("isCheck");

        if(response.isNull("nowVersionCode")==false)
            nowVersion = response.getInt("nowVersionCode");

        if(response.isNull("packageName")==false)
            packageName = response.getString("packageName");

        if(response.isNull("adFullCnt")==false)
            adFullCnt = response.getInt("adFullCnt");

        if(response.isNull("adFullCoinCnt")==false)
            adFullCoinCnt = response.getInt("adFullCoinCnt");

        if(response.isNull("adBannerUse")==false)
            adBannerUse = response.getString("adBannerUse");

        if(response.isNull("gameListVersion")==false)
            gameListVersion = response.getInt("gameListVersion");
    }
}
