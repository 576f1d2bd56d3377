/*
 * Handles third-party account binding and login on a phone. It asks the cloud game API for a bind
 * or login URL and shows it in a full-screen dialog with a back arrow, a title bar and a WebView.
 * API results and the page's JavaScript callbacks become game events. Bind status can be checked
 * once, or polled on a background thread until bound, cancelled or timed out. HTTP and event
 * services are looked up from CloudGameService on each use. The current dialog and WebView are
 * kept in fields, so a new dialog replaces the old one and closeWindow can dismiss it.
 */
package com.alibaba.cloudgame.plugin.web;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.cloudgame.plugin.ThirdPartyLoginSKDPluginApplication;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.model.CGHttpCallBack;
import com.alibaba.cloudgame.service.model.CGHttpRequest;
import com.alibaba.cloudgame.service.model.CGHttpResponse;
import com.alibaba.cloudgame.service.plugin_protocol.OutAccountType;
import com.alibaba.cloudgame.service.plugin_protocol.ThirdPartyLoginProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameEventProtocol;
import com.alibaba.cloudgame.service.protocol.CGHttpRequestProtocol;
import com.alibaba.cloudgame.service.protocol.CGTlogProtocol;
import com.alibaba.cloudgame.thirdPartyLogin.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneThirdPartyLoginProtocolImpl implements ThirdPartyLoginProtocol {
    Context mContext;
    /**
     * Dialog and WebView currently shown; cleared when that dialog is dismissed or the page asks
     * to close.
     */
    Dialog mWebDialog;
    CloudGameWebView mCloudGameWebView;
    /**
     * Keeps cancelQueryLoop from bumping mCancelCount twice for one loop; reset each time a loop
     * starts.
     */
    private boolean mIsCanceled;
    /**
     * Generation counter for polling loops. Each loop captures it at start and stops once it
     * changes.
     */
    private int mCancelCount;
    /**
     * Zero-length array used only as a monitor. The poll thread waits on it between queries, and
     * cancelQueryLoop notifies it to wake the thread early.
     */
    byte[] lock = new byte[0];


    public PhoneThirdPartyLoginProtocolImpl(Context context) {
        // Keeps the application context rather than the activity for event reporting; onDestory
        // clears it.
        mContext = context.getApplicationContext();
    }

    /**
     * Requests a phone-bind URL for the account type and phone, then shows it. A failed API result
     * is mapped to an error event by handUrlError, while a success without a url field is only
     * printed.
     */
    public void bindWithDialog(Activity activity, OutAccountType outAccountType, String userPhone) {
        log("start bindThirdPartyWithDialog");
        //参数
        Map<String, String> params = new HashMap<>();
        params.put(ThirdPartyLoginContent.PARAMS_KEY_OUTACCOUNTTYPE, outAccountType.getValue());
        params.put(ThirdPartyLoginContent.PARAMS_KEY_USERPHONE, userPhone);
        params.put(ThirdPartyLoginContent.PARAMS_KEY_URLTYPE, ThirdPartyLoginContent.PHONE_BIND);

        requestUrlApi(params, new CGHttpCallBack() {
            @Override
            public void callBack(CGHttpResponse cgHttpResponse) {
                log("bindWithDialog: " + cgHttpResponse.dataJson);
                if (cgHttpResponse.isApiSuccess()) {
                    JSONObject data = cgHttpResponse.mData;
                    try {
                        String bindUrl = data.getString(ThirdPartyLoginContent.RESULT_URL);
                        // showWebView posts the dialog work to the main looper, whatever thread
                        // this callback runs on.
                        showWebView(activity, bindUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    handUrlError(cgHttpResponse.retCode, cgHttpResponse.retMsg);
                }

            }

        });


    }

    /**
     * Same flow as bindWithDialog, but with urlType LOGIN and no phone parameter.
     */
    public void loginThirdparty(Activity activity, OutAccountType outAccountType) {
        Map<String, String> params = new HashMap<>();
        params.put(ThirdPartyLoginContent.PARAMS_KEY_OUTACCOUNTTYPE, outAccountType.getValue());
        params.put(ThirdPartyLoginContent.PARAMS_KEY_URLTYPE, ThirdPartyLoginContent.LOGIN);
        requestUrlApi(params, new CGHttpCallBack() {
            @Override
            public void callBack(CGHttpResponse cgHttpResponse) {
                log("bindError:requestLoginInfo: " + cgHttpResponse.dataJson);
                if (cgHttpResponse.isApiSuccess()) {
                    JSONObject data = cgHttpResponse.mData;
                    try {
                        String loginUrl = data.getString(ThirdPartyLoginContent.RESULT_URL);
                        showWebView(activity, loginUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    handUrlError(cgHttpResponse.retCode, cgHttpResponse.retMsg);
                }
            }
        });
    }

    /**
     * Single check that always reports a result: bound sends CG_BIND_SUCCESS, anything else sends
     * CG_BIND_EFFECTIVE.
     */
    public void queryBindSatus(OutAccountType outAccountType) {
        log("queryBindSatus type=" + outAccountType);
        innerQueryBindStatus(outAccountType, true);
    }


    /**
     * Polls bind status on a new thread for up to timeOut seconds, one query every interval
     * seconds. For example, timeOut 30 and interval 5 give queries at about 0, 5 and so on up to
     * 25 seconds, then one final query at 30: seven requests unless cancelled. A timeOut of zero
     * or less runs just one final query on the caller's thread.
     */
    public void loopQueryBindSatus(final OutAccountType type, long timeOut, int interval) {
        log("loopQueryBindSatus type=" + type + " timeOut=" + timeOut + " delay=" + interval);
        if (timeOut <= 0) {
            innerQueryBindStatus(type, true);
            return;
        }
        // Reset so cancelQueryLoop can cancel this new loop.
        mIsCanceled = false;
        // Captured generation. A later cancelQueryLoop increments mCancelCount, which ends this
        // loop and suppresses its final query. Two loops started with no cancel between them share
        // a generation and run side by side.
        final int cancelCount = mCancelCount;
        // Seconds to milliseconds.
        final long duration = timeOut * 1000;
        Runnable loopQuery = new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                while (cancelCount == mCancelCount &&
                        (System.currentTimeMillis() - startTime < duration)) {
                    // Mid-loop queries pass false, so only a bound result is reported while
                    // polling.
                    innerQueryBindStatus(type, false);

                    synchronized (lock) {
                        try {
                            // A timed wait rather than a sleep, so notifyAll from cancelQueryLoop
                            // wakes the thread at once. With no positive interval it waits the
                            // whole duration, giving a single mid-loop query.
                            lock.wait(interval > 0 ? interval * 1000 : duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                // The final query reports either outcome, but only when the loop ended by timeout
                // and not by cancellation.
                if (cancelCount == mCancelCount) {
                    innerQueryBindStatus(type, true);
                }
            }
        };
        Thread thread = new Thread(loopQuery, "loopQueryThirdPartyBindSatus");
        thread.start();
    }

    /**
     * 查询发送消息
     *
     * @param sendMessage    最后一次，无论失败成功都需要发送消息，其他循环过程中，成功了发送消息，不成功不发送
     */
    private void innerQueryBindStatus(OutAccountType outAccountType, final boolean sendMessage) {
        Map<String, String> params = new HashMap<>();
        params.put(ThirdPartyLoginContent.PARAMS_KEY_OUTACCOUNTTYPE, outAccountType.getValue());
        // Calls the bindcheck API; a bindStatus of 1 means bound.
        requestAPI("emas.cloudgame.account.outaccount.bindcheck", params, new CGHttpCallBack() {
            @Override
            public void callBack(CGHttpResponse cgHttpResponse) {
                log("queryThirdPartyBindSatus data=" + cgHttpResponse.dataJson);
                if (cgHttpResponse.isApiSuccess()) {
                    JSONObject data = cgHttpResponse.mData;
                    try {
                        // getInt throws JSONException when the field is missing or not numeric,
                        // which falls through to the not-bound branch below.
                        Integer bindStatus = data.getInt("bindStatus");
                        if (bindStatus != null && bindStatus.intValue() == 1) {
                            sendEvent(ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_SUCCESS);
                            // A bound result during polling also cancels the loop, so later
                            // iterations and the final query send nothing more.
                            if (!sendMessage) {
                                cancelQueryLoop();
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on API failure, on a missing bindStatus or on any status other than 1;
                // only a single or final query reports it.
                if (sendMessage) {
                    sendEvent(ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_EFFECTIVE);
                }
            }
        });
    }

    /**
     * Increments the generation so the running loop exits at its next check, and wakes it from its
     * wait. Repeated calls do nothing until a new loop resets mIsCanceled.
     */
    public void cancelQueryLoop() {
        if (!mIsCanceled) {
            mIsCanceled = true;
            mCancelCount++;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Run after the page reports success or error. It posts the dialog dismissal to the main
     * thread and drops the WebView and context references.
     */
    public void onDestory() {
        closeWindow();
        mCloudGameWebView = null;
        //依靠虚拟机处理回收
        mContext = null;
    }

    /**
     * 处理获取url失败的错误码
     */
    private void handUrlError(String errorCode, String errorMsg) {
        log("handUrlError code=" + errorCode + " msg=" + errorMsg);
        // Only 9118 has its own event; every other code maps to the unknown-error event. A switch
        // on a null string throws NullPointerException.
        switch (errorCode) {
            case "9118":
                sendEvent(ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_ERRRO_NO_H5_APPKEY);
                break;
            default:
                sendEvent(ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_ERRRO_UNKNOW);
                break;
        }
    }

    /**
     * 发送事件
     */
    private void sendErrorAndUrl(String errorCode, String errorMsg) {
        // Maps the page's error code to an event. Unlike sendEvent(event), the reason sent is the
        // page's message text rather than the event's built-in message.
        ThirdPartyLoginContent.ThirdPartyCode event;
        switch (errorCode) {
            case "4001":
                event = ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_EROR_4001;
                break;
            case "4002":
                event = ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_EROR_4002;
                break;
            case "5001":
                event = ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_EROR_5001;
                break;
            case "-1":
                event = ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_EROR_1;
                break;
            case "-2":
                event = ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_EROR_2;
                break;
            default:
                event = ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_ERRRO_UNKNOW;
        }
        sendEvent(event.mType, event.mCode, errorMsg);
    }

    /**
     * 本地日志
     */
    @SuppressLint("LongLogTag")
    void log(String msg) {
        // Writes to the tlog service when one is registered, and always to logcat.
        CGTlogProtocol tLogProtocol = CloudGameService.getService(CGTlogProtocol.class);
        if (tLogProtocol != null) {
            tLogProtocol.loge("cloudgame-sdk", ThirdPartyLoginPlugin.TAG, msg);
        }
        Log.d(ThirdPartyLoginPlugin.TAG, msg);
    }

    /**
     * 回报
     */
    private void sendEvent(int type, String code, String reason) {
        // Skipped silently when no event service is registered.
        CGGameEventProtocol cgGameEventProtocol = CloudGameService.getService(CGGameEventProtocol.class);
        if (cgGameEventProtocol != null) {
            cgGameEventProtocol.sendACGGameEvent(mContext, type, code, reason);
        }
    }

    /**
     * Sends the event's own type, code and message.
     */
    private void sendEvent(ThirdPartyLoginContent.ThirdPartyCode event) {
        CGGameEventProtocol cgGameEventProtocol = CloudGameService.getService(CGGameEventProtocol.class);
        if (cgGameEventProtocol != null) {
            cgGameEventProtocol.sendACGGameEvent(mContext, event.mType, event.mCode, event.mMessage);
        }
    }

    /**
     * 请求绑定/登录的url
     */
    private void requestUrlApi(Map<String, String> params, CGHttpCallBack callBack) {
        // Bind and login share the getBindUrl API; the urlType parameter selects which URL comes
        // back.
        requestAPI("emas.cloudgame.account.outaccount.getBindUrl", params, callBack);
    }

    private void requestAPI(final String api, Map<String, String> params, final CGHttpCallBack callBack) {
        CGHttpRequestProtocol httpRequestProtocol = CloudGameService.getService(CGHttpRequestProtocol.class);
        // Without an HTTP service, the callback runs at once on the calling thread with a
        // default-constructed response.
        if (null == httpRequestProtocol) {
            callBack.callBack(new CGHttpResponse());
            return;
        }
        CGHttpRequest req = new CGHttpRequest();
        Map<String, String> requestParams = new HashMap<String, String>();
        Map<String, String> newParams = new HashMap<String, String>();
        newParams.putAll(params);
        // All parameters go out as one JSON string in the single form field "params"; HashMap
        // gives the keys no fixed order.
        String json = new JSONObject(newParams).toString();
        log("requestAPI api=" + api);
        log("requestAPI params:" + json);
        requestParams.put("params", json);
        req.method = "POST";
        req.parameters = requestParams;
        req.version = "1.0";
        req.apiName = api;
        httpRequestProtocol.asyncRequest(req, callBack);
    }

    /**
     * Web界面
     */

    void showWebView(final Activity activity, final String bindUrl) {
        // innerShowWebView builds views, so it is always posted to the main looper, even when
        // already on it.
        runUI(new Runnable() {
            @Override
            public void run() {
                innerShowWebView(activity, bindUrl);
            }
        });

    }

    private void innerShowWebView(Activity activity, String url) {
        // Resources and the back-arrow drawable come from the plugin application, while views are
        // created with the activity.
        Context context = ThirdPartyLoginSKDPluginApplication.getInstance();
        Resources resources = context.getResources();
        int imageRect = resources.getDimensionPixelOffset(R.dimen.tp_dimen_3);
        int topTitleMargin = resources.getDimensionPixelOffset(R.dimen.tp_dimen_10);
        int leftImageMargin = resources.getDimensionPixelOffset(R.dimen.tp_dimen_12);
        int titleTextSize = resources.getDimensionPixelOffset(R.dimen.tp_dimen_22);
        int topTextBtnSize = resources.getDimensionPixelOffset(R.dimen.tp_dimen_30);
        int topBarHeight = resources.getDimensionPixelOffset(R.dimen.tp_dimen_44);

        Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        LinearLayout llRoot = new LinearLayout(activity);
        llRoot.setBackgroundColor(Color.WHITE);
        llRoot.setOrientation(LinearLayout.VERTICAL);
        //顶部的小图片
        LinearLayout llTopRoot = new LinearLayout(activity);
        llTopRoot.setGravity(Gravity.CENTER_VERTICAL);
        llTopRoot.setOrientation(LinearLayout.HORIZONTAL);
        // The top bar spans the full width at a fixed height, below a top margin.
        LinearLayout.LayoutParams params_top = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBarHeight);
        params_top.topMargin = topTitleMargin;
        llRoot.addView(llTopRoot, params_top);
        ImageView imgBack = new ImageView(activity);
        imgBack.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_left));
        imgBack.setPadding(imageRect, imageRect, imageRect, imageRect);
        LinearLayout.LayoutParams params_imgBack = new LinearLayout.LayoutParams(topTextBtnSize, topTextBtnSize);
        params_imgBack.leftMargin = leftImageMargin;
        llTopRoot.addView(imgBack, params_imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final TextView textTitle = new TextView(activity);
        // Right padding equal to the back button's width balances the button on the left, so the
        // title sits roughly centered in the bar.
        textTitle.setPadding(0, 0, topTextBtnSize, 0);
        textTitle.setGravity(Gravity.CENTER);
        textTitle.setTextSize(COMPLEX_UNIT_PX, titleTextSize);
        textTitle.setTextColor(Color.BLACK);
        llTopRoot.addView(textTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final CloudGameWebView webView = new CloudGameWebView(activity);
        webView.setCloudGameCallBack(new CloudGameWebView.CloudGameCallBack() {
            @Override
            public void onReceivedTitle(String s) {
                // Empty titles are ignored, so the previous title stays.
                if (!TextUtils.isEmpty(s)) {
                    textTitle.setText(s);
                }
            }
        });
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        llRoot.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Registered before loadUrl so the first page can call GameAuthCube methods. One bridge
        // object is shared by every dialog this instance shows.
        webView.addJavascriptInterface(mGameAuthCubeJavascriptInterface, GameAuthCubeJavascriptInterface.JS_NAME);
        webView.loadUrl(url);
        dialog.setContentView(llRoot);
        dialog.show();
        // Any earlier dialog is dismissed after the new one is shown.
        if (mWebDialog != null) {
            mWebDialog.dismiss();
        }
        mWebDialog = dialog;
        mCloudGameWebView = webView;
        mWebDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The identity check keeps a late dismissal of a replaced dialog from clearing
                // fields that now point to the newer one.
                if (mWebDialog == dialog) {
                    mCloudGameWebView = null;
                    mWebDialog = null;
                }
            }
        });

    }

    public void closeWindow() {
        log(" closeWindow:");
        // Does nothing when no dialog is recorded; otherwise the dismissal is posted to the main
        // thread.
        final Dialog webDialog = mWebDialog;
        if (webDialog != null) {
            runUI(new Runnable() {
                @Override
                public void run() {
                    // 字段可能在投递后已被置空，使用投递时的引用
                    webDialog.dismiss();
                    mWebDialog = null;
                }
            });

        }
    }

    void runUI(Runnable runnable) {
        // A new Handler on the main looper for each call; posting always defers the runnable, even
        // from the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }

    /**
     * Bridge handed to each page. Its methods run on a WebView thread, not the main thread, which
     * is why closeWindow posts the dismissal through runUI.
     */
    GameAuthCubeJavascriptInterface mGameAuthCubeJavascriptInterface = new GameAuthCubeJavascriptInterface() {
        @JavascriptInterface
        public void closeWindow() {
            PhoneThirdPartyLoginProtocolImpl.this.closeWindow();
            // The fields are cleared at once, before the posted dismissal runs; the dismissal
            // still happens because closeWindow captured the dialog first.
            mCloudGameWebView = null;
            mWebDialog = null;
        }

        @JavascriptInterface
        public void bindSuccess() {
            PhoneThirdPartyLoginProtocolImpl.this.bindSuccess();
        }

        @JavascriptInterface
        public void bindError(String errorCode, String errorMegJson) {
            PhoneThirdPartyLoginProtocolImpl.this.bindError(errorCode, errorMegJson);
        }
    };

    /**
     * Reports success, then tears down through onDestory.
     */
    public void bindSuccess() {
        log(" bindSuccess: ");
        sendEvent(ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_SUCCESS);
        onDestory();
    }

    /**
     * errorMegJson is passed on as the event reason before teardown.
     */
    public void bindError(String errorCode, String errorMegJson) {
        log(" bindError: errorCode=" + errorCode + " errorMegJson=" + errorMegJson);
        sendErrorAndUrl(errorCode, errorMegJson);
        onDestory();
    }

}
