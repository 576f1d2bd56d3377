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
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.cloudgame.service.plugin_protocol.OutAccountType;
import com.alibaba.cloudgame.service.plugin_protocol.TerminalEquipmentType;
import com.alibaba.cloudgame.service.plugin_protocol.ThirdPartyLoginProtocol;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneThirdPartyLoginProtocolImplTest {
    private final LoginHost host = new LoginHost();
    private final ThirdPartyLoginProtocol phone = host.create(TerminalEquipmentType.PHONE);

    private Dialog bindDialog() {
        phone.bindWithDialog(host.activity, OutAccountType.WECHAT, "13800000000");
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void bindWithDialogShowsTheBindPageUnderATitleBarWithBack() {
        Dialog dialog = bindDialog();
        assertTrue(dialog.isShowing());
        Uri url = loadedUrl(dialog);
        assertEquals("PHONE_BIND", url.getQueryParameter("urlType"));
        assertEquals("wechat", url.getQueryParameter("outAccountType"));
        assertEquals("13800000000", url.getQueryParameter("userPhone"));
        assertNotNull(bridge(dialog));

        CloudGameWebView webView = webView(dialog);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Bind your account");
        View bar = dialog.findViewById(android.R.id.content);
        assertEquals("Bind your account", find(bar, TextView.class).getText().toString());

        find(bar, ImageView.class).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loginThirdpartyShowsTheLoginPage() {
        phone.loginThirdparty(host.activity, OutAccountType.QQ);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Uri url = loadedUrl(dialog);
        assertEquals("LOGIN", url.getQueryParameter("urlType"));
        assertEquals("qq", url.getQueryParameter("outAccountType"));
        assertNull(url.getQueryParameter("userPhone"));
    }

    @Test
    public void pageBridgeClosesReportsAndDestroys() {
        Dialog dialog = bindDialog();
        bridge(dialog).closeWindow();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(host.events.isEmpty());

        dialog = bindDialog();
        bridge(dialog).bindSuccess();
        idle();
        assertFalse(dialog.isShowing());

        dialog = bindDialog();
        bridge(dialog).bindError("4002", "{\"reason\":\"phone\"}");
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("70 702012 绑定成功", "70 702015 {\"reason\":\"phone\"}"), host.events);
    }
}
