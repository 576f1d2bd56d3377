package com.alibaba.cloudgame.service.plugin_protocol;

import android.app.Activity;

/**
 * Stand-in for the host SDK's third-party account protocol that the plugin implements.
 */
public interface ThirdPartyLoginProtocol {
    void bindWithDialog(Activity activity, OutAccountType type, String userPhone);

    void loginThirdparty(Activity activity, OutAccountType type);

    void queryBindSatus(OutAccountType type);

    void loopQueryBindSatus(OutAccountType type, long timeOut, int loopInterval);

    void cancelQueryLoop();

    void onDestory();
}
