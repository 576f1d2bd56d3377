/*
 * Runs the phone and TV login protocols against a LoginHost and checks what they report. JUnit
 * makes a new instance per test, so each test gets fresh services, a fresh activity and two new
 * protocols. Reports arrive as "type code message" strings in the fixture's event list and are
 * compared with the constants below or by prefix. Dialogs are reached through ShadowDialog after
 * running the main looper. Polling tests use real sleeps, so their assertions depend on wall-clock
 * rounds of about a second.
 */
package com.alibaba.cloudgame.plugin.web;

import static com.alibaba.cloudgame.plugin.web.LoginHost.bridge;
import static com.alibaba.cloudgame.plugin.web.LoginHost.find;
import static com.alibaba.cloudgame.plugin.web.LoginHost.idle;
import static com.alibaba.cloudgame.plugin.web.LoginHost.loadedUrl;
import static com.alibaba.cloudgame.plugin.web.LoginHost.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.plugin_protocol.OutAccountType;
import com.alibaba.cloudgame.service.plugin_protocol.TerminalEquipmentType;
import com.alibaba.cloudgame.service.plugin_protocol.ThirdPartyLoginProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameEventProtocol;
import com.alibaba.cloudgame.service.protocol.CGHttpRequestProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The phone and the TV protocol as the host gets them from the plugin's factory: each one's own
 * jobs, then the jobs they share, run on both.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginProtocolTest {
    /**
     * Bind reports use type 70; FAILED is the failure message with nothing after its colon, the
     * form sent when no detail is added.
     */
    private static final String BOUND = "70 702012 绑定成功";
    private static final String NOT_BOUND = "70 702020 未绑定三方账号";
    private static final String FAILED = "70 702013 绑定失败：";

    private final LoginHost host = new LoginHost();
    /**
     * Created after the fixture's constructor has registered the services, as field initialisers
     * run in order.
     */
    private final ThirdPartyLoginProtocol phone = host.create(TerminalEquipmentType.PHONE);
    private final ThirdPartyLoginProtocol tv = host.create(TerminalEquipmentType.TV);
    /**
     * Loops over both run phone first, which sets the order of the expected events.
     */
    private final List<ThirdPartyLoginProtocol> both = Arrays.asList(phone, tv);

    private Dialog bindDialog(ThirdPartyLoginProtocol protocol) {
        protocol.bindWithDialog(host.activity, OutAccountType.WECHAT, "13800000000");
        // The dialog appears only after the main looper runs, so it is idled before the latest
        // dialog is read.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** A TV event's message is the reply's JSON, whose url the stand-in made from the request. */
    private static Uri urlInMessage(String event) throws JSONException {
        // Takes everything from the first brace to the end as JSON; for "40 404010 {...}" that is
        // the reply object, whose url field is parsed so its query parameters can be read.
        return Uri.parse(new JSONObject(event.substring(event.indexOf('{'))).getString("url"));
    }

    @Test
    public void phoneBindWithDialogShowsTheBindPageUnderATitleBarWithBack() {
        Dialog dialog = bindDialog(phone);
        assertTrue(dialog.isShowing());
        Uri url = loadedUrl(dialog);
        assertEquals("PHONE_BIND", url.getQueryParameter("urlType"));
        assertEquals("wechat", url.getQueryParameter("outAccountType"));
        assertEquals("13800000000", url.getQueryParameter("userPhone"));
        assertNotNull(bridge(dialog));

        CloudGameWebView webView = webView(dialog);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Bind your account");
        View bar = dialog.findViewById(android.R.id.content);
        // find takes the first text view and the first image view under the content: the bar's
        // title, which follows the page's title, and its back button, which closes the dialog.
        assertEquals("Bind your account", find(bar, TextView.class).getText().toString());
        find(bar, ImageView.class).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void phoneLoginThirdpartyShowsTheLoginPage() {
        phone.loginThirdparty(host.activity, OutAccountType.QQ);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("LOGIN", loadedUrl(dialog).getQueryParameter("urlType"));
        // The enum's lower-case name appears as outAccountType, for example qq for QQ.
        assertEquals("qq", loadedUrl(dialog).getQueryParameter("outAccountType"));
    }

    @Test
    public void phonePageBridgeClosesReportsAndDestroys() {
        Dialog dialog = bindDialog(phone);
        // closeWindow closes the dialog without a report; only bindSuccess and bindError add
        // events, as the final list shows.
        bridge(dialog).closeWindow();
        idle();
        assertFalse(dialog.isShowing());
        dialog = bindDialog(phone);
        bridge(dialog).bindSuccess();
        idle();
        assertFalse(dialog.isShowing());
        dialog = bindDialog(phone);
        // On the phone, code 4002 maps to 702015 and the page's JSON is passed on unchanged as the
        // message.
        bridge(dialog).bindError("4002", "{\"reason\":\"phone\"}");
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(BOUND, "70 702015 {\"reason\":\"phone\"}"), host.events);
    }

    @Test
    public void tvBindWithDialogShowsTheBindPageThatBackCancels() {
        Dialog dialog = bindDialog(tv);
        assertTrue(dialog.isShowing());
        assertEquals("TV_BIND", loadedUrl(dialog).getQueryParameter("urlType"));
        assertEquals("wechat", loadedUrl(dialog).getQueryParameter("outAccountType"));
        assertNotNull(bridge(dialog));
        // The down event alone leaves the dialog open; the up closes it and reports the cancel
        // code 702021.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("70 702021 用户取消"), host.events);
    }

    @Test
    public void tvLoginThirdpartySendsTheLoginInfo() throws JSONException {
        // The TV login opens no dialog: the reply arrives synchronously here and is sent at once
        // as a type 40 event carrying the reply JSON, so no idling is needed.
        tv.loginThirdparty(host.activity, OutAccountType.QQ);
        assertEquals(1, host.events.size());
        assertTrue(host.events.get(0).startsWith("40 404010 {"));
        assertEquals("LOGIN", urlInMessage(host.events.get(0)).getQueryParameter("urlType"));
        assertEquals("qq", urlInMessage(host.events.get(0)).getQueryParameter("outAccountType"));
    }

    @Test
    public void tvPageBridgeClosesReportsAndAsksALoginUrlOnError() throws JSONException {
        Dialog dialog = bindDialog(tv);
        bridge(dialog).closeWindow();
        idle();
        assertFalse(dialog.isShowing());
        dialog = bindDialog(tv);
        bridge(dialog).bindSuccess();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList(BOUND), host.events);

        dialog = bindDialog(tv);
        // Unlike the phone, the TV answers a bind error with a new LOGIN URL for the account type
        // read from the page's JSON, sent under the code mapped from 5001.
        bridge(dialog).bindError("5001", "{\"outAccountType\":\"weibo\"}");
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(host.events.get(1).startsWith("70 702016 {"));
        assertEquals("LOGIN", urlInMessage(host.events.get(1)).getQueryParameter("urlType"));
        assertEquals("weibo", urlInMessage(host.events.get(1)).getQueryParameter("outAccountType"));
    }

    @Test
    public void tvBindErrorWithoutAnAccountTypeAsksALoginUrlWithoutOne() throws JSONException {
        // Neither an object without outAccountType nor text that is not JSON stops the report; the
        // URL then just lacks that parameter.
        for (String json : Arrays.asList("{}", "not json")) {
            host.events.clear();
            bridge(bindDialog(tv)).bindError("-1", json);
            assertTrue(host.events.get(0).startsWith("70 702017 {"));
            assertEquals("LOGIN", urlInMessage(host.events.get(0)).getQueryParameter("urlType"));
            assertNull(urlInMessage(host.events.get(0)).getQueryParameter("outAccountType"));
        }
    }

    @Test
    public void bindErrorCodesMapToTheirEventsOnBothTerminals() {
        // Pairs each error code with its event code; 9999 checks the fallback to the general
        // bind-failure code 702013.
        String[][] codeToEvent = {{"4001", "702014"}, {"4002", "702015"}, {"5001", "702016"},
                {"-1", "702017"}, {"-2", "702018"}, {"9999", "702013"}};
        for (String[] mapping : codeToEvent) {
            // The bridge field is called directly, with no dialog open. The phone's event comes
            // first and carries the page JSON; the TV's comes second and carries a fresh URL
            // object.
            host.events.clear();
            ((PhoneThirdPartyLoginProtocolImpl) phone).mGameAuthCubeJavascriptInterface.bindError(mapping[0], "{}");
            ((TVThirdPartyLoginProtocolImpl) tv).mGameAuthCubeJavascriptInterface.bindError(mapping[0], "{}");
            assertEquals("70 " + mapping[1] + " {}", host.events.get(0));
            assertTrue(host.events.get(1).startsWith("70 " + mapping[1] + " {\"url\":"));
        }
    }

    @Test
    public void queryBindSatusReportsWhetherTheAccountIsBound() {
        for (ThirdPartyLoginProtocol protocol : both) {
            protocol.queryBindSatus(OutAccountType.WECHAT);
        }
        // Binding between the two rounds turns both protocols' answer from NOT_BOUND to BOUND;
        // replies are synchronous, so events follow call order.
        host.server.bind(OutAccountType.WECHAT);
        for (ThirdPartyLoginProtocol protocol : both) {
            protocol.queryBindSatus(OutAccountType.WECHAT);
        }
        assertEquals(Arrays.asList(NOT_BOUND, NOT_BOUND, BOUND, BOUND), host.events);
    }

    @Test
    public void loopQueryBindSatusReportsOnlyABindUntilItsTimeOutOrACancel() throws InterruptedException {
        for (ThirdPartyLoginProtocol protocol : both) {
            // Per the timing comment below, the arguments are a 2 s time-out and a 1 s interval:
            // the first round goes out at once, one request per protocol, and a not-bound answer
            // during polling reports nothing.
            protocol.loopQueryBindSatus(OutAccountType.WECHAT, 2, 1);
        }
        Thread.sleep(500);
        assertEquals(2, host.requests.get());
        assertTrue(host.events.isEmpty());
        host.server.bind(OutAccountType.WECHAT);
        // The second round, at 1 s, finds the bind; the time-out at 2 s ends the polling.
        Thread.sleep(2500);
        assertEquals(Arrays.asList(BOUND, BOUND), host.events);
        assertEquals(4, host.requests.get());

        for (ThirdPartyLoginProtocol protocol : both) {
            // With a 30 s time-out, only cancelQueryLoop can stop these loops before their 1 s
            // round: each sends its first request, 6 in all, and then nothing more.
            protocol.loopQueryBindSatus(OutAccountType.QQ, 30, 1);
        }
        Thread.sleep(300);
        for (ThirdPartyLoginProtocol protocol : both) {
            protocol.cancelQueryLoop();
        }
        Thread.sleep(1200);
        assertEquals(6, host.requests.get());
        assertEquals(2, host.events.size());
    }

    @Test
    public void oneQueryReportsEitherWayWhilePollingReportsNoFailure() throws InterruptedException {
        // A time-out of 0 or below makes one query that reports either way: NOT_BOUND here, and
        // BOUND after the bind below.
        for (ThirdPartyLoginProtocol protocol : both) {
            protocol.loopQueryBindSatus(OutAccountType.WECHAT, 0, 1);
        }
        host.server.bind(OutAccountType.WECHAT);
        for (ThirdPartyLoginProtocol protocol : both) {
            protocol.loopQueryBindSatus(OutAccountType.WECHAT, -1, 1);
        }
        host.failWith("5000", "busy");
        // Against a failing server the single query reports NOT_BOUND, while the loop's first
        // failed round reports nothing.
        for (ThirdPartyLoginProtocol protocol : both) {
            protocol.queryBindSatus(OutAccountType.WECHAT);
            protocol.loopQueryBindSatus(OutAccountType.WECHAT, 1, 2);
        }
        Thread.sleep(1200);
        assertEquals(Arrays.asList(NOT_BOUND, NOT_BOUND, BOUND, BOUND, NOT_BOUND, NOT_BOUND), host.events);
        // Between 1.2 s and 2.7 s one more NOT_BOUND arrives per protocol, the only report from
        // the loops with 1 and 2 as arguments.
        Thread.sleep(1500);
        assertEquals(Arrays.asList(NOT_BOUND, NOT_BOUND), host.events.subList(6, host.events.size()));
    }

    @Test
    public void urlFailuresAreReportedAsNoH5AppkeyOrUnknown() {
        // Code 9118 gives the appkey event 702019 and 5000 gives the plain FAILED message; two
        // protocols times two calls makes four events per code.
        for (String code : Arrays.asList("9118", "5000")) {
            host.failWith(code, "failed");
            for (ThirdPartyLoginProtocol protocol : both) {
                protocol.bindWithDialog(host.activity, OutAccountType.WECHAT, "13800000000");
                protocol.loginThirdparty(host.activity, OutAccountType.WECHAT);
            }
        }
        idle();
        // No URL means no dialog at all, on either terminal.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Collections.nCopies(4, "70 702019 绑定失败：未申请H5 appkey"), host.events.subList(0, 4));
        assertEquals(Collections.nCopies(4, FAILED), host.events.subList(4, host.events.size()));
        // Each of the four 5000 failures also writes a handUrlError log line with the server's
        // code and message.
        assertEquals(4, Collections.frequency(host.logs,
                "cloudgame-sdk CGDetail:ThirdPartyLoginPlugin handUrlError code=5000 msg=failed"));
    }

    @Test
    public void logLinesGoToTheLogServiceAndLogcatAndWithoutAnHttpServiceEachCallFails() {
        // Registering null removes the HTTP service; bind and login then report FAILED and a
        // status query reports NOT_BOUND, without any dialog.
        CloudGameService.registerService(CGHttpRequestProtocol.class, null);
        for (ThirdPartyLoginProtocol protocol : both) {
            protocol.bindWithDialog(host.activity, OutAccountType.WECHAT, "13800000000");
            protocol.loginThirdparty(host.activity, OutAccountType.WECHAT);
            protocol.queryBindSatus(OutAccountType.WECHAT);
        }
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList(FAILED, FAILED, NOT_BOUND, FAILED, FAILED, NOT_BOUND), host.events);
        assertTrue(host.logs.contains("cloudgame-sdk CGDetail:ThirdPartyLoginPlugin queryBindSatus type=WECHAT"));
        // Every log line reaches both outputs in the same order: the log service gets the module
        // and tag prefixed to the message that Logcat holds under that tag.
        assertEquals(host.logs, ShadowLog.getLogsForTag("CGDetail:ThirdPartyLoginPlugin").stream()
                .map(log -> "cloudgame-sdk CGDetail:ThirdPartyLoginPlugin " + log.msg).collect(Collectors.toList()));
    }

    @Test
    public void onDestoryClosesTheDialogAndDropsTheContext() {
        List<Context> contexts = new ArrayList<>();
        // Records only the context each event carries.
        CloudGameService.registerService(CGGameEventProtocol.class, (context, type, code, message) -> contexts.add(context));
        for (ThirdPartyLoginProtocol protocol : both) {
            Dialog dialog = bindDialog(protocol);
            protocol.queryBindSatus(OutAccountType.WECHAT);
            // onDestory closes the open dialog; events sent afterwards carry a null context.
            protocol.onDestory();
            idle();
            assertFalse(dialog.isShowing());
            protocol.queryBindSatus(OutAccountType.WECHAT);
        }
        Context app = RuntimeEnvironment.getApplication();
        // Before onDestory the context is the application, not the activity the protocols were
        // created with.
        assertEquals(Arrays.asList(app, null, app, null), contexts);
    }
}
