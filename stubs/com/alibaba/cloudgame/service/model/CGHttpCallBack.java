package com.alibaba.cloudgame.service.model;

/**
 * Stand-in for the host SDK's callback that receives an API response.
 */
public interface CGHttpCallBack {
    void callBack(CGHttpResponse response);
}
