package com.alibaba.cloudgame.service;

import android.net.Uri;

import com.alibaba.cloudgame.service.model.CGHttpCallBack;
import com.alibaba.cloudgame.service.model.CGHttpRequest;
import com.alibaba.cloudgame.service.model.CGHttpResponse;
import com.alibaba.cloudgame.service.plugin_protocol.OutAccountType;
import com.alibaba.cloudgame.service.protocol.CGHttpRequestProtocol;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain stand-in for the account server, which is not available here, as the host's HTTP service.
 * It answers from the request's "params" JSON: getBindUrl with the address of a page on this
 * machine made from the params that are set, bindcheck with bindStatus 1 for an account type that
 * bind() marked bound and 0 otherwise. Any other API fails. It answers at once, on the calling
 * thread.
 */
public class AccountServerStandIn implements CGHttpRequestProtocol {
    private final Set<String> mBoundTypes = new HashSet<>();

    /**
     * Marks the account type bound, as the bind page's server side would.
     */
    public synchronized void bind(OutAccountType type) {
        mBoundTypes.add(type.getValue());
    }

    @Override
    public void asyncRequest(CGHttpRequest request, CGHttpCallBack callBack) {
        CGHttpResponse response = new CGHttpResponse();
        try {
            JSONObject params = new JSONObject(request.parameters.get("params"));
            JSONObject data = new JSONObject();
            if ("emas.cloudgame.account.outaccount.getBindUrl".equals(request.apiName)) {
                Uri.Builder url = Uri.parse("http://localhost/outaccount").buildUpon();
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!params.isNull(key)) {
                        url.appendQueryParameter(key, params.getString(key));
                    }
                }
                data.put("url", url.build().toString());
            } else if ("emas.cloudgame.account.outaccount.bindcheck".equals(request.apiName)) {
                synchronized (this) {
                    data.put("bindStatus", mBoundTypes.contains(params.optString("outAccountType")) ? 1 : 0);
                }
            } else {
                response.retCode = "404";
                response.retMsg = "unknown api " + request.apiName;
                callBack.callBack(response);
                return;
            }
            response.retCode = CGHttpResponse.SUCCESS;
            response.mData = data;
            response.dataJson = data.toString();
        } catch (JSONException e) {
            response.retCode = "400";
            response.retMsg = e.getMessage();
        }
        callBack.callBack(response);
    }
}
