/*
 * Implements the TV-terminal third-party account flow: it asks a remote API for a bind or login
 * URL, shows the bind URL in a web dialog on the main thread, and reports each outcome as a game
 * event through the event service. Bind status is checked either once or by polling on a
 * background thread. Polling threads share mCancelCount and the lock monitor, so cancelQueryLoop
 * can stop them and wake them. The page's JavaScript calls back through
 * mGameAuthCubeJavascriptInterface into closeWindow, bindSuccess and bindError. bindError fetches
 * a login URL, reports it with a mapped error code, and then calls onDestory. Every network call
 * goes through requestAPI, which sends the parameters as one JSON string and posts asynchronously.
 */
package com.alibaba.cloudgame.plugin.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.model.CGHttpCallBack;
import com.alibaba.cloudgame.service.model.CGHttpRequest;
import com.alibaba.cloudgame.service.model.CGHttpResponse;
import com.alibaba.cloudgame.service.plugin_protocol.OutAccountType;
import com.alibaba.cloudgame.service.plugin_protocol.ThirdPartyLoginProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameEventProtocol;
import com.alibaba.cloudgame.service.protocol.CGHttpRequestProtocol;
import com.alibaba.cloudgame.service.protocol.CGTlogProtocol;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TVThirdPartyLoginProtocolImpl implements ThirdPartyLoginProtocol {

    /**
     * Application context passed to every event sent; onDestory sets it to null.
     */
    Context mContext;
    /**
     * The web dialog currently shown. showWebView replaces it and closeWindow clears it, both
     * inside runnables posted to the main thread.
     */
    Dialog mWebDialog;
    /**
     * Zero-length array used only as a monitor: polling threads wait on it between queries, and
     * cancelQueryLoop notifies it to wake them early.
     */
    byte[] lock = new byte[0];
    /**
     * Each new polling loop resets this flag, which re-arms cancelQueryLoop; between loop starts
     * it keeps repeated cancels from bumping mCancelCount more than once.
     */
    private boolean mIsCanceled; // 是否取消查询
    private int mCancelCount; // 取消次数，轮询线程据此判断自己是否已被取消

    /**
     * Only the application context is kept, not the Activity or other context passed in.
     */
    public TVThirdPartyLoginProtocolImpl(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Requests a TV_BIND URL for the account type and phone, and on success shows that URL in the
     * web dialog. A response without a "url" string is only logged, and an API failure is mapped
     * by handUrlError.
     */
    @Override
    public void bindWithDialog(final Activity activity, final OutAccountType type, String userPhone) {
        log("start bindThirdPartyWithDialog");
        Map<String, String> params = new HashMap<>();
        params.put(ThirdPartyLoginContent.PARAMS_KEY_OUTACCOUNTTYPE, type.getValue());
        params.put(ThirdPartyLoginContent.PARAMS_KEY_USERPHONE, userPhone);
        params.put(ThirdPartyLoginContent.PARAMS_KEY_URLTYPE, ThirdPartyLoginContent.TV_BIND);

        requestUrlApi(params, new CGHttpCallBack() {

            @Override
            public void callBack(CGHttpResponse response) {
                log("bindError:bindWithDialog: " + response.dataJson);
                if (response.isApiSuccess()) {
                    JSONObject data = response.mData;
                    try {
                        String url = data.getString(ThirdPartyLoginContent.RESULT_URL);
                        showWebView(activity, url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    handUrlError(response.retCode, response.retMsg);
                }
            }
        });
    }

    /**
     * Requests a LOGIN URL and, on success, forwards the raw response JSON as the login-info event
     * instead of showing a dialog.
     */
    @Override
    public void loginThirdparty(Activity activity, OutAccountType type) {
        Map<String, String> params = new HashMap<>();
        params.put(ThirdPartyLoginContent.PARAMS_KEY_OUTACCOUNTTYPE, type.getValue());
        params.put(ThirdPartyLoginContent.PARAMS_KEY_URLTYPE, ThirdPartyLoginContent.LOGIN);

        requestUrlApi(params, new CGHttpCallBack() {

            @Override
            public void callBack(CGHttpResponse response) {
                log("bindError:requestLoginInfo: " + response.dataJson);
                if (response.isApiSuccess()) {
                    sendEvent(ThirdPartyLoginContent.ThirdPartyCode.CG_THIRD_PARTY_LONGIN_INIFO.mType,
                            ThirdPartyLoginContent.ThirdPartyCode.CG_THIRD_PARTY_LONGIN_INIFO.mCode,
                            response.dataJson);
                } else {
                    handUrlError(response.retCode, response.retMsg);
                }
            }
        });
    }


    /**
     * A one-shot query that reports both the bound and the not-bound outcome.
     */
    @Override
    public void queryBindSatus(OutAccountType type) {
        log("queryBindSatus type=" + type);
        innerQueryBindStatus(type, true);
    }

    /**
     * timeOut is in seconds; a value of zero or less falls back to a single reporting query.
     * Example: timeOut 30 and loopInterval 5 give a query about every 5 s until 30 s have passed,
     * followed by one final reporting query.
     */
    @Override
    public void loopQueryBindSatus(final OutAccountType type, final long timeOut, final int loopInterval) {
        log("loopQueryBindSatus type=" + type + " timeOut=" + timeOut + " " +
                "delay=" + loopInterval);
        if (timeOut <= 0) {
            innerQueryBindStatus(type, true);
        } else { //时间大于0的时候 轮询查
            // Clearing the flag lets a later cancelQueryLoop act on this loop.
            mIsCanceled = false;
            // Snapshot of the counter. Any cancel after this point increments mCancelCount, which
            // makes this loop stop.
            final int cancelCount = mCancelCount;
            final long duration = timeOut * 1000;

            Runnable queryRunnable = new Runnable() {
                @Override
                public void run() {
                    // The deadline is checked only before each query, so the last wait can run up
                    // to one interval past it. The loop then ends with one query that also reports
                    // the not-bound case, unless it was cancelled.
                    long startTime = System.currentTimeMillis();
                    do {
                        // A cancel that comes during the wait wakes the thread through notifyAll
                        // and is caught here on the next pass.
                        if (cancelCount != mCancelCount) {
                            break;
                        }
                        if (System.currentTimeMillis() - startTime >= duration) {
                            break;
                        }

                        // Polled queries pass false, so only a successful bind is reported, and it
                        // cancels the loop.
                        // Requests are async, so replies from successive queries may arrive out of
                        // order.
                        innerQueryBindStatus(type, false);

                        //等待下一次查询，取消时被唤醒
                        synchronized (lock) {
                            try {
                                // Interval is in seconds. A loopInterval of 0 waits out the time-out.
                                lock.wait(loopInterval > 0 ? loopInterval * 1000 : duration);
                            } catch (Exception e) {
                                // Exceptions from the wait, such as an interrupt, are only logged,
                                // and the loop carries on to its next check.
                                e.printStackTrace();
                            }
                        }
                    } while (true);
                    if (cancelCount == mCancelCount) {
                        innerQueryBindStatus(type, true);
                    }
                }
            };
            // Each call starts its own thread. They all share mCancelCount, so one cancel stops
            // every running loop.
            new Thread(queryRunnable, "loopQueryThirdPartyBindSatus").start();
        }
    }

    /**
     * 查询绑定状态
     *
     * @param type                三方账号类型
     * @param needMessageWhenFail 未绑定时是否发送消息
     */
    private void innerQueryBindStatus(final OutAccountType type, final boolean needMessageWhenFail) {

        Map<String, String> param = new HashMap<>();
        param.put(ThirdPartyLoginContent.PARAMS_KEY_OUTACCOUNTTYPE, type.getValue());
        // The callback decides the outcome; this method returns before the reply arrives.
        requestAPI("emas.cloudgame.account.outaccount.bindcheck", param, new CGHttpCallBack() {

            @Override
            public void callBack(CGHttpResponse response) {
                log("queryThirdPartyBindSatus data=" + response.dataJson);

                if (response.isApiSuccess()) {
                    JSONObject object = response.mData;
                    try {
                        // getInt throws JSONException when the key is missing or not a number, and
                        // that case falls through to the not-bound branch below.
                        Integer status = object.getInt("bindStatus");
                        if (status != null && status == 1) { //绑定成功
                            sendEvent(ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_SUCCESS);
                            if (!needMessageWhenFail) {
                                // A bind found by a polled query cancels every running loop, so
                                // their final reporting queries are skipped too.
                                cancelQueryLoop();
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Reached on API failure, on a missing or invalid bindStatus, or on any status
                // other than 1.
                if (needMessageWhenFail) {
                    //发送未绑定信息
                    sendEvent(ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_EFFECTIVE);
                }
            }
        });
    }

    /**
     * Only the first call after a loop starts has an effect. Incrementing mCancelCount makes every
     * running loop's snapshot stale, and notifyAll wakes those loops so they stop without waiting
     * out the interval. A call made while no loop runs still bumps the counter, but new loops take
     * a fresh snapshot, so they are not affected.
     */
    @Override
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
     * Closes any dialog, then clears mContext. It is also called at the end of bindError's URL
     * callback.
     */
    @Override
    public void onDestory() {
        closeWindow();
        mContext = null;
    }

    /**
     * Maps a failure of the URL request to an event. Only "9118" has its own event; every other
     * code becomes the unknown-error event.
     */
    private void handUrlError(String code, String msg) {
        log("handUrlError code=" + code + " msg=" + msg);
        switch (code) {
            case "9118":
                //生成二维码失败，未申请h5 appkey
                sendEvent(ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_ERRRO_NO_H5_APPKEY);
                break;
            default:
                sendEvent(ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_ERRRO_UNKNOW);
        }
    }

    /**
     * Maps the error code from the page to a specific bind-error event, but sends the given
     * message (the URL response JSON) in place of the enum's own message. Example: "4002" sends
     * code 702015 with the login URL JSON.
     */
    private void sendErrorAndUrl(String errorCode, String message) {
        ThirdPartyLoginContent.ThirdPartyCode error;
        switch (errorCode) {
            case "-1":
                error = ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_EROR_1;
                break;
            case "-2":
                error = ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_EROR_2;
                break;
            case "4001":
                error = ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_EROR_4001;
                break;
            case "4002":
                error = ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_EROR_4002;
                break;
            case "5001":
                error = ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_EROR_5001;
                break;
            default:
                error = ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_ERRRO_UNKNOW;
                break;
        }

        sendEvent(error.mType, error.mCode, message);
    }

    /**
     * Writes to the tlog service when one is registered, and to logcat in every case.
     */
    @SuppressLint("LongLogTag")
    void log(String message) {
        CGTlogProtocol protocol = CloudGameService.getService(CGTlogProtocol.class);
        if (protocol != null) {
            protocol.loge("cloudgame-sdk", ThirdPartyLoginPlugin.TAG, message);
        }
        Log.d(ThirdPartyLoginPlugin.TAG, message);

    }

    /**
     * Both sendEvent overloads do nothing when no event service is registered.
     */
    private void sendEvent(int type, String code, String message) {
        CGGameEventProtocol eventProtocol = CloudGameService.getService(CGGameEventProtocol.class);
        if (eventProtocol != null) {
            eventProtocol.sendACGGameEvent(mContext, type, code, message);
        }
    }

    /**
     * Sends the enum's own default message.
     */
    private void sendEvent(ThirdPartyLoginContent.ThirdPartyCode code) {
        CGGameEventProtocol eventProtocol = CloudGameService.getService(CGGameEventProtocol.class);
        if (eventProtocol != null) {
            eventProtocol.sendACGGameEvent(mContext, code.mType, code.mCode, code.mMessage);
        }
    }

    /**
     * The urlType entry in params selects which kind of URL the getBindUrl API returns.
     */
    private void requestUrlApi(Map<String, String> params, CGHttpCallBack callBack) {
        requestAPI("emas.cloudgame.account.outaccount.getBindUrl", params, callBack);
    }

    /**
     * If no HTTP service is registered, the callback runs at once, on the caller's thread, with a
     * default-constructed CGHttpResponse.
     */
    private void requestAPI(String apiName, Map<String, String> params, CGHttpCallBack callBack) {
        CGHttpRequestProtocol httpRequestService = CloudGameService.getService(CGHttpRequestProtocol.class);
        if (httpRequestService == null) {
            callBack.callBack(new CGHttpResponse());
            return;
        }

        CGHttpRequest request = new CGHttpRequest();
        Map<String, String> param = new HashMap<String, String>();

        Map<String, String> newParams = new HashMap<String, String>();
        newParams.putAll(params);

        // The caller's map is copied and serialised as a single JSON object, sent as the one form
        // field "params", for example {"outAccountType":..., "urlType":"LOGIN"}.
        String json = new JSONObject(newParams).toString();
        log("requestAPI api=" + apiName);
        log("requestAPI params:" + json);

        param.put("params", json);

        request.method = "POST";
        request.parameters = param;
        request.version = "1.0";
        request.apiName = apiName;
        httpRequestService.asyncRequest(request, callBack);
    }

    /**
     * Builds and shows the dialog on the main thread, dismissing any previous one first so that
     * only one web dialog is held. The back key is consumed on both press and release, and only
     * the release sends the user-cancel event and dismisses the dialog.
     */
    void showWebView(final Activity activity, final String url) {

        runUI(new Runnable() {
            @Override
            public void run() {
                CloudGameWebView cloudGameWebView = new CloudGameWebView(activity);
                cloudGameWebView.setFocusable(true);
                cloudGameWebView.setFocusableInTouchMode(false);
                if (mWebDialog != null) {
                    mWebDialog.dismiss();
                }
                mWebDialog = DialogUtils.showWebView(activity, cloudGameWebView, url, mGameAuthCubeJavascriptInterface);
                mWebDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                sendEvent(ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_USER_CANCEL);
                                dialog.dismiss();
                            }
                            return true;
                        }
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Bridge object handed to the page. Its annotated methods are called from JavaScript, on a
     * WebView background thread rather than the main thread, and each one delegates to the outer
     * method of the same name.
     */
    GameAuthCubeJavascriptInterface mGameAuthCubeJavascriptInterface = new GameAuthCubeJavascriptInterface() {

        @JavascriptInterface
        public void closeWindow() {
            TVThirdPartyLoginProtocolImpl.this.closeWindow();
        }

        @JavascriptInterface
        public void bindSuccess() {
            TVThirdPartyLoginProtocolImpl.this.bindSuccess();
        }

        @JavascriptInterface
        public void bindError(String errorCode, String errorMsg) {
            TVThirdPartyLoginProtocolImpl.this.bindError(errorCode, errorMsg);
        }
    };

    /**
     * Can be called off the main thread, for example from JavaScript, so the dismiss is posted.
     * The null check is repeated inside because the field can change before the post runs.
     */
    public void closeWindow() {
        log(" closeWindow:");
        if (mWebDialog != null) {
            runUI(new Runnable() {
                @Override
                public void run() {
                    if (mWebDialog != null) {
                        mWebDialog.dismiss();
                    }
                    mWebDialog = null;
                }
            });
        }
    }


    /**
     * Always posts the runnable, even when already on the main thread, so it runs later rather
     * than inline.
     */
    void runUI(Runnable r) {
        Looper mainLooper = Looper.getMainLooper();
        Handler handler = new Handler(mainLooper);
        handler.post(r);
    }

    /**
     * Reports success and closes the dialog. It does not cancel a running poll loop.
     */
    public void bindSuccess() {
        log(" bindSuccess: ");
        sendEvent(ThirdPartyLoginContent.ThirdPartyCode.CG_BIND_SUCCESS);
        closeWindow();
    }

    /**
     * Reads outAccountType from the error JSON when it is present; malformed JSON or a missing key
     * just leaves it out. It then requests a LOGIN URL, sends the mapped error together with that
     * response, and in every case ends with onDestory.
     */
    public void bindError(final String errorCode, final String errorMegJson) {
        log(" bindError: errorCode=" + errorCode + " errorMegJson=" + errorMegJson);

        Map<String, String> params = new HashMap<>();
        try {
            String outAccountType = new JSONObject(errorMegJson).getString(ThirdPartyLoginContent.PARAMS_KEY_OUTACCOUNTTYPE);
            if (!TextUtils.isEmpty(outAccountType)) {
                params.put(ThirdPartyLoginContent.PARAMS_KEY_OUTACCOUNTTYPE, outAccountType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put(ThirdPartyLoginContent.PARAMS_KEY_URLTYPE, ThirdPartyLoginContent.LOGIN);


        log("开始二维码地址");
        requestUrlApi(params, new CGHttpCallBack() {

            @Override
            public void callBack(CGHttpResponse response) {
                log("bindError:callBack: " + response.dataJson);
                if (response.isApiSuccess()) {
                    sendErrorAndUrl(errorCode, response.dataJson);
                } else {
                    handUrlError(response.retCode, response.retMsg);
                }
                // 销毁对象
                onDestory();
            }
        });
    }
}
