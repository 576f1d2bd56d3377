/*
 * Registers a ThirdPartyLoginProtocolFacotryImpl with CloudGameService, so the login factory can
 * be looked up only after init has run.
 */
package com.alibaba.cloudgame.plugin.web;

import android.content.Context;

import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.plugin_protocol.ThirdPartyLoginProtocolFacotry;

public class ThirdPartyLoginPlugin {

    public static final String TAG = "CGDetail:ThirdPartyLoginPlugin";

    public static void init(Context context) {
        //接口注册
        CloudGameService.registerService(ThirdPartyLoginProtocolFacotry.class, new ThirdPartyLoginProtocolFacotryImpl());
    }
}
