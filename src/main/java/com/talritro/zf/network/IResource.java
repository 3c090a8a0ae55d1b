package com.talritro.zf.network;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

public interface IResource {
    String getURL();

    Object getData();

    List getList();

    void setResponseContent(String content); // 응답데이터를 파싱한다.

    Map makeParam(Map<String, String> param); // 요청 데이터를 만든다.

    VolleyError getError(); // 발생한 에러 객체

    int getErrorCode(); // 파싱된 에러 코드

    String getErrorMsg(); // 파싱된 에러 메시지

    boolean isSuccessed();

    boolean isMultiPart();

    void makeMultiPartParams(Request request);

    int reqType();



}
