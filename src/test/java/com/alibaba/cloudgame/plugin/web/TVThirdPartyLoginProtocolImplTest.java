package com.alibaba.cloudgame.plugin.web;

import static com.alibaba.cloudgame.plugin.web.LoginHost.bridge;
import static com.alibaba.cloudgame.plugin.web.LoginHost.idle;
import static com.alibaba.cloudgame.plugin.web.LoginHost.loadedUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;
import android.view.KeyEvent;

import com.alibaba.cloudgame.service.plugin_protocol.OutAccountType;
import com.alibaba.cloudgame.service.plugin_protocol.TerminalEquipmentType;
import com.alibaba.cloudgame.service.plugin_protocol.ThirdPartyLoginProtocol;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TVThirdPartyLoginProtocolImplTest {
    private final LoginHost host = new LoginHost();
    private final ThirdPartyLoginProtocol tv = host.create(TerminalEquipmentType.TV);

    private Dialog bindDialog() {
        tv.bindWithDialog(host.activity, OutAccountType.WECHAT, "13800000000");
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The event's message is the reply's JSON, whose url the stand-in made from the request. */
    private static Uri urlInMessage(String event) throws JSONException {
        return Uri.parse(new JSONObject(event.substring(event.indexOf('{'))).getString("url"));
    }

    @Test
    public void bindWithDialogShowsTheBindPageThatBackCancels() {
        Dialog dialog = bindDialog();
        assertTrue(dialog.isShowing());
        assertEquals("TV_BIND", loadedUrl(dialog).getQueryParameter("urlType"));
        assertEquals("wechat", loadedUrl(dialog).getQueryParameter("outAccountType"));
        assertNotNull(bridge(dialog));

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("70 702021 用户取消"), host.events);
    }

    @Test
    public void loginThirdpartySendsTheLoginInfo() throws JSONException {
        tv.loginThirdparty(host.activity, OutAccountType.QQ);
        assertEquals(1, host.events.size());
        assertTrue(host.events.get(0).startsWith("40 404010 {"));
        Uri url = urlInMessage(host.events.get(0));
        assertEquals("LOGIN", url.getQueryParameter("urlType"));
        assertEquals("qq", url.getQueryParameter("outAccountType"));
    }

    @Test
    public void pageBridgeClosesReportsAndAsksALoginUrlOnError() throws JSONException {
        Dialog dialog = bindDialog();
        bridge(dialog).closeWindow();
        idle();
        assertFalse(dialog.isShowing());

        dialog = bindDialog();
        bridge(dialog).bindSuccess();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("70 702012 绑定成功"), host.events);

        dialog = bindDialog();
        bridge(dialog).bindError("5001", "{\"outAccountType\":\"weibo\"}");
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(host.events.get(1).startsWith("70 702016 {"));
        Uri url = urlInMessage(host.events.get(1));
        assertEquals("LOGIN", url.getQueryParameter("urlType"));
        assertEquals("weibo", url.getQueryParameter("outAccountType"));
    }

    @Test
    public void bindErrorWithoutAnAccountTypeAsksALoginUrlWithoutOne() throws JSONException {
        for (String json : Arrays.asList("{}", "not json")) {
            host.events.clear();
            Dialog dialog = bindDialog();
            bridge(dialog).bindError("-1", json);
            idle();
            assertFalse(dialog.isShowing());
            assertTrue(host.events.get(0).startsWith("70 702017 {"));
            Uri url = urlInMessage(host.events.get(0));
            assertEquals("LOGIN", url.getQueryParameter("urlType"));
            assertNull(url.getQueryParameter("outAccountType"));
        }
    }
}
