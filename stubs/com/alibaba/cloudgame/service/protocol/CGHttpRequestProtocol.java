package com.alibaba.cloudgame.service.protocol;

import com.alibaba.cloudgame.service.model.CGHttpCallBack;
import com.alibaba.cloudgame.service.model.CGHttpRequest;

/**
 * Stand-in for the host SDK's HTTP service that calls the account server's APIs.
 */
public interface CGHttpRequestProtocol {
    void asyncRequest(CGHttpRequest request, CGHttpCallBack callBack);
}
