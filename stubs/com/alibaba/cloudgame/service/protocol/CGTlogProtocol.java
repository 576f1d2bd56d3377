package com.alibaba.cloudgame.service.protocol;

/**
 * Stand-in for the host SDK's log service.
 */
public interface CGTlogProtocol {
    void loge(String module, String tag, String message);
}
