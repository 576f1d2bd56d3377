/*
 * Shows a view in a full-screen translucent dialog that closes on back. showWebView first
 * registers a JavaScript bridge on the WebView, focuses it and loads the URL, then hands it to
 * showDialog. showDialog returns the shown Dialog so callers can dismiss it later.
 */
package com.alibaba.cloudgame.plugin.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

public class DialogUtils {
    @SuppressLint("JavascriptInterface")
    public static Dialog showWebView(Activity activity, WebView webView, String url, Object javascriptInterface) {
        // The bridge is exposed to page scripts under the name GameAuthCube. It is registered
        // before loadUrl so the first page can already call it.
        webView.addJavascriptInterface(javascriptInterface, GameAuthCubeJavascriptInterface.JS_NAME);
        // 按键响应，必须获得焦点
        webView.requestFocus();
        webView.loadUrl(url);
        return showDialog(activity, webView);
    }

    public static Dialog showDialog(Activity activity, View view) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) { // 拦截返回事件
                    if (event.getAction() == KeyEvent.ACTION_UP) { // 避免一次actiondown-actionup中重复调用
                        dialog.dismiss();
                    }
                    return true; // 返回事件已处理
                }
                // Other keys fall through to the dialog's default handling.
                return false;
            }
        });
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }
}
