package com.alibaba.cloudgame.service.model;

import org.json.JSONObject;

/**
 * Stand-in for the host SDK's API response: a result code and message, and the reply's data as
 * JSON text and as an object. A response made with new CGHttpResponse() is no success and has an
 * empty code.
 */
public class CGHttpResponse {
    public static final String SUCCESS = "SUCCESS";

    public String retCode = "";
    public String retMsg;
    public String dataJson;
    public JSONObject mData;

    public boolean isApiSuccess() {
        return SUCCESS.equals(retCode);
    }
}
