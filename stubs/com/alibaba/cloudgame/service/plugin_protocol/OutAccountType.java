package com.alibaba.cloudgame.service.plugin_protocol;

/**
 * Stand-in for the host SDK's third-party account types; getValue is what goes to the server.
 */
public enum OutAccountType {
    WECHAT("wechat"),
    QQ("qq"),
    WEIBO("weibo");

    private final String mValue;

    OutAccountType(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
