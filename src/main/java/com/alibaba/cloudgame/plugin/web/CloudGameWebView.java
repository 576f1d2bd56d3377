/*
 * A WebView that configures itself in each constructor. It makes its background transparent and
 * turns JavaScript on, turns caching and DOM or database storage off, allows zoom without
 * on-screen buttons, and loads every followed link inside itself. Page titles go to an optional
 * callback set with setCloudGameCallBack, and JavaScript console messages are logged. Once
 * detached from its window it stops loading and destroys itself, so an instance cannot be shown
 * again. Key-up events are always consumed; back steps through history only while the onKey flag
 * is true.
 */
package com.alibaba.cloudgame.plugin.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CloudGameWebView extends WebView {

    /**
     * Gates history navigation in onKeyUp; while false, the back key is swallowed without going
     * back.
     */
    private boolean onKey = false;
    /**
     * Optional receiver of page titles; when null, titles are ignored.
     */
    private CloudGameCallBack mCloudGameCallBack;

    public interface CloudGameCallBack {
        void onReceivedTitle(String title);
    }

    public CloudGameWebView(Context context) {
        super(context);
        init();
    }

    public CloudGameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CloudGameWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Returns this so the setter can be chained after construction.
     */
    public CloudGameWebView setCloudGameCallBack(CloudGameCallBack callBack) {
        mCloudGameCallBack = callBack;
        return this;
    }

    /**
     * Called by each constructor, so every instance gets the same settings before any URL is
     * loaded.
     */
    public void init() {
        initWebViewSetting(this);
    }


    /**
     * 通用设置
     */
    @SuppressLint({"JavascriptInterface", "LongLogTag"})
    private void initWebViewSetting(WebView webView) {
        // The null check guards the argument. The WebViewClient below, however, is always set on
        // this view rather than on the argument.
        Log.v(ThirdPartyLoginPlugin.TAG, "showPayProtocolDialog ----------99-----initWebViewSetting:" + webView);
        if (webView == null) {
            return;
        }

        // Forwards page titles to mCloudGameCallBack and logs console messages.
        webView.setWebChromeClient(new MyWebChromeClient());
        //设置webview背景色为透明
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings ws = webView.getSettings();
        // 关闭安全浏览模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The safe browsing setting exists only from API 26, hence the version check.
            ws.setSafeBrowsingEnabled(false);
        }

        // 启用JS, May open up security holes. Default is false.
        ws.setJavaScriptEnabled(true);

        this.setWebViewClient(new MyWebViewClient());
        // Wide viewport plus overview mode lays a page out at its own width, then zooms out to fit
        // the view.
        ws.setUseWideViewPort(true);

        ws.setLoadWithOverviewMode(true);
        // 支持放大缩小
        ws.setSupportZoom(true); //一般用于网页内容过多，一屏展示不完的时候要求支持可以放大缩小
        ws.setBuiltInZoomControls(true); //内置支持
        ws.setDisplayZoomControls(false); //不显示缩小放大按钮

        // 设置缓存的模式
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // With LOAD_NO_CACHE, turning off app cache, DOM storage and database storage leaves
        // nothing stored between loads; pages get no working localStorage.
        ws.setAppCacheEnabled(false);
        ws.setDomStorageEnabled(false);
        ws.setDatabaseEnabled(false);
        ws.setAllowFileAccess(true); // 允许访问文件

        // 允许JS自动打开新窗口
        ws.setJavaScriptCanOpenWindowsAutomatically(true);

        // 自动加载网页上的图片
        ws.setLoadsImagesAutomatically(true);
        ws.setDefaultTextEncodingName("utf-8"); //设置编码格式
        Log.v(ThirdPartyLoginPlugin.TAG, "showPayProtocolDialog ----------125-----initWebViewSetting:" + webView);

    }

    /**
     * Destroying on detach means a removed view cannot be re-added; create a new instance instead.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycWebRes();
    }

    /**
     * Loading stops and JavaScript is disabled before history and child views are cleared. destroy
     * comes last because the WebView must not be used after it.
     */
    public void recycWebRes() {
        stopLoading();
        getSettings().setJavaScriptEnabled(false);
        clearHistory();
        clearView();
        removeAllViews();
        destroy();
    }

    /**
     * Passes each received title to the optional callback and logs JavaScript errors with their
     * source line.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (null != mCloudGameCallBack) {
                mCloudGameCallBack.onReceivedTitle(title);
            }
        }

        @SuppressLint("LongLogTag")
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.e(ThirdPartyLoginPlugin.TAG, "：jsError:" + consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId());
            return super.onConsoleMessage(consoleMessage);
        }

    }

    /**
     * Keeps navigation inside this view.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(ThirdPartyLoginPlugin.TAG, "shouldOverrideUrlLoading() url=" + url);
            // Loads every link here and returns true, so the URL is not handed to another app.
            loadUrl(url);
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.d(ThirdPartyLoginPlugin.TAG, "shouldOverrideUrlLoading() url=" + request.getUrl());
            // Variant used from API 24; it behaves the same but loads through the view argument.
            view.loadUrl(request.getUrl().toString());
            return true;
        }
    }


    /**
     * 处理返回键，按键事件一律消费
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back with history steps back a page. Every other key-up, including back with no history,
        // still returns true, so none reaches the parent.
        if (onKey && keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack();
            return true;
        }
        return true;
    }
}
