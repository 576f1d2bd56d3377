package com.alibaba.cloudgame.plugin.web;

import static com.alibaba.cloudgame.plugin.web.LoginHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The jobs that the phone and the TV protocol share, each run on both.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginProtocolTest {
    private static final String BOUND = "70 702012 绑定成功";
    private static final String NOT_BOUND = "70 702020 未绑定三方账号";

    private final LoginHost host = new LoginHost();

    private List<ThirdPartyLoginProtocol> both() {
        return Arrays.asList(host.create(TerminalEquipmentType.PHONE), host.create(TerminalEquipmentType.TV));
    }

    @Test
    public void queryBindSatusReportsWhetherTheAccountIsBound() {
        List<ThirdPartyLoginProtocol> protocols = both();
        for (ThirdPartyLoginProtocol protocol : protocols) {
            protocol.queryBindSatus(OutAccountType.WECHAT);
        }
        host.server.bind(OutAccountType.WECHAT);
        for (ThirdPartyLoginProtocol protocol : protocols) {
            protocol.queryBindSatus(OutAccountType.WECHAT);
        }
        assertEquals(Arrays.asList(NOT_BOUND, NOT_BOUND, BOUND, BOUND), host.events);
    }

    @Test
    public void loopQueryBindSatusReportsOnlyABindUntilItsTimeOutOrACancel() throws InterruptedException {
        List<ThirdPartyLoginProtocol> protocols = both();
        for (ThirdPartyLoginProtocol protocol : protocols) {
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

        for (ThirdPartyLoginProtocol protocol : protocols) {
            protocol.loopQueryBindSatus(OutAccountType.QQ, 30, 1);
        }
        Thread.sleep(300);
        for (ThirdPartyLoginProtocol protocol : protocols) {
            protocol.cancelQueryLoop();
        }
        Thread.sleep(1200);
        assertEquals(6, host.requests.get());
        assertEquals(2, host.events.size());
    }

    @Test
    public void loopWithoutATimeOutRunsOneQueryThatReportsEitherWay() {
        List<ThirdPartyLoginProtocol> protocols = both();
        for (ThirdPartyLoginProtocol protocol : protocols) {
            protocol.loopQueryBindSatus(OutAccountType.WECHAT, 0, 1);
        }
        host.server.bind(OutAccountType.WECHAT);
        for (ThirdPartyLoginProtocol protocol : protocols) {
            protocol.loopQueryBindSatus(OutAccountType.WECHAT, -1, 1);
        }
        assertEquals(Arrays.asList(NOT_BOUND, NOT_BOUND, BOUND, BOUND), host.events);
        assertEquals(4, host.requests.get());
    }

    @Test
    public void failedBindcheckIsReportedAsNotBoundOnlyWhenNotPolling() throws InterruptedException {
        host.failWith("5000", "busy");
        for (ThirdPartyLoginProtocol protocol : both()) {
            protocol.queryBindSatus(OutAccountType.WECHAT);
            protocol.loopQueryBindSatus(OutAccountType.WECHAT, 1, 1);
        }
        Thread.sleep(1200);
        assertEquals(Arrays.asList(NOT_BOUND, NOT_BOUND), host.events);
    }

    @Test
    public void urlFailureWithoutAnH5AppkeyIsReportedAndOtherCodesOnlyLogged() {
        host.failWith("9118", "no appkey");
        for (ThirdPartyLoginProtocol protocol : both()) {
            protocol.bindWithDialog(host.activity, OutAccountType.WECHAT, "13800000000");
            protocol.loginThirdparty(host.activity, OutAccountType.WECHAT);
        }
        assertEquals(Collections.nCopies(4, "70 702019 绑定失败：未申请H5 appkey"), host.events);

        host.events.clear();
        host.failWith("5000", "busy");
        for (ThirdPartyLoginProtocol protocol : both()) {
            protocol.bindWithDialog(host.activity, OutAccountType.WECHAT, "13800000000");
            protocol.loginThirdparty(host.activity, OutAccountType.WECHAT);
        }
        idle();
        assertTrue(host.events.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(4, Collections.frequency(host.logs,
                "cloudgame-sdk CGDetail:ThirdPartyLoginPlugin handUrlError code=5000 msg=busy"));
    }

    @Test
    public void bindErrorCodesMapToTheirEventsOnBothTerminals() {
        String[][] codeToEvent = {{"4001", "702014"}, {"4002", "702015"}, {"5001", "702016"},
                {"-1", "702017"}, {"-2", "702018"}, {"9999", "702013"}};
        for (String[] mapping : codeToEvent) {
            host.events.clear();
            ((PhoneThirdPartyLoginProtocolImpl) host.create(TerminalEquipmentType.PHONE))
                    .mGameAuthCubeJavascriptInterface.bindError(mapping[0], "{\"outAccountType\":\"qq\"}");
            ((TVThirdPartyLoginProtocolImpl) host.create(TerminalEquipmentType.TV))
                    .mGameAuthCubeJavascriptInterface.bindError(mapping[0], "{\"outAccountType\":\"qq\"}");
            assertEquals("70 " + mapping[1] + " {\"outAccountType\":\"qq\"}", host.events.get(0));
            assertTrue(host.events.get(1).startsWith("70 " + mapping[1] + " {\"url\":"));
        }
    }

    @Test
    public void logLinesGoToTheLogServiceAndLogcatAndWithoutAnHttpServiceEachCallFails() {
        CloudGameService.registerService(CGHttpRequestProtocol.class, null);
        for (ThirdPartyLoginProtocol protocol : both()) {
            protocol.bindWithDialog(host.activity, OutAccountType.WECHAT, "13800000000");
            protocol.loginThirdparty(host.activity, OutAccountType.WECHAT);
            protocol.queryBindSatus(OutAccountType.WECHAT);
        }
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList(NOT_BOUND, NOT_BOUND), host.events);

        assertTrue(host.logs.contains("cloudgame-sdk CGDetail:ThirdPartyLoginPlugin queryBindSatus type=WECHAT"));
        List<String> logcat = ShadowLog.getLogsForTag("CGDetail:ThirdPartyLoginPlugin").stream()
                .map(log -> "cloudgame-sdk CGDetail:ThirdPartyLoginPlugin " + log.msg).collect(Collectors.toList());
        assertEquals(host.logs, logcat);
    }

    @Test
    public void onDestoryClosesTheDialogAndDropsTheContext() {
        List<Context> contexts = new ArrayList<>();
        CloudGameService.registerService(CGGameEventProtocol.class, (context, type, code, message) -> contexts.add(context));
        for (ThirdPartyLoginProtocol protocol : both()) {
            protocol.bindWithDialog(host.activity, OutAccountType.WECHAT, "13800000000");
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            protocol.queryBindSatus(OutAccountType.WECHAT);
            protocol.onDestory();
            idle();
            assertFalse(dialog.isShowing());
            protocol.queryBindSatus(OutAccountType.WECHAT);
        }
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(Arrays.asList(app, null, app, null), contexts);
    }
}
