/*
 * Walks a host through the login plugin under Robolectric and prints what happens instead of
 * asserting. The plugin application is started by hand against the Robolectric application, and
 * the host services go into the static CloudGameService registry. The login factory that the
 * plugin's onCreate registers is read back from that same registry. A phone protocol then opens a
 * bind dialog, the page bridge reports success and a status query follows. A TV protocol logs in
 * and opens a bind dialog that the back key dismisses.
 */
package com.alibaba.cloudgame.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.cloudgame.plugin.web.GameAuthCubeJavascriptInterface;
import com.alibaba.cloudgame.service.AccountServerStandIn;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.plugin_protocol.OutAccountType;
import com.alibaba.cloudgame.service.plugin_protocol.TerminalEquipmentType;
import com.alibaba.cloudgame.service.plugin_protocol.ThirdPartyLoginProtocol;
import com.alibaba.cloudgame.service.plugin_protocol.ThirdPartyLoginProtocolFacotry;
import com.alibaba.cloudgame.service.protocol.CGGameEventProtocol;
import com.alibaba.cloudgame.service.protocol.CGHttpRequestProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start. It plays the plugin host, which no registry serves, and nothing more: it loads the
 * plugin as the host does, registers the host's services (the account-server stand-in and an
 * event channel that prints each event) and runs the login flows on an activity.
 * Run with: mvn -q test -Dtest=PluginHostExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginHostExample {

    @Test
    public void run() {
        // Sends Robolectric's captured Log output to the console, so the plugin's log lines appear
        // among the printed events.
        ShadowLog.stream = System.out;
        Application host = RuntimeEnvironment.getApplication();
        ThirdPartyLoginSKDPluginApplication plugin = new ThirdPartyLoginSKDPluginApplication();
        // The host is set before attachBaseContext because the runtime enters plugin mode only if
        // the application is already in plugin mode when it is attached.
        plugin.setHostApplication(host);
        plugin.attachBaseContext(host.getBaseContext());
        plugin.onCreate();

        AccountServerStandIn server = new AccountServerStandIn();
        CloudGameService.registerService(CGHttpRequestProtocol.class, server);
        CloudGameService.registerService(CGGameEventProtocol.class, (context, type, code, message) ->
                System.out.println("event: " + type + " " + code + " " + message));
        ThirdPartyLoginProtocolFacotry factory = CloudGameService.getService(ThirdPartyLoginProtocolFacotry.class);
        // setup() takes the activity through create, start and resume, so the dialogs have a live
        // activity to show on.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ThirdPartyLoginProtocol phone = factory.create(activity, TerminalEquipmentType.PHONE);
        phone.bindWithDialog(activity, OutAccountType.WECHAT, "13800000000");
        // Runs the pending main-looper work so the dialog is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // Index 1 relies on the phone layout putting the title bar first and the web view second
        // inside the content's first child.
        WebView webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        System.out.println("phone dialog loads: " + shadowOf(webView).getLastLoadedUrl());
        // The account is bound on the server before the bridge reports success, so the status
        // query that follows prints the bound event.
        server.bind(OutAccountType.WECHAT);
        ((GameAuthCubeJavascriptInterface) shadowOf(webView).getJavascriptInterface("GameAuthCube")).bindSuccess();
        shadowOf(Looper.getMainLooper()).idle();
        phone.queryBindSatus(OutAccountType.WECHAT);

        ThirdPartyLoginProtocol tv = factory.create(activity, TerminalEquipmentType.TV);
        tv.loginThirdparty(activity, OutAccountType.WECHAT);
        tv.bindWithDialog(activity, OutAccountType.WECHAT, null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back takes both key actions: the down alone keeps the dialog, the up closes it and sends
        // the user-cancel event, so false is printed.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        System.out.println("tv dialog showing after back: " + dialog.isShowing());
    }
}
