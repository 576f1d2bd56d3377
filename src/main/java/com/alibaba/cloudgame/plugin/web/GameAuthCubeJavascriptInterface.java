/*
 * Methods a web page calls from JavaScript to close itself, or to report third-party binding
 * success or failure with an error code.
 */
package com.alibaba.cloudgame.plugin.web;

import android.webkit.JavascriptInterface;

public interface GameAuthCubeJavascriptInterface {
    public String JS_NAME = "GameAuthCube";

    /**
     * h5 界面交互，关闭h5界面
     */
    @JavascriptInterface
    public void closeWindow();
    /**
     * 第三方绑定成功
     */
    @JavascriptInterface
    public void bindSuccess();
    /**
     * 第三方绑定失败
     */
    @JavascriptInterface
    public void bindError(String errorCode, String errorMegJson);
}
