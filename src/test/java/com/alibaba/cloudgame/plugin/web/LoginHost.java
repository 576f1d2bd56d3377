/*
 * Sets up the host side for the login protocol tests. Its constructor puts an HTTP, an event and a
 * log service into the static CloudGameService registry, replacing whatever an earlier fixture
 * registered. It also builds a resumed activity that every protocol from create shares. The static
 * helpers read dialogs: idle runs the main looper, find walks a view tree, and the others reach
 * the dialog's web view, its last loaded URL and its script bridge.
 */
package com.alibaba.cloudgame.plugin.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.cloudgame.service.AccountServerStandIn;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.model.CGHttpResponse;
import com.alibaba.cloudgame.service.plugin_protocol.TerminalEquipmentType;
import com.alibaba.cloudgame.service.plugin_protocol.ThirdPartyLoginProtocol;
import com.alibaba.cloudgame.service.plugin_protocol.ThirdPartyLoginProtocolFacotry;
import com.alibaba.cloudgame.service.protocol.CGGameEventProtocol;
import com.alibaba.cloudgame.service.protocol.CGHttpRequestProtocol;
import com.alibaba.cloudgame.service.protocol.CGTlogProtocol;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;

/**
 * Test helper: plays the host around the login plugin. It registers the host's services (the
 * account-server stand-in behind a request counter, and an event channel and a log service that
 * record what they get), and starts an activity.
 */
class LoginHost {
    /**
     * Keeps bound accounts for the fixture's life; tests call bind on it to change what status
     * queries answer.
     */
    final AccountServerStandIn server = new AccountServerStandIn();
    /**
     * Counts each request the plugin sends, poll rounds included; a service set by failWith does
     * not count.
     */
    final AtomicInteger requests = new AtomicInteger();
    /** Each event as "type code message". */
    final List<String> events = new CopyOnWriteArrayList<>();
    /** Each log line as "module tag message". */
    final List<String> logs = new CopyOnWriteArrayList<>();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    LoginHost() {
        CloudGameService.registerService(CGHttpRequestProtocol.class, (request, callBack) -> {
            requests.incrementAndGet();
            server.asyncRequest(request, callBack);
        });
        // Polling may deliver events and log lines on other threads while the test reads them,
        // which is why both lists are copy-on-write.
        CloudGameService.registerService(CGGameEventProtocol.class,
                (context, type, code, message) -> events.add(type + " " + code + " " + message));
        CloudGameService.registerService(CGTlogProtocol.class,
                (module, tag, message) -> logs.add(module + " " + tag + " " + message));
    }

    ThirdPartyLoginProtocol create(TerminalEquipmentType type) {
        // Relies on the factory already being in the registry, which the application's own start
        // provides.
        return CloudGameService.getService(ThirdPartyLoginProtocolFacotry.class).create(activity, type);
    }

    /** Makes every API call fail with this code and message. */
    void failWith(String retCode, String retMsg) {
        // The reply is given at once on the calling thread, without reaching the server or the
        // request counter.
        CloudGameService.registerService(CGHttpRequestProtocol.class, (request, callBack) -> {
            CGHttpResponse response = new CGHttpResponse();
            response.retCode = retCode;
            response.retMsg = retMsg;
            callBack.callBack(response);
        });
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first in child order: the view itself wins if it matches, otherwise the first
     * match in a subtree; null when none matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static CloudGameWebView webView(Dialog dialog) {
        // Searching by type instead of by child index keeps this working for both the phone and
        // the TV dialog layouts.
        return find(dialog.findViewById(android.R.id.content), CloudGameWebView.class);
    }

    static Uri loadedUrl(Dialog dialog) {
        return Uri.parse(shadowOf(webView(dialog)).getLastLoadedUrl());
    }

    static GameAuthCubeJavascriptInterface bridge(Dialog dialog) {
        return (GameAuthCubeJavascriptInterface) shadowOf(webView(dialog)).getJavascriptInterface("GameAuthCube");
    }
}
