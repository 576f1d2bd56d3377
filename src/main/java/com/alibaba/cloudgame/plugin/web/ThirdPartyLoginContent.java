/*
 * Holds the event codes and request constants shared by the third-party login classes.
 * ThirdPartyCode pairs an event type with a code string and a default message. The string
 * constants name the request parameter keys, the URL types sent as urlType, and the response key
 * that holds the URL.
 */
package com.alibaba.cloudgame.plugin.web;

class ThirdPartyLoginContent {

    /**
     * Type 40 marks the login-info event and type 70 every bind event; each constant has its own
     * code string.
     */
    enum ThirdPartyCode {


        CG_THIRD_PARTY_LONGIN_INIFO(40, "404010", "三方信息查询"),

        CG_BIND_SUCCESS(70, "702012", "绑定成功"),
        CG_BIND_ERRRO_UNKNOW(70, "702013", "绑定失败："),
        CG_BIND_EROR_4001(70, "702014", "绑定失败：（4001:sign错误）"),
        CG_BIND_EROR_4002(70, "702015", "绑定失败：（4002:手机号错误）"),
        CG_BIND_EROR_5001(70, "702016", "绑定失败：（5001）"),
        CG_BIND_EROR_1(70, "702017", "绑定失败：（-1）"),
        CG_BIND_EROR_2(70, "702018", "绑定失败：（-2）"),

        CG_BIND_ERRRO_NO_H5_APPKEY(70, "702019", "绑定失败：未申请H5 appkey"),
        CG_BIND_EFFECTIVE(70, "702020", "未绑定三方账号"),
        CG_BIND_USER_CANCEL(70, "702021", "用户取消");

        /**
         * Public fields that sendEvent reads directly.
         */
        public int mType;
        public String mCode;
        public String mMessage;

        ThirdPartyCode(int type, String code, String message) {
            this.mType = type;
            this.mCode = code;
            this.mMessage = message;
        }
    }

    static final String PARAMS_KEY_OUTACCOUNTTYPE = "outAccountType";
    static final String PARAMS_KEY_USERPHONE = "userPhone";
    static final String PARAMS_KEY_URLTYPE = "urlType"; //携带url的地址的类型

    static final String PHONE_BIND = "PHONE_BIND"; //手机号绑定地址
    static final String TV_BIND = "TV_BIND"; //TV终端绑定地址
    static final String LOGIN = "LOGIN"; //登录用地址

    static final String RESULT_URL = "url"; //APi调用结果里面取url的Key
}
